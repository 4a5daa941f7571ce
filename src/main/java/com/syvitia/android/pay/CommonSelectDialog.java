/*
 * Shows a full-screen popup over an activity, with a message and cancel and confirm buttons. The
 * constructor runs initView before it sizes the window, so the views and listeners exist before
 * any setter such as setSureBtnText is called. show then anchors the popup at the center of the
 * activity's decor view. Cancel only dismisses the popup, while confirm first notifies the
 * optional OnSureClickListener and then dismisses it.
 */
package com.syvitia.android.pay;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvitia.android.home.R;

/**
 * 确定或者取消对话框
 *
 */
public class CommonSelectDialog extends PopupWindow {

    private Activity mActivity;

    private TextView mContentView;

    private TextView mCancleBtn, mSureBtn;

    private OnSureClickListener onSureClickListener;

    private String mContent;

    public CommonSelectDialog(Activity activity, String content) {
        this.mActivity = activity;
        // mContent must be stored before initView runs, because initView copies it into the
        // content TextView once; later changes to this field are never shown.
        this.mContent = content;
        initView();
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
    }

    private void initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.common_select_dialog_layout, null);
        mContentView = (TextView) view.findViewById(R.id.id_content);
        mCancleBtn = (TextView) view.findViewById(R.id.cancleBtn);
        mSureBtn = (TextView) view.findViewById(R.id.sureBtn);
        mContentView.setText(mContent);
        initListener();
        setContentView(view);
    }

    public void setSureBtnText(String str) {
        mSureBtn.setText(str);
    }

    public void show() {
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void initListener() {
        mCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, confirm acts like cancel and just
                // closes the popup.
                if (onSureClickListener != null) {
                    onSureClickListener.sure();
                }
                dismiss();
            }
        });
    }

    public interface OnSureClickListener {
        void sure();
    }

    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
    }
}
