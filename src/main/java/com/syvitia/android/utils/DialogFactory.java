/*
 * Builds an AlertDialog whose title, message, icon and up to three buttons each appear only when
 * their resource id is non-zero, and routes every button press to one listener along with the
 * caller's dialog id.
 */
package com.syvitia.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 生成提示对话框。
 */
public class DialogFactory {

	/**
	 * 提示框按钮的回调，id 为创建对话框时给的 id，用来区分同一页面的多个对话框。
	 */
	public interface WarningDialogListener {
		void onWarningDialogOK(int id);

		void onWarningDialogCancel(int id);

		void onWarningDialogMiddle(int id);
	}

	/**
	 * 提示框。各文字都是字符串资源 id，为 0 的不显示：okId 是确定钮（回调 onWarningDialogOK），
	 * cancelId 是取消钮（onWarningDialogCancel），middleId 是中间钮（onWarningDialogMiddle），
	 * iconId 是标题图标。cancelable 为 false 时返回键和点外面都关不掉。
	 */
	public static Dialog createWarningDialog(Context context, final int id, int titleId, int messageId, int okId,
			int cancelId, int middleId, int iconId, final WarningDialogListener listener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (titleId != 0) {
			builder.setTitle(titleId);
		}
		if (messageId != 0) {
			builder.setMessage(messageId);
		}
		if (iconId != 0) {
			builder.setIcon(iconId);
		}
		if (okId != 0) {
			builder.setPositiveButton(okId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed before the listener runs, so the listener may open
					// another dialog; with a null listener the button only closes the dialog.
					dialog.dismiss();
					if (listener != null) {
						listener.onWarningDialogOK(id);
					}
				}
			});
		}
		if (cancelId != 0) {
			builder.setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (listener != null) {
						listener.onWarningDialogCancel(id);
					}
				}
			});
		}
		if (middleId != 0) {
			builder.setNeutralButton(middleId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (listener != null) {
						listener.onWarningDialogMiddle(id);
					}
				}
			});
		}
		// With cancelable false and every button id 0, only code can close the dialog.
		builder.setCancelable(cancelable);
		Dialog dialog = builder.create();
		// Touching outside follows the same flag, so the back key and outside taps behave alike.
		dialog.setCanceledOnTouchOutside(cancelable);
		return dialog;
	}
}
