/*
 * Fills each day of the month pages with the kid's measured temperature and passes the base
 * calendar's selection changes on to one listener. loadRecords sends a GET with the kid id and the
 * temperature type, turns the reply into a map from date to text, and hands that map to
 * showRecords. onDateSelectionChanged splits the base class's single callback into separate
 * selected and unselected calls.
 */
package com.syvitia.android.ui.widget.calendarview;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syvitia.android.Config;
import com.syvitia.android.bean.Measurable;
import com.syvitia.android.net.ApiParams;
import com.syvitia.android.net.handler.MeasurableHandler;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The month calendar of the kid's temperature screen: each day shows the kid's temperature
 * measured that day (profile/measurable of type temperature). It behaves as
 * CalendarPickerPagerView and reports selection changes with itself as the view.
 */
public class CalendarPickerTemperaturePagerView extends CalendarPickerPagerView {

	/**
	 * Both calls pass the cell the base calendar reported, plus this view, so one listener can
	 * serve several calendars.
	 */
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
	protected void loadRecords(int kidId, int classId) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put(ApiParams.ProfileMeasurable.KID_ID, String.valueOf(kidId));
		params.put(ApiParams.ProfileMeasurable.TYPE, Config.Measurable.TEMPERATURE);
		VolleyRequestUtils.mGetRequest(getContext(), "api/1604/profile/measurable", params, "calendar_temperature", new VolleyResultListener() {
			@Override
			public void requestSuccess(JSONObject result) {
				MeasurableHandler handler = new Gson().fromJson(result.toString(), MeasurableHandler.class);
				// Only a reply whose code is e0000 and that carries data redraws the days; any
				// other reply, like a failed request, leaves the calendar as it was.
				if ("e0000".equals(handler.code) && handler.data != null) {
					Map<String, String> records = new HashMap<>();
					for (Measurable temperature : handler.data) {
						// Keys are the date strings as the server sends them, and a second record
						// for the same date replaces the first; a value of 37.5 shows as 37.5℃.
						records.put(temperature.date, temperature.value + "℃");
					}
					showRecords(records);
				}
			}

			@Override
			public void requestError(VolleyError error) {
			}
		});
	}

	@Override
	protected void onDateSelectionChanged(Date date, MonthCellDescriptor cell, boolean selected) {
		// Without a listener the change is dropped.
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
