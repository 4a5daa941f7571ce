/*
 * Builds the whole widget in code: a title bar, a weekday bar and a MonthPager whose MonthAdapter
 * makes one MonthView per month in mMonths. init must come first, because it fixes the range,
 * resets the shared state and calls loadRecords, whose answer reaches showRecords. Selection and
 * records live in mSelectedDays and mRecords, keyed by the time of each day's local midnight.
 * Every change calls bindMonths, which repaints the pages the pager holds, and pages built later
 * read the same state. Subclasses replace loadRecords and onDateSelectionChanged.
 */
package com.syvitia.android.ui.widget.calendarview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.KidWeightBean;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.home.R;
import com.syvitia.android.net.handler.KidWeightHandler;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Month calendar of a kid, one month per page: a title with the month and arrows to page, the
 * weekday names, and six weeks of days. Each day shows its number and, under it, the kid's record
 * of that day; this class shows the kid's weights (profile/weight), the subclasses show leaves and
 * temperatures. Days from the range's first day up to (not including) its last can be tapped to
 * select or unselect them; today's number is green, selected days sit on a green circle.
 */
public class CalendarPickerPagerView extends LinearLayout {

	public enum SelectionMode {
		/** One day at a time: selecting a day unselects the one before. */
		SINGLE,
		/** Any number of days; a second tap unselects. */
		MULTIPLE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerPagerView calendarPickerView);

