/*
 * Robolectric tests for the Notes rehab-diary screen, which is opened with a patient id and a day
 * as extras. open builds the screen and waits for its request's progress dialog to close. tap
 * swipes the calendar pager relative to the current month and taps a day cell at computed
 * coordinates. monthsSinceSeed turns the gap between now and the seed month into that relative
 * offset. The tests cover loading a day's diary, rating a diary once, and the refusal of a second
 * rating.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.view.calendar.CalendarCard;
import com.velvifen.android.organization.view.calendar.CalendarViewAdapter;
import com.velvifen.android.organization.view.calendar.CustomDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * A patient's rehab diary (Notes, opened from a row of 我的病人). The seed's diaries lie in
 * November 2026; the calendar opens on the current month, so the test swipes to that month.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	@Before
	public void signIn() {
		TestSupport.startBackend();
		TestSupport.signIn();
	}

	/** Opens the diary of patient personId on day as MyPatient does and waits for the answer. */
	private static Notes open(String personId, String day) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notes.class).putExtra("personId", personId)
				.putExtra("data", day);
		Notes notes = Robolectric.buildActivity(Notes.class, intent).setup().get();
		// The diary request runs as the screen opens; the test waits until it has been answered.
		answered();
		return notes;
	}

	/** Waits until the diary request's progress dialog is gone. */
	private static void answered() {
		// getLatestDialog is the newest dialog, here the request's progress dialog.
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Notes notes, int id) {
		return ((TextView) notes.findViewById(id)).getText().toString();
	}

	private static RatingBar bar(Notes notes, int id) {
		return (RatingBar) notes.findViewById(id);
	}

	/** Swipes the calendar to the month months from now (it opens on page 498) and taps day there. */
	private static void tap(Notes notes, int months, int day) {
		ViewPager pager = (ViewPager) notes.findViewById(R.id.vp_calendar);
		while (pager.getCurrentItem() != 498 + months) {
			// The pager steps one page at a time toward the target. From 498 with months = -3 it
			// goes through 497 and 496 to 495.
			pager.setCurrentItem(pager.getCurrentItem() + Integer.signum(498 + months - pager.getCurrentItem()));
		}
		TestSupport.waitUntil(() -> true);
		@SuppressWarnings("unchecked")
		CalendarCard card = ((CalendarViewAdapter<CalendarCard>) pager.getAdapter()).getAllItems()[pager
				.getCurrentItem() % 3];
		Calendar now = Calendar.getInstance();
		// The cell index is the column of the month's first day, taken from CustomDate.week, plus
		// day - 1. If day 1 falls in column 3, day 24 gives cell 26.
		int cell = new CustomDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1 + months, 1).week + day - 1;
		// The card is split into a 7 by 7 grid. x is the middle of the cell's column, and y skips
		// one row at the top. Cell 26 gives x = 5.5 and y = 4.5 grid units.
		float x = (cell % 7 + 0.5f) * card.getWidth() / 7;
		float y = (cell / 7 + 1.5f) * card.getHeight() / 7;
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point 50 ms apart make a tap.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Months from November 2026 to now. */
	private static int monthsSinceSeed() {
		Calendar now = Calendar.getInstance();
		// Both dates are counted in months since year 0. Three months after the seed month this
		// gives 3, so tap(-3, day) goes back to the seed month.
		return now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - (2026 * 12 + Calendar.NOVEMBER);
	}

	@Test
	public void showsTheDiaryOfTheDayItOpensOnReadyToRate() {
		Notes notes = open("2002", "2026-11-25");
		assertEquals("核心训练做完了，腰痛比上周轻。", text(notes, R.id.ed_notes_message));
		assertEquals(80, ((SeekBar) notes.findViewById(R.id.bar0)).getProgress());
		assertEquals(4f, bar(notes, R.id.rb_exercise).getRating(), 0);
		assertEquals("4分", text(notes, R.id.tv_exercise));
		assertEquals(5f, bar(notes, R.id.rb_coordinate).getRating(), 0);
		assertEquals("5分", text(notes, R.id.tv_coordinate));
		// An unrated diary shows the submit button and leaves the rating bar enabled.
		assertEquals(View.VISIBLE, notes.findViewById(R.id.btn_sumbit_evaluation).getVisibility());
		assertTrue(bar(notes, R.id.rb_evaluation).isEnabled());
	}

	@Test
	public void calendarDaysLoadTheirDiaryUpToTodayAndFutureDaysAskNothing() {
		Notes notes = open("2001", "2026-11-26");

		// Taps day 24 of the seed month, whose diary has already been rated.
		tap(notes, -monthsSinceSeed(), 24);
		answered();
		assertEquals("患者2026-11-24日志已评价", text(notes, R.id.tv_IsEmpty));
		assertEquals("上午做了上肢训练，下午练习穿衣。", text(notes, R.id.ed_notes_message));
		assertEquals(4f, bar(notes, R.id.rb_evaluation).getRating(), 0);
		// A rated diary disables its rating bar and hides the submit button.
		assertFalse(bar(notes, R.id.rb_evaluation).isEnabled());
		assertEquals("穿衣练习进步明显，继续保持。", text(notes, R.id.ed_notes_evaluation));
		assertEquals(View.GONE, notes.findViewById(R.id.btn_sumbit_evaluation).getVisibility());

		tap(notes, -monthsSinceSeed(), 21);
		answered();
		assertEquals("患者2026-11-21未提交日志", text(notes, R.id.tv_IsEmpty));
		// A day with no diary toasts and resets the slider to 0.
		assertEquals("当天没有记录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((SeekBar) notes.findViewById(R.id.bar0)).getProgress());

		Dialog lastRequest = ShadowDialog.getLatestDialog();
		// Taps a day one month ahead of now.
		tap(notes, 1, 15);
		TestSupport.waitUntil(() -> true);
		assertEquals("时间未到", ShadowToast.getTextOfLatestToast());
		// The same dialog is still the latest, so the future day opened no request, and the status
		// text is unchanged.
		assertSame(lastRequest, ShadowDialog.getLatestDialog());
		assertEquals("患者2026-11-21未提交日志", text(notes, R.id.tv_IsEmpty));
	}

	@Test
	public void aRatingIsStoredOnceAndLocksTheDiary() {
		Notes first = open("2003", "2026-11-23");
		// Both screens load the diary while it is still unrated, so the second keeps the stale
		// state.
		Notes second = open("2003", "2026-11-23");

		first.findViewById(R.id.btn_sumbit_evaluation).performClick();
		// Submitting with no rating only toasts.
		assertEquals("评分不能为空！！！", ShadowToast.getTextOfLatestToast());

		bar(first, R.id.rb_evaluation).setRating(4);
		// The score label follows the rating bar as it changes.
		assertEquals("4分", text(first, R.id.tv_evaluation));
		((EditText) first.findViewById(R.id.ed_notes_evaluation)).setText("屈膝角度进步很快");
		first.findViewById(R.id.btn_sumbit_evaluation).performClick();
		TestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, first.findViewById(R.id.btn_sumbit_evaluation).getVisibility());
		assertFalse(bar(first, R.id.rb_evaluation).isEnabled());
		assertFalse(first.findViewById(R.id.ed_notes_evaluation).isEnabled());

		// The second screen still shows the diary unrated: the stand-in refuses its rating.
		bar(second, R.id.rb_evaluation).setRating(2);
		second.findViewById(R.id.btn_sumbit_evaluation).performClick();
		// The backend refuses the second rating, and the button then reads 已提交.
		TestSupport.waitUntil(() -> "该日志已评价，不能重复提交".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已提交", text(second, R.id.btn_sumbit_evaluation));

		Notes again = open("2003", "2026-11-23");
		// A fresh open shows the stored rating and comment.
		assertEquals("患者2026-11-23日志已评价", text(again, R.id.tv_IsEmpty));
		assertEquals(4f, bar(again, R.id.rb_evaluation).getRating(), 0);
		assertEquals("屈膝角度进步很快", text(again, R.id.ed_notes_evaluation));
	}
}
