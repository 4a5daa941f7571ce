/*
 * Full-screen popup that shows a fixed message with a cancel button. The constructor inflates the
 * layout and sets the text, show centres the popup over the activity's decor view, and the cancel
 * button dismisses it.
 */
package com.syvitia.android.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvitia.android.home.R;

public class CommonDialog extends PopupWindow{

	
	private TextView mContentView;
	private TextView mCancleBtn;

	private Activity mActivity;
	private String mContent;

	/**
	 * initView reads mContent, so the activity and content must be assigned before that call. The
	 * window takes focus and does not close on outside touches, so the cancel button is the way
	 * out.
	 */
	public CommonDialog(Activity activity, String content) {
		mActivity = activity;
		mContent = content;
		initView();
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setTouchable(true);
	}

	private void initView() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.common_dialog_layout, null);
		mContentView = (TextView) view.findViewById(R.id.id_content);
		mCancleBtn = (TextView) view.findViewById(R.id.cancleBtn);
		
		mContentView.setText(mContent);
		
		initListener();
		setContentView(view);
	}
	public void show() {
		showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void initListener() {
		mCancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonDialog.this.dismiss();
			}
		});
	}

}
