/*
 * Drives the expert list screen against the test backend. It covers the first page of three
 * experts, a keyword search, the counts and badge of a row and its detail dialog, and the
 * end-of-data toast on a pull up. It also covers recovery from a failed first load, a failed pull
 * that ends its refresh, and a search whose answer arrives after the activity is destroyed. names
 * reads the BigManBean items off the adapter, and most tests wait for it to reach three before
 * acting. BackendServer.outage is static, so every test that sets it resets it in a finally block.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.bean.BigManBean;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigManTest {

	@Test
	public void showsTheExpertsOfItsListAndASearchNarrowsThem() {
		// This test stores the user id directly rather than calling TestSupport.signIn as the
		// others do.
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("userId", "1001").commit();
		TestSupport.startBackend();
		BigMan bigMan = Robolectric.setupActivity(BigMan.class);
		PullToRefreshListView list = (PullToRefreshListView) bigMan.findViewById(R.id.lv_bigman);
		TestSupport.waitUntil(() -> names(list).size() == 3);
		assertEquals("[刘建华, 孙晓梅, 赵国强]", names(list).toString());

		((EditText) bigMan.findViewById(R.id.Et_search)).setText("骨科");
		// Sending the search replaces the three experts with the single match, which is why the
		// wait below is for a size of 1.
		bigMan.findViewById(R.id.tv_sendsearch).performClick();
		TestSupport.waitUntil(() -> names(list).size() == 1);
		assertEquals("[孙晓梅]", names(list).toString());
	}

	@Test
	public void aRowShowsCountsAndBadgeAndOpensItsDialogAndAPullPastTheEndSaysSo() {
		TestSupport.startBackend();
		TestSupport.signIn();
		BigMan bigMan = Robolectric.setupActivity(BigMan.class);
		PullToRefreshListView pull = (PullToRefreshListView) bigMan.findViewById(R.id.lv_bigman);
		TestSupport.waitUntil(() -> names(pull).size() == 3);
		ListView list = pull.getRefreshableView();
		// Position 1 is the first expert, because position 0 is the pull header.
		View first = list.getAdapter().getView(1, null, list);
		// Joining the three counts with slashes lets one assertion check all three views.
		assertEquals("320/128/46", text(first, R.id.item_tv_bigman_consultCount) + "/"
				+ text(first, R.id.item_tv_bigman_appraiseCount) + "/" + text(first, R.id.item_tv_bigman_articlecount));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_img_bigman_recommend).getVisibility());
		// Only the first expert shows the recommend badge, and the second row's badge is gone.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.item_img_bigman_recommend).getVisibility());

		first.findViewById(R.id.llLayout).performClick();
		// Tapping the row opens an AlertDialog, which the shadow reports as the latest one; the
		// title and the two text views inside it come from the tapped expert.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("刘建华", shadowOf(dialog).getTitle().toString());
		assertEquals("脑卒中康复", text(dialog.getWindow().getDecorView(), R.id.tv_good));
		assertEquals("从事神经康复二十年，擅长偏瘫步态训练。", text(dialog.getWindow().getDecorView(), R.id.tv_introduction));
		dialog.dismiss();

		// All three experts are already loaded, so a pull up brings no more rows: the screen
		// toasts its end-of-data text and the list keeps three names.
		LibraryTest.pullUp(pull);
		TestSupport.waitUntil(() -> "已是最后一条数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, names(pull).size());
	}

	@Test
	public void aFirstLoadThatDoesNotParseEndsItsDialogAndAPullDownLoadsPageOne() {
		TestSupport.startBackend();
		TestSupport.signIn();
		// The outage is set before the screen is built, so the first load fails. With no rows to
		// wait for, the test waits only for the progress dialog to close.
		BackendServer.outage = 200;
		try {
			BigMan bigMan = Robolectric.setupActivity(BigMan.class);
			PullToRefreshListView pull = (PullToRefreshListView) bigMan.findViewById(R.id.lv_bigman);
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			BackendServer.outage = 0;
			// After the outage is cleared, a pull down loads page one from scratch.
			LibraryTest.pullDown(pull);
			TestSupport.waitUntil(() -> names(pull).size() == 3);
			assertEquals("[刘建华, 孙晓梅, 赵国强]", names(pull).toString());
		} finally {
			// This reset also runs when an assertion fails, so the static value never leaks into
			// other tests.
			BackendServer.outage = 0;
		}
	}

	@Test
	public void aPullThatFailsEndsItsRefresh() {
		TestSupport.startBackend();
		TestSupport.signIn();
		BigMan bigMan = Robolectric.setupActivity(BigMan.class);
		PullToRefreshListView pull = (PullToRefreshListView) bigMan.findViewById(R.id.lv_bigman);
		TestSupport.waitUntil(() -> names(pull).size() == 3);
		BackendServer.outage = 503;
		try {
			LibraryTest.pullUp(pull);
			// Straight after the pull the request is still pending, so refreshing is true. The
			// wait then proves that the failed response ends the refresh.
			assertTrue(pull.isRefreshing());
			TestSupport.waitUntil(() -> !pull.isRefreshing());
		} finally {
			BackendServer.outage = 0;
		}
	}

	@Test
	public void aSearchWithNoMatchAnsweredAfterTheScreenIsLeftSaysSo() {
		TestSupport.startBackend();
		TestSupport.signIn();
		ActivityController<BigMan> controller = Robolectric.buildActivity(BigMan.class).setup();
		PullToRefreshListView pull = (PullToRefreshListView) controller.get().findViewById(R.id.lv_bigman);
		TestSupport.waitUntil(() -> names(pull).size() == 3);
		((EditText) controller.get().findViewById(R.id.Et_search)).setText("无此专家");
		controller.get().findViewById(R.id.tv_sendsearch).performClick();
		// The activity is paused, stopped and destroyed before the search answer arrives, and the
		// no-data toast must still appear afterwards.
		controller.pause().stop().destroy();
		TestSupport.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<String> names(PullToRefreshListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// The adapter is null before the first page is set, and the null check makes that case an
		// empty list, so polling in waitUntil does not throw.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// The header and footer are not BigManBean items, so only expert rows are counted.
			if (adapter.getItem(i) instanceof BigManBean) {
				names.add(((BigManBean) adapter.getItem(i)).getName());
			}
		}
		return names;
	}
}
