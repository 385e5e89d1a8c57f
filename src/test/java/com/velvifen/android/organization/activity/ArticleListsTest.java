/*
 * Loads each of three article screens as user 1001 against the test backend and compares the
 * titles shown in their lists. loaded waits until the adapter holds more than its pull header and
 * footer, then shown builds every row between those two through the adapter and reads the title
 * view. signIn must run before any screen is built, because the screens read the user id from
 * shared preferences.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The three article lists: the rows the stand-in gives doctor 1001. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListsTest {

	@Before
	public void signIn() {
		TestSupport.startBackend();
		// commit writes synchronously, so the id is stored before any activity is built and reads
		// it.
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("userId", "1001").commit();
	}

	/** Waits for the first page and returns the list (row 0 is the pull header, the last the footer). */
	private static ListView loaded(Activity activity) {
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_article)).getRefreshableView();
		// The page arrives asynchronously, and a count above 2 means at least one article row sits
		// beside the header and footer.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	private static List<String> shown(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Starting at 1 and stopping before the last row skips the header and footer. For example,
		// a count of 5 reads rows 1 to 3, which gives three titles.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	@Test
	public void eachListHoldsItsArticles() {
		assertEquals(Arrays.asList("偏瘫肩痛的康复处理", "腰椎间盘突出的运动疗法", "儿童脑瘫的家庭训练"), shown(
				loaded(Robolectric.buildActivity(KnowedgeActivity.class).setup().get()), R.id.item_tv_mycollect_title));
		// 本地文章: the articles of the doctor's own organization.
		assertEquals(Arrays.asList("偏瘫肩痛的康复处理", "儿童脑瘫的家庭训练"), shown(
				loaded(Robolectric.buildActivity(KnowedgeActivityDocument.class).setup().get()), R.id.item_tv_mycollect_title));
		assertEquals(Arrays.asList("偏瘫肩痛的康复处理", "腰椎间盘突出的运动疗法"), shown(
				loaded(Robolectric.buildActivity(MyCollect.class).setup().get()), R.id.item_tv_mycollect_title));
	}
}
