/*
 * Lists collected articles as item_mycollect rows with title, author, like count and favourite
 * count, and lets the user toggle a like from each row. A tap flips the row's like flag between
 * "0" and "1", moves the like count by one, updates the row at once, then posts userId, articleId
 * and the new agree value to the THUMBS endpoint and logs the reply. The list and context are
 * static, so every instance shares the last list given. The static setPosition lets other code
 * update or drop an entry and refresh the adapter held in MyCollect.mcAdapter. A list must be
 * supplied by the list constructor or setData before the adapter is drawn.
 */
package com.velvifen.android.organization.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.MyCollect;
import com.velvifen.android.organization.bean.MyCollectBean;
import com.velvifen.android.organization.util.ConfigString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectAdapter extends BaseAdapter {

	/**
	 * Static: assigning it from any instance replaces the list for all instances and for
	 * setPosition.
	 */
	private static List<MyCollectBean> mcList;
	private static Context context;
	private LayoutInflater inflater;
	private String userId;
	/**
	 * Agree value sent with the request; one field shared by every row's listener, so it holds
	 * whatever the last tap assigned.
	 */
	private String isThunbs;




	public MyCollectAdapter(List<MyCollectBean> mcList, Context context){
		this.mcList = mcList;
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Keeps whatever list an earlier instance stored; setData supplies one.
	 */
	public MyCollectAdapter(Context context){

		this.context = context;
		inflater = LayoutInflater.from(context);

	}
   
	/**
	 * The like request takes the user id from MyApplication, not from this field.
	 */
	public void setData( List<MyCollectBean> mcList,String userId){
		this.mcList = mcList;
		this.userId = userId;
			
	
	}
	
	@Override
	public int getCount() {
		return mcList.size();
	}

	@Override
	public Object getItem(int position) {
		return mcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mycollect, parent,false);// 导入布局
			// 实例化Viewholder
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		final Holder itemHolder = holder;
		// 设置值和显示
		itemHolder.mItemTvMyCollectTitle.setText(mcList.get(position).getTitle());
		itemHolder.mItemTvMyCollectArt.setText(mcList.get(position).getAuthor());		
		// Counts are prefixed with "" so that setText receives a String; an int argument would be
		// read as a string resource id.
		itemHolder.mItemMyCollectThumbCount.setText(""+mcList.get(position).getLikeCount());
		itemHolder.mItemMyCollectSaveCount.setText(""+mcList.get(position).getFavoriteCount());
		
		// Only "0" and "1" set an image; with any other value a recycled view keeps the previous
		// row's thumb image.
		if(mcList.get(position).getLike().equalsIgnoreCase("0")){//没有点过赞
			
			itemHolder.mItemMyCollectThumbs.setImageResource(R.drawable.thumbsdown);
		
		}else if(mcList.get(position).getLike().equalsIgnoreCase("1")){//已经点过赞

			itemHolder.mItemMyCollectThumbs.setImageResource(R.drawable.thumbsup);

		}
		
		itemHolder.mItemRlThumbs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The tap reads the flag from the list, not from the image, so repeated taps
				// alternate. Example: like "1" with count 4 gives the thumbs-down image, count 3
				// and agree "0".
				if(mcList.get(position).getLike().equalsIgnoreCase("1")){//已经点过赞，点了就设为未点过赞
					
					itemHolder.mItemMyCollectThumbs.setImageResource(R.drawable.thumbsdown);
					
					 mcList.get(position).setLike("0");
					 int  thumbsCount=mcList.get(position).getLikeCount()-1;
					 mcList.get(position).setLikeCount(thumbsCount);
					 itemHolder.mItemMyCollectThumbCount.setText(""+mcList.get(position).getLikeCount());
					 
					 isThunbs="0";
					
					Log.i(position+"的Id：",mcList.get(position).getKnowledgeId());
				
				}else if(mcList.get(position).getLike().equalsIgnoreCase("0")){//没有点过赞，点了设为已经点过赞
					itemHolder.mItemMyCollectThumbs.setImageResource(R.drawable.thumbsup);

					 mcList.get(position).setLike("1");
					 int  thumbsCount=mcList.get(position).getLikeCount()+1;
					 mcList.get(position).setLikeCount(thumbsCount);
					 itemHolder.mItemMyCollectThumbCount.setText(""+mcList.get(position).getLikeCount());

					 isThunbs="1";
					 
					 Log.i(position+"的Id：",mcList.get(position).getKnowledgeId());

				}
				
				// The request is sent after either branch, carrying isThunbs as last assigned.
				List<HttpParameter> parameters = new ArrayList<HttpParameter>();
				
				// 添加参数
        		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
        		parameters.add(new HttpParameter("articleId", mcList.get(position).getKnowledgeId()));
        		parameters.add(new HttpParameter("agree", isThunbs));
		

        		// 初始化key
        		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
        		
        		// The local change is not rolled back: onFailure is empty, and a reply whose
        		// success is not "true" is simply not logged.
        		HttpUtil.request(context, ConfigString.THUMBS, parameters, new HttpRequestCallBack() {

        			@Override
        			public void onSuccess(String responseDataJson) {
        				
        				Log.i("------THUMBSUP--",responseDataJson);

        				try {	
        					
        					// A reply that is not JSON or has no success key throws JSONException,
        					// which is printed and swallowed.
        					JSONObject obj = new JSONObject(responseDataJson);
        					
        						if(obj.getString("success").equalsIgnoreCase("true")){
        							
        							Log.i("--THU--","点赞成功");


        						}

        						} catch (JSONException e) {
        							e.printStackTrace();

        						}
        				
        			}

        			@Override
        			public void onFailure(HttpException error, String msg) {

        			}
        		});
				
				
				
			}
		});

		return convertView;
	}

	
	/**
	 * mPosition is a decimal index into the static list. likeStatus is the target like value and
	 * saveStatus the target favourite value. A count moves by one only when the value actually
	 * changes. Example: like "0" with count 5 and likeStatus "1" gives count 6 and like "1". A
	 * non-numeric or out-of-range position throws.
	 */
	public static void setPosition(String mPosition,String likeStatus,String saveStatus){
		
		Log.i("1：", ""+mcList.size());
		// Any stored value other than "0" takes the else branch, where a differing likeStatus lowers
		// the count.
		if(mcList.get(Integer.valueOf(mPosition)).getLike().equalsIgnoreCase("0")){//原本是未点赞
			
			if(!likeStatus.equalsIgnoreCase(mcList.get(Integer.valueOf(mPosition)).getLike())){//判断是否已经点过赞
				
				int thumbsSize = mcList.get(Integer.valueOf(mPosition)).getLikeCount()+1;
				
				mcList.get(Integer.valueOf(mPosition)).setLikeCount(thumbsSize);
				mcList.get( Integer.valueOf(mPosition)).setLike(likeStatus);
				
			}
		
		}else{
			
			if(!mcList.get(Integer.valueOf(mPosition)).getLike().equalsIgnoreCase(likeStatus)){//判断是否已经取消点赞
				
				int thumbsSize = mcList.get(Integer.valueOf(mPosition)).getLikeCount()-1;
				
				mcList.get(Integer.valueOf(mPosition)).setLikeCount(thumbsSize);
				mcList.get( Integer.valueOf(mPosition)).setLike(likeStatus);
				
			}
			
		}
		
		// The favourite flag follows the same rule as like. Example: favourite "1" with count 3
		// and saveStatus "0" gives count 2 and favourite "0", after which the entry is removed.
		if(mcList.get(Integer.valueOf(mPosition)).getFavorite().equalsIgnoreCase("0")){//原本是未收藏
			
			if(!mcList.get(Integer.valueOf(mPosition)).getFavorite().equalsIgnoreCase(saveStatus)){//判断是否已经收藏
				
				int favoriteCount = mcList.get(Integer.valueOf(mPosition)).getFavoriteCount()+1;
				
				mcList.get(Integer.valueOf(mPosition)).setFavoriteCount(favoriteCount);
				mcList.get(Integer.valueOf(mPosition)).setFavorite(saveStatus);

				
			}
		
		}else{
			
			if(!mcList.get(Integer.valueOf(mPosition)).getFavorite().equalsIgnoreCase(saveStatus)){//判断是否已经取消收藏
				
				int favoriteCount = mcList.get(Integer.valueOf(mPosition)).getFavoriteCount()-1;
				
				mcList.get(Integer.valueOf(mPosition)).setFavoriteCount(favoriteCount);
				mcList.get(Integer.valueOf(mPosition)).setFavorite(saveStatus);

				// Removes the first entry equal to this bean, so later rows shift up by one and
				// any later position strings for them point one row further on.
				mcList.remove(mcList.get(Integer.valueOf(mPosition)));
				
			}
			
		}
		
		Log.i("2：", ""+mcList.size());
		

		
	
		// MyCollect.mcAdapter must be non-null; the refresh runs even when neither flag changed.
		MyCollect.mcAdapter.notifyDataSetChanged();
		
	}
	

	/**
	 * 用于缓存显示控件
	 * 
	 */
	class Holder {
		public ImageView mItemMyCollectThumbs;
		public TextView mItemTvMyCollectTitle,mItemTvMyCollectNoteTitle,mItemTvMyCollectArt,
		mItemMyCollectThumbCount,mItemMyCollectSaveCount;
		public RelativeLayout mItemRlThumbs;

	
		public Holder(View view) {
			
			mItemMyCollectThumbs=(ImageView)view.findViewById(R.id.item_mycollect_thumbs);	
			mItemTvMyCollectTitle=(TextView)view.findViewById(R.id.item_tv_mycollect_title);
            mItemTvMyCollectNoteTitle=(TextView)view.findViewById(R.id.item_tv_mycollect_notetitle);
            mItemTvMyCollectArt=(TextView)view.findViewById(R.id.item_tv_mycollect_art);
            mItemMyCollectThumbCount=(TextView)view.findViewById(R.id.item_mycollect_thumbcount);
            mItemMyCollectSaveCount=(TextView)view.findViewById(R.id.item_mycollect_savecount);
            mItemRlThumbs=(RelativeLayout)view.findViewById(R.id.item_rl_thumbs);

		}
	}

}
