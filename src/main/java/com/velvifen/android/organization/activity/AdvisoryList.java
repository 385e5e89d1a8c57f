/*
 * Shows the logged-in user's consultation replies as a pull-to-refresh list, paged five at a time.
 * Each onResume checks connectivity and loads page 1 through initDatas, and onPause empties the
 * list, so coming back to the screen always rebuilds it from the server. Pulling down clears the
 * list and reloads page 1, and pulling up raises mTargetPageNo before loadPage appends the next
 * page. Both loaders parse the response into mContentList, which the adapter draws from and the
 * item click reads. A tap opens TalkExpert, and an unread entry also sends a read notice to the
 * server.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.NetworkType;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**咨询回复列表
 */
public class AdvisoryList extends Activity {
	/**
	 * Used in the log tag of the read-notice response.
	 */
	public static final String TAG = "AdvisoryList";

	private ImageView mIvTitleLeft;
	private TextView mTvTitleCenter;
	private ImageView mIvTitleRight;
	private TextView mTvTitleRight;
	private RelativeLayout mRlTitleBarLeft;
	private RelativeLayout mRlTitleBarCenter;
	private RelativeLayout mRlTitleBarRight;
	private PullToRefreshListView mListView;
	private AdvisoryAdapter mAdapter;
	/**
	 * Each map holds date, message, icon, read, familyUserName, familyUserId and templateAnswarId.
	 * Both loaders store the id under the key templateAnswarId while the server field is
	 * templateAnswerId, and the click handler reads the same key, so all three must keep that
	 * spelling.
	 */
	private List<Map<String, String>> mContentList = new ArrayList<Map<String, String>>();
	/**
	 * This is the page the next request asks for. initDatas and pull-down reset it to 1, pull-up
	 * raises it before the request, and loadPage lowers it again on failure, never below 1.
	 */
	private int mTargetPageNo = 1;//当前属于第几页，从一开始
	/**
	 * Sent as pageSize with every list request.
	 */
	private int mPageSize = 5;
	private Context mContext;
	private Dialog mDialog;
	private ImageLoader loader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisory_list);
		//向app  中增加一个activity
		AgentApp.getInstance().addActivity(this);
		mContext = this;
		initImageLoader();
		initViews();
	}

	/**
	 * 查看网络是否连接
	 */
	private void initNetData() {
		// 查看网络问题
		if (!NetworkType.isConnect(this)) {
			// 网络状态检测
			new AlertDialog.Builder(this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					}).show();
		} else {
			initDatas();
		}
	}
	/**
	 * The loading, empty-URI and failure placeholders are set here, with memory and disc caching.
	 * RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, at the cost of alpha.
	 */
	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		// 设置图片加载参数
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.plugin_camera_choose_back).showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
				.showImageOnFail(R.drawable.plugin_camera_no_pictures).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * 初始化Views
	 */
	private void initViews() {
		mTvTitleCenter=(TextView) findViewById(R.id.tv_title_center);
		mTvTitleCenter.setText("在线咨询");
		mIvTitleLeft=(ImageView) findViewById(R.id.iv_title_left);
		mIvTitleRight=(ImageView) findViewById(R.id.iv_title_right);

		mIvTitleRight.setVisibility(View.GONE);
		mIvTitleLeft.setImageResource(R.drawable.back);
		mIvTitleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AdvisoryList.this.finish();
			}
		});
		
		mListView = (PullToRefreshListView) findViewById(R.id.lv_advisory_list);
		// The adapter is created only once and is bound before the refresh listener can fire.
		if (mAdapter == null) {
			mAdapter = new AdvisoryAdapter();
		}
		// BOTH turns on both pull directions, and each direction maps to one of the two callbacks
		// below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);//设置上下拉动
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2 <ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {//下拉刷新
				// Resetting the page and clearing the list first makes the page-1 rows replace the
				// old ones rather than append to them. The immediate notify stops the adapter from
				// showing rows that are no longer in the list.
				mTargetPageNo = 1;
				mContentList.clear();
				mAdapter.notifyDataSetChanged();
				loadPage();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {//上拉加载更多
				// The page is raised before the request, and loadPage's failure paths take it back
				// down.
				mTargetPageNo++;
				loadPage();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is the adapter position because getItemId returns position, and it
				// indexes mContentList directly. A read value of "0" is the case in which the
				// adapter shows the unread marker. The marker only clears after a reload, which
				// happens when this screen resumes after TalkExpert closes.
				if(mContentList.get((int)id).get("read").equalsIgnoreCase("0")){
					
	Intent intent_advice = new Intent();
	Bundle bundle = new Bundle();
	// The logged-in user goes in as DoctorUserId, and the entry's family user and answer ids
	// identify the conversation.
	bundle.putString("DoctorUserId",
					MyApplication
					.getLoginUserId());
	bundle.putString("familyUserId",
			mContentList.get((int)id).get("familyUserId"));

	bundle.putString("templateAnswerId",
			mContentList.get((int)id).get("templateAnswarId"));

	intent_advice.setClass(AdvisoryList.this, TalkExpert.class);
	intent_advice.putExtras(bundle);
	startActivity(intent_advice);
	
					// This read notice is sent after the chat screen is started. Its response is
					// only logged, and a failure is ignored.
					String url = ConfigString.ADVISORYLIST_READ;
					   // 返回请求的参数的list集合
					   List<HttpParameter> parameters = new ArrayList<HttpParameter>();
					   parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
				       parameters.add(new HttpParameter("templateAnswerId", mContentList.get((int)id).get("templateAnswarId")));
					  // 获取请求之后的网络数据
					   HttpUtil.init("YOUR_HTTP_SIGN_KEY");
					   HttpUtil.request(AdvisoryList.this, url, parameters, new HttpRequestCallBack(){

					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("--ADVISORYLIST_READ--" + TAG, responseDataJson);

					}

					@Override
					public void onFailure(HttpException exception, String msg) {

					}
					   });
				
			
		}else{
						
						
			Intent intent_advice = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("DoctorUserId",
							MyApplication
							.getLoginUserId());
			bundle.putString("familyUserId",
					mContentList.get((int)id).get("familyUserId"));

			bundle.putString("templateAnswerId",
					mContentList.get((int)id).get("templateAnswarId"));

			intent_advice.setClass(AdvisoryList.this, TalkExpert.class);
			intent_advice.putExtras(bundle);
			startActivity(intent_advice);
				}
			}

		});
	}

	/**
	 * 适配器
	 */
	private class AdvisoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mContentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item click depends on this: it uses the id as an index into mContentList.
			return position;
		}
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a new row, so it is inflated and its views are cached in a
			// holder. A recycled row reuses its holder through the tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(AdvisoryList.this).inflate(R.layout.item_advisory_list, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView.findViewById(R.id.Iv_icon);
				holder.mTvName = (TextView) convertView.findViewById(R.id.tv_Name);
				holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_Time);
				holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_Content);
				holder.mImageIsRead = (ImageView) convertView.findViewById(R.id.Iv_icon_true);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mTvName.setText(mContentList.get(position).get("familyUserName"));
			holder.mTvTime.setText(mContentList.get(position).get("date"));
			holder.mTvContent.setText(mContentList.get(position).get("message"));
			// "1" hides the unread marker and "0" shows it. Any other value leaves the marker as
			// the recycled row had it.
			if(mContentList.get(position).get("read").equalsIgnoreCase("1")){
				
				holder.mImageIsRead.setVisibility(View.GONE);
				
			}else if(mContentList.get(position).get("read").equalsIgnoreCase("0")){
				
				holder.mImageIsRead.setVisibility(View.VISIBLE);
				
			}
			// The icon is loaded with the shared options, so a row shows a placeholder until its
			// image arrives.
			loader.displayImage(mContentList.get(position).get("icon"), holder.mImageView, options);

			return convertView;
		}

		private class ViewHolder {
			private ImageView mImageView;
			private TextView mTvName; 
			private TextView mTvTime;
			private TextView mTvContent;
			private ImageView mImageIsRead;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in onCreate pairs with the clear in onPause, so every return to
		// the screen rebuilds the list from page 1.
		initNetData();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("在线咨询");	
	}

	@Override
	protected void onPause() {
		super.onPause();
		mContentList.clear();//清空后由onResume重新加载数据
		mAdapter.notifyDataSetChanged();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("在线咨询");	

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 刚开始加载第一页
	 */
	private void initDatas() {
		// The progress dialog is cancelled on success, on a parse error and on a network failure.
		ProgressUtils.showProgressDialog(this, "正在加载中...");
		mTargetPageNo = 1;
		String url = ConfigString.ADVISORYLIST;
		   // 返回请求的参数的list集合
		   List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		   parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
	       parameters.add(new HttpParameter("targetPageNo", String.valueOf(mTargetPageNo)));
	       parameters.add(new HttpParameter("pageSize", String.valueOf(mPageSize)));
		  // 获取请求之后的网络数据
		   HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		   HttpUtil.request(this, url, parameters, new HttpRequestCallBack(){

			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("----ADVISORYLIST--", responseDataJson);
				try {
					JSONObject jsonObject = new JSONObject(responseDataJson);
					// Red points are handled from the whole response before the list is parsed, so
					// they run even when success is not "true". A missing list array throws, and
					// control goes to the catch block.
					RedPointHelper.dowithRedPoints(jsonObject, mContext);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					// success is compared as a string, ignoring case. Any other value adds no
					// rows, but the refresh still completes.
					if(jsonObject.getString("success").equalsIgnoreCase("true")){
						if (jsonArray.length() == 0) {
							Toast.makeText(AdvisoryList.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// getString throws on any missing key, which ends the loop. Rows added
							// before that item stay in the list.
							map.put("date",	json.getString("date"));
							map.put("message", json.getString("message"));
							map.put("icon", json.getString("icon"));
							map.put("read", json.getString("read"));
							
							map.put("familyUserName", json.getString("familyUserName"));
							map.put("familyUserId", json.getString("familyUserId"));
							map.put("templateAnswarId", json.getString("templateAnswerId"));
							mContentList.add(map);
						}
					}
					// onRefreshComplete is called on every path so the pull indicator always
					// stops.
					mListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
				
					ProgressUtils.cancelProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressUtils.cancelProgressDialog();
					mListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				ProgressUtils.cancelProgressDialog();
				mListView.onRefreshComplete();
			}
		   });
		}
		/**
		 * 刷新或加载更多时，按当前页码获取数据
		 */
		private void loadPage() {
			// Unlike initDatas, this shows no progress dialog and keeps the current page number,
			// so its rows are appended to mContentList.
			String url = ConfigString.ADVISORYLIST;
			   // 返回请求的参数的list集合
			   List<HttpParameter> parameters = new ArrayList<HttpParameter>();
			   parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		       parameters.add(new HttpParameter("targetPageNo", String.valueOf(mTargetPageNo)));
		       parameters.add(new HttpParameter("pageSize", String.valueOf(mPageSize)));
			  // 获取请求之后的网络数据
			   HttpUtil.init("YOUR_HTTP_SIGN_KEY");
			   HttpUtil.request(this, url, parameters, new HttpRequestCallBack(){

				@Override
				public void onSuccess(String responseDataJson) {
					Log.i("----ADVISORYLIST--", responseDataJson);
					try {
						JSONObject jsonObject = new JSONObject(responseDataJson);
						RedPointHelper.dowithRedPoints(jsonObject,mContext);
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						// The empty-page toast is shown before success is checked, so an empty
						// list triggers it whatever success says.
						if (jsonArray.length() == 0) {
							Toast.makeText(AdvisoryList.this, "已是最后一条数据", Toast.LENGTH_SHORT).show();
						}
						if(jsonObject.getString("success").equalsIgnoreCase("true")){
			
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("date",	json.getString("date"));
									map.put("message", json.getString("message"));
									map.put("icon", json.getString("icon"));
									map.put("read", json.getString("read"));
									map.put("familyUserName", json.getString("familyUserName"));
									map.put("familyUserId", json.getString("familyUserId"));
									map.put("templateAnswarId", json.getString("templateAnswerId"));
									mContentList.add(map);
								
							}
						}
						mListView.onRefreshComplete();
						mAdapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						e.printStackTrace();
						mListView.onRefreshComplete();
						mAdapter.notifyDataSetChanged();
						// Rolling back means a retry asks for the same page. For example, a
						// pull-up from 2 to 3 fails, the page goes back to 2, and the next pull-up
						// asks for page 3 again.
						if (mTargetPageNo > 1) {
							mTargetPageNo--;
						}
					}
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					ProgressUtils.cancelProgressDialog();
					mListView.onRefreshComplete();
					if (mTargetPageNo > 1) {
						mTargetPageNo--;
					}
				}
			   });
			}
}
