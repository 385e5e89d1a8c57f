/*
 * Renders chat messages as rows, choosing one of two layouts from each message's type and filling
 * in the avatar, text and time. For messages whose first flag is "1", tapping the text opens
 * AdvisoryShow with five answer strings. No row view is recycled: every getView call inflates a
 * fresh layout into a new LinearLayout, which fits the single view type the adapter reports. Rows
 * are reported as disabled, and the adapter never reports itself as empty.
 */
package com.velvifen.android.organization.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.AdvisoryShow;
import com.velvifen.android.organization.bean.ChatMsgBean;
import com.velvifen.android.organization.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ChatMsgViewAdapter extends BaseAdapter {
    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

    private ArrayList<ChatMsgBean> cmList;
    private Context context;

    private ImageLoader loader;
    private DisplayImageOptions options;

    public ChatMsgViewAdapter(Context context, ArrayList<ChatMsgBean> cmList) {
        this.context = context;
        this.cmList = cmList;
        initImageLoader();
    }

    /**
     * Leaves cmList null until setData is called, and getCount reads it directly.
     */
    public ChatMsgViewAdapter(Context context) {
        this.context = context;
        initImageLoader();
    }

    /**
     * Does not notify observers, so the caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(ArrayList<ChatMsgBean> cmList) {
        this.cmList = cmList;
        initImageLoader();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return cmList.size();
    }

    @Override
    public Object getItem(int position) {
        return cmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever messages are inserted or removed, which
        // matches hasStableIds returning false.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v(TAG, "getView>>>>>>>");
        int layoutId = -1;

        ChatMsgBean entity = cmList.get(position);
        int itemLayout = entity.getType();
        // Type 1 selects item_talk_h and type 2 selects item_talk_m; the inflate below needs one
        // of these, because layoutId stays -1 otherwise.
        if (itemLayout == 1) {
            layoutId = R.layout.item_talk_h;
        } else if (itemLayout == 2) {
            layoutId = R.layout.item_talk_m;
        }

        LinearLayout layout = new LinearLayout(context);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into layout with attachToRoot true adds the item as the wrapper's child, so
        // findViewById on layout finds the item's views.
        vi.inflate(layoutId, layout, true);

        CircleImageView imgIcon = (CircleImageView) layout.findViewById(R.id.item_talk_icon);
        loader.displayImage(entity.getHeadIcon(), imgIcon, options);

        final TextView tvText = (TextView) layout.findViewById(R.id.item_talk_text);
        tvText.setText(entity.getContent());

        // getFirst must not be null. The listener reads cmList again at click time, so it sends
        // the answers of whatever message sits at this position when the tap happens.
        if (cmList.get(position).getFirst().equalsIgnoreCase("1")) {
            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The five strings travel under the keys a1 to a5, and AdvisoryShow has to
                    // read them back under the same keys.
                    bundle.putString("a1", cmList.get(position).getAwBean().getA1());
                    bundle.putString("a2", cmList.get(position).getAwBean().getA2());
                    bundle.putString("a3", cmList.get(position).getAwBean().getA3());
                    bundle.putString("a4", cmList.get(position).getAwBean().getA4());
                    bundle.putString("a5", cmList.get(position).getAwBean().getA5());
                    intent.setClass(context, AdvisoryShow.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
        TextView tvDate = (TextView) layout.findViewById(R.id.item_talk_date);
        tvDate.setText(entity.getTime());

        return layout;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Returning false means an empty view attached to the list is never shown, even when there
        // are no messages.
        return false;
    }


    private void initImageLoader() {
        this.loader = ImageLoader.getInstance();
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.plugin_camera_no_pictures)
                .showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
                .showImageOnFail(R.drawable.plugin_camera_no_pictures)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 判断日期字符串中是否包含当天的日期
     */
    private boolean containsToday(String data) {
        // The clock is read in the GMT+8 zone; the month field counts from zero, which is why one
        // is added to it.
        Time time = new Time("GMT+8");
        time.setToNow();

        int year = time.year;
        int month = time.month + 1;
        int day = time.monthDay;
        int hour = time.hour + 1;
        int minute = time.minute;
        int second = time.second;
        String split = "-: ";
        // Splits the string at every hyphen, colon and space, so a date-time string breaks into
        // its numeric fields.
        StringTokenizer token = new StringTokenizer(data, split);
        while (token.hasMoreTokens()) {

            Toast.makeText(context, token.nextToken() + "", 1111).show();
            if (token.nextToken().contains(day + "")) {
                return true;
            }
        }
        return false;
    }
}