		void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerPagerView calendarPickerView);
	}

	/**
	 * Returned by init, to set the selection mode.
	 */
	public class FluentInitializer {
		/**
		 * Clearing tells the listener about each unselected day, so switching to SINGLE never
		 * leaves several days selected.
		 */
		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			clearSelection();
			return this;
		}
	}

	/**
	 * Sunday first, matching the weeks that createCells builds.
	 */
	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
	/**
	 * Six rows fit any month: a 31-day month starting on a Saturday needs one day in the first
	 * week, four full weeks and two days in the sixth.
	 */
	private static final int WEEKS = 6;

	private final TextView mTitleView;
	private final ViewPager mPager;
	/**
	 * The first day of each page's month, at midnight.
	 */
	private final List<Calendar> mMonths = new ArrayList<>();
	/** Selected days, as the time of their midnight. */
	private final Set<Long> mSelectedDays = new HashSet<>();
	/** The record shown under each day's number, by the time of the day's midnight. */
	private final Map<Long, String> mRecords = new HashMap<>();
	/**
	 * Only the pages the pager holds right now; bindMonths repaints these, and MonthAdapter adds
	 * and removes them.
	 */
	private final List<MonthView> mMonthViews = new ArrayList<>();
	private long mMinDay;
	/**
	 * An exact time, not a midnight, used as an exclusive bound: a maxDate at midnight leaves that
	 * day out, while a maxDate at noon lets it in.
	 */
	private long mMaxDate;
	/**
	 * Read by onCellClicked; it is changed through the FluentInitializer that init returns.
	 */
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private OnDateSelectedListener mListener;
	/**
	 * Created and registered on the first loadRecords, and dropped on detach.
	 */
	private BroadcastReceiver mWeightReceiver;

	public CalendarPickerPagerView(Context context) {
		this(context, null);
	}

	public CalendarPickerPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setOrientation(HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = createText("<", 18);
		TextView next = createText(">", 18);
		mTitleView = createText("", 17);
		titleBar.addView(prev, new LayoutParams(dp(48), dp(44)));
		titleBar.addView(mTitleView, new LayoutParams(0, dp(44), 1));
		titleBar.addView(next, new LayoutParams(dp(48), dp(44)));
		addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout weekBar = new LinearLayout(context);
		weekBar.setOrientation(HORIZONTAL);
		for (String name : WEEK_NAMES) {
			TextView week = createText(name, 13);
			week.setTextColor(Color.GRAY);
			weekBar.addView(week, new LayoutParams(0, dp(30), 1));
		}
		addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Its height comes from its width; see MonthPager.
		mPager = new MonthPager(context, null);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ViewPager keeps the index within its pages, so this tap does nothing at the
				// first month, and the one below does nothing at the last.
				mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
			}
		});
	}

	/**
	 * Sets the range: the months from minDate's to maxDate's become the pages, and the days from
	 * minDate's up to maxDate (not included) can be selected. Any selection is cleared, and the
	 * kid's records are asked for.
	 *
	 * @param kidId   the kid whose calendar this is
	 * @param classId the kid's class
	 */
	public FluentInitializer init(Date minDate, Date maxDate, int kidId, int classId) {
		// Days are compared by their midnight, so the first day is selectable whatever time
		// minDate holds.
		mMinDay = dayStart(minDate.getTime());
		mMaxDate = maxDate.getTime();
		mMonths.clear();
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(mMinDay);
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Example: a minDate on the 15th of a month and a maxDate at midnight on the 1st two
		// months later give two pages, since the third month's 1st is not before mMaxDate. When
		// maxDate is not after the first month's 1st, there are no pages at all.
		while (month.getTimeInMillis() < mMaxDate) {
			mMonths.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		// Cleared without telling the listener, unlike clearSelection.
		mSelectedDays.clear();
		mRecords.clear();
		// The old adapter's pages are no longer repainted; the new adapter registers its own as
		// the pager builds them.
		mMonthViews.clear();
		mPager.setAdapter(new MonthAdapter());
		updateTitle();
		// Called last, so records that arrive later land in the freshly cleared mRecords and
		// refresh the new pages.
		loadRecords(kidId, classId);
		return new FluentInitializer();
	}

	/**
	 * Shows the page of the current month, if the range holds it.
	 */
	public void scrollToToday() {
		// Compares year and month only; when the range lacks the current month, the page stays
		// where it is.
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < mMonths.size(); i++) {
			Calendar month = mMonths.get(i);
			if (month.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& month.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
				mPager.setCurrentItem(i, false);
				updateTitle();
				return;
			}
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * Asks for the kid's records. Here they are the kid's weights: profile/weight, whose answer
	 * comes back as the "profile_weight" broadcast.
	 */
	protected void loadRecords(int kidId, int classId) {
		// Registered once per attachment; a second init only sends a new request.
		if (mWeightReceiver == null) {
			mWeightReceiver = AppContext.getInstance().getBroadcast().getReceiver(new DataBroadcast.DataBroadcasterListener() {
				@Override
				public void onReceive(String action, int id, Bundle bundle) {
					KidWeightHandler handler = bundle == null ? null : (KidWeightHandler) bundle.getSerializable("kid_weight");
					// Only a broadcast with this id, this code and a list is used; anything else
					// is ignored and the calendar keeps its records.
					if (id == 1048581 && handler != null && "e0000".equals(handler.code) && handler.data != null) {
						Map<String, String> records = new HashMap<>();
						for (KidWeightBean weight : handler.data) {
							// The text under the day is the weight followed by "kg"; a second
							// weight on the same date replaces the first.
							records.put(weight.date, weight.weight + "kg");
						}
						showRecords(records);
					}
				}
			});
			AppContext.getInstance().getBroadcast().registerReceiver(mWeightReceiver, new IntentFilter("profile_weight"));
		}
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("kid_id", String.valueOf(kidId));
		// The answer arrives later through the receiver registered above.
		AppContext.getInstance().mNetManager.sendGetRequest("profile/weight", params);
	}

	/**
	 * Shows each record under the number of its day, given as "yyyy-MM-dd" (a time after it is
	 * ignored); records of days that do not parse are left out.
	 */
	protected void showRecords(Map<String, String> records) {
		// Parses in the default time zone, so each key becomes the same local midnight that
		// createCell and dayStart use.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (Map.Entry<String, String> record : records.entrySet()) {
			// parse with a ParsePosition returns null on failure instead of throwing.
			Date day = record.getKey() == null ? null : format.parse(record.getKey(), new ParsePosition(0));
			if (day != null) {
				// Added to the records already shown, and a day given again gets the new text;
				// only init clears them.
				mRecords.put(day.getTime(), record.getValue());
			}
		}
		bindMonths();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mWeightReceiver != null) {
			AppContext.getInstance().getBroadcast().unregisterReceiver(mWeightReceiver);
			// Set to null so a later loadRecords registers a new receiver.
			mWeightReceiver = null;
		}
	}

	/**
	 * Tells the listener about a change of a day's selection.
	 */
	protected void onDateSelectionChanged(Date date, MonthCellDescriptor cell, boolean selected) {
		// Subclasses override this to tell their own listener; with no listener, a change goes
		// unreported.
		if (mListener == null) {
			return;
		}
		if (selected) {
			mListener.onDateSelected(date, cell, this);
		} else {
			mListener.onDateUnselected(date, cell, this);
		}
	}

	private void onCellClicked(MonthCellDescriptor cell) {
		long day = cell.getDate().getTime();
		// Example in SINGLE mode: with day A selected, a tap on day B makes clearSelection report
		// A as unselected, then B is reported as selected. Tapping A while it is selected changes
		// nothing.
		if (mSelectedDays.contains(day)) {
			if (selectionMode == SelectionMode.SINGLE) {
				return;
			}
			// Reached in MULTIPLE mode only: a second tap unselects the day.
			mSelectedDays.remove(day);
			cell.setSelected(false);
			onDateSelectionChanged(cell.getDate(), cell, false);
		} else {
			if (selectionMode == SelectionMode.SINGLE) {
				clearSelection();
			}
			mSelectedDays.add(day);
			// Sets the descriptor passed to the listener; the screen itself follows mSelectedDays
			// in bindMonths.
			cell.setSelected(true);
			onDateSelectionChanged(cell.getDate(), cell, true);
		}
		// Repaints every held page, which also clears the old day's circle in SINGLE mode.
		bindMonths();
	}

	/**
	 * Unselects every day, telling the listener about each.
	 */
	private void clearSelection() {
		// Copied and cleared first, so a listener that looks at the selection already finds it
		// empty.
		List<Long> days = new ArrayList<>(mSelectedDays);
		mSelectedDays.clear();
		for (Long day : days) {
			Date date = new Date(day);
			// A new descriptor per day, marked as belonging to its month, in place of the one a
			// page holds.
			onDateSelectionChanged(date, createCell(date, true), false);
		}
		bindMonths();
	}

	private void bindMonths() {
		for (MonthView view : mMonthViews) {
			view.bind();
		}
	}

	private void updateTitle() {
		// An empty range gives an empty title and never reads the pager.
		if (mMonths.isEmpty()) {
			mTitleView.setText("");
			return;
		}
		// MONTH counts from 0, hence the +1: the first month reads "1月".
		Calendar month = mMonths.get(mPager.getCurrentItem());
		mTitleView.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
	}

	private MonthCellDescriptor createCell(Date date, boolean currentMonth) {
		long time = date.getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Only days of the page's own month within the range can be tapped; a day from a
		// neighbouring month never can, even when it is in range.
		boolean selectable = currentMonth && time >= mMinDay && time < mMaxDate;
		// Dates here are midnights, so comparing with today's midnight picks out today.
		boolean today = time == dayStart(System.currentTimeMillis());
		return new MonthCellDescriptor(date, currentMonth, selectable, mSelectedDays.contains(time),
				today, cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The six weeks shown for a month, Sunday first, with the neighbouring months' days filling
	 * the first and last week.
	 */
	private List<MonthCellDescriptor> createCells(Calendar month) {
		List<MonthCellDescriptor> cells = new ArrayList<>();
		Calendar cal = (Calendar) month.clone();
		// Calendar.SUNDAY is 1: when the 1st is a Wednesday (4), this steps back three days to the
		// Sunday before.
		cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
		// Always 42 cells, even for a month that fits in five weeks.
		for (int i = 0; i < WEEKS * 7; i++) {
			// Only the month number is compared; the neighbours always differ, since 42 days span
			// at most three months.
			boolean currentMonth = cal.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			cells.add(createCell(cal.getTime(), currentMonth));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return cells;
	}

	private static long dayStart(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	private TextView createText(String text, int sp) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		return view;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * A pager as tall as six rows of square day cells.
	 */
	private static class MonthPager extends ViewPager {

		MonthPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Square cells: a 700-pixel width gives 700 / 7 * 6 = 600, and because integer
			// division drops the remainder first, 705 also gives 600.
			int height = MeasureSpec.getSize(widthMeasureSpec) / 7 * WEEKS;
			// EXACTLY, because ViewPager sizes itself from the spec it gets and not from its
			// pages.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	private class MonthAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mMonths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is built fresh from the current selection and records, so a month paged
			// back into view is up to date.
			MonthView view = new MonthView(container.getContext(), createCells(mMonths.get(position)));
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Registered so bindMonths repaints it; destroyItem takes it out again.
			mMonthViews.add(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			mMonthViews.remove(object);
		}
	}

	/**
	 * One month's cells in a 7 x 6 grid of day views, each holding its cell as tag. The days of
	 * the neighbouring months stay blank.
	 */
	private class MonthView extends LinearLayout implements OnClickListener {

		private final List<MonthCellDescriptor> mCells;
		private final List<TextView> mDayViews = new ArrayList<>();
		private final int mGreen;

		MonthView(Context context, List<MonthCellDescriptor> cells) {
			super(context);
			setOrientation(VERTICAL);
			mCells = cells;
			mGreen = getResources().getColor(R.color.common_app_green);
			for (int row = 0; row < WEEKS; row++) {
				LinearLayout week = new LinearLayout(context);
				week.setOrientation(HORIZONTAL);
				for (int col = 0; col < 7; col++) {
					TextView day = createText("", 15);
					// Two lines for every day, so days with and without a record have the same
					// height.
					day.setLines(2);
					// Cells run row by row: row 1, column 3 is cell 10.
					day.setTag(mCells.get(row * 7 + col));
					day.setOnClickListener(this);
					week.addView(day, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
					mDayViews.add(day);
				}
				// Height 0 with weight 1: the six weeks share the pager's height equally.
				addView(week, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
			// Painted once when built; later changes arrive through bindMonths.
			bind();
		}

		/**
		 * Shows each day's number, record, selection and whether it can be tapped.
		 */
		void bind() {
			for (TextView day : mDayViews) {
				MonthCellDescriptor cell = (MonthCellDescriptor) day.getTag();
				// Selection is read from mSelectedDays on every bind, so the descriptors never
				// drift from it.
				cell.setSelected(mSelectedDays.contains(cell.getDate().getTime()));
				if (!cell.isCurrentMonth()) {
					// Days of neighbouring months are blank and take no taps.
					day.setText("");
					day.setEnabled(false);
					continue;
				}
				String number = String.valueOf(cell.getValue());
				String record = mRecords.get(cell.getDate().getTime());
				if (record == null) {
					day.setText(number);
				} else {
					SpannableString text = new SpannableString(number + "\n" + record);
					// For "5" with the record "12kg", the text is "5\n12kg", and the span runs
					// from index 2 to the end at 70% size.
					text.setSpan(new RelativeSizeSpan(0.7f), number.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					day.setText(text);
				}
				day.setEnabled(cell.isSelectable());
				day.setSelected(cell.isSelected());
				// The first matching state wins: a selected day is white over the circle, even
				// today; a disabled day is gray; otherwise today's number is green.
				day.setTextColor(new ColorStateList(
						new int[][] {{android.R.attr.state_selected}, {-android.R.attr.state_enabled}, {}},
						new int[] {Color.WHITE, 0xFFAAAAAA, cell.isToday() ? mGreen : 0xFF333333}));
				StateListDrawable background = new StateListDrawable();
				GradientDrawable circle = new GradientDrawable();
				circle.setShape(GradientDrawable.OVAL);
				circle.setColor(mGreen);
				background.addState(new int[] {android.R.attr.state_selected}, circle);
				background.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
				day.setBackground(background);
			}
		}

		@Override
		public void onClick(View v) {
			MonthCellDescriptor cell = (MonthCellDescriptor) v.getTag();
			// Only selectable days reach onCellClicked.
			if (cell.isSelectable()) {
				onCellClicked(cell);
			}
		}
	}
}
