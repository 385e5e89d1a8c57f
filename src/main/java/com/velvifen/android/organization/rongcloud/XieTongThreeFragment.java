/*
 * Lists the logged-in user's patients page by page in a pull-to-refresh list and, on a tap, opens
 * a discussion chat and records it on the server. onCreateView resets to page 1, and getData
 * fetches that page and binds a new adapter. Both pull directions call loadPage with the next page
 * number; loadPage appends rows to mList, notifies the adapter and steps the page back on failure.
 * mList and mTargetPageNo are shared by these methods and by onItemClick, which maps a tapped row
 * to its patient before submitdiscussion posts the new discussion.
 */
package com.velvifen.android.organization.rongcloud;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.velvifen.android.organization.bean.XieTong;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XieTongThreeFragment extends Fragment implements AdapterView.OnItemClickListener{

	private PullToRefreshListView mLvPatient;
	/**
	 * Holds every loaded row in arrival order; onItemClick indexes into it by list position.
	 */
	private List<XieTong> mList = new ArrayList<XieTong>();
	private XieTongThreeAdapter xtAdapter;
	
	private List<String> userIds;
	/**
	 * One-based number of the last page requested; the callers of loadPage increment it first.
	 */
	private int mTargetPageNo = 1;
	/**
	 * Fixed page size sent with every request.
	 */
	private int mPageSize = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xietong_three, container, false);
		AgentApp.getInstance().addActivity(getActivity());
		initView(view);
		// A view made again for this fragment lists page 1 afresh.
		mTargetPageNo = 1;
		mList.clear();
		getData();
		return view;
	}

	private void initView(View view) {
		mLvPatient = (PullToRefreshListView) view.findViewById(R.id.lv_patient);
		mLvPatient.setOnItemClickListener(this);
		// BOTH enables pulls from the top and from the bottom, which route to the two listener
		// methods below.
		mLvPatient.setMode(PullToRefreshBase.Mode.BOTH);
		mLvPatient.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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

	protected void getDataTaskForUp() {
		// Incremented before the request: after page 1 a pull asks for page 2, and a failure
		// brings the counter back to 1.
		mTargetPageNo++;
		loadPage(mTargetPageNo, mPageSize);	
	}

	protected void getDataTaskForDown() {
		// The pull from the top does the same as the pull from the bottom, appending the next page
		// rather than reloading page 1.
		mTargetPageNo++;
		loadPage(mTargetPageNo, mPageSize);	
		
	}

	private void getData() {
		ProgressUtils.showProgressDialog(getActivity(), "正在请求中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		// Here mTargetPageNo is 1, as set in onCreateView, so this request loads the first page.
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(mTargetPageNo)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(mPageSize)));
		

		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(getActivity(),ConfigString.MINEPATIENT , parameters, new HttpRequestCallBack() {

			public void onSuccess(String responseDataJson) {
				Log.i("我的患者返回信息--", responseDataJson);

				JSONObject js;
				try {
					js = new JSONObject(responseDataJson);

					String list = js.getString("list");
					JSONArray array=new JSONArray(list);
					for (int i = 0; i < array.length(); i++) {
						XieTong xtBean = new XieTong();
						JSONObject json=array.getJSONObject(i);
						
							xtBean.setAge(json.getString("age"));
							xtBean.setName(json.getString("name"));
							xtBean.setSex(json.getString("sex"));
							xtBean.setIcon(json.getString("icon"));
							xtBean.setUserId(json.getString("userId"));
						mList.add(xtBean);
					}
					// loadPage calls notifyDataSetChanged on this adapter, and binds one itself when
					// this first load made none.
					xtAdapter=new XieTongThreeAdapter(getActivity(), mList);
					mLvPatient.setAdapter(xtAdapter);
					ProgressUtils.cancelProgressDialog();
				} catch (JSONException e) {
					ProgressUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			

			}

			// Only the dialog is dismissed. The page counter was not advanced, so nothing is
			// rolled back, and no adapter is bound.
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.cancelProgressDialog();


			}
		});

	}
	
	/**
	 * Rows are appended in the order received, with no check for repeats. The page number comes in
	 * as an argument, while failures roll back the field.
	 */
	private void loadPage(int targetPageNo, int pageSize) {
		ProgressUtils.showProgressDialog(getActivity(), "正在请求中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(targetPageNo)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(pageSize)));
		
		
		
		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(getActivity(),ConfigString.MINEPATIENT , parameters, new HttpRequestCallBack() {

		public void onSuccess(String responseDataJson) {
			Log.i("我的患者返回信息--", responseDataJson);

			JSONObject js;
			try {
				js = new JSONObject(responseDataJson);

				String list = js.getString("list");
				JSONArray array=new JSONArray(list);
				for (int i = 0; i < array.length(); i++) {
					XieTong xtBean = new XieTong();
					JSONObject json=array.getJSONObject(i);
					

						xtBean.setAge(json.getString("age"));
						xtBean.setName(json.getString("name"));
						xtBean.setSex(json.getString("sex"));
						xtBean.setIcon(json.getString("icon"));
						xtBean.setUserId(json.getString("userId"));
					mList.add(xtBean);
				}
				if (xtAdapter == null) {
					xtAdapter=new XieTongThreeAdapter(getActivity(), mList);
					mLvPatient.setAdapter(xtAdapter);
				}
				xtAdapter.notifyDataSetChanged();
				// Ends the pull indicator. The failure paths end it too, so the list does not stay
				// in the refreshing state, and roll the page back, so the next pull asks for it again.
				mLvPatient.onRefreshComplete();
				ProgressUtils.cancelProgressDialog();
			} catch (JSONException e) {
				mTargetPageNo--;
				mLvPatient.onRefreshComplete();
				ProgressUtils.cancelProgressDialog();
				e.printStackTrace();
			}
		

		}

		public void onFailure(HttpException error, String msg) {
		mTargetPageNo--;
		mLvPatient.onRefreshComplete();
		ProgressUtils.cancelProgressDialog();

		}
	});

}
	/**
	 * Filled in onItemClick from shared preferences and read later by the discussion callbacks;
	 * name serves as both the discussion name and the chat title.
	 */
	String name;
	String publicId;
	String publicIcon;
	String publicName;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Without a RongIM instance the tap does nothing.
		if (RongIM.getInstance() != null) {
									
					SharedPreferences sps = SharedPreferencesUtil
							.getRead(getActivity());
					name = sps.getString("name", "");
					publicId= sps.getString("publicId", "");
					publicIcon = sps.getString("publicIcon", "");
					publicName = sps.getString("publicName", "");
					// A new two-member list is built on each tap, holding the logged-in user and
					// the stored publicId.
					userIds = new ArrayList<String>();
					userIds.add(MyApplication.getLoginUserId());
					userIds.add(publicId);
					RongIM.getInstance()
							.getRongIMClient()
							.createDiscussion(name, userIds,
									new RongIMClient.CreateDiscussionCallback() {

										// On failure only a toast is shown; no chat opens and
										// nothing is submitted.
										@Override
										public void onError(RongIMClient.ErrorCode errorCode) {
											Toast.makeText(getActivity(),
													"创建失败", Toast.LENGTH_SHORT)
													.show();
										}

										@Override
										public void onSuccess(String discussionId) {
											// The chat opens before the record is submitted, and a
											// submit failure does not close it.
											RongIM.getInstance()
													.startDiscussionChat(
															getActivity(),
															discussionId, name);
											// list rows are offset by one for the pull-to-refresh header
											submitdiscussion(mList.get(position - 1).getUserId(), discussionId, MyApplication.getLoginUserId(), "1");
										}
									});

				
			

		}
	}
	
	/**
	 * Posts the patient, discussion and doctor ids with a group type. The patient id is read from
	 * mList when the callback runs: a tap at position 3 uses mList.get(2). On success the response
	 * is only logged.
	 */
	private void submitdiscussion(String userId, String groupId, String doctorId, String discussionGroupType) {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        parameters.add(new HttpParameter("userId",userId));
        parameters.add(new HttpParameter("groupId",groupId));
        parameters.add(new HttpParameter("doctorId",doctorId));
        parameters.add(new HttpParameter("discussionGroupType",discussionGroupType));
        

		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(getActivity(),ConfigString.SUBMITDISCUSSION , parameters, new HttpRequestCallBack() {

		public void onSuccess(String responseDataJson) {
			Log.i("提交讨论组列表返回信息--", responseDataJson);

		}

		public void onFailure(HttpException error, String msg) {
			Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
		

		}
	});
		
	}

}
