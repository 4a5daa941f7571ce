package com.syvitia.android.ui.widget.calendarview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

/**
 * The month calendar of the kid's temperature screen. It behaves as CalendarPickerPagerView and
 * reports selection changes with itself as the view.
 */
public class CalendarPickerTemperaturePagerView extends CalendarPickerPagerView {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerTemperaturePagerView calendarPickerView);

		void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerTemperaturePagerView calendarPickerView);
	}

	private OnDateSelectedListener mListener;

	public CalendarPickerTemperaturePagerView(Context context) {
		super(context);
	}

	public CalendarPickerTemperaturePagerView(Context context, AttributeSet attrs) {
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
