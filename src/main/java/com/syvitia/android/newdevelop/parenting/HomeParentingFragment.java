/*
 * Shows three tab buttons over a pager of three child fragments and keeps the selected button in
 * step with the visible page. Clicks set currentPager and move the pager, and swipes update
 * currentPager through the page listener. Both then call setCurrentColor, which clears all three
 * buttons and selects the one matching currentPager. The index constants must match the order in
 * which _initData adds the fragments.
 */
package com.syvitia.android.newdevelop.parenting;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.MyViewPagerAdapter;
import com.syvitia.android.newdevelop.base.BaseFragment;
import com.syvitia.android.newdevelop.parenting.answer.ParentingAnswerFragment;
import com.syvitia.android.newdevelop.parenting.expert.ParentingExpertFragment;
import com.syvitia.android.newdevelop.parenting.information.ParentingInfoFragment;
import com.syvitia.android.school.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeParentingFragment extends BaseFragment implements View.OnClickListener  {
	private static final int INFORMATION = 0;
	private static final int ANSWER = 1;
	private static final int EXPERT = 2;
	private TextView mInformationBtn;
	private TextView mAnswerBtn;
	private TextView mExpertBtn;
	private MyViewPager mViewPager;
	private List<Fragment> mDatas = new ArrayList<>();
	private int currentPager = 0;
	private MyViewPagerAdapter adapter;
	private static HomeParentingFragment fragment;

	
	public static HomeParentingFragment newsInstance(){
		// Returns one cached instance for the whole process, created on the first call.
		if(fragment == null){
			fragment = new HomeParentingFragment();
		}
		
		
		return fragment;
	}
	
	@Override
	protected int _attachLayoutRes() {
		return R.layout.new_fragment_home_parenting;
	}

	@Override
	protected void _initView() {
		
		mInformationBtn =  (TextView) mRootView.findViewById(R.id.mInformationBtn);
		mAnswerBtn = (TextView) mRootView.findViewById(R.id.mAnswerBtn);
		mExpertBtn = (TextView)mRootView.findViewById(R.id.mExpertBtn);
		mViewPager = (MyViewPager) mRootView.findViewById(R.id.mViewPager);
		
		mAnswerBtn.setOnClickListener(this);
		mExpertBtn.setOnClickListener(this);
		mInformationBtn.setOnClickListener(this);
		// A limit of 3 with three pages keeps every child fragment alive when switching tabs.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(0);
		// Highlights the information button at the start, since currentPager begins at 0.
		setCurrentColor();
		mViewPager.setCanScroller(true);
		mViewPager.setCanTouchScroller(true);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				currentPager = position;
				setCurrentColor();
			}
		});
		
	}

	@Override
	protected void _initData() {
		mDatas.add(new ParentingInfoFragment());
		mDatas.add(new ParentingAnswerFragment());
		mDatas.add(new ParentingExpertFragment());
		// Uses the child fragment manager, so the pages belong to this fragment rather than its
		// activity.
		adapter = new MyViewPagerAdapter(mDatas,getChildFragmentManager());
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mInformationBtn:
				currentPager = INFORMATION;
				break;
			case R.id.mAnswerBtn:
				currentPager = ANSWER;
				break;
			case R.id.mExpertBtn:
				currentPager = EXPERT;
				break;
			// Any other view leaves currentPager unchanged, so the pager stays on its current
			// page.
			default:
				break;
		}
		mViewPager.setCurrentItem(currentPager);
		setCurrentColor();
	}
	private void setCurrentColor(){
		mInformationBtn.setSelected(false);
		mAnswerBtn.setSelected(false);
		mExpertBtn.setSelected(false);
		// An index outside 0 to 2 leaves all three buttons unselected.
		switch(currentPager){
			case INFORMATION:
				mInformationBtn.setSelected(true);
				break;
			case ANSWER:
				mAnswerBtn.setSelected(true);
				break;
			case EXPERT:
				mExpertBtn.setSelected(true);
				break;
		}
		
	}
	

}
