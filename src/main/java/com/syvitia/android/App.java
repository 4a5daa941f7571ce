/*
 * Builds the process-wide Volley queue and AppContext before any screen runs, then registers the
 * device for push messages. The static instance and queue are set in onCreate, so getInstance and
 * getHttpQueue return null if read before it.
 */
package com.syvitia.android;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syvitia.android.common.UMengClickHander;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * 应用入口：创建 Volley 请求队列和 AppContext，之后任何界面才会用到它们。
 */
public class App extends Application {

	private static App mInstance;

	private static RequestQueue mHttpQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mHttpQueue = Volley.newRequestQueue(this);
		AppContext.initialize(this);
		// 友盟推送：通知的点击交给 UMengClickHander；注册得到的 device token 存起来，登录时交给服务器
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.setNotificationClickHandler(new UMengClickHander());
		pushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				// This callback can arrive after onCreate has returned; the token is stored under
				// key deviceToken in the preferences named caihong.
				new SharePreferenceUtil(App.this, "caihong").writeStringValue("deviceToken", deviceToken);
			}
		});
	}

	public static App getInstance() {
		return mInstance;
	}

	public static RequestQueue getHttpQueue() {
		return mHttpQueue;
	}
}
