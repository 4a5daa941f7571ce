/*
 * Hosts two tab buttons that swap a child container between HomeWorkFragment instances, each
 * tagged with its category, plus a logo button that opens CaiHongMainActivity. initData picks up
 * whichever tab fragment the child FragmentManager already holds, defaulting to the life tab.
 * updateTabButonStatus keeps both buttons' selected states and mCurrentShowBtnId in line with the
 * shown tag. Switching tabs replaces the container's fragment with a new instance, so each switch
 * starts an empty list with its cursor at 0.
 */
package com.syvitia.android.parenting;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.fragment.BaseFragment;
import com.syvitia.android.utils.UIUtils;

/**
 * 养育-功课页
 * */
public class HomeWorkTabsFragment extends BaseFragment implements View.OnClickListener {
	private Button mLifeBtn;
	private Button mOutdoorsBtn;
	private ImageButton mGoWeiDian;

	/**
	 * Tag of the shown child. The child reads it through getTag() as its category, so tag and
	 * category are the same string.
	 */
	private String currentShowingFragmentTag = "爱生活";
	private FragmentManager fm;
	private int mCurrentShowBtnId = R.id.bt_life;

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_homework_tab;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		viewcontainer.findViewById(R.id.title_name).setVisibility(View.GONE);
		viewcontainer.findViewById(R.id.jz_homework_tab).setVisibility(
				View.VISIBLE);
		mLifeBtn = (Button) viewcontainer.findViewById(R.id.bt_life);
		mLifeBtn.setOnClickListener(this);
		mOutdoorsBtn = (Button) viewcontainer.findViewById(R.id.bt_outdoors);
		mOutdoorsBtn.setOnClickListener(this);

		ImageButton goCaihong = (ImageButton) viewcontainer
				.findViewById(R.id.jz_go_caihong_logo);
		goCaihong.setVisibility(View.VISIBLE);
		goCaihong.setOnClickListener(this);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		fm = getChildFragmentManager();

		// Finding a "大自然" child means one is already in the child manager, for example after the
		// fragment is restored, so the outdoors tab is reselected instead of the default.
		if (fm.findFragmentByTag("大自然") != null) {
			currentShowingFragmentTag = "大自然";
			mCurrentShowBtnId = R.id.bt_outdoors;
		}

		// Uses the buttons set in findViewById, so that method must have run before initData.
		updateTabButonStatus(mCurrentShowBtnId);

		Fragment mCurrentFragment = fm.findFragmentByTag(currentShowingFragmentTag);
		if (mCurrentFragment != null) {
			// An existing child is only shown, which keeps its list. Otherwise a new one is added
			// under the current tag.
			fm.beginTransaction().show(mCurrentFragment).commitAllowingStateLoss();
		} else {
			fm.beginTransaction()
					.add(R.id.container, new HomeWorkFragment(),currentShowingFragmentTag)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View view) {

		int viewId = view.getId();

		if (viewId == R.id.bt_life) {
			// Tapping the tab already shown does nothing, so its list is not rebuilt.
			if (!currentShowingFragmentTag.equals("爱生活")) {
				updateTabButonStatus(R.id.bt_life);
				currentShowingFragmentTag = "爱生活";
				fm.beginTransaction()
						.replace(R.id.container, new HomeWorkFragment(),currentShowingFragmentTag)
						.commitAllowingStateLoss();
			}
		} else if (viewId == R.id.bt_outdoors) {
			if (!currentShowingFragmentTag.equals("大自然")) {
				updateTabButonStatus(R.id.bt_outdoors);
				currentShowingFragmentTag = "大自然";
				mOutdoorsBtn.setSelected(true);
				fm.beginTransaction()
						.replace(R.id.container, new HomeWorkFragment(),currentShowingFragmentTag)
						.commitAllowingStateLoss();
			}
		} else if (viewId == R.id.jz_go_caihong_logo) {
			Intent intent = new Intent(mCurrentActivity,
					CaiHongMainActivity.class);
			// Unlike the logo handler in HomeWorkFragment, this start adds FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		}
	}

	/**
	 * Clears both buttons first, so for the two tab ids exactly one ends up selected. Any other id
	 * leaves both cleared and mCurrentShowBtnId unchanged.
	 */
	public void updateTabButonStatus(int selected) {
		mOutdoorsBtn.setSelected(false);
		mLifeBtn.setSelected(false);
		if (selected == R.id.bt_life) {
			mCurrentShowBtnId = R.id.bt_life;
			mLifeBtn.setSelected(true);
		} else if (selected == R.id.bt_outdoors) {
			mCurrentShowBtnId = R.id.bt_outdoors;
			mOutdoorsBtn.setSelected(true);
		}

	}

}
