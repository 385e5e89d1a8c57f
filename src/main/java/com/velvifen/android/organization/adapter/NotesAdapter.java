/*
 * Shows one item_notes row per NotesBean and fills in only the title, using the prescription name;
 * the icon view is looked up but given no image here. Views are reused through a Holder kept in
 * the row tag. The list comes from the constructor or from setData, which must run first when the
 * context-only constructor is used.
 */
package com.velvifen.android.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.NotesBean;

import java.util.List;

public class NotesAdapter extends BaseAdapter {

	private List<NotesBean> ntList;
	private Context context;
	private LayoutInflater inflater;

	public NotesAdapter(List<NotesBean> ntList, Context context){
		this.ntList = ntList;
		this.context = context;
		inflater = LayoutInflater.from(context);

	}
    public NotesAdapter(Context context){
		
		this.context = context;
		inflater = LayoutInflater.from(context);
	
	}
    
    /**
     * Only swaps the reference; the caller still has to refresh the list view.
     */
    public void setData( List<NotesBean> ntList){
		this.ntList = ntList;
	}
	@Override
	public int getCount() {
		return ntList.size();
	}

	@Override
	public Object getItem(int position) {
		return ntList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notes, parent,false);// 导入布局
			// 实例化Viewholder
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		// The bean is fetched once per bind; position must be below the list's size.
		NotesBean ntBean=ntList.get(position);
		// 设置值和显示
		holder.mItemNotesTitle.setText(ntBean.getPrescriptionName());
	

		return convertView;
	}

	/**
	 * 用于缓存显示控件
	 * 
	 */
	class Holder {
		public ImageView mItemNotesIcon;
		public TextView mItemNotesTitle;

	
		public Holder(View view) {
			
			mItemNotesTitle=(TextView)view.findViewById(R.id.item_notes_title);	
			mItemNotesIcon=(ImageView)view.findViewById(R.id.item_notes_icon);

		}
	}

}
