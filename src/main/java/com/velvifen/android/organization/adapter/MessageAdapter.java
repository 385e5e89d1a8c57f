/*
 * Binds a list of MessageBean rows to a list view, one item_mine_message row per message. Each row
 * shows the sender name, date and text, an icon loaded through the shared ImageLoader, and a dot
 * when the message's read flag is "0". Rows reuse their views through a Holder stored as the
 * view's tag. Tapping a row opens a dialog with the full text; confirming it marks an unread
 * message "1" locally, hides the dot, and posts the user and message ids to the SUBMITMYMESSAGE
 * endpoint through HttpUtil, whose replies are ignored.
 */
package com.velvifen.android.organization.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.MessageBean;
import com.velvifen.android.organization.util.ConfigString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	
	/**
	 * Held by reference, not copied; the dialog handler changes read flags in these beans in
	 * place.
	 */
	private List<MessageBean> mList;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private String  userId;

	
	/**
	 * Image options are built once here and reused for every row.
	 */
	public MessageAdapter(List<MessageBean> mList, Context context){
		this.mList = mList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		initImageLoader();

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
		// The row index doubles as the id, so an item's id changes if rows are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no recycled row is available; otherwise the Holder saved by the
		// earlier inflate is reused and the findViewById calls are skipped.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mine_message, parent,false);// 导入布局
			// 实例化Viewholder
			holder = new Holder(convertView);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		final Holder itemHolder = holder;
		// 设置值和显示
	
		itemHolder.mItemMyMessageType.setText(mList.get(position).getFamilyUserName());
		itemHolder.mItemMyMessageTime.setText(mList.get(position).getDate());
		itemHolder.mItemMyMessageMessage.setText(mList.get(position).getMessage());
		// getRead() must not be null. Only "0" shows the unread dot; any other value hides it,
		// which also clears a dot left on a recycled view by the row it showed before.
		if(mList.get(position).getRead().equalsIgnoreCase("0")){
			itemHolder.mItemMyMessagePoint.setVisibility(View.VISIBLE);
		}else{
			itemHolder.mItemMyMessagePoint.setVisibility(View.GONE);
		}
	
		
		// Empty or failing icon URIs fall back to the placeholder drawable set in initImageLoader.
		loader.displayImage(mList.get(position).getIcon(),

				holder.mItemMyMessageIcon, options);// 设置头像

		
		// A fresh listener is set on every bind so that the captured position matches the row this
		// recycled view now shows.
		holder.mItemMineMessageLl.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
				 new AlertDialog.Builder(context)  
		         .setTitle("消息：")  
		         .setMessage(mList.get(position).getMessage())  
		         .setPositiveButton("确定",  
		  
		                 new DialogInterface.OnClickListener() {  

		                     @Override
							public void onClick(DialogInterface dialog, int which) {  
		  
		                     	// Only a flag of "0" (ignoring case) is updated; "1" and any other
		                     	// value just dismiss the dialog.
		                     	if(!mList.get(position).getRead().equalsIgnoreCase("1")){
		                     	if(mList.get(position).getRead().equalsIgnoreCase("0")){
		                     		//当点击确定时设置消息为已读
		                     		itemHolder.mItemMyMessagePoint.setVisibility(View.GONE);
		                     		// The local flag is set before the request, so the dot stays
		                     		// hidden even if the request fails; the empty callbacks never
		                     		// restore it.
		                     		mList.get(position).setRead("1");
		                     		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		                     		
		            				// 添加参数
		                    		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		                    		parameters.add(new HttpParameter("messageId", mList.get(position).getMessageId()));

		            		
		                    		// 初始化key
		                    		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		                    		
		                    		HttpUtil.request(context, ConfigString.SUBMITMYMESSAGE, parameters, new HttpRequestCallBack() {

		                    			@Override
		                    			public void onSuccess(String responseDataJson) {
		                    					
		                    						
		                    			}

		                    			@Override
		                    			public void onFailure(HttpException error, String msg) {

		                    			}
		                    		}); // 请求数据
		                    		
		                     	}
		                     	}
		                     	// Dismiss runs on every confirm, whether or not a request was
		                     	// sent.
		                     	dialog.dismiss();  
		                    } 
									
		                 }).show();  
		         
				Log.i("-----点了---",position+"点了");
				
			

			}
		});
		
		return convertView;
	}

	/**
	 * Loading, empty-URI and failure states all show the same placeholder; RGB_565 uses two bytes
	 * per pixel, half of ARGB_8888.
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
		
		public TextView mItemMyMessageType,mItemMyMessageTime,mItemMyMessageMessage;
		public ImageView mItemMyMessageIcon,mItemMyMessagePoint;
		public LinearLayout mItemMineMessageLl;
		public LinearLayout mLlonclick;
	

		public Holder(View view) {
			
			mItemMyMessageType=(TextView)view.findViewById(R.id.item_mymessage_type);	
			mItemMyMessageTime=(TextView)view.findViewById(R.id.item_mymessage_time);
            mItemMyMessageMessage=(TextView)view.findViewById(R.id.item_mymessage_message);
            mItemMyMessageIcon=(ImageView)view.findViewById(R.id.item_mymessage_icon);
            mItemMyMessagePoint=(ImageView)view.findViewById(R.id.item_mymessage_point);
            mItemMineMessageLl=(LinearLayout)view.findViewById(R.id.item_mine_message_ll);
            mLlonclick=(LinearLayout)view.findViewById(R.id.ll_onclick);

		}
	}

}
