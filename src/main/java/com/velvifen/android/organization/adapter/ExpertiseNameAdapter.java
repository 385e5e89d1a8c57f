/*
 * Shows each Expertise as a checkbox row and keeps the item's "1"/"0" check flag in step with the
 * box. On binding, the box is checked only when the flag is "1". A click flips the flag while the
 * CheckBox toggles itself, so model and view change together without a redraw. Rows are recycled
 * through a Holder stored as the view tag.
 */
package com.velvifen.android.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.Expertise;

import java.util.List;

public class ExpertiseNameAdapter extends BaseAdapter {
    private List<Expertise> mList;
    private Context context;
    private LayoutInflater inflater;

    public ExpertiseNameAdapter(Context context, List<Expertise> mList) {
        this.context = context;
        this.mList = mList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // With a null root, the row's own layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.item_expertise_name, null);
            holder.cb_expertise_name = (CheckBox) convertView.findViewById(R.id.cb_expertise_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.cb_expertise_name.setText(mList.get(position).getExpertise());
        // getIscheck must not be null, and any value other than "1" shows the box unchecked.
        if (mList.get(position).getIscheck().equals("1")) {
            holder.cb_expertise_name.setChecked(true);
        } else {
            holder.cb_expertise_name.setChecked(false);
        }

        // Re-set on every bind, so a recycled checkbox always writes to the item now at this
        // position.
        holder.cb_expertise_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ischeck = mList.get(position).getIscheck();
                // Only "1" and "0" are flipped; any other value is left unchanged even though the
                // box still toggles.
                if (ischeck.equals("1")) {
                    mList.get(position).setIscheck("0");
                } else if (ischeck.equals("0")) {
                    mList.get(position).setIscheck("1");
                }
            }
        });

        return convertView;
    }

    private class Holder {
        CheckBox cb_expertise_name;
    }
}
