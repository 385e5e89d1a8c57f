package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigManTest {

	@Test
	public void showsTheExpertsOfItsListAndASearchNarrowsThem() {
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("userId", "1001").commit();
		TestSupport.startBackend();
		BigMan bigMan = Robolectric.setupActivity(BigMan.class);
		PullToRefreshListView list = (PullToRefreshListView) bigMan.findViewById(R.id.lv_bigman);
		TestSupport.waitUntil(() -> names(list).size() == 3);
		assertEquals("[刘建华, 孙晓梅, 赵国强]", names(list).toString());

		((EditText) bigMan.findViewById(R.id.Et_search)).setText("骨科");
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
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("320/128/46", text(first, R.id.item_tv_bigman_consultCount) + "/"
				+ text(first, R.id.item_tv_bigman_appraiseCount) + "/" + text(first, R.id.item_tv_bigman_articlecount));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_img_bigman_recommend).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.item_img_bigman_recommend).getVisibility());

		first.findViewById(R.id.llLayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("刘建华", shadowOf(dialog).getTitle().toString());
		assertEquals("脑卒中康复", text(dialog.getWindow().getDecorView(), R.id.tv_good));
		assertEquals("从事神经康复二十年，擅长偏瘫步态训练。", text(dialog.getWindow().getDecorView(), R.id.tv_introduction));
		dialog.dismiss();

		LibraryTest.pullUp(pull);
		TestSupport.waitUntil(() -> "已是最后一条数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, names(pull).size());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<String> names(PullToRefreshListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof BigManBean) {
				names.add(((BigManBean) adapter.getItem(i)).getName());
			}
		}
		return names;
	}
}
