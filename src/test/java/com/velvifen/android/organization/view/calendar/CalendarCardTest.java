package com.velvifen.android.organization.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class CalendarCardTest {

	private CustomDate clicked;
	private CustomDate changed;

	private final CalendarCard.OnCellClickListener listener = new CalendarCard.OnCellClickListener() {
		@Override
		public void clickDate(CustomDate date) {
			clicked = date;
		}

		@Override
		public void changeDate(CustomDate date) {
			changed = date;
		}
	};

	/** A 700 x 700 card: a row of week day names, then six weeks, 100 px a cell. */
	private CalendarCard card() {
		CalendarCard card = new CalendarCard(RuntimeEnvironment.getApplication(), listener);
		card.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		card.layout(0, 0, 700, 700);
		return card;
	}

	/** Taps grid cell index (0 = the first week's Sunday) and returns the date reported, or null. */
	private CustomDate tap(CalendarCard card, int index) {
		clicked = null;
		float x = (index % 7 + 0.5f) * 100;
		float y = (index / 7 + 1.5f) * 100;
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		return clicked;
	}

	/** The first day of the month `step` months from now. */
	private static Calendar monthFromNow(int step) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + step, 1);
		return c;
	}

	private static void assertDate(Calendar expected, CustomDate actual) {
		assertEquals(expected.get(Calendar.YEAR), actual.year);
		assertEquals(expected.get(Calendar.MONTH) + 1, actual.month);
		assertEquals(expected.get(Calendar.DAY_OF_MONTH), actual.day);
		assertEquals(expected.get(Calendar.DAY_OF_WEEK) - 1, actual.week);
	}

	/** The month's days fill the weeks from its first day's week day on; the other cells are empty. */
	private void assertShowsMonth(CalendarCard card, Calendar first) {
		int offset = first.get(Calendar.DAY_OF_WEEK) - 1;
		int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			Calendar expected = (Calendar) first.clone();
			expected.set(Calendar.DAY_OF_MONTH, day);
			assertDate(expected, tap(card, offset + day - 1));
		}
		if (offset > 0) {
			assertNull(tap(card, offset - 1));
		}
		if (offset + days < 42) {
			assertNull(tap(card, offset + days));
		}
	}

	/**
	 * Notes' pager keeps three cards and slides the one it shows next: after many slides of the
	 * others, a card moves from the month on screen, not from the month it last showed itself.
	 */
	@Test
	public void theCardsOfAPagerMoveFromTheMonthOnScreen() {
		CalendarCard first = card();
		CalendarCard second = card();
		CalendarCard third = card();
		for (int i = 0; i < 13; i++) {
			(i % 2 == 0 ? second : third).rightSlide();
		}
		assertShowsMonth(second, monthFromNow(13));
		first.leftSlide();
		assertDate(monthFromNow(12), changed);
		assertShowsMonth(first, monthFromNow(12));
	}
}
