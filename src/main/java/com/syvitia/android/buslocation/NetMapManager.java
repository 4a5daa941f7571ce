/*
 * Performs one blocking HTTP GET on a URL built from a base, a path and a prepared query string,
 * and returns the body as text or null. It keeps no shared state, so several worker threads can
 * call it at once.
 */
package com.syvitia.android.buslocation;

import android.util.Log;

import com.syvitia.android.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 云图数据表的查询：url + API_get_data + "?" + HandlerMapData 组好的参数
 */
public class NetMapManager 
{
	//云图服务的地址
	public static final String url = Config.at("http://yuntuapi.amap.com/");
	//按条件检索数据表
	public static final String API_get_data = "datamanage/data/list";
	
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SO_TIMEOUT = 20000;
	
	/**
	 * 阻塞的GET请求，不能在主线程调用。返回应答的内容，失败（网络错误或者非2xx）返回null
	 */
	public static String HttpGetData(String url, String data)
	{
		HttpURLConnection conn = null;
		try
		{
			// The parameter url shadows the static field of the same name; data is appended
			// unchanged after the ?, so it must already be URL-encoded.
			conn = (HttpURLConnection) new URL(url + "?" + data).openConnection();
			conn.setRequestMethod("GET");
			// Waits up to 5 s to connect and 20 s between reads; a timeout lands in the catch and
			// returns null.
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(SO_TIMEOUT);
			int code = conn.getResponseCode();
			if(code < 200 || code >= 300)
			{
				Log.i("chjymap", "-------------get data fail, code ------" + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			in.close();
			// Always decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e)
		{
			Log.i("chjymap", "-------------get data fail ------" + e.getMessage());
			return null;
		} finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
