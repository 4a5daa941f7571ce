/*
 * Hosts the question-and-answer tabs in a FragmentTabHost and handles the title bar's ask and logo
 * buttons. initData depends on findViewById having already found the tab host. It sets the host up
 * with the child fragment manager, adds the newest, mine and search tabs, and then styles their
 * indicators. The ask button checks the current account's type before choosing between the teacher
 * and parent ask screens by Config.isTeacher. The logo button opens the main screen with the
 * new-task flag.
 */
package com.syvitia.android.parenting;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.fragment.BaseFragment;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

/**
 * Question-and-answer screen with three tabs and an ask button. The first two tabs use the same
 * QaFragment class and differ by their tag and their "currentPager" argument.
 */
public class QaTabsFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG_TAb_NEW = "tag_new";// 最新
	public static final String TAG_TAb_MINE = "tag_mine";// 我的
	public static final String TAG_TAb_SEARCH = "tag_search";// 搜索
	private FragmentTabHost mTabHost;
    private TextView mAskBtn;
	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_qa_tab;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		mTabHost = (FragmentTabHost)viewcontainer.findViewById(R.id.tabhost);
		mAskBtn = (TextView) viewcontainer.findViewById(R.id.jz_ask);
		mAskBtn.setVisibility(View.VISIBLE);
		mAskBtn.setOnClickListener(this);
		ImageButton goCaihong=(ImageButton)viewcontainer.findViewById(R.id.jz_go_caihong_logo);
		goCaihong.setVisibility(View.VISIBLE);
		goCaihong.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Setup runs before any addTab call, because the tabs' fragments are created by this child
		// manager into the content view.
		mTabHost.setup(mCurrentActivity, getChildFragmentManager(), R.id.content);// 绑定Activity、Fragment管理器、及内容布局Id
		Bundle newest = new Bundle();
		// This argument is the only difference between the first two tabs: 0 for newest, 1 for
		// mine.
		newest.putInt("currentPager", 0);
		Bundle mine = new Bundle();
		mine.putInt("currentPager", 1);
		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_NEW)
				.setIndicator(mCurrentActivity.getString(R.string.jz_qa_tab_news)), QaFragment.class, newest);// 添加TabHost的第一页
		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_MINE)
				.setIndicator(mCurrentActivity.getString(R.string.jz_qa_tab_mine)), QaFragment.class, mine);// 添加TabHost的第二页
		// The search tab gets no arguments, so QaSearchFragment starts with an empty key.
		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_SEARCH)
				.setIndicator(mCurrentActivity.getString(R.string.jz_qa_tab_search)), QaSearchFragment.class, null);// 添加TabHost的第三页
		TabWidget mtab = mTabHost.getTabWidget();
		// Restyles each indicator once all three tabs exist; a child without a title TextView is
		// left as it is.
		for (int i = 0; i < mtab.getChildCount(); i++) {
			View v = mtab.getChildAt(i);
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			if (tv != null) {
				tv.setTextColor(getResources().getColor(R.color.black));
				v.setBackgroundResource(R.drawable.jz_tab_fragment_selector);
			}
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		// Returns false, matching the filter hook above, which adds nothing.
		return false;
	}
	
	 @Override
	 public void onClick(View v) {
		 switch(v.getId()){
		 case R.id.jz_ask:
					// Any non-empty account type is enough to ask; a null or empty type shows a
					// long toast instead.
					APPAccount appaccount = AppContext.getInstance().mAccountManager.getAPPAccount();
					String type = appaccount.gettype();
					if(type != null && type.length() > 0) {
						startAskActivity();
					} else {
						ToastUtils.showLongToast(mCurrentActivity, "普通账户,权限不够！");
					}
			   break;
		 case R.id.jz_go_caihong_logo:
				 Intent intent=new Intent(mCurrentActivity,CaiHongMainActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 UIUtils.startActivityWrapper(mCurrentActivity, intent);
			 break;
		 }
	 }
	 
	 private void startAskActivity() {
			Intent intent = null;
			// The flag is read on each click, so the choice of ask screen follows its current
			// value.
			if(Config.isTeacher){
				intent = new Intent(mCurrentActivity,AskActivity.class);//老师环境问答
			}else{
				intent = new Intent(mCurrentActivity,ParentAskActivity.class);//家长环境下问答	
			}
			UIUtils.startActivityWrapper(mCurrentActivity,intent);
	 }
	 
}
