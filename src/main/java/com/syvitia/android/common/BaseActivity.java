/*
 * Base screen for the app's fragment activities. onCreate picks a status-bar colour and applies it
 * on newer platforms, then inflates the subclass's layout and asks the subclass to look up its
 * views.
 */
package com.syvitia.android.common;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.syvitia.android.home.R;
import com.syvitia.android.utils.statusbarutil.StatusBarUtil;

import java.util.TreeMap;

public abstract class BaseActivity extends FragmentActivity {

	protected Intent mIntent;
	protected TreeMap<String, String> mParms = new TreeMap<String, String>();
	protected ImageView mBackBtn;
	protected  int color;

	/**
	 * A color of zero means unset and falls back to the green resource, so a subclass that assigns
	 * color before calling super.onCreate keeps its own. Tinting runs only when SDK_INT is above
	 * 19.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 if(color==0){
			  color=getResources().getColor(R.color.common_app_green);
		 }
		if(android.os.Build.VERSION.SDK_INT > 19){
			StatusBarUtil.setColor(this,color);
	    }
		setContentView(getLayoutId());
		// Views can be looked up only after the layout has been inflated by setContentView.
		findViewById();
	}

	/**
	 * 查找控件
	 */
	protected abstract void findViewById();

	protected abstract int getLayoutId();

	/**
	 * 初始化数据
	 */
     protected void initData() {
		
	}

	

	
}
