/*
 * Shows the logged-in user's messages as a paged pull-to-refresh list. onCreate builds the views,
 * then getData fetches page 1 behind a progress dialog. Pulling down clears the list and reloads
 * page 1; pulling up asks for the next page; both go through loadPage. Every response is parsed
 * into MessageBean rows appended to the shared mList, which MessageAdapter reads directly, so the
 * adapter is notified after each change. mPagerindex holds the page last requested and is stepped
 * back when a later page fails.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.adapter.MessageAdapter;
import com.velvifen.android.organization.bean.MessageBean;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the back image's clicks itself through onClick; the list and its gestures are wired up
 * in initView.
 */
public class MessageActivity extends Activity implements OnClickListener {

	private ImageView mImgAddBack;
	private PullToRefreshListView mLvMyMessage;
	private MessageAdapter mAdpater;
	/**
	 * Backing list shared with MessageAdapter. Every append or clear here is followed by
	 * notifyDataSetChanged so the ListView never reads a size it was not told about.
	 */
	private List<MessageBean> mList=new ArrayList<MessageBean>();
	/**
	 * 1-based page number sent as targetPageNo. It is raised before a pull-up request and lowered
	 * again when that request fails, never below 1.
	 */
	private int mPagerindex=1;
	private int mPagerSize=5;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		AgentApp.getInstance().addActivity(this);
		mContext=this;
		// initView must run before getData, because the success callback calls mAdpater, which
		// initView creates.
		initView();
		getData();
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        MobclickAgent.onResume(this);
	        // The same page name is passed to onPageEnd in onPause, so the two strings have to
	        // match for the page to be paired.
	        MobclickAgent.onPageStart("通知"); //统计页面
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	        MobclickAgent.onPageEnd("通知");
	    }
	private void getData() {
		ProgressUtils.showProgressDialog(this, "正在加载中...");
		// getData always asks for page 1 and appends to mList without clearing it; onCreate calls
		// it while mList is still empty.
		mPagerindex=1;
		List<HttpParameter> parameter = new ArrayList<HttpParameter>();
		parameter.add(new HttpParameter("userId",MyApplication.getLoginUserId()));
		parameter.add(new HttpParameter("targetPageNo",String.valueOf(mPagerindex)));
		parameter.add(new HttpParameter("pageSize", String.valueOf(mPagerSize)));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(this, ConfigString.MYMESSAGE, parameter, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("----MYMESSAGE--", responseDataJson);
				try {
					JSONObject JSON=new JSONObject(responseDataJson);
					RedPointHelper.dowithRedPoints(JSON,mContext);
					// getString returns the text of an embedded array as well as a plain string,
					// and the text is then re-parsed as a JSONArray; a missing list key throws
					// into the catch.
					String listJson = JSON.getString("list");
					JSONArray jsonArray = new JSONArray(listJson);
					// An empty page only adds a toast; it still reaches notifyDataSetChanged and
					// the dialog cancel below.
					if(jsonArray.length()==0){
						Toast.makeText(MessageActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						MessageBean mBean=new MessageBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Each field is read with getString, so a row missing any of these keys
						// throws and stops the loop; rows added before it stay in mList.
						mBean.setMessage(jsonObject.getString("message"));
						mBean.setIcon(jsonObject.getString("icon"));
						mBean.setRead(jsonObject.getString("read"));
						mBean.setDate(jsonObject.getString("date"));
						mBean.setMessageType(jsonObject.getString("messageType"));
						mBean.setMessageId(jsonObject.getString("messageId"));
						mBean.setFamilyUserName(jsonObject.getString("familyUserName"));
						mList.add(mBean);
					}
					// The adapter is notified once the page has been parsed (or in the catch, once it failed).
					mAdpater.notifyDataSetChanged();
					ProgressUtils.cancelProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					mAdpater.notifyDataSetChanged();
					ProgressUtils.cancelProgressDialog();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String message) {
				// mList is untouched on failure, so the adapter needs no notification; only the
				// toast and dialog cancel happen.
				Toast.makeText(MessageActivity.this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
				ProgressUtils.cancelProgressDialog();
			}
		});
		
	}

	private void initView() {
		mImgAddBack=(ImageView) findViewById(R.id.img_message_back);
		mImgAddBack.setOnClickListener(this);
		mLvMyMessage=(PullToRefreshListView)findViewById(R.id.lv_mymessage);
		// BOTH enables the pull-down and pull-up gestures, each routed to its own method of the
		// listener below.
		mLvMyMessage.setMode(Mode.BOTH);
		mAdpater=new MessageAdapter(mList,mContext);
		mLvMyMessage.setAdapter(mAdpater);
		 // Formatted once when initView runs; both pull labels reuse this same string for the life
		 // of the screen.
		 final String updateTime = DateUtils.formatDateTime(this,
				 System.currentTimeMillis() ,
                 DateUtils.FORMAT_SHOW_TIME
                         | DateUtils.FORMAT_SHOW_DATE
                         | DateUtils.FORMAT_ABBREV_ALL);
		 mLvMyMessage.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					mLvMyMessage.setLastUpdatedLabel("更新时间"+updateTime);
					getDataTaskForDown();
					
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					mLvMyMessage.setLastUpdatedLabel("更新时间"+updateTime);
					getDataTaskForUp();
					
				}
			});
		
	}
	/**
	 * The page number is raised before the request and loadPage's failure paths undo it. Example:
	 * with page 2 shown, a pull-up asks for page 3, and if that fails mPagerindex returns to 2.
	 */
	protected void getDataTaskForUp() {
		mPagerindex++;
		loadPage(mPagerindex, mPagerSize);
	}

	protected void getDataTaskForDown() {
		mPagerindex=1;
		// Cleared and notified before the request so stale rows are not shown; the new page 1 is
		// then appended to the empty list.
		mList.clear();
		mAdpater.notifyDataSetChanged();
		loadPage(mPagerindex, mPagerSize);
	}
	/**
	 * Sends the same request and parsing as getData but shows no progress dialog; instead every
	 * outcome calls onRefreshComplete so the pull header or footer is released.
	 */
	private void loadPage(int pageNo, int pageSize) {
		List<HttpParameter> parameter = new ArrayList<HttpParameter>();
		parameter.add(new HttpParameter("userId",MyApplication.getLoginUserId()));
		parameter.add(new HttpParameter("targetPageNo",String.valueOf(pageNo)));
		parameter.add(new HttpParameter("pageSize", String.valueOf(pageSize)));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(this,ConfigString.MYMESSAGE, parameter, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("----MYMESSAGE-TO--", responseDataJson);
				try {
					JSONObject JSON=new JSONObject(responseDataJson);
					RedPointHelper.dowithRedPoints(JSON,mContext);
					String listJson = JSON.getString("list");
					JSONArray jsonArray = new JSONArray(listJson);
					if(jsonArray.length()==0){
						Toast.makeText(MessageActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						MessageBean mBean=new MessageBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						mBean.setMessage(jsonObject.getString("message"));
						mBean.setIcon(jsonObject.getString("icon"));
						mBean.setRead(jsonObject.getString("read"));
						mBean.setDate(jsonObject.getString("date"));
						mBean.setMessageType(jsonObject.getString("messageType"));
						mBean.setMessageId(jsonObject.getString("messageId"));
						mBean.setFamilyUserName(jsonObject.getString("familyUserName"));
						mList.add(mBean);
					}
					mAdpater.notifyDataSetChanged();
					mLvMyMessage.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					mAdpater.notifyDataSetChanged();
					mLvMyMessage.onRefreshComplete();
					// Undoes the increment made by getDataTaskForUp. The guard keeps a failed
					// pull-down refresh at page 1 rather than dropping to 0.
					if (mPagerindex > 1) {
						mPagerindex--;
					}
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String message) {
				mLvMyMessage.onRefreshComplete();
				if (mPagerindex > 1) {
					mPagerindex--;
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so its id is the only case that
		// acts.
		switch (v.getId()) {
		case R.id.img_message_back:
			this.finish();
			break;
		default:
			break;
		}
		
	}
}
