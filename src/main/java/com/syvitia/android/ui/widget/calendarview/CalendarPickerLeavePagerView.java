package com.syvitia.android.ui.widget.calendarview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

/**
 * The month calendar of the kid's leave record screen. It behaves as CalendarPickerPagerView and
 * reports selection changes with itself as the view.
 */
public class CalendarPickerLeavePagerView extends CalendarPickerPagerView {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerLeavePagerView calendarPickerView);

		void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerLeavePagerView calendarPickerView);
	}

	private OnDateSelectedListener mListener;

	public CalendarPickerLeavePagerView(Context context) {
		super(context);
	}

	public CalendarPickerLeavePagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDateSelectionChanged(Date date, MonthCellDescriptor cell, boolean selected) {
		if (mListener == null) {
			return;
		}
		if (selected) {
			mListener.onDateSelected(date, cell, this);
		} else {
			mListener.onDateUnselected(date, cell, this);
		}
	}
}
