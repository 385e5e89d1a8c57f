/*
 * Shows comments for the logged-in user as a header with one doctor's profile and ranking figures
 * above a pull-to-refresh list of comments fetched one page at a time. onCreate wires the views
 * and calls getData for page 1, which builds the adapter over mList. A pull-down clears mList and
 * reloads page 1, and a pull-up asks for the next page; both go through loadPage, which appends to
 * the same mList and notifies the adapter. Each successful response also redraws the header
 * through setcontent, which keeps the name, strengths and introduction for the profile dialog.
 * Tapping a comment opens its detail screen with that comment's id.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.adapter.MyCommentAdapter;
import com.velvifen.android.organization.bean.Comment;
import com.velvifen.android.organization.bean.DoctorInfo;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{

	private Context mContext;
	private PullToRefreshListView mLvComment;
	private ImageView back;
	private TextView mArticle,mSortOfThisMonth,mConsulting,mSort,mName,mZc,mHospital,mIntroduction,mScoreOfThisMonth,mGood,mAppraise,mScore;
	private ImageView mIcon;
	private MyCommentAdapter adapter;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Shared by reference with the adapter, so loaders add rows here and notify instead of handing
	 * the adapter a new list.
	 */
	private List<Comment> mList=new ArrayList<Comment>();
	private AlertDialog malertDialog;
	private String more,goods,titles;//更多，医生擅长，医生名字
	
	/**
	 * Page number of the most recent request. getData and a pull-down reset it to 1 and a pull-up
	 * adds 1 before asking for that page.
	 */
	private int mTargetPageNo = 1;
	/**
	 * Rows requested per page, sent as pageSize on every request.
	 */
	private int mPageSize = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // FEATURE_NO_TITLE must be requested before setContentView, or Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_comment);
		AgentApp.getInstance().addActivity(this);
		mContext=this;
		// setcontent, reached from getData's callback, uses the loader, the options and the header
		// views, so all of them are set up before the request starts.
		initImageLoader();
		initView();
		getData();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause under the same page name, so analytics opens and closes the page for
		// this screen.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("我的评价");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("我的评价");
	}
	
	
	/**
	 * One placeholder drawable covers loading, an empty URI and a failed load; RGB_565 stores two
	 * bytes per pixel instead of four and has no alpha.
	 */
	private void initImageLoader() {
		loader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.plugin_camera_no_pictures)//加载的过程中图片
		.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)//图片地址为空时
		.showImageOnFail(R.drawable.plugin_camera_no_pictures)//加载失败时
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	
	private void initView() {
		mLvComment=(PullToRefreshListView) findViewById(R.id.lv_my_commment);
		//往lv中添加一个自己的点击事件要用的头部布局
		AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// The header is inflated against the list for its layout params but not attached, then
		// added as a non-selectable header so taps on it never reach onItemClick.
		View itemview=getLayoutInflater().inflate(R.layout.activity_my_comment_header, mLvComment,false);
		itemview.setLayoutParams(layoutParams);
		mLvComment.getRefreshableView().addHeaderView(itemview,null,false);
		
		back=(ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		
		mIcon=(ImageView) itemview.findViewById(R.id.iv_dinfo_icon);
		mArticle=(TextView) itemview.findViewById(R.id.tv_dinfo_acticle);
		mSortOfThisMonth=(TextView) itemview.findViewById(R.id.tv_dinfo_sortOfThisMonth);
		mConsulting=(TextView) itemview.findViewById(R.id.tv_dinfo_consulting);
		mSort=(TextView) itemview.findViewById(R.id.tv_dinfo_sort);
		mName=(TextView) itemview.findViewById(R.id.tv_dinfo_name);
		mScoreOfThisMonth=(TextView) itemview.findViewById(R.id.tv_dinfo_scoreOfThisMonth);
		mGood=(TextView) itemview.findViewById(R.id.tv_dinfo_good);
		mAppraise=(TextView) itemview.findViewById(R.id.tv_dinfo_appraise);
		mIntroduction=(TextView) itemview.findViewById(R.id.tv_dinfo_introduction);
		mHospital=(TextView) itemview.findViewById(R.id.tv_dinfo_hospital);
		mZc=(TextView) itemview.findViewById(R.id.tv_dinfo_zc);
		mScore=(TextView) itemview.findViewById(R.id.tv_dinfo_score);
		// The strengths and introduction row opens the dialog built in onClick.
		itemview.findViewById(R.id.ll_showDialog).setOnClickListener(this);
        
        mLvComment.setOnItemClickListener(this);
		
		// 设置上拉刷新和下拉加载
		mLvComment.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		
		mLvComment
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						getDataTaskForDown();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getDataTaskForUp();
					}

				});
		
		
	}
	
	/**
	 * The counter moves forward before the request, and loadPage's failure paths move it back.
	 * Example: after page 1, a pull-up asks for page 2; if that fails the counter returns to 1, so
	 * the next pull-up asks for page 2 again.
	 */
	protected void getDataTaskForUp() {
		mTargetPageNo++;
		loadPage(mTargetPageNo, mPageSize);
	}

	/**
	 * Rows are cleared and the adapter notified before the request, so old rows vanish at once and
	 * the new page 1 is not appended after them; if the reload fails the list stays empty.
	 */
	protected void getDataTaskForDown() {
		mTargetPageNo=1;
		mList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadPage(mTargetPageNo, mPageSize);
	}

	/**
	 * 查看评论   
	 */
	private void getData() {
		// The progress dialog is closed on success, on a parse error and on failure.
		ProgressUtils.showProgressDialog(this, "正在加载中...");
		mTargetPageNo=1;
		List<HttpParameter> parameters=new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId",MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("targetPageNo",String.valueOf(mTargetPageNo)));
		parameters.add(new HttpParameter("pageSize",String.valueOf(mPageSize)));
		
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(this, ConfigString.COMMENT, parameters,new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("评论列表返回数据===", responseDataJson);
				try {
					JSONObject object=new JSONObject(responseDataJson);
					RedPointHelper.dowithRedPoints(object, mContext);
					// getString returns the array's JSON text, which is parsed back into a
					// JSONArray below.
					String json=object.getString("list");
					JSONObject doctorInfo=object.getJSONObject("doctorInfo");
					DoctorInfo info=new DoctorInfo();
					// Each getString throws JSONException when its key is absent, so a single
					// missing field drops the rest of the response.
					info.setArticle(doctorInfo.getString("acticle"));
					info.setAppraise(doctorInfo.getString("appraise"));
					info.setConsulting(doctorInfo.getString("consulting"));
					info.setGood(doctorInfo.getString("good"));
					info.setHospital(doctorInfo.getString("hospital"));
					info.setIcon(doctorInfo.getString("icon"));
					info.setIntroduction(doctorInfo.getString("introduction"));
					info.setName(doctorInfo.getString("name"));
					info.setScoreOfThisMonth(doctorInfo.getString("scoreOfThisMonth"));
					info.setSort(doctorInfo.getString("sort"));
					info.setSortOfThisMonth(doctorInfo.getString("sortOfThisMonth"));
					info.setZc(doctorInfo.getString("zc"));
					setcontent(info);
					JSONArray Jarray=new JSONArray(json);
					for (int i = 0; i < Jarray.length(); i++) {
						JSONObject jsonObject=Jarray.getJSONObject(i);
						Comment comment=new Comment();
						comment.setContent(jsonObject.getString("content"));
						comment.setAppraiseTime(jsonObject.getString("appraiseTime"));
						comment.setDoctorAppraiseId(jsonObject.getString("doctorAppraiseId"));
						comment.setFamilyUserId(jsonObject.getString("familyUserId"));
						comment.setFamilyUserName(jsonObject.getString("familyUserName"));
						comment.setScore1(jsonObject.getString("score1"));
						comment.setScore2(jsonObject.getString("score2"));
						comment.setIconhead(jsonObject.getString("iconhead"));
						mList.add(comment);
					}
					// The adapter is created only here or in loadPage; later loads reuse it.
					adapter=new MyCommentAdapter(MyCommentActivity.this, mList);
					mLvComment.setAdapter(adapter);
					ProgressUtils.cancelProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressUtils.cancelProgressDialog();
				}
				
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				ProgressUtils.cancelProgressDialog();
			}
		});
	}
	
	
	/**
	 * The parameters shadow the fields of the same name, so the request uses whatever page the
	 * caller passes.
	 */
	private void loadPage(int mTargetPageNo, int mPageSize) {
		List<HttpParameter> parameters=new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId",MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("targetPageNo",String.valueOf(mTargetPageNo)));
		parameters.add(new HttpParameter("pageSize",String.valueOf(mPageSize)));
		
		HttpUtil.init("YOUR_SIGN_KEY");
		// The callbacks read the parameter mTargetPageNo, which is the page this request asked
		// for. They decrement the field through MyCommentActivity.this only when that page is
		// above 1, so the counter never drops below 1.
		HttpUtil.request(this, ConfigString.COMMENT, parameters,new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("评论列表返回数据===", responseDataJson);
				try {
					JSONObject object=new JSONObject(responseDataJson);
					RedPointHelper.dowithRedPoints(object, mContext);
					String json=object.getString("list");
					JSONObject doctorInfo=object.getJSONObject("doctorInfo");
					DoctorInfo info=new DoctorInfo();
					info.setArticle(doctorInfo.getString("acticle"));
					info.setAppraise(doctorInfo.getString("appraise"));
					info.setConsulting(doctorInfo.getString("consulting"));
					info.setGood(doctorInfo.getString("good"));
					info.setHospital(doctorInfo.getString("hospital"));
					info.setIcon(doctorInfo.getString("icon"));
					info.setIntroduction(doctorInfo.getString("introduction"));
					info.setName(doctorInfo.getString("name"));
					info.setScoreOfThisMonth(doctorInfo.getString("scoreOfThisMonth"));
					info.setSort(doctorInfo.getString("sort"));
					info.setSortOfThisMonth(doctorInfo.getString("sortOfThisMonth"));
					info.setZc(doctorInfo.getString("zc"));
					setcontent(info);
					JSONArray Jarray=new JSONArray(json);
					for (int i = 0; i < Jarray.length(); i++) {
						JSONObject jsonObject=Jarray.getJSONObject(i);
						Comment comment=new Comment();
						comment.setContent(jsonObject.getString("content"));
						comment.setAppraiseTime(jsonObject.getString("appraiseTime"));
						comment.setDoctorAppraiseId(jsonObject.getString("doctorAppraiseId"));
						comment.setFamilyUserId(jsonObject.getString("familyUserId"));
						comment.setFamilyUserName(jsonObject.getString("familyUserName"));
						comment.setScore1(jsonObject.getString("score1"));
						comment.setScore2(jsonObject.getString("score2"));
						comment.setIconhead(jsonObject.getString("iconhead"));
						mList.add(comment);
					}
					// New rows are appended to the same mList the adapter holds, so notifying is
					// enough once the adapter is made; after a failed first load it is made here as
					// getData does.
					if (adapter == null) {
						adapter=new MyCommentAdapter(MyCommentActivity.this, mList);
						mLvComment.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					// onRefreshComplete hides the pull indicator and is called on the success,
					// parse-error and failure paths alike.
					mLvComment.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					// Comments added before the failing key stay in mList, so notifying shows that
					// partial page even though the counter is rolled back.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mLvComment.onRefreshComplete();
					if (mTargetPageNo > 1) {
						MyCommentActivity.this.mTargetPageNo--;
					}
				}
				
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				// Nothing is added on failure; only the indicator is reset and the counter moved
				// back.
				mLvComment.onRefreshComplete();
				if (mTargetPageNo > 1) {
					MyCommentActivity.this.mTargetPageNo--;
				}
			}
		});
	}


	/**
	 * Ranks get the suffix 名 and scores get 分, so a sort of "3" shows as "3名" and an appraise of
	 * "4.8" shows as "4.8分". The name, strengths and introduction are kept in fields, so the
	 * dialog shows values from the most recent response.
	 */
	private void setcontent(DoctorInfo doctorInfo) {
		more=doctorInfo.getIntroduction();
		goods=doctorInfo.getGood();
		titles=doctorInfo.getName();
		mArticle.setText(doctorInfo.getArticle());
		mSortOfThisMonth.setText(doctorInfo.getSortOfThisMonth()+"名");
		mConsulting.setText(doctorInfo.getConsulting());
		mSort.setText(doctorInfo.getSort()+"名");
		mName.setText(doctorInfo.getName());
		mZc.setText(doctorInfo.getZc());
		// mScore and mAppraise both show getAppraise, the first with the 分 suffix and the second
		// without.
		mScore.setText(doctorInfo.getAppraise()+"分");
		mScoreOfThisMonth.setText(doctorInfo.getScoreOfThisMonth()+"分");
		mGood.setText(doctorInfo.getGood());
		mAppraise.setText(doctorInfo.getAppraise());
		mIntroduction.setText(doctorInfo.getIntroduction());
		mHospital.setText(doctorInfo.getHospital());
		loader.displayImage(doctorInfo.getIcon(), mIcon, options);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_showDialog:
			// The dialog's text views are filled after show() from fields set by setcontent;
			// before any successful load those fields are still null.
			LinearLayout ll=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_alertdialog, null);
			malertDialog=new AlertDialog.Builder(this).setTitle(titles).setView(ll).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					malertDialog.cancel();
				}
			}).show();
			TextView good=(TextView) ll.findViewById(R.id.tv_good);
			TextView introduction=(TextView) ll.findViewById(R.id.tv_introduction);
			good.setText(goods);
			introduction.setText(more);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageLoader.getInstance returns a shared instance, so clearing its disk and memory
		// caches here also empties them for every other screen using the loader.
		loader.clearDiskCache();
		loader.clearMemoryCache();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		// For example, position 2 maps to mList index 0 and position 6 to index 4.
		intent.putExtra("doctorAppraiseId", mList.get(position-2).getDoctorAppraiseId());//加了一个头部布局,这里的position要 减去2
		intent.setClass(this, MyCommentDetailActivity.class);
		startActivity(intent);
	}

}
