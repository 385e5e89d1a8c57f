package com.velvifen.android.organization.view.floplayout;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class TagCloudLayoutTest {

	private final List<String> tags = new ArrayList<String>(Arrays.asList("肩周炎", "腰椎间盘突出", "中风"));
	private final List<Integer> clicks = new ArrayList<Integer>();

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText(tags.get(position));
			return view;
		}
	};

	@Test
	public void tappingATagReportsItsPositionAlsoAfterTheDataChanges() {
		TagCloudLayout layout = new TagCloudLayout(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		layout.setAdapter(adapter);
		layout.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			@Override
			public void itemClick(int position) {
				clicks.add(position);
			}
		});
		layout.getChildAt(2).performClick();
		layout.getChildAt(0).performClick();
		tags.add(0, "偏瘫");
		adapter.notifyDataSetChanged();
		assertEquals("偏瘫", ((TextView) layout.getChildAt(0)).getText().toString());
		layout.getChildAt(3).performClick();
		assertEquals(Arrays.asList(2, 0, 3), clicks);
	}
}
