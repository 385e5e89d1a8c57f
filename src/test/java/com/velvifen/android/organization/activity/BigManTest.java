package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListAdapter;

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
