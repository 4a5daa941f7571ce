/*
 * Base activity that runs a fixed setup sequence in onCreate and undoes part of it in onDestroy.
 * It tints the status bar, adds itself to the AppContext activity list, sets the layout, and
 * optionally registers a DataBroadcast receiver. It then calls findViewById, initData and
 * initTitle in that order, so views exist before data setup.
 */
package com.syvitia.android.main;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syvitia.android.AppContext;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.home.R;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.utils.statusbarutil.StatusBarUtil;

public abstract class BaseFragmentActivity extends FragmentActivity implements DataBroadcast.DataBroadcasterListener {

	private BroadcastReceiver receiver;

	protected ThreadPoolManager mThreadPooManager;
	protected BaseFragmentActivity mCurrentActivity;

	protected int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass picks its own color by giving this field a nonzero value before onCreate
		// runs, for example in a field initializer; zero selects the default green.
		if (color == 0)
			color = this.getResources().getColor(R.color.common_app_green);
		if (Build.VERSION.SDK_INT > 19) {
			StatusBarUtil.setColor(this, color);
		}
		mCurrentActivity = this;
		AppContext.getInstance().addActivity(mCurrentActivity);
		if (getLayoutId() != 0)
			setContentView(getLayoutId());
		if (registerReceiver()) {
			receiver = getDataBroadcase().getReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			getDataBroadcase().registerReceiver(receiver, filter);
		}
		findViewById();
		initData(savedInstanceState);
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private DataBroadcast getDataBroadcase() {
		return AppContext.getInstance().getBroadcast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppContext.getInstance().removeActivity(this);
		// registerReceiver() is asked again here, so it must give the same answer as in onCreate
		// for the receiver to be unregistered.
		if (registerReceiver()) {
			getDataBroadcase().unregisterReceiver(receiver);
		}
	}

	@Override
	public void onReceive(String action, int id, Bundle bundle) {

	}

	protected abstract void findViewById();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initTitle();

	protected abstract boolean registerReceiver();

	protected abstract int getLayoutId();

	protected abstract void setBroadcastFilter(IntentFilter filter);

}
