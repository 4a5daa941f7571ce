package com.syvitia.android.ui.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.home.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Month calendar, one month per page: a title with the month and arrows to page, the weekday
 * names, and six weeks of days. Days from the range's first day up to (not including) its last
 * can be tapped to select or unselect them; today's number is green, selected days sit on a
 * green circle.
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
		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			clearSelection();
			return this;
		}
	}

	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
	private static final int WEEKS = 6;

	private final TextView mTitleView;
	private final ViewPager mPager;
	private final List<Calendar> mMonths = new ArrayList<>();
	/** Selected days, as the time of their midnight. */
	private final Set<Long> mSelectedDays = new HashSet<>();
	private final List<MonthView> mMonthViews = new ArrayList<>();
	private long mMinDay;
	private long mMaxDate;
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private OnDateSelectedListener mListener;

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
	 * minDate's up to maxDate (not included) can be selected. Any selection is cleared.
	 *
	 * @param kidId   the kid whose calendar this is
	 * @param classId the kid's class
	 */
	public FluentInitializer init(Date minDate, Date maxDate, int kidId, int classId) {
		mMinDay = dayStart(minDate.getTime());
		mMaxDate = maxDate.getTime();
		mMonths.clear();
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(mMinDay);
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (month.getTimeInMillis() < mMaxDate) {
			mMonths.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		mSelectedDays.clear();
		mMonthViews.clear();
		mPager.setAdapter(new MonthAdapter());
		updateTitle();
		return new FluentInitializer();
	}

	/**
	 * Shows the page of the current month, if the range holds it.
	 */
	public void scrollToToday() {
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
	 * Tells the listener about a change of a day's selection.
	 */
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

	private void onCellClicked(MonthCellDescriptor cell) {
		long day = cell.getDate().getTime();
		if (mSelectedDays.contains(day)) {
			if (selectionMode == SelectionMode.SINGLE) {
				return;
			}
			mSelectedDays.remove(day);
			cell.setSelected(false);
			onDateSelectionChanged(cell.getDate(), cell, false);
		} else {
			if (selectionMode == SelectionMode.SINGLE) {
				clearSelection();
			}
			mSelectedDays.add(day);
			cell.setSelected(true);
			onDateSelectionChanged(cell.getDate(), cell, true);
		}
		invalidateMonths();
	}

	/**
	 * Unselects every day, telling the listener about each.
	 */
	private void clearSelection() {
		List<Long> days = new ArrayList<>(mSelectedDays);
		mSelectedDays.clear();
		for (Long day : days) {
			Date date = new Date(day);
			onDateSelectionChanged(date, createCell(date, true), false);
		}
		invalidateMonths();
	}

	private void invalidateMonths() {
		for (MonthView view : mMonthViews) {
			view.invalidate();
		}
	}

	private void updateTitle() {
		if (mMonths.isEmpty()) {
			mTitleView.setText("");
			return;
		}
		Calendar month = mMonths.get(mPager.getCurrentItem());
		mTitleView.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
	}

	private MonthCellDescriptor createCell(Date date, boolean currentMonth) {
		long time = date.getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		boolean selectable = currentMonth && time >= mMinDay && time < mMaxDate;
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
		cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < WEEKS * 7; i++) {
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
			int height = MeasureSpec.getSize(widthMeasureSpec) / 7 * WEEKS;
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
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MonthView view = new MonthView(container.getContext(), createCells(mMonths.get(position)));
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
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
	 * Draws one month's cells in a 7 x 6 grid and turns a tap into a cell click.
	 */
	private class MonthView extends View {

		private final List<MonthCellDescriptor> mCells;
		private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int mGreen;
		private final int mTouchSlop;
		private float mDownX, mDownY;

		MonthView(Context context, List<MonthCellDescriptor> cells) {
			super(context);
			mCells = cells;
			mGreen = getResources().getColor(R.color.common_app_green);
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
					getResources().getDisplayMetrics()));
			mCirclePaint.setColor(mGreen);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cellWidth = getWidth() / 7f;
			float cellHeight = getHeight() / (float) WEEKS;
			float radius = Math.min(cellWidth, cellHeight) * 0.4f;
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			float textOffset = -(fm.ascent + fm.descent) / 2;
			for (int i = 0; i < mCells.size(); i++) {
				MonthCellDescriptor cell = mCells.get(i);
				cell.setSelected(mSelectedDays.contains(cell.getDate().getTime()));
				float cx = (i % 7 + 0.5f) * cellWidth;
				float cy = (i / 7 + 0.5f) * cellHeight;
				int color;
				if (!cell.isCurrentMonth()) {
					color = 0xFFDDDDDD;
				} else if (cell.isSelected()) {
					canvas.drawCircle(cx, cy, radius, mCirclePaint);
					color = Color.WHITE;
				} else if (cell.isToday()) {
					color = mGreen;
				} else if (cell.isSelectable()) {
					color = 0xFF333333;
				} else {
					color = 0xFFAAAAAA;
				}
				mTextPaint.setColor(color);
				canvas.drawText(String.valueOf(cell.getValue()), cx, cy + textOffset, mTextPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getX();
					mDownY = event.getY();
					return true;
				case MotionEvent.ACTION_UP:
					if (Math.abs(event.getX() - mDownX) < mTouchSlop
							&& Math.abs(event.getY() - mDownY) < mTouchSlop
							&& getWidth() > 0 && getHeight() > 0) {
						int col = (int) (event.getX() * 7 / getWidth());
						int row = (int) (event.getY() * WEEKS / getHeight());
						int index = row * 7 + col;
						if (col >= 0 && col < 7 && index >= 0 && index < mCells.size()) {
							MonthCellDescriptor cell = mCells.get(index);
							if (cell.isSelectable()) {
								onCellClicked(cell);
							}
						}
					}
					return true;
			}
			return true;
		}
	}
}
