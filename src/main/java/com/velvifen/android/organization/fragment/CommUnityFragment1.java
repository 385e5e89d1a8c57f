/*
 * Shows a paged, searchable list of community posts that the user can pull down to reload and pull
 * up to extend. onCreateView wires the views and then starts two server calls: one for the
 * red-point flags and one for the first page. Every reply is parsed into string maps in mList,
 * which the adapter reads directly, so mList is the state shared by the loaders, the adapter and
 * the click handler. getData replaces the list from page one with a progress dialog, while
 * loadPage appends a page and ends the pull gesture. Publishing a post and sendSearch both lead
 * back to initData.
 */
package com.velvifen.android.organization.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.moreIcon.IssueActivity2;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.NetworkType;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.velvifen.android.organization.util.ShowPointStatusCode;
import com.velvifen.android.organization.view.WebViewActivityCommunity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区 首页
 */
public class CommUnityFragment1 extends Fragment {
	/**
	 * 标题 左 右  布局
	 */
	private RelativeLayout mRlTitleBarLeft;
	private RelativeLayout mRlTitleBarRight;
	private RelativeLayout mRlTitleBarCenter;
	/**
	 * 标题 左边
	 */
	private ImageView mIvTitleLeft;
	/**
	 * 标题 右边
	 */
	private ImageView mIvTitleRight;
	/**
	 * 标题 中间部分
	 */
	private TextView mTvTitleCenter;
	/**
	 * 标题 右边文字
	 */
	private TextView mTvTitleRight;
	
	/**
	 * Set from the host activity in onCreateView and passed to RedPointHelper when a reply
	 * arrives.
	 */
	private Context mContext;
	/**
	 * 下拉 上提 列表
	 */
	private PullToRefreshListView mPullToRefreshListView;
	
	
	/**
	 * Next page to ask for: reset to 1 on reload, raised by pull-up and lowered again when that
	 * page fails.
	 */
	private int mTargetPageNo = 1;
	/**
	 * Rows per request; the same size is sent for the first page and for every appended page.
	 */
	private int  mPageSize = 5;
	/**
	 * Search text sent as key0 on every list request; it starts empty and sendSearch replaces it.
	 */
	private String key0 = "";
	/**
	 * Label sent with every list request; onCreateView sets it before the first load.
	 */
	private String mLabel ;
	
	/**
	 * Each map holds one post's fields as strings under the JSON key names, and adapter positions
	 * match indexes here.
	 */
	private List<HashMap<String,String>>  mList=new ArrayList<HashMap<String,String>>();

	private myAdapter mAdapter;
	
