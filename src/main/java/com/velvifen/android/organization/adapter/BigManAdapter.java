/*
 * Binds a list of BigManBean records to rows built from item_bigman. Each row gets the record's
 * text fields, its icon loaded through the shared image loader, and a recommend badge when the
 * record is flagged. Rows are recycled through a Holder kept as the view tag, so findViewById runs
 * only once per inflated row. Tapping a row opens an AlertDialog built from item_alertdialog,
 * showing the record's name, speciality and summary. The list comes from the first constructor or
 * from setData, and it must be set before the list view calls getCount.
 */
package com.velvifen.android.organization.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.BigManBean;
import com.velvifen.android.organization.view.ImgProcesss;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BigManAdapter extends BaseAdapter {
    private List<BigManBean> bigList;
    private LayoutInflater inflater;
    private Context context;

    private ImageLoader loader;
    private DisplayImageOptions options;

    /**
     * Both constructors build the image options up front, so getView can call displayImage without
     * checking for them.
     */
    public BigManAdapter(List<BigManBean> bigList, Context context) {
        this.bigList = bigList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        initImageLoader();
    }

    /**
     * This constructor leaves bigList null, so setData must run before the adapter is attached or
     * getCount throws a NullPointerException.
     */
    public BigManAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        initImageLoader();
    }

    /**
     * Only swaps the list reference and rebuilds the image options; it does not call
     * notifyDataSetChanged, so the caller must call it for a visible list to redraw.
     */
    public void setData(List<BigManBean> bigList) {
        this.bigList = bigList;
        initImageLoader();
    }

    @Override
    public int getCount() {
        return bigList.size();
    }

    @Override
    public Object getItem(int position) {
        return bigList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell records apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it, because the list view adds it itself.
            convertView = inflater.inflate(R.layout.item_bigman, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        //获取BigManBean类数据
        final BigManBean bnBean = bigList.get(position);
        holder.itemTvBigManName.setText(bnBean.getName()); //用户名称
        holder.itemTvBigManPosition.setText(bnBean.getPosition()); //用户身份
        holder.itemTvBigManHospital.setText(bnBean.getOrganization()); //科室
        // Appending "" turns the number into a String so setText treats it as text; a count such
        // as 12 passed as an int would be looked up as a string resource id instead.
        holder.itemTvBigManConsultCount.setText(bnBean.getConsultCount() + ""); //咨询量
        holder.itemTvBigManAppraiseCount.setText(bnBean.getAppraiseCount() + ""); // 评论量
        holder.itemTvBigManSpeciality.setText(bnBean.getSpeciality()); //擅长
        holder.itemTvBigManSummary.setText(bnBean.getSummary());//简介
        holder.itemTvBigManArticlecount.setText(bnBean.getArticleCount() + "");//发文数量
        loader.displayImage(bnBean.getIcon(), holder.itemBigManIcon, options);
        //是否是设置为推荐的智囊
        if (bnBean.getRecommended().equals("1")) {
            holder.itemImgBigManRecommend.setVisibility(View.VISIBLE);
            holder.itemImgBigManRecommend.setImageResource(R.drawable.img_recommend);
        } else {
            holder.itemImgBigManRecommend.setVisibility(View.GONE);
        }

        // Each bind replaces the old listener, so a recycled row always opens the dialog for the
        // record now at this position.
        holder.mLlAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.item_alertdialog, null);
                // The dialog is stored in the shared malertDialog field, so the OK button cancels
                // whichever dialog was shown last.
                malertDialog = new AlertDialog.Builder(context).setTitle(bnBean.getName()).setView(ll).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        malertDialog.cancel();
                    }
                }).show();
                // These TextViews belong to ll, which is already the dialog's content view, so
                // setting their text after show() still updates the open dialog.
                TextView good = (TextView) ll.findViewById(R.id.tv_good);
                TextView introduction = (TextView) ll.findViewById(R.id.tv_introduction);
                good.setText(bnBean.getSpeciality());
                introduction.setText(bnBean.getSummary());
            }
        });
        return convertView;
    }

    private AlertDialog malertDialog;

    static class Holder {
        public TextView itemTvBigManName;
        public TextView itemTvBigManPosition;
        public TextView itemTvBigManHospital;
        public TextView itemTvBigManConsultCount;
        public TextView itemTvBigManAppraiseCount;
        public TextView itemTvBigManSpeciality;
        public TextView itemTvBigManSummary;
        public TextView itemTvBigManArticlecount;
        public LinearLayout mLlAllLayout;
        public ImageView itemImgBigManRecommend;
        public ImgProcesss itemBigManIcon;

        public Holder(View view) {
            itemBigManIcon = (ImgProcesss) view.findViewById(R.id.item_img_bigman_icon);
            itemTvBigManName = (TextView) view.findViewById(R.id.item_tv_bigman_name);
            itemTvBigManPosition = (TextView) view.findViewById(R.id.item_tv_bigman_postion);
            itemTvBigManHospital = (TextView) view.findViewById(R.id.item_tv_bigman_hospital);
            itemTvBigManArticlecount = (TextView) view.findViewById(R.id.item_tv_bigman_articlecount);
            itemTvBigManConsultCount = (TextView) view.findViewById(R.id.item_tv_bigman_consultCount);
            itemTvBigManAppraiseCount = (TextView) view.findViewById(R.id.item_tv_bigman_appraiseCount);
            itemTvBigManSpeciality = (TextView) view.findViewById(R.id.item_tv_bigman_speciality);
            itemTvBigManSummary = (TextView) view.findViewById(R.id.item_tv_bigman_summary);
            mLlAllLayout = (LinearLayout) view.findViewById(R.id.llLayout);
            itemImgBigManRecommend = (ImageView) view.findViewById(R.id.item_img_bigman_recommend);
        }
    }

    private void initImageLoader() {
        // getInstance returns the library's singleton, which must already be initialised with a
        // configuration before displayImage is called.
        this.loader = ImageLoader.getInstance();
        // One placeholder covers loading, an empty URI and a failed load; RGB_565 stores two bytes
        // per pixel instead of four, so a 100 by 100 icon takes 20,000 bytes rather than 40,000.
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


}
