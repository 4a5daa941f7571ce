/*
 * Base class for the tab fragments. It builds the whole view in onCreate rather than in
 * onCreateView. It inflates getLayoutId() with the activity's inflater and no parent, then calls
 * the subclass hooks findViewById, initData and initTitle in that order. onCreateView only
 * detaches the cached root and returns it, so one root view is reused each time the fragment's
 * view is created again. When registerReceiver() is true, a receiver from the app-wide
 * DataBroadcast is registered in onCreate with the filter the subclass fills, and unregistered in
 * onDestroy; onResume and onPause report to the Umeng analytics agent.
 */
package com.syvitia.android.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.android.AppContext;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements DataBroadcast.DataBroadcasterListener{
	
	private static final String TAG = "BaseFragment";
	
	protected ImageLoader mImageLoader;
	protected Activity mCurrentActivity;
	protected ThreadPoolManager mThreadPooManager;
	
	/*fragment boradcast*/
	private BroadcastReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.d(TAG,"onCreate=====================================");
		super.onCreate(savedInstanceState);
		/* broadcast relative*/
		if(registerReceiver()){
			// The receiver is kept in a field so that onDestroy unregisters the same instance
			// registered here.
			receiver = getDataBroadcase().getReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			getDataBroadcase().registerReceiver(receiver, filter);
		}
		
		
		// The activity is captured here for subclasses to use in initData and for the analytics
		// calls, and is cleared in onDetach.
		mCurrentActivity = getActivity();
		mImageLoader = new ImageLoader(mCurrentActivity, -1);

	
		LayoutInflater layoutInflater = mCurrentActivity.getLayoutInflater();
		mLayoutInflater = layoutInflater;
		LogUtils.d(TAG,"onCreateView=====================================");
	
		//初始化UI
		int layoutID = getLayoutId();
		// A layout id of 0 skips inflation and leaves mRootView null for the hooks below.
		if(layoutID != 0){
			// No parent is passed because the real container is only known later, in onCreateView.
			mRootView = mLayoutInflater.inflate(layoutID, null);
		}
		
		// findViewById must run before initData and initTitle, because subclasses use the views
		// bound there (FindTabsFragment's initData sets an adapter on its grid).
		findViewById(mRootView);
		initData(savedInstanceState);
		//初始化title
		initTitle();
	}
	
	@Override
	public void onDestroy() {
		LogUtils.d(TAG,"onDestroy=====================================");
		super.onDestroy();
		// registerReceiver() is asked again here, so subclasses should return a constant for this
		// to match the registration made in onCreate.
		if(registerReceiver()){
			getDataBroadcase().unregisterReceiver(receiver);
		}
	}

	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the activity exists; the default hook below does nothing.
		initLoadListView(mRootView);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached root may still be attached to an earlier container, and a view can have only
		// one parent, so it is detached before being returned again.
		if(mRootView.getParent() != null){
			((ViewGroup)mRootView.getParent()).removeAllViews();
		}
		
		// Empties the container before handing back the reused root.
		container.removeAllViews();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.d(TAG,"onDestroyView=====================================");
	}
	
	/**
	 * umeng统计代码
	 */
	@Override
	public void onResume() {
		LogUtils.d(TAG,"onResume=====================================");
		super.onResume();
		// Paired with MobclickAgent.onPause below so that the analytics agent sees each visible
		// period.
		MobclickAgent.onResume(mCurrentActivity);
	}
	
	/**
	 * umeng统计代码
	 */
	@Override
	public void onPause() {
		LogUtils.d(TAG,"onPause=====================================");
		super.onPause();
		MobclickAgent.onPause(mCurrentActivity);
	}
	
	@Override
	public void onStart() {
		LogUtils.d(TAG,"onStart=====================================");
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.d(TAG,"onStop =====================================");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mCurrentActivity = null;
		LogUtils.d(TAG,"onDetach =====================================");
	}

	private View mRootView;
	
	/** 加载事件 */
	protected abstract void findViewById(View viewcontainer);

	/**
	 * Every broadcast call goes through the single DataBroadcast held by AppContext.
	 */
	private DataBroadcast getDataBroadcase(){return AppContext.getInstance().getBroadcast();}
	LayoutInflater mLayoutInflater;
	
	protected void initLoadListView(View viewcontainer){}
	protected abstract void initData(Bundle savedInstanceState);
	
	//子类需要复写的方法
	/** 获取显示的layout*/
	protected abstract int getLayoutId();
	/** 设置页面的标题栏*/
	protected abstract void initTitle();	
	/**
	 * Only called when registerReceiver() returns true.
	 */
	protected abstract void setBroadcastFilter(IntentFilter filter);
	protected abstract boolean registerReceiver();
	
	/**
	 * The default ignores all events; subclasses that register a receiver override this.
	 */
	@Override
	public void onReceive(String action, int notifyid, Bundle bundel) {
	}
}
