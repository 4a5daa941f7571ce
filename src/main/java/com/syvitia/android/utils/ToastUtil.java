/*
 * Shows the given text as a short-duration toast.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	public static void toast(Context context , String contend){
		Toast.makeText(context, contend, Toast.LENGTH_SHORT).show();
	}
	
}
