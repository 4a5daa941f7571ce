/*
 * Short toasts go through ToastUtil.toast, with resource ids resolved to text first; long toasts
 * call Toast directly.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 长、短两种提示。短提示的文字版就是 ToastUtil.toast。
 */
public class ToastUtils {

	public static void showShortToast(Context context, String text) {
		ToastUtil.toast(context, text);
	}

	public static void showShortToast(Context context, int resId) {
		ToastUtil.toast(context, context.getString(resId));
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
