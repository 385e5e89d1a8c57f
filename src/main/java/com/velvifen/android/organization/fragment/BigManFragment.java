/*
 * Shows a pull-to-refresh list of doctors fetched page by page from the BIGMAN address, filtered
 * by the fragment's type argument and an optional search key. onCreateView builds the views, then
 * initNetData checks the connection and calls getData for page 1, which binds the shared list to
 * the adapter. A pull-down resets to page 1 and clears the list, and a pull-up moves to the next
 * page. Both go through loadPage, which appends rows and only notifies the adapter. sendSearch
 * clears the list, stores the key and reloads through the same first-load path.
 */
package com.velvifen.android.organization.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.adapter.BigManAdapter;
import com.velvifen.android.organization.bean.BigManBean;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.NetworkType;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日大咖
 */
public class BigManFragment extends Fragment {
	/**
	 * The login id, read once in onCreateView and sent as userId with every request.
	 */
	private String userId;
	/**
	 * Taken from the FragmentId argument and sent as type with every request.
	 */
	private String type;
	private BigManAdapter bmAdapter;
	/**
	 * A single list shared by the first load and by paging. Responses append to it, and only
	 * sendSearch and a pull-down clear it.
	 */
	private List<BigManBean> bmList = new ArrayList<BigManBean>();
	private PullToRefreshListView mLvBigman;
	private Context mContext;
	private Dialog mDialog;
	/**
	 * Pages are 1-based. getData and a pull-down reset this to 1, and a pull-up adds one before its
	 * request, so the first pull-up asks for page 2.
	 */
	private int mPagerindex = 1;
	/**
	 * Sent as pageSize with every request and never changed.
	 */
	private int  mPagerSize = 12;
	/**
	 * Search text sent as key0. It is empty until sendSearch sets it and is kept for later pulls,
	 * so paging stays within the last search.
	 */
	private String key0 = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragmen_bigman, null);
		AgentApp.getInstance().addActivity(getActivity());
		mContext = getActivity();
		userId = MyApplication.getLoginUserId();
		// Needs arguments holding FragmentId. getArguments returns null for a fragment created
		// without arguments, and this line then throws.
		type = getArguments().getString("FragmentId");
		initViews(view);
		// The views must exist first, because the request callbacks use bmAdapter and mLvBigman.
		initNetData();
		return view;
	}

	/**
	 * Callable only after onCreateView, because it uses bmAdapter. It empties the list and shows
	 * it empty before the new request, so rows for the old key never mix with the new ones.
	 */
	public void sendSearch(String str) {
		Log.i("--TAG--", "str ==" + str);
		bmList.clear();
		bmAdapter.notifyDataSetChanged();
		key0 = str;
		initNetData();
	}

	/**
	 * With no connection it only shows an alert and sends nothing, and the list keeps whatever it
	 * held.
	 */
	private void initNetData() {
		if (!NetworkType.isConnect(getActivity())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("网络错误")
					.setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mDialog != null) {
										if (mDialog.isShowing()) {
											mDialog.dismiss();
										}
									}
								}
							}).show();
		} else {
			getData(type);
		}
	}

	private void initViews(View view) {
		bmAdapter = new BigManAdapter(getActivity());
		mLvBigman = (PullToRefreshListView) view.findViewById(R.id.lv_bigman);
		// BOTH turns on pull-down and pull-up, which the listener below routes to
		// getDataTaskForDown and getDataTaskForUp.
		mLvBigman.setMode(PullToRefreshBase.Mode.BOTH);// 设置可以上拉，下拉
		// Formatted once here, so every pull shows the time the views were built, not the time of
		// that pull.
		final String updateTime = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		mLvBigman.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mLvBigman.setLastUpdatedLabel("更新时间" + updateTime);
				getDataTaskForDown();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mLvBigman.setLastUpdatedLabel("更新时间" + updateTime);
				getDataTaskForUp();
			}
		});
	}

	/**
	 * Advances the field before asking. If the request fails, the callbacks in loadPage move it
	 * back.
	 */
	protected void getDataTaskForUp() {
		mPagerindex ++;
		loadPage(mPagerSize, mPagerindex);
	}

	/**
	 * Clears the list before requesting, so page 1 replaces the rows instead of being appended to
	 * them.
	 */
	protected void getDataTaskForDown() {
		mPagerindex = 1;
		bmList.clear();
		bmAdapter.notifyDataSetChanged();
		loadPage(mPagerSize, mPagerindex);
	}
	/**
	 * The parameters shadow the fields of the same names. Inside the callbacks, mPagerindex is the
	 * captured page that was requested, while BigManFragment.this.mPagerindex is the field. So a
	 * failed pull-up for page 3 sees 3 > 1 and moves the field back to 2.
	 */
	private void loadPage(int mPagerSize,
		int mPagerindex) {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", userId));
		parameters.add(new HttpParameter("type", type));
		parameters.add(new HttpParameter("key0", key0));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(mPagerindex)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(mPagerSize)));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(getActivity(), ConfigString.BIGMAN, parameters,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("------BIGMAN-TO------", responseDataJson);
						try {
							JSONObject json = new JSONObject(responseDataJson);
							RedPointHelper.dowithRedPoints(json, mContext);
							// A missing list key throws JSONException and goes to the catch, which
							// still ends the refresh.
							String list = json.getString("list");

							JSONArray jsonArray = new JSONArray(list);
							// An empty page is reported as the end, but the page counter stays
							// advanced. If page 4 comes back empty, the field stays 4 and the next
							// pull-up asks for 5.
							if (jsonArray.length()==0) {
								Toast.makeText(mContext, "已是最后一条数据", Toast.LENGTH_SHORT).show();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								BigManBean bmBean = new BigManBean();
								// The bean is added before its fields are read, so if a later
								// field fails to parse it stays in the list half filled, along
								// with every row already parsed.
								bmList.add(bmBean);
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								bmBean.setName(jsonObject.getString("name")); // 医生名字
								bmBean.setDoctorId(jsonObject
										.getString("doctorId")); // 专家id
								bmBean.setIcon(jsonObject.getString("icon")); // 头像icon:medium.jpg
								bmBean.setPosition(jsonObject
										.getString("position")); // 职务头衔
								bmBean.setOrganization(jsonObject
										.getString("organization")); // 所属医院+科室
								// Integer.valueOf throws NumberFormatException for text such as
								// "12a", which the catch below handles, while "12" gives 12.
								bmBean.setConsultCount(Integer.valueOf(jsonObject
										.getString("consultCount"))); // 咨询量
								bmBean.setAppraiseCount(Integer.valueOf(jsonObject
										.getString("appraiseCount"))); // 评价量
								bmBean.setArticleCount(Integer.valueOf(jsonObject
										.getString("articleCount"))); // 文章量
								bmBean.setSpeciality(jsonObject
										.getString("speciality")); // 擅长领域
								bmBean.setSummary(jsonObject.getString("summary")); // 个人简介
								bmBean.setRecommended(jsonObject
										.getString("recommended")); // TRUE：即推荐的专家
							}
							bmAdapter.notifyDataSetChanged();
							// Stops the pull indicator. The catch and onFailure stop it too.
							mLvBigman.onRefreshComplete();//调用onRefreshComplete();
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							// Notified even on error, so rows added before the failure appear.
							bmAdapter.notifyDataSetChanged();
							mLvBigman.onRefreshComplete();
							// Rolls back only past the first page, so a failed pull-down leaves
							// the counter at 1.
							if (mPagerindex > 1) {
								BigManFragment.this.mPagerindex--;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String arg0) {
						mLvBigman.onRefreshComplete();
						// A failed next page is asked for again by the next pull-up.
						if (mPagerindex > 1) {
							BigManFragment.this.mPagerindex--;
						}
					}
				});
	}


	// 获取数据
	private void getData(String type) {
		// The progress dialog is cancelled after the adapter is set, in onSuccess, its catch and
		// onFailure.
		ProgressUtils.showProgressDialog(getActivity(), "正在加载中...");
		// A full load always restarts paging, so a pull-up that follows it asks for page 2.
		mPagerindex = 1;
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", userId));
		parameters.add(new HttpParameter("type", type));
		parameters.add(new HttpParameter("key0", key0));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(mPagerindex)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(mPagerSize)));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(getActivity(), ConfigString.BIGMAN, parameters,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("------BIGMAN------", responseDataJson);
						try {
							JSONObject json = new JSONObject(responseDataJson);
							RedPointHelper.dowithRedPoints(json, mContext);
							String list = json.getString("list");
							JSONArray jsonArray = new JSONArray(list);
							
							// This only shows a toast, and the adapter is still bound below, so
							// the list shows empty.
							if (jsonArray.length()==0) {
								Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
							}
							
							for (int i = 0; i < jsonArray.length(); i++) {
								BigManBean bmBean = new BigManBean();
								// Results are appended. The list is not cleared here, and only
								// sendSearch and a pull-down clear it.
								bmList.add(bmBean);
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								bmBean.setName(jsonObject.getString("name")); // 医生名字
								bmBean.setDoctorId(jsonObject
										.getString("doctorId")); // 专家id
								bmBean.setIcon(jsonObject.getString("icon")); // 头像icon:medium.jpg
								bmBean.setPosition(jsonObject
										.getString("position")); // 职务头衔
								bmBean.setOrganization(jsonObject
										.getString("organization")); // 所属医院+科室
								bmBean.setConsultCount(Integer.valueOf(jsonObject
										.getString("consultCount"))); // 咨询量
								bmBean.setAppraiseCount(Integer.valueOf(jsonObject
										.getString("appraiseCount"))); // 评价量
								bmBean.setArticleCount(Integer.valueOf(jsonObject
										.getString("articleCount"))); // 文章量
								bmBean.setSpeciality(jsonObject
										.getString("speciality")); // 擅长领域
								bmBean.setSummary(jsonObject.getString("summary")); // 个人简介
								bmBean.setRecommended(jsonObject
										.getString("recommended")); // TRUE：即推荐的专家
							}
							// Gives the adapter the shared list and rebinds it. loadPage relies on
							// this when it only calls notifyDataSetChanged.
							bmAdapter.setData(bmList);
							mLvBigman.setAdapter(bmAdapter);
							ProgressUtils.cancelProgressDialog();
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							bmAdapter.setData(bmList);
							mLvBigman.setAdapter(bmAdapter);
							ProgressUtils.cancelProgressDialog();
						}
					}

					// On network failure the list is bound as it stands, which is empty right
					// after sendSearch.
					@Override
					public void onFailure(HttpException error, String arg0) {
						bmAdapter.setData(bmList);
						mLvBigman.setAdapter(bmAdapter);
						ProgressUtils.cancelProgressDialog();
					}
				});
	}
}
