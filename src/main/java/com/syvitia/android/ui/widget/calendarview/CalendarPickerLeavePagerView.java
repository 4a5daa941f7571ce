/*
 * Replaces two hooks of the base calendar. loadRecords, which the base calls from init, requests
 * the kid's leaves with a GET and hands their dates to showRecords. onDateSelectionChanged routes
 * selection changes to this class's own listener in place of the base one.
 */
package com.syvitia.android.ui.widget.calendarview;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syvitia.android.bean.Leave;
import com.syvitia.android.net.ApiParams;
import com.syvitia.android.net.handler.LeaveListHandler;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The month calendar of the kid's leave record screen: the kid's leave days in the class
 * (api/v1609/profile/leave) are marked "请假". It behaves as CalendarPickerPagerView and reports
 * selection changes with itself as the view.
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
	protected void loadRecords(int kidId, int classId) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put(ApiParams.LEAVE.KID_ID, String.valueOf(kidId));
		params.put(ApiParams.LEAVE.CLASSID, String.valueOf(classId));
		VolleyRequestUtils.mGetRequest(getContext(), "api/v1609/profile/leave", params, "calendar_leave", new VolleyResultListener() {
			@Override
			public void requestSuccess(JSONObject result) {
				LeaveListHandler handler = new Gson().fromJson(result.toString(), LeaveListHandler.class);
				// Only a zero code with a list marks days; any other answer leaves the calendar as
				// it is.
				if (handler.code == 0 && handler.data != null) {
					Map<String, String> records = new HashMap<>();
					for (Leave leave : handler.data) {
						// Several leaves on the same date give one mark; showRecords parses the
						// date string and drops dates it cannot read.
						records.put(leave.date, "请假");
					}
					showRecords(records);
				}
			}

			// A failed request is ignored, so the calendar simply shows no leave marks.
			@Override
			public void requestError(VolleyError error) {
			}
		});
	}

	@Override
	protected void onDateSelectionChanged(Date date, MonthCellDescriptor cell, boolean selected) {
		// Only the listener given to this class's setter is told; the base class's listener is
		// never consulted.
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
