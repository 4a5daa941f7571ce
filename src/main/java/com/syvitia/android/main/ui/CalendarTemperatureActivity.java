/*
 * Shows the temperature calendar for one kid across the same range as the leave calendar, one year
 * before today to two years after, in multi-select mode. The extras kid_id, class_id and kid_name
 * set up the picker and the title. The date callbacks are empty, so only the picker handles taps.
 * initData sets the title through mTitleNameView, which findViewById locates beforehand.
 */
package com.syvitia.android.main.ui;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.ui.widget.calendarview.CalendarPickerTemperaturePagerView;
import com.syvitia.android.ui.widget.calendarview.MonthCellDescriptor;

import java.util.Calendar;
import java.util.Date;

public class CalendarTemperatureActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBackBtn;
	private View mTitleBar;
	private TextView mTitleNameView;
	private CalendarPickerTemperaturePagerView mCalenarPickView;
	private int mKid_id;
	private int mClass_id;
	private String mKid_Name;
	private AlertDialog mTips;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_calendartemperature_layout;
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// kid_id is read as a long and narrowed to int, with a default of 0.
		mKid_id = (int)getIntent().getLongExtra("kid_id", 0L);
		// class_id is read with getIntExtra, so it is found only if the sender stored it as an
		// int. Otherwise the default of 0 is used.
		mClass_id = getIntent().getIntExtra("class_id", 0);
		mKid_Name = getIntent().getStringExtra("kid_name");
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 2);

		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		// Looks up the same view that findViewById already stored.
		mCalenarPickView = (CalendarPickerTemperaturePagerView) findViewById(R.id.calendar_view);
		mCalenarPickView.setOnDateSelectedListener(new CalendarPickerTemperaturePagerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerTemperaturePagerView calendarPickerView) {

			}

			@Override
			public void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerTemperaturePagerView calendarPickerView) {

			}
		});

		// The range runs from the current time minus one year to the current time plus two years.
		mCalenarPickView.init(lastYear.getTime(), nextYear.getTime(), mKid_id, mClass_id)
				.inMode(CalendarPickerTemperaturePagerView.SelectionMode.MULTIPLE);
		mCalenarPickView.scrollToToday();
		// The title is filled with the kid's name through a formatted string resource.
		mTitleNameView.setText(getString(R.string.temp_titlerecord, mKid_Name));
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		mCalenarPickView = (CalendarPickerTemperaturePagerView) findViewById(R.id.calendar_view);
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
}
