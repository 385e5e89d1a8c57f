/*
 * Drives the doctor's patient list and the readable-records list through Robolectric against the
 * test backend, checking paging, row texts and the intents a row click starts. Each test builds
 * the activity and waits for the adapter to hold a page, then uses pull to drag the list for the
 * next page. shown reads row texts, and click checks which screen was started. The pull-to-refresh
 * list adds an extra adapter row before and after the data, so every count carries a + 2 and data
 * rows start at position 1. Both tests that set the static BackendServer.outage put it back to 0
 * in finally, so it cannot carry into later tests.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The doctor's patients (home tile 24小时管理) and the medical records they may read (调阅评估). */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

	@Before
	public void signIn() {
		// Runs before every test, with the backend started before the sign-in, so each test begins
		// signed in.
		TestSupport.startBackend();
		TestSupport.signIn();
	}

	/** Pulls the list down from its top as a finger would, which asks for the next page. */
	static void pull(PullToRefreshListView list) {
		// All events share downTime t and carry rising event times, so the list sees one
		// continuous gesture: the finger goes down at y 10, moves in 20 px steps to y 800 and
		// lifts there 900 ms after it began.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 800; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 800, 0));
	}

	/** The texts of view id in the rows first to last - 1 of the list's adapter (headers included). */
	static List<String> shown(ListView list, int first, int id) {
		List<String> texts = new ArrayList<String>();
		// Stops before the last adapter row, so the trailing extra row is never read; with a count
		// of 7 and first 1 it reads positions 1 to 5, the five patients of the first page.
		for (int i = first; i < list.getAdapter().getCount() - 1; i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Clicks row position and returns the intent it started. */
	private static Intent click(Activity activity, ListView list, int position, Class<?> next) {
		// The list position doubles as the row id; position 0 is the leading extra row, so
		// position 2 is the second patient.
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails with the started class name when the click opened a different screen.
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void myPatientsComeFiveAPageWithTheirSexAndOpenTheLatestDiary() {
		MyPatient activity = Robolectric.buildActivity(MyPatient.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_mypatient_advice);
		ListView list = ptr.getRefreshableView();
		// Polls until the first page has arrived: five patients plus the two extra rows.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 + 2);
		assertEquals("[李明, 王芳, 赵强, 刘洋, 陈红]", shown(list, 1, R.id.item_tv_mypatient_name).toString());
		assertEquals("[男, 女, 男, 男, 女]", shown(list, 1, R.id.item_tv_mypatient_sex).toString());

		pull(ptr);
		// After the pull two more patients make a count of 9, and shown from position 6 reads
		// positions 6 and 7.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 7 + 2);
		assertEquals("[周杰, 吴敏]", shown(list, 6, R.id.item_tv_mypatient_name).toString());

		Intent intent = click(activity, list, 2, Notes.class);
		// The second patient's person id and latest diary date travel as string extras.
		assertEquals("2002", intent.getStringExtra("personId"));
		assertEquals("2026-11-25", intent.getStringExtra("data"));
		// A patient without diaries opens on today.
		assertEquals("", click(activity, list, 4, Notes.class).getStringExtra("data"));
	}

	/** A failed pull ends and keeps its page; a reload that can't be read ends its progress. */
	@Test
	public void myPatientsEndEveryFailedLoadAndKeepTheirPage() {
		ActivityController<MyPatient> controller = Robolectric.buildActivity(MyPatient.class).setup();
		PullToRefreshListView ptr = (PullToRefreshListView) controller.get().findViewById(R.id.lv_mypatient_advice);
		ListView list = ptr.getRefreshableView();
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 + 2);
		try {
			// A 503 answer makes this pull fail; the wait only needs the refresh to end.
			BackendServer.outage = 503;
			pull(ptr);
			TestSupport.waitUntil(() -> !ptr.isRefreshing());
			BackendServer.outage = 0;
			// With the backend back, this pull must still bring the second page, so the failed
			// pull did not advance the page.
			pull(ptr);
			TestSupport.waitUntil(() -> list.getAdapter().getCount() == 7 + 2);
			// With outage 200, the reload started by pausing and resuming can't be read; the wait
			// passes once its progress dialog no longer shows.
			BackendServer.outage = 200;
			controller.pause().resume();
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			BackendServer.outage = 0;
		}
	}

	/** After a first load that can't be read, a pull that brings records shows them. */
	@Test
	public void readableRecordsShowAPullAfterAFailedFirstLoad() {
		try {
			// Set before setup so the very first load already gets an unreadable answer.
			BackendServer.outage = 200;
			RetrivalMedicalRecordActivity activity = Robolectric.buildActivity(RetrivalMedicalRecordActivity.class)
					.setup().get();
			PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_synergy_treat);
			ListView list = ptr.getRefreshableView();
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			BackendServer.outage = 0;
			pull(ptr);
			// The pull after the failed first load is expected to show a single record row.
			TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
			assertEquals("[吴敏]", shown(list, 1, R.id.tv_patient_row_name).toString());
		} finally {
			BackendServer.outage = 0;
		}
	}

	@Test
	public void readableRecordsComeFiveAPageAndARowOpensThatPatientsCase() {
		RetrivalMedicalRecordActivity activity = Robolectric.buildActivity(RetrivalMedicalRecordActivity.class).setup()
				.get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_synergy_treat);
		ListView list = ptr.getRefreshableView();
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 + 2);
		assertEquals("[李明, 王芳, 赵强, 陈红, 周杰]", shown(list, 1, R.id.tv_patient_row_name).toString());

		pull(ptr);
		// The second page holds one record, making the count 6 + 2.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 6 + 2);
		assertEquals("[吴敏]", shown(list, 6, R.id.tv_patient_row_name).toString());

		// Position 3 is the third record row; its user id is passed to the case screen.
		assertEquals("2003", click(activity, list, 3, CaseBrowse.class).getStringExtra("userId"));
	}
}
