package com.syvitia.android;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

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
	}

	public static App getInstance() {
		return mInstance;
	}

	public static RequestQueue getHttpQueue() {
		return mHttpQueue;
	}
}
