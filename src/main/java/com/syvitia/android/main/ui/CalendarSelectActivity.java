/*
 * Shows a multi-select leave calendar for one kid, titled with the kid's name and covering one
 * year before today to two years after. The extras kid_id, class_id and kid_name are passed to the
 * picker's init, and the date listener callbacks are empty, so only the picker responds to taps.
 * initData writes the title through mTitleNameView, so it depends on findViewById having located
 * that view first. On the first resume, a tips dialog is shown and a flag in the "homeworkarticle"
 * preferences is cleared so the dialog does not appear again.
 */
package com.syvitia.android.main.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.ui.widget.calendarview.CalendarPickerLeavePagerView;
import com.syvitia.android.ui.widget.calendarview.MonthCellDescriptor;
import com.syvitia.android.utils.SharePreferenceUtil;

import java.util.Calendar;
import java.util.Date;

public class CalendarSelectActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBackBtn;
	private View mTitleBar;
	private TextView mTitleNameView;
	private CalendarPickerLeavePagerView mCalenarPickView;

	private int mKid_id;
	private int mClass_id;
	private String mKid_Name;
	private SharePreferenceUtil mSpUtils;
	private AlertDialog mTips;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_calendarselected_layout;
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Both ids are read as longs with a default of 0 and narrowed to int. A missing extra
		// gives 0, and the cast truncates values outside the int range.
		mKid_id = (int)getIntent().getLongExtra("kid_id", 0L);
		mClass_id = (int)getIntent().getLongExtra("class_id", 0L);
		mKid_Name = getIntent().getStringExtra("kid_name");
		// The end of the range is the current time plus two years.
		Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 2);

        // The start of the range is the current time minus one year.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);

        // Looks up the same view that findViewById already stored.
        mCalenarPickView = (CalendarPickerLeavePagerView) findViewById(R.id.calendar_view);
        mCalenarPickView.setOnDateSelectedListener(new CalendarPickerLeavePagerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerLeavePagerView calendarPickerView) {

            }

            @Override
            public void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerLeavePagerView calendarPickerView) {

            }
        });

        // The picker is given the range and the kid and class ids, and MULTIPLE mode allows more
        // than one date to be selected at once.
        mCalenarPickView.init(lastYear.getTime(), nextYear.getTime(), mKid_id, mClass_id)
                .inMode(CalendarPickerLeavePagerView.SelectionMode.MULTIPLE);
        mCalenarPickView.scrollToToday();
        mTitleNameView.setText(getString(R.string.kid_leaverecord, mKid_Name));
		mSpUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Defaults to true when the key has never been written.
		boolean mFirstOpenFlag = mSpUtils.getBooleanValue("calendar_first_open", true);
		if(mFirstOpenFlag) {
			showTipsDialog();
			// Inside this branch the flag is true, so this always writes false and the dialog
			// appears only once.
			mSpUtils.writeBooleanValue("calendar_first_open", mFirstOpenFlag ? false : true);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("cache_clear");
	}

	@Override
	protected boolean registerReceiver(){
		return true;
	}

	@Override
	protected void findViewById() {
		mCalenarPickView = (CalendarPickerLeavePagerView) findViewById(R.id.calendar_view);
		mBackBtn = (ImageView)findViewById(R.id.back);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mTitleBar = findViewById(R.id.title_bar);
		mTitleNameView = (TextView) mTitleBar.findViewById(R.id.title_name);
		mTitleNameView.setVisibility(View.VISIBLE);
	}

	@Override
	public void clearCache() {
		super.clearCache();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * The dialog is kept in mTips so that the button listener can dismiss it.
	 */
	private void showTipsDialog() {
		mTips = new AlertDialog.Builder(mCurrentActivity)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(R.string.tips_calendar_print)
				.setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTips.dismiss();
					}
				}).create();
		mTips.show();
	}
}
