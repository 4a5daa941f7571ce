/*
 * Wraps one app-private SharedPreferences file chosen at construction. Getters return defValue
 * when the key is absent, and each write is its own edit-and-commit.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写一个 SharedPreferences 文件。
 */
public class SharePreferenceUtil {

	private SharedPreferences mSharedPreferences;

	public SharePreferenceUtil(Context context, String fileName) {
		mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(key, defValue);
	}

	public void writeBooleanValue(String key, boolean value) {
		// commit writes to disk synchronously before returning, so every write method blocks its
		// calling thread.
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	public String getStringValue(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	public void writeStringValue(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public long getLongValue(String key, long defValue) {
		return mSharedPreferences.getLong(key, defValue);
	}

	public void writeLongValue(String key, long value) {
		mSharedPreferences.edit().putLong(key, value).commit();
	}
}
