/*
 * Converts between objects and JSON text with one Gson instance built when the class loads. The
 * list methods read each element of an org.json array as text and pass it to jsonToBean, so every
 * parse goes through that single path.
 */
package com.syvitia.android.netrequest;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {
	private static Gson gson = null;
	static {
		if (gson == null) {
			gson = new Gson();
		}
	}

	private GsonUtils() {
	}

	/*
	 * 把对象转换成Json字符串
	 */
	public static String objectToJson(Object ts) {
		String jsonStr = null;
		if (gson != null) {
			jsonStr = gson.toJson(ts);
		}
		return jsonStr;
	}

	public static <T> T jsonToBean(String jsonStr, Class<?> cls) {
		Object obj = null;
		// A null or empty string skips Gson and returns null. The cast to T is unchecked.
		if (gson != null && !TextUtils.isEmpty(jsonStr)) {
			obj = gson.fromJson(jsonStr, cls);
		}
		return (T) obj;
	}

	/**
	 * 返回成员为对象类型为Clazz的表
	 *@param jsonStr 为字符数组
	 * */
	public static <T> T jsonToBeanList(String jsonStr, Class<?> cla) {
		List<Object> list = new ArrayList<Object>();
		try {
			JSONArray jsonArr = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArr.length(); i++) {
				String str = jsonArr.getString(i);
				Object bean = jsonToBean(str, cla);
				list.add(bean);
			}
		} catch (JSONException e) {
			// A parse failure returns whatever was collected so far, which is an empty list if the
			// text was not an array.
			e.printStackTrace();
		}
		return (T) list;
	}

	public static <T> T jsonToBeanList(JSONArray jsonArr, Class<?> cla) {
		List<Object> list = new ArrayList<Object>();
		try {
			for (int i = 0; i < jsonArr.length(); i++) {
				String str = jsonArr.getString(i);
				Object bean = jsonToBean(str, cla);
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (T) list;
	}
	
	public static <T> T json2Bean(JSONObject json, Class cls) {
        return jsonToBean(json.toString(), cls);
    }
}
