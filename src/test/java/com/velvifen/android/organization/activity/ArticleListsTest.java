package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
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

/** The three article lists: the rows the stand-in gives doctor 1001, and a row opening PDFIntentFilter. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListsTest {

	@Before
	public void signIn() {
		TestSupport.startBackend();
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("userId", "1001").commit();
	}

	/** Waits for the first page and returns the list (row 0 is the pull header, the last the footer). */
	private static ListView loaded(Activity activity) {
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_article)).getRefreshableView();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	private static List<String> shown(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Clicks row (from 1) and returns the intent it started. */
	private static Intent click(Activity activity, ListView list, int row) {
		list.performItemClick(null, row, row);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PDFIntentFilter.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void knowledgeMapListsAllArticlesOpensMode1AndTakesBackTheRowState() {
		KnowedgeActivity activity = Robolectric.buildActivity(KnowedgeActivity.class).setup().get();
		ListView list = loaded(activity);
		assertEquals(Arrays.asList("偏瘫肩痛的康复处理", "腰椎间盘突出的运动疗法", "儿童脑瘫的家庭训练"),
				shown(list, R.id.item_tv_mycollect_title));

		Intent intent = click(activity, list, 2);
		assertEquals(1, intent.getIntExtra("num", 0));
		assertEquals("5002", intent.getStringExtra("knowledgeId"));
		assertEquals("1", intent.getStringExtra("position"));
		assertEquals("0/1/1/2", intent.getStringExtra("good") + "/" + intent.getStringExtra("favorite") + "/"
				+ intent.getStringExtra("likeCount") + "/" + intent.getStringExtra("favoriteCount"));
		assertEquals("腰椎间盘突出的运动疗法", intent.getStringExtra("title"));
		assertTrue(intent.getStringExtra("kfzsURL").endsWith("/files/knowledge-lumbar.pdf"));
		assertTrue(intent.hasExtra("URLCONTENT"));

		// PDFIntentFilter closes after a like and an un-collect: the row's counts follow.
		KnowedgeActivity.setPosition("1", "1", "0");
		assertEquals("2", shown(list, R.id.item_mycollect_thumbcount).get(1));
		assertEquals("1", shown(list, R.id.item_mycollect_savecount).get(1));
	}

	@Test
	public void localArticlesListTheDoctorsOrganizationAndOpenMode3() {
		KnowedgeActivityDocument activity = Robolectric.buildActivity(KnowedgeActivityDocument.class).setup().get();
		ListView list = loaded(activity);
		assertEquals(Arrays.asList("偏瘫肩痛的康复处理", "儿童脑瘫的家庭训练"), shown(list, R.id.item_tv_mycollect_title));

		Intent intent = click(activity, list, 2);
		assertEquals(3, intent.getIntExtra("num", 0));
		assertEquals("5003", intent.getStringExtra("knowledgeId"));
		assertEquals("1", intent.getStringExtra("position"));
		assertFalse(intent.hasExtra("URLCONTENT"));
	}

	@Test
	public void myCollectListsTheDoctorsCollectionsAndOpensMode4() {
		MyCollect activity = Robolectric.buildActivity(MyCollect.class).setup().get();
		ListView list = loaded(activity);
		assertSame(MyCollect.mcAdapter, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
		assertEquals(Arrays.asList("偏瘫肩痛的康复处理", "腰椎间盘突出的运动疗法"), shown(list, R.id.item_tv_mycollect_title));

		Intent intent = click(activity, list, 2);
		assertEquals(4, intent.getIntExtra("num", 0));
		assertEquals("5002", intent.getStringExtra("knowledgeId"));
		assertEquals("1", intent.getStringExtra("position"));
		assertEquals("0/1/1/2", intent.getStringExtra("good") + "/" + intent.getStringExtra("favorite") + "/"
				+ intent.getStringExtra("likeCount") + "/" + intent.getStringExtra("favoriteCount"));
		assertTrue(intent.getStringExtra("kfzsURL").endsWith("/files/knowledge-lumbar.pdf"));
	}
}
