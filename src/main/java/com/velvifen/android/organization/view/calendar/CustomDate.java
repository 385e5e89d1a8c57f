package com.velvifen.android.organization.view.calendar;

import java.util.Calendar;

/** A calendar day: month counts from 1, week from 0 (Sunday) to 6 (Saturday). */
public class CustomDate {
	public int year;
	public int month;
	public int day;
	public int week;

	/** The given day; out-of-range months and days roll over as in {@link Calendar}. */
	public CustomDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DAY_OF_MONTH);
		this.week = c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
