/*
 * Holds the state of one day cell of a month page, and only the selection can change after the
 * cell is built.
 */
package com.syvitia.android.ui.widget.calendarview;

import java.util.Date;

/**
 * One day cell of a month page: its date, the day number shown, and how it is drawn.
 */
public class MonthCellDescriptor {

	private final Date date;
	private final int value;
	private final boolean isCurrentMonth;
	private final boolean isSelectable;
	private final boolean isToday;
	private boolean isSelected;

	/**
	 * Package-private, so only the calendar code in this package creates cells; note that the day
	 * number comes last, after the flags.
	 */
	MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected,
			boolean today, int value) {
		this.date = date;
		this.isCurrentMonth = currentMonth;
		this.isSelectable = selectable;
		this.isSelected = selected;
		this.isToday = today;
		this.value = value;
	}

	public Date getDate() {
		return date;
	}

	/** The day of the month. */
	public int getValue() {
		return value;
	}

	/** False for the days of the neighbouring months that fill the first and last week. */
	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	/** Whether the day lies in the calendar's range. */
	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Package-private, so the selection changes only from inside the calendar package, and every
	 * holder of this object sees the change.
	 */
	void setSelected(boolean selected) {
		this.isSelected = selected;
	}

	public boolean isToday() {
		return isToday;
	}
}
