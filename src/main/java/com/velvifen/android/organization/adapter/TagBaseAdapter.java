/*
 * Shows each string of the given list as one tag label, reusing a recycled view when one is
 * offered.
 */
package com.velvifen.android.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvifen.android.organization.R;

import java.util.List;

/**
 * One label per tag of the dictionary's tag cloud.
 */
public class TagBaseAdapter extends BaseAdapter {

	private List<String> mList;
	private LayoutInflater inflater;

	public TagBaseAdapter(Context context, List<String> list) {
		// The list is kept by reference, so changes made to it show once notifyDataSetChanged is
		// called.
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no holder; the single label is looked up by id again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tag_cloud, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_tag_cloud_label)).setText(mList.get(position));
		return convertView;
	}
}
