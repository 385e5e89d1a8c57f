/*
 * Exercises the case list screen. openTheList builds the screen and waits for a first page of ten
 * rows, and every test works on the shared fields it sets. drag sends touch gestures that make the
 * pull library load or reload. subjects and text build rows through the adapter, and click taps a
 * row while started polls for the activity it launches. The tests cover paging, failed pulls and
 * searches, and opening cases that are a PDF, a redirected link or page, or unreachable.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.artifex.mupdfdemo.MuPDFActivityCaseShared;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.util.DownLoadFile;
import com.velvifen.android.organization.view.WebViewRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The case list (tab two opens it, see TwoFragmentTest): paging, search, and opening a case of each kind. */
@RunWith(RobolectricTestRunner.class)
public class CaseSharedTest {

	/**
	 * These three fields are set by openTheList before each test and are read by the helpers.
	 */
	private CaseShared screen;
	private PullToRefreshListView pull;
	private ListView list;

	@Before
	public void openTheList() {
		TestSupport.startBackend();
		TestSupport.signIn();
		screen = Robolectric.buildActivity(CaseShared.class).setup().get();
		pull = (PullToRefreshListView) screen.findViewById(R.id.lv_record);
		list = pull.getRefreshableView();
		// Ten rows is one full page.
		TestSupport.waitUntil(() -> subjects().size() == 10);
	}

	@Test
	public void tenCasesAPagePullingUpAddsTheNextAndPullingDownReloadsTheFirst() {
		assertEquals("脑卒中康复病例.pdf", subjects().get(0));
		// The flags and time views of the first case are joined with a space, so one assertion
		// checks both.
		assertEquals("陈静 2026-11-20", text(1, R.id.tv_flags) + " " + text(1, R.id.tv_time));

		// A drag at the end of the list loads the next page, and it adds a single case, which
		// gives eleven rows.
		drag(-1);
		TestSupport.waitUntil(() -> subjects().size() == 11);
		assertEquals("踝关节骨折术后病例", subjects().get(10));

		// A drag at the top reloads page one, which replaces the eleven rows with ten.
		drag(1);
		TestSupport.waitUntil(() -> subjects().size() == 10);
		assertEquals("脑卒中康复病例.pdf", subjects().get(0));
	}

	@Test
	public void aPullUpThatFailsIsAskedForAgainByTheNext() {
		// The first pull up fails. The second one, made after the outage is cleared, yields the
		// same eleventh case, so the failed page is asked for again rather than skipped.
		BackendServer.outage = 503;
		try {
			drag(-1);
			TestSupport.waitUntil(() -> !pull.isRefreshing());
			BackendServer.outage = 0;
			drag(-1);
			TestSupport.waitUntil(() -> subjects().size() == 11);
			assertEquals("踝关节骨折术后病例", subjects().get(10));
		} finally {
			BackendServer.outage = 0;
		}
	}

	@Test
	public void aSearchNarrowsTheList() {
		((EditText) screen.findViewById(R.id.Et_search)).setText("脑卒中");
		screen.findViewById(R.id.tv_sendsearch).performClick();
		TestSupport.waitUntil(() -> subjects().size() == 2);
		assertEquals(Arrays.asList("脑卒中康复病例.pdf", "脑卒中吞咽障碍病例.pdf"), subjects());
	}

	@Test
	public void aSearchThatFailsLeavesNoRowsAndAPullDownReloads() {
		BackendServer.outage = 503;
		try {
			// The search box is left as the screen opened it, so this only checks what a failed
			// search response does.
			screen.findViewById(R.id.tv_sendsearch).performClick();
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			// Idling 100 ms lets the list lay itself out again before the visible position is
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// only the pull header and footer are shown
			assertEquals(1, list.getLastVisiblePosition());
			BackendServer.outage = 0;
			// After the failed search, a pull down with the outage cleared brings the first page
			// back.
			drag(1);
			TestSupport.waitUntil(() -> subjects().size() == 10);
		} finally {
			BackendServer.outage = 0;
		}
	}

