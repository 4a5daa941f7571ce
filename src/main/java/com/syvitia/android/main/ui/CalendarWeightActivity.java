/*
 * Shows a paged calendar for one child, with several dates selectable, spanning from one year ago
 * to two years ahead and titled with the child's name. initData depends on findViewById having run
 * first, because it writes to mTitleNameView, which only findViewById assigns.
 */
package com.syvitia.android.main.ui;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.ui.widget.calendarview.CalendarPickerPagerView;
import com.syvitia.android.ui.widget.calendarview.MonthCellDescriptor;

import java.util.Calendar;
import java.util.Date;

public class CalendarWeightActivity extends BaseActivity implements View.OnClickListener{

    private CalendarPickerPagerView mCalenarPickView;
    private ImageView mBackBtn;
    private int mKid_id;
    private int mClass_id;
    private String mKid_Name;

    private View mTitleBar;
    private TextView mTitleNameView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendarweight_layout;
    }

    @Override
    protected void initTitle()
    {

    }


    private AlertDialog mTips;

    @Override
    protected void initData(Bundle savedInstanceState) {

        // kid_id arrives as a long and is narrowed to int, so values outside int range wrap; a
        // missing extra yields 0, as it does for class_id.
        mKid_id = (int)getIntent().getLongExtra("kid_id",0);
        mClass_id = getIntent().getIntExtra("class_id",0);
        // Null when the extra is absent; that null is then passed as the title's format argument.
        mKid_Name = getIntent().getStringExtra("kid_name");

        // The end bound is two years past the current moment and the start bound is one year
        // before it, so the calendar covers about three years.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 2);

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);


        mCalenarPickView = (CalendarPickerPagerView) findViewById(R.id.calendar_view);

        mCalenarPickView.setOnDateSelectedListener(new CalendarPickerPagerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerPagerView calendarPickerView) {
            }

            @Override
            public void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerPagerView calendarPickerView) {
            }
        });

        // The child and class ids go into the calendar along with the bounds; inMode is applied to
        // the object init returns.
        mCalenarPickView.init(lastYear.getTime(), nextYear.getTime(),mKid_id,mClass_id)
                .inMode(CalendarPickerPagerView.SelectionMode.MULTIPLE);

        // Without this the pager would not open on the current month.
        mCalenarPickView.scrollToToday();

        mTitleNameView.setText(getString(R.string.weight_titlerecord,mKid_Name));

    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Adds the "cache_clear" action to the receiver's filter.
        filter.addAction("cache_clear");
    }


    @Override
    protected boolean registerReceiver() {
        // Returning true asks the base class to register its receiver.
        return true;
    }


    @Override
    protected void findViewById() {


        mCalenarPickView = (CalendarPickerPagerView)findViewById(R.id.calendar_view);

        mBackBtn = (ImageView) findViewById(R.id.back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mTitleBar = findViewById(R.id.title_bar);
        mTitleNameView = (TextView)mTitleBar.findViewById(R.id.title_name);
        mTitleNameView.setVisibility(View.VISIBLE);


    }

    @Override
    public void clearCache() {
                super.clearCache();

    }

    @Override
    public void onClick(View v) {

        // The back button is the only view that reacts; any other id is ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }


}
