/*
 * Robolectric tests for MethodLibrary, a paged, searchable list of methods, and
 * RecoveryDictionaryActivity, a tag cloud of rehab terms, both answered by the backend TestSupport
 * starts. The list tests wait on names, which reads the rows between the pull header and the
 * footer. pullUp and pullDown page and reload through synthetic MotionEvents sent to the
 * PullToRefreshListView, so its own gesture handling starts each load. Tests that set
 * BackendServer.outage clear it in finally.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.view.WebViewMethodLibrary;
import com.velvifen.android.organization.view.floplayout.TagCloudLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The method library and the rehab dictionary, answered by the stand-in's library endpoints. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Starts the backend and signs in before every test.
	 */
	@Before
	public void signIn() {
		TestSupport.startBackend();
		TestSupport.signIn();
	}

	@Test
	public void methodLibraryPagesTenAtATimeSearchesAndOpensAMethod() {
		MethodLibrary library = Robolectric.buildActivity(MethodLibrary.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) library.findViewById(R.id.lv_methodLibrary);
		ListView list = pull.getRefreshableView();
		// The first page holds ten methods; the pull-up then adds the remaining two.
		TestSupport.waitUntil(() -> names(list).size() == 10);
		assertEquals("Bobath技术", names(list).get(0));

		pullUp(pull);
		TestSupport.waitUntil(() -> names(list).size() == 12);
		assertEquals("麦肯基疗法", names(list).get(11));

		((EditText) library.findViewById(R.id.Et_search)).setText(" 技术 ");
		library.findViewById(R.id.tv_MethodSearch).performClick();
		TestSupport.waitUntil(() -> names(list).size() == 4);
		assertEquals(Arrays.asList("Bobath技术", "Brunnstrom技术", "PNF本体感觉神经肌肉促进技术", "Rood技术"), names(list));

		// Position 2 is the second search result, because the pull header takes position 0.
		list.performItemClick(null, 2, 2);
		Intent intent = shadowOf(library).getNextStartedActivity();
		assertEquals(WebViewMethodLibrary.class.getName(), intent.getComponent().getClassName());
		assertEquals("Brunnstrom技术", intent.getStringExtra("name"));
		// Only the ends of the URLs are checked, since the host part comes from the backend.
		assertTrue(intent.getStringExtra("url").endsWith("/files/methods.html#brunnstrom"));
		assertTrue(intent.getStringExtra("img").endsWith("/files/method.png"));
		WebViewMethodLibrary page = Robolectric.buildActivity(WebViewMethodLibrary.class, intent).setup().get();
		assertEquals(intent.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadedUrl());
	}

	@Test
	public void aMethodPageThatFailsIsAskedForAgainByTheNextPullUp() {
		MethodLibrary library = Robolectric.buildActivity(MethodLibrary.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) library.findViewById(R.id.lv_methodLibrary);
		ListView list = pull.getRefreshableView();
		TestSupport.waitUntil(() -> names(list).size() == 10);
		BackendServer.outage = 503;
		try {
			pullUp(pull);
			// The failed pull-up is waited out until refreshing stops.
			TestSupport.waitUntil(() -> !pull.isRefreshing());
			BackendServer.outage = 0;
			pullUp(pull);
			// A count of 12 after the second pull-up shows the failure did not advance the page:
			// page 2 is requested again.
			TestSupport.waitUntil(() -> names(list).size() == 12);
		} finally {
			BackendServer.outage = 0;
		}
	}

	@Test
	public void aMethodSearchThatFailsLeavesNoRowsAndAPullDownReloads() {
		MethodLibrary library = Robolectric.buildActivity(MethodLibrary.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) library.findViewById(R.id.lv_methodLibrary);
		ListView list = pull.getRefreshableView();
		TestSupport.waitUntil(() -> names(list).size() == 10);
		BackendServer.outage = 503;
		try {
			// With the 503 outage set, the search request fails.
			library.findViewById(R.id.tv_MethodSearch).performClick();
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			// Lets the list lay out once more before its visible positions are read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// only the pull header and footer are shown
			assertEquals(1, list.getLastVisiblePosition());
			BackendServer.outage = 0;
			pullDown(pull);
			// A pull-down with the outage cleared brings back the first ten methods.
			TestSupport.waitUntil(() -> names(list).size() == 10);
		} finally {
			BackendServer.outage = 0;
		}
	}

	@Test
	public void dictionaryShowsTermsNarrowsThemAndATagOpensItsPage() {
		RecoveryDictionaryActivity dictionary = Robolectric.buildActivity(RecoveryDictionaryActivity.class).setup().get();
		TagCloudLayout cloud = (TagCloudLayout) dictionary.findViewById(R.id.container);
		// The unfiltered cloud shows eight terms.
		TestSupport.waitUntil(() -> cloud.getChildCount() == 8);

		EditText search = (EditText) dictionary.findViewById(R.id.ed_expert_searchs);
		search.setText("肌");
		// onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitUntil(() -> cloud.getChildCount() == 2);
		assertEquals(Arrays.asList("肌张力", "肌力"), tags(cloud));

		// Child 1 is the second tag in the narrowed order, 肌力.
		cloud.getChildAt(1).performClick();
		Intent intent = shadowOf(dictionary).getNextStartedActivity();
		assertEquals(RecoveryDictionaryDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("肌力", intent.getStringExtra("label"));

		Activity detail = Robolectric.buildActivity(RecoveryDictionaryDetailActivity.class, intent).setup().get();
		WebView page = (WebView) detail.findViewById(R.id.wv_dictionary_detail);
		// The detail page loads its URL asynchronously.
		TestSupport.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/dictionary.html#strength"));
		assertEquals("肌力", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void dictionarySearchesToastAnEmptyKeyboardSearchAndNoMatch() {
		RecoveryDictionaryActivity dictionary = Robolectric.buildActivity(RecoveryDictionaryActivity.class).setup().get();
		TagCloudLayout cloud = (TagCloudLayout) dictionary.findViewById(R.id.container);
		TestSupport.waitUntil(() -> cloud.getChildCount() == 8);

		EditText search = (EditText) dictionary.findViewById(R.id.ed_expert_searchs);
		search.setText("  ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A blank search toasts at once; the assertion runs with no wait.
		assertEquals("请输入单位关键字", ShadowToast.getTextOfLatestToast());

		search.setText("骨折");
		dictionary.findViewById(R.id.search).performClick();
		// A term with no match empties the cloud and toasts.
		TestSupport.waitUntil(() -> cloud.getChildCount() == 0);
		assertEquals("暂无相关术语解释", ShadowToast.getTextOfLatestToast());
	}

	/** The names of the list's rows (row 0 is the pull header, the last the footer). */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Positions 1 to count - 2 skip the header at 0 and the footer at the end. A null adapter
		// gives an empty list, so callers can poll before the adapter exists.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tv_head)).getText().toString());
		}
		return names;
	}

	private static List<String> tags(TagCloudLayout cloud) {
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			tags.add(((TextView) cloud.getChildAt(i).findViewById(R.id.tv_tag_cloud_label)).getText().toString());
		}
		return tags;
	}

	/** Scrolls to the last row (the footer can't be selected) and drags up past the footer, as a finger pulls for more. */
	static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// For 12 positions this selects 10, the last row.
		list.setSelection(list.getAdapter().getCount() - 2);
		// lays the list out again at its end: a frame needs the clock to move on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long now = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		float bottom = pull.getHeight() - 10f;
		// The drag starts 10 pixels above the bottom, moves up 40 and 50 pixels, then jumps to the
		// top. Each event is stamped one millisecond after the one before.
		float[] ys = { bottom, bottom - 40, bottom - 50, 0 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, x, ys[i], 0));
		}
		// Lifting at the top ends the gesture.
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + ys.length, MotionEvent.ACTION_UP, x, 0, 0));
	}

	/** Scrolls to the top and drags down past the header, as a finger pulls to reload. */
	static void pullDown(PullToRefreshListView pull) {
		// Selecting position 0 brings the header into view, so the drag starts from the list's
		// top.
		pull.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long now = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		// The drag runs downward from near the top to the full height of the view.
		float[] ys = { 10f, 50f, 60f, pull.getHeight() };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, x, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + ys.length, MotionEvent.ACTION_UP, x, pull.getHeight(), 0));
	}
}
