/*
 * Bottom popup for typing a comment. show anchors it to the bottom of the activity, focuses the
 * emoji-filtering edit text and toggles the soft keyboard. The send button passes non-blank text
 * to a registered CallBack and then closes the box. dismiss hides the keyboard again, isShow
 * records whether the box is open, and success clears the input.
 */
package com.syvitia.android.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.home.R;

public class CommonEditBox extends PopupWindow implements View.OnClickListener{
     
	private Activity context;
	private FiflteEmojiEditText mEditText;
	private TextView mSendBtn;
	 public boolean isShow;
	 private InputMethodManager imm;
	 private CallBack callBack;
	/**
	 * The input method manager is fetched before init, because show and dismiss use it to open and
	 * hide the keyboard.
	 */
	public CommonEditBox(Activity context) {
		super(context);
		this.context=context;
		imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}
	private void init() {
		View contentView=LayoutInflater.from(context).inflate(R.layout.common_edit_box, null);
		mEditText=(FiflteEmojiEditText) contentView.findViewById(R.id.mEditText);
		mSendBtn=(TextView) contentView.findViewById(R.id.mSendBtn);
		mEditText.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    setOutsideTouchable(false);
	    setFocusable(true);
	    setTouchable(true);
	    ColorDrawable bgColor=new ColorDrawable();
	    setBackgroundDrawable(bgColor);
	    // The box needs the input method, and ADJUST_RESIZE lets the soft keyboard resize the
	    // window instead of covering the box.
	    setInputMethodMode(INPUT_METHOD_NEEDED);
	   setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	   

	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.mSendBtn:
			String content=mEditText.getText().toString();
			// The blank check uses the trimmed text, so whitespace-only input only shows a toast.
			// The callback still receives the untrimmed content. With no callback set, a send does
			// nothing and the box stays open.
			if(TextUtils.isEmpty(mEditText.getText().toString().trim())){
				
				Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				if(callBack!=null){
					callBack.getContent(content);
					CommonEditBox.this.dismiss();
				}
			}
			break;

		}

	}
	public void show()
	{
		showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		// toggleSoftInput flips the keyboard's current state rather than forcing it visible.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	isShow=true;
	
	
	}
	public void success(){
	mEditText.setText("");
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// The keyboard is hidden through the edit text's window token, which belonged to the popup
		// that was just dismissed.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		isShow=false;
	}
	public interface CallBack{
		 public void  getContent(String content);
	 }
	public void setCallBack(CallBack callBack){
		this.callBack=callBack;
	}

}
