/*
 * Shows patient rows as item_mypatient views with name, age, visit time, case text, a sex label
 * and an avatar loaded through the shared ImageLoader. Rows reuse their views through a Holder
 * kept in the view tag. The list comes from the constructor or from setData. With the context-only
 * constructor, setData must run before the list view asks for a count, since getCount reads mpList
 * directly.
 */
package com.velvifen.android.organization.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.MyPatientBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyPatientAdapter extends BaseAdapter {

	private List<MyPatientBean> mpList;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;


	public MyPatientAdapter(List<MyPatientBean> mpList, Context context){
		this.mpList = mpList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Each constructor and every setData call rebuild the options; getInstance returns the
		// shared loader, so only the options object is replaced.
		initImageLoader();


	}
    public MyPatientAdapter(Context context){
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		initImageLoader();
	
	}
    
    /**
     * Only swaps the reference; the caller still has to refresh the list view.
     */
    public void setData( List<MyPatientBean> mpList){
		this.mpList = mpList;
		initImageLoader();
		
	}
	@Override
	public int getCount() {
		return mpList.size();
	}

	@Override
	public Object getItem(int position) {
		return mpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no recycled row exists; otherwise the Holder saved in the tag
		// avoids repeating the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mypatient, parent,false);// 导入布局
			// 实例化Viewholder
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}

		// 设置值和显示
		holder.mItemTvMyPatientName.setText(mpList.get(position).getName());
		holder.mItemTvMyPatientAge.setText(mpList.get(position).getAge());		
		holder.mItemMyPatientData.setText(mpList.get(position).getTime());
		holder.mItemTvMyPatientCase.setText(mpList.get(position).getContent());
		
		// getSex() must not be null. "1" shows 男 and "2" shows 女. Any other value shows no sex.
		if(mpList.get(position).getSex().equalsIgnoreCase("1")){
			
			holder.mItemTvMyPatientSex.setText("男");
		
		}else if(mpList.get(position).getSex().equalsIgnoreCase("2")){

			holder.mItemTvMyPatientSex.setText("女");

		}else{
			// Clearing the text here removes a sex label left by the row a recycled view showed
			// before.
			holder.mItemTvMyPatientSex.setText("");
		}

		// Empty or failing URIs show the placeholder drawable from initImageLoader.
		loader.displayImage(mpList.get(position).getIcon(),

				holder.itemMyPatientIcon, options);// 设置头像


		return convertView;
	}

	/**
	 * All three image states share one placeholder; RGB_565 halves bitmap memory compared with
	 * ARGB_8888, and images are cached in memory and on disc.
	 */
	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		
				.showImageOnLoading(R.drawable.plugin_camera_no_pictures)
			
				.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
			
				.showImageOnFail(R.drawable.plugin_camera_no_pictures)
			
				.cacheInMemory(true)
			
				.cacheOnDisc(true)
			
				.considerExifParams(true)
			
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * 用于缓存显示控件
	 * 
	 */
	class Holder {
		
		public ImageView itemMyPatientIcon;
		public TextView mItemTvMyPatientName,mItemTvMyPatientSex,mItemTvMyPatientAge,mItemMyPatientData,mItemTvMyPatientCase;
	

		public Holder(View view) {
			
			itemMyPatientIcon=(ImageView)view.findViewById(R.id.item_img_mypatient_icon);	
			mItemTvMyPatientName=(TextView)view.findViewById(R.id.item_tv_mypatient_name);
            mItemTvMyPatientSex=(TextView)view.findViewById(R.id.item_tv_mypatient_sex);
            mItemTvMyPatientAge=(TextView)view.findViewById(R.id.item_tv_mypatient_age);
            mItemMyPatientData=(TextView)view.findViewById(R.id.item_tv_mypatient_data);
            mItemTvMyPatientCase=(TextView)view.findViewById(R.id.item_tv_mypatient_case);


		}
	}

}
