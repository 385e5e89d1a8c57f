/*
 * Shows a fixed list of six rows from item_function_hinder, without any backing data. Each row's
 * detail text opens a BindDialog with a fixed title and message and a single "好的" button. getItem
 * returns null and every id is 0, so callers cannot look rows up through the adapter.
 */
package com.velvifen.android.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.view.BindDialog;

public class FunctionHinderListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public FunctionHinderListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is fixed at six, independent of any data.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_function_hinder, null);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The lookup runs on every bind, not just when the row is inflated, so the Holder only
        // saves the tag lookup.
        holder.tv_function_hinder_detail = (TextView) convertView.findViewById(R.id.tv_function_hinder_detail);
        holder.tv_function_hinder_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "障碍详情";
                String message = "详万绮雯惹我说的宣传宣传宣传阿萨啊芳芳阿达vcv会计求就 就 i哦看黄金卡谁说的吃不饱是收到后就开始我我无诶哦IQ就回家的萨克情！";
                final BindDialog bDialog = new BindDialog(context, title, message, "好的");
                bDialog.show();
                // The sure button only dismisses the dialog, and hiding cancel leaves it as the
                // only way to close.
                bDialog.sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bDialog.dismiss();
                    }
                });
                bDialog.cancel.setVisibility(View.GONE);
            }
        });
        return convertView;
    }

    private class Holder {
        private TextView tv_function_hinder_detail;
    }
}
