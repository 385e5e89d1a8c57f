/*
 * Binds HistoryAdvisoryBean records to rows from item_history_advisory, showing the doctor name,
 * time and message text. A red point appears only on records whose isRed is true. Rows are
 * recycled through a Holder kept as the view tag, so the view lookups run once per inflated row.
 * The list comes from the first constructor or from setData, and it must be set before the list
 * view calls getCount.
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
import com.velvifen.android.organization.bean.HistoryAdvisoryBean;

import java.util.List;

public class HistoryAdvisoryAdapter extends BaseAdapter {
    private List<HistoryAdvisoryBean> hisList;
    private Context context;
    private LayoutInflater inflater;

    public HistoryAdvisoryAdapter(List<HistoryAdvisoryBean> hisList, Context context) {
        this.hisList = hisList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Leaves hisList null, so setData must be called before the adapter is attached, or getCount
     * throws.
     */
    public HistoryAdvisoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces only the reference; the caller must call notifyDataSetChanged for a visible list to
     * update.
     */
    public void setData(List<HistoryAdvisoryBean> hisList) {
        this.hisList = hisList;
    }

    @Override
    public int getCount() {
        return hisList.size();
    }

    @Override
    public Object getItem(int position) {
        return hisList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0, so ids cannot distinguish records.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row, because the list view adds it itself.
            convertView = inflater.inflate(R.layout.item_history_advisory, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        HistoryAdvisoryBean hisBean = hisList.get(position);
        holder.itemHistoryName.setText(hisBean.getDoctorName());
        holder.itemHistoryTime.setText(hisBean.getData());
        holder.itemHistoryMessage.setText(hisBean.getContent());
        // Both branches set visibility, so a recycled row never keeps the previous record's red
        // point; GONE also frees the point's space.
        if (hisBean.isRed()) {
            holder.itemHistoryPoint.setVisibility(View.VISIBLE);
            holder.itemHistoryPoint.setBackgroundResource(R.drawable.img_red_point);
        } else {
            holder.itemHistoryPoint.setVisibility(View.GONE);
        }

        return convertView;
    }

    class Holder {
        public TextView itemHistoryName;
        public TextView itemHistoryTime;
        public TextView itemHistoryMessage;
        public ImageView itemHistoryIcon;
        public ImageView itemHistoryPoint;

        /**
         * Holds the looked-up views so getView can fill a recycled row without searching the view
         * tree again.
         */
        public Holder(View view) {
            itemHistoryIcon = (ImageView) view.findViewById(R.id.item_history_icon);
            itemHistoryName = (TextView) view.findViewById(R.id.item_history_name);
            itemHistoryTime = (TextView) view.findViewById(R.id.item_history_time);
            itemHistoryMessage = (TextView) view.findViewById(R.id.item_history_message);
            itemHistoryPoint = (ImageView) view.findViewById(R.id.item_history_point);
        }
    }

}