	public final static String TAG = "CommUnityFragment1";
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,ViewGroup paramViewGroup, Bundle paramBundle) {
		View view=paramLayoutInflater.inflate(R.layout.fragment_community_classify, null);
		// Registers the host activity with the app-wide AgentApp holder.
		AgentApp.getInstance().addActivity(getActivity());
		// mContext must be set before lookRedPoint, whose reply handler hands it to
		// RedPointHelper.
		this.mContext = getActivity();
		mLabel = "话题";
		// The loader and options must exist before the adapter draws its first row.
		this.initImageLoader();
		// Views and the adapter must exist before initData, because the request callbacks update
		// mAdapter and mPullToRefreshListView.
		this.initViews(view);
		lookRedPoint();
		this.initData();
		return view;
	}
	
	 /** 
	 * 网络连接加载帖子数据
	 */
	private void initData() {
		// With no connection, only an alert is shown and nothing is requested, so the list keeps
		// whatever it had.
		if (!NetworkType.isConnect(getActivity())) {
			 new AlertDialog.Builder(getActivity())  
		        .setTitle("网络错误")  
		        .setMessage("网络连接失败，请确认网络连接")  
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		             @Override  
		             public void onClick(DialogInterface arg0, int arg1) {  
		             }  
		             })  
		        .show();  
		} else {
			// A full reload always starts at page 1, so a later pull-up asks for page 2.
			mTargetPageNo = 1;
			getData(mPageSize, mTargetPageNo, key0, mLabel);
		}
	}
	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() { 
		super.onResume();
		// onPageStart and onPageEnd use the same page name, so each visible period is paired up
		// for the analytics.
		MobclickAgent.onPageStart("康复社区");
	}
	@Override
	public void onPause() {  
		super.onPause();
		MobclickAgent.onPageEnd("康复社区");
	}
	/**
	 * 用来配置 ImageLoader 以及 DisplayImageOptions
	 */
	private ImageLoader loader;
	private DisplayImageOptions options;

	/**
	 * 开源图片管理
	 */
	private void initImageLoader() {

		// The shared ImageLoader singleton; options below are applied to every avatar and grid
		// image this class shows.
		loader = ImageLoader.getInstance();
		// 设置图片
		options = new DisplayImageOptions
				.Builder()
				.showImageOnLoading(R.drawable.plugin_camera_choose_back) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(
						R.drawable.plugin_camera_no_pictures) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.plugin_camera_no_pictures) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 创建配置过得DisplayImageOption对象
	}

	/**
	 * 添加控件
	 * @param view
	 */
	private void initViews(View view) {
		//标题赋值
		mTvTitleCenter = (TextView) view.findViewById(R.id.tv_title_center);
		mTvTitleCenter.setText("康复社区");
		//返回按钮
		mIvTitleLeft = (ImageView) view.findViewById(R.id.iv_title_left);
		mIvTitleRight = (ImageView) view.findViewById(R.id.iv_title_right);
		mTvTitleRight = (TextView) view.findViewById(R.id.TV_title_right);
		// The right-hand text acts as the publish button, and both title icons are hidden.
		mTvTitleRight.setText("发布");
		mTvTitleRight.setVisibility(View.VISIBLE);
		
		mIvTitleLeft.setVisibility(View.GONE);
		mIvTitleRight.setVisibility(View.GONE);
		
		
		mTvTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				//打开发布页面
				Intent intent = new Intent();
				intent.setClass(getActivity(), IssueActivity2.class);
				// The request code is checked again in onActivityResult to decide whether to
				// reload.
				startActivityForResult(intent, ShowPointStatusCode.sCOMMUNITYACTIVITYFORRESULT);
			}
		});
		/**
		 * 下拉刷新和上拉加载更多
		 */
		mPullToRefreshListView=(PullToRefreshListView) view.findViewById(R.id.lv_CommunityClassify);
		// BOTH turns on pull-down and pull-up, and they go to the two callbacks below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			/**
			 *下拉刷新的时候回调这个方法
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase arg0) {
				// Reloading here uses loadPage, not getData, so no progress dialog appears and the
				// pull indicator is closed on completion.
				mPullToRefreshListView.setRefreshingLabel("正在刷新中...");
				// loadPage only appends, so without this clear a refresh would repeat the rows
				// already shown.
				mList.clear();
				mAdapter.notifyDataSetChanged();
				mTargetPageNo=1;
				loadPage(mPageSize,mTargetPageNo,key0,mLabel);
			}
			/** 
			 * 上拉加载更多时回调这个方法
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase arg0) {
				// If two pages are shown, mTargetPageNo goes from 2 to 3 and page 3 is appended; a
				// failure sets it back to 2.
				mTargetPageNo=mTargetPageNo+1;
				loadPage(mPageSize,mTargetPageNo,key0,mLabel);
			}
		});
		mAdapter = new myAdapter();
		mPullToRefreshListView.setAdapter(mAdapter);

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent=new Intent();
				// The code treats click positions as one ahead of mList indexes, so position 1
				// opens mList.get(0). Image is passed as the raw comma-separated string.
				intent.putExtra("image", mList.get(arg2-1).get("image"));
				intent.putExtra("title", mList.get(arg2-1).get("title"));
				intent.putExtra("time", mList.get(arg2-1).get("time"));
				intent.putExtra("nick", mList.get(arg2-1).get("nick"));
				intent.putExtra("contentcount", mList.get(arg2-1).get("contentcount"));
				intent.putExtra("content", mList.get(arg2-1).get("content"));
				intent.putExtra("articleld", mList.get(arg2-1).get("articleld"));
				intent.setClass(getActivity(),WebViewActivityCommunity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the publish screen with the editor result code reloads red points and
		// the list from page 1.
		if (requestCode == ShowPointStatusCode.sCOMMUNITYACTIVITYFORRESULT) {
			if (resultCode == ShowPointStatusCode.sCOMMUNITYEDITOR) {
				lookRedPoint();
				initData();
			}
		}
	}
	/**
	 * 请求服务器 查看 红点
	 */
	private void lookRedPoint() {
		// The reply is read only for its red-point flags; a failed request changes nothing.
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication
				.getLoginUserId()));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(getActivity(), ConfigString.COMMUNITYOPEN,
				parameters, new HttpRequestCallBack() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}

					@Override
					public void onSuccess(String arg0) {
						JSONObject json;
						try {
							json = new JSONObject(arg0);
							RedPointHelper.dowithRedPoints(json, mContext);
							// After the flags are applied, the point view stored under the
							// community key is hidden, because the user is already on this screen.
							ShowPointStatusCode.sPOINTLAYOUTMAP.get(
									ShowPointStatusCode.sRECOMMUNITY)
									.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
	}
	
	/**
	 * 从服务器网络 获取新的数据
	 * @param mPagerSize
	 * @param mPagerindex
	 * @param key0
	 * @param label
	 */
	private void getData(int mPagerSize ,int mPagerindex,String key0,String label){
		// The dialog is cancelled in both callbacks, so it closes whether the request fails or
		// succeeds.
		ProgressUtils.showProgressDialog(getActivity(), "加载中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication
				.getLoginUserId()));
		parameters.add(new HttpParameter("key0",key0));
		parameters.add(new HttpParameter("label",label));
		// The page sent is always 1 and the page argument is not used, which matches initData's
		// reset of mTargetPageNo.
		parameters.add(new HttpParameter("targetPageNo", String
				.valueOf(1)));
		parameters.add(new HttpParameter("pageSize", String
				.valueOf(mPagerSize)));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(getActivity(), ConfigString.COMMUNITY_LIST,
				parameters, new HttpRequestCallBack() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressUtils.cancelProgressDialog();
					}
					@Override
					public void onSuccess(String arg0) {
						ProgressUtils.cancelProgressDialog();
						try {
							// The old rows are cleared only once a reply arrives, so a failed
							// request leaves the current list on screen; a reply that can't be
							// read leaves it empty.
							mList.clear();
							JSONObject json = new JSONObject(arg0);
							// The value is discarded, but a reply lacking success throws here and
							// is handled as unreadable.
							json.getString("success");
							
							// The list field is read as a string and parsed again as an array.
							JSONArray array=new JSONArray(json.getString("list"));
							for (int i = 0; i < array.length(); i++) {
								HashMap<String,String> map=new HashMap<String, String>();
								JSONObject obj=array.getJSONObject(i);
								// Every key below must exist in each item. A missing one throws
								// and ends the loop; the catch then notifies the adapter.
								map.put("content", obj.getString("content"));
								map.put("icon", obj.getString("icon"));
								map.put("title", obj.getString("title"));
								map.put("time",obj.getString("time"));
								map.put("nick", obj.getString("nick"));
								map.put("labels", obj.getString("labels"));
								map.put("userId", obj.getString("userId"));
								map.put("image", obj.getString("image"));
								map.put("contentcount", obj.getString("contentcount"));
								map.put("articleld", obj.getString("articleld"));
								mList.add(map);
							}
							mAdapter.notifyDataSetChanged();
							ListView listView = mPullToRefreshListView.getRefreshableView();
							// After a full reload the view scrolls back to the first row.
							listView.setSelection(0);		
						} catch (JSONException e) {
							e.printStackTrace();
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}
		/**
		 * 从服务器网络 获取新的数据
		 * @param mPagerSize
		 * @param mPagerindex
		 * @param key0
		 * @param label
		 */
		private void loadPage(int mPagerSize ,int mPagerindex,String key0,String label){
			// Sends the same fields as getData but with the requested page number, and shows no
			// progress dialog.
			List<HttpParameter> parameters = new ArrayList<HttpParameter>();
			parameters.add(new HttpParameter("userId", MyApplication
					.getLoginUserId()));
			parameters.add(new HttpParameter("key0",key0));
			parameters.add(new HttpParameter("label",label));
			parameters.add(new HttpParameter("targetPageNo", String
					.valueOf(mPagerindex)));
			parameters.add(new HttpParameter("pageSize", String
					.valueOf(mPagerSize)));
			HttpUtil.init("YOUR_SIGN_KEY");
			HttpUtil.request(getActivity(), ConfigString.COMMUNITY_LIST,
					parameters, new HttpRequestCallBack() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							mPullToRefreshListView.onRefreshComplete();
							// A failed next page is asked for again by the next pull-up.
							if (mPagerindex > 1) {
								mTargetPageNo--;
							}
						}

						@Override
						public void onSuccess(String arg0) {
							try {
								JSONObject json = new JSONObject(arg0);
								// Page replies also carry red-point flags, so they are applied
								// before the rows are read.
								RedPointHelper.dowithRedPoints(json, mContext);
								json.getString("success");
								JSONArray array=new JSONArray(json.getString("list"));
								for (int i = 0; i < array.length(); i++) {
									HashMap<String,String> map=new HashMap<String, String>();
									JSONObject obj=array.getJSONObject(i);
									map.put("content", obj.getString("content"));
									map.put("icon", obj.getString("icon"));
									map.put("title", obj.getString("title"));
									map.put("time",obj.getString("time"));
									map.put("nick", obj.getString("nick"));
									map.put("labels", obj.getString("labels"));
									map.put("userId", obj.getString("userId"));
									map.put("image", obj.getString("image"));
									map.put("contentcount", obj.getString("contentcount"));
									map.put("articleld", obj.getString("articleld"));
									// Rows are appended, never replaced, which is why pull-down
									// clears mList before it calls loadPage.
									mList.add(map);
								}
								mAdapter.notifyDataSetChanged();
								// onRefreshComplete is called on every path so the pull indicator
								// never stays open.
								mPullToRefreshListView.onRefreshComplete();
							} catch (JSONException e) {
								e.printStackTrace();
								mAdapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
								// A page that arrives but cannot be read is handled like a failed
								// one, so pull-up asks for it again; any of its rows added before
								// the error remain in the list.
								if (mPagerindex > 1) {
									mTargetPageNo--;
								}
							}
						}
					});
		}
	/**
	 * fragment  留给主界面的方法
	 * @param str
	 */
	public void sendSearch(String str){   
		Log.i("--TAG--","str =="+str);
		// The search text stays in key0, so later refreshes and page loads keep the same filter.
		key0=str;
		initData();
	}
	/**
	 * 适配器
	 */
	private class myAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count follows mList directly, so every change to mList must be followed by
			// notifyDataSetChanged.
			return mList.size();
		}

		@Override
		public Object getItem(int paramInt) {
			return mList.get(paramInt);
		}

		@Override
		public long getItemId(int paramInt) {
			return paramInt;
		}

		@Override
		public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
			ViewHolder  holder;
			if (paramView==null){
				holder=new ViewHolder();
				// Row views are inflated once and reused, and the holder in the tag saves the
				// lookups.
				paramView =LayoutInflater.from(getActivity()).inflate(R.layout.item_community_classify, null);
				holder.mIvIco=(ImageView) paramView.findViewById(R.id.iv_Head);
				holder.mGridView=(GridView) paramView.findViewById(R.id.iv_img);
				holder.mName=(TextView) paramView.findViewById(R.id.tv_name);
				holder.mTime=(TextView) paramView.findViewById(R.id.tv_time);
				holder.mTitle=(TextView) paramView.findViewById(R.id.tv_title);
				holder.mFlag=(TextView) paramView.findViewById(R.id.tv_flag);
				holder.mContent=(TextView) paramView.findViewById(R.id.tv_Community_classify_content);
				holder.mTvReViews=(TextView) paramView.findViewById(R.id.tv_ReViews);
				paramView.setTag(holder);
				
			}else {
				holder=(ViewHolder) paramView.getTag();	
			}
			holder.mName.setText(mList.get(paramInt).get("nick"));
			holder.mTime.setText(mList.get(paramInt).get("time"));
			holder.mTitle.setText(mList.get(paramInt).get("title"));
			holder.mContent.setText(mList.get(paramInt).get("content"));
			holder.mFlag.setText(mList.get(paramInt).get("labels"));
			holder.mTvReViews.setText(mList.get(paramInt).get("contentcount"));
			// The avatar uses the icon field, while the grid below uses the image field.
			loader.displayImage(mList.get(paramInt).get("icon"),holder.mIvIco, options);
			// The grid is made inert, so it does not act on taps itself.
			holder.mGridView.setClickable(false);
	        holder.mGridView.setPressed(false);
	        holder.mGridView.setEnabled(false);
			
	        // One grid cell per comma-separated URL; "a.jpg,b.jpg" gives two cells.
	        final String[] strArra= mList.get(paramInt).get("image").split(",");
			// A new grid adapter is created for each bind, because a recycled row view must show
			// the new post's images.
			holder.mGridView.setAdapter(new BaseAdapter() {
	        	@Override
				public int getCount() {
					return  strArra.length;
				}

				@Override
				public Object getItem(int paramInt) {
					return strArra[paramInt];
				}

				@Override
				public long getItemId(int paramInt) {
					return paramInt;
				}

				@Override
				public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
					// This reuses the row's holder class, but only mIVImage is filled for a grid
					// cell.
					ViewHolder  holder;
					 if (paramView == null) {
						 holder=new ViewHolder();
						 paramView = LayoutInflater.from(getActivity()).inflate(R.layout.item_img, null);
						 holder.mIVImage=(ImageView) paramView.findViewById(R.id.iv_img);
						 paramView.setTag(holder);
					 }else{
						holder=(ViewHolder) paramView.getTag();
					}
					loader.displayImage(strArra[paramInt],holder.mIVImage, options);
					return paramView;
				}
			});
			return paramView;
		}
		private class ViewHolder{
			private ImageView mIvIco;
			private GridView mGridView;
			private TextView mName;
			private TextView mTime;
			private TextView mTitle;
			private TextView mFlag;
			private TextView mTvReViews;
			private TextView mContent;
			private ImageView mIVImage;
		}
	}
	/**
	 * 传图片路径   将一个字符串的根据","截取成数组 取 图片路径一给数组 图片
	 * @param Position
	 * @return
	 */
	private String getFirstImageUrl(int Position){
		// Returns the first URL of a post's comma-separated image field; "a.jpg,b.jpg" gives
		// "a.jpg".
		String str = mList.get(Position).get("image");
		String[] array = str.split(",");
		return array[0];
	}
}