	@Test
	public void aPdfCaseNotOnTheDeviceIsDownloadedThenOpened() throws Exception {
		Intent intent = click(1);
		assertEquals(PDFIntentFilter.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("num", 0));
		PDFIntentFilter filter = Robolectric.buildActivity(PDFIntentFilter.class, intent).setup().get();
		filter.findViewById(R.id.btn_OpenPDF).performClick();

		Intent viewer = started(filter);
		assertEquals(MuPDFActivityCaseShared.class.getName(), viewer.getComponent().getClassName());
		// The saved name is the case subject followed by ".pdf", so the file ends in ".pdf.pdf".
		File file = new File(DownLoadFile.path + "脑卒中康复病例.pdf.pdf");
		assertEquals(file.getPath(), viewer.getData().getPath());
		// The downloaded file must match the backend's resource byte for byte.
		assertArrayEquals(BackendServer.class.getResourceAsStream("files/case-stroke.pdf").readAllBytes(),
				Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aPdfCaseOnTheDeviceOpensItsFileInTheViewer() {
		Intent intent = click(3);
		assertEquals(MuPDFActivityCaseShared.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(DownLoadFile.path + "偏瘫步态训练病例.pdf.pdf", intent.getData().getPath());
		assertEquals("刘建华", intent.getStringExtra("name"));
	}

	@Test
	public void aCasePageFollowsItsRedirectsToAPdfOrAPageAndToastsWhenUnreachable() {
		// Row 4 is a link that leads to a PDF, so it opens the same PDF screen as a download would
		// and passes its URL in "alfxURL".
		Intent pdf = click(4);
		assertEquals(PDFIntentFilter.class.getName(), pdf.getComponent().getClassName());
		assertTrue(pdf.getStringExtra("alfxURL").endsWith("/files/case-head.link"));

		// Row 2 leads to an HTML page, which opens in WebViewRecord with the subject as its title
		// extra. The shadow WebView then confirms that the same URL was loaded.
		Intent page = click(2);
		assertEquals(WebViewRecord.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("alfxURL").endsWith("/files/case-spinal.html"));
		assertEquals("脊髓损伤康复病例", page.getStringExtra("subject"));
		WebViewRecord shown = Robolectric.buildActivity(WebViewRecord.class, page).setup().get();
		assertEquals(page.getStringExtra("alfxURL"), shadowOf((WebView) shown.findViewById(R.id.wv_page)).getLastLoadedUrl());

		// No screen is expected here, so the row is tapped directly instead of through click, and
		// the only outcome is the network toast.
		list.performItemClick(null, 5, list.getItemIdAtPosition(5));
		TestSupport.waitUntil(() -> "网络问题".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The shown subjects (the list's first and last rows are the pull header and footer). */
	private List<String> subjects() {
		List<String> subjects = new ArrayList<String>();
		// Row 0 is the pull header and the last row is the footer, so both are left out.
		for (int row = 1; row < list.getAdapter().getCount() - 1; row++) {
			subjects.add(text(row, R.id.tv_record_title));
		}
		return subjects;
	}

	private String text(int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Scrolls to the list's top (1) or end (-1), then drags it with a finger going down (1) or up (-1): past the
	 * slop, a little, then far, and lets go.
	 */
	private void drag(int direction) {
		// Position 1 is the first case and getCount() - 2 is the last one, so the list rests at
		// the edge that the pull library needs before a drag engages it.
		list.setSelection(direction > 0 ? 1 : list.getCount() - 2);
		// Idling lets the selection lay out before the touch events are sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long time = SystemClock.uptimeMillis();
		float y = pull.getHeight() / 2f;
		// These are offsets from the middle of the view: the press, then 30 past the touch slop,
		// then 40 more, then 600, and the release at 600. With direction -1 and a height of 800, y
		// runs 400, 370, 360, -200, -200.
		int[] by = {0, 30, 40, 600, 600};
		for (int step = 0; step < by.length; step++) {
			// The first step presses, the last releases, and every step in between is a move.
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == by.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event carries the same time and an x of 10, because only the vertical travel
			// matters to the pull.
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10, y + direction * by[step], 0));
		}
	}

	/** Taps row (from 1) and returns the screen it opens. */
	private Intent click(int row) {
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		return started(screen);
	}

	private static Intent started(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the lambda stores it in the
		// one-element array the moment it is non-null.
		TestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
