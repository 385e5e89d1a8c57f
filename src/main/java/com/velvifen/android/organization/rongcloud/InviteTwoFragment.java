/*
 * Fetches doctor entries for one group and shows them in a pull-to-refresh list. onCreateView
 * takes groupId and familyUserId from the hosting activity's intent, binds the list view, then
 * calls getData, which posts both values with the logged-in user's id as doctorId. The success
 * callback turns each element of the response's "list" array into an Invite, appends it to mList
 * and binds a new InviteTwoAdapter over mList and groupId. A progress dialog is shown before the
 * request and cancelled on success, on a JSON parse error and on failure.
 */
package com.velvifen.android.organization.rongcloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.Invite;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteTwoFragment extends Fragment {
	private List<String> userIds;
	private PullToRefreshListView mLvPatient;
	private InviteTwoAdapter iAdapter;
	/**
	 * Only getData's success callback adds to this list, and it appends without clearing first.
	 */
	private List<Invite> mList = new ArrayList<>();
	private String familyUserId;
	private String groupId;
	private int mTargetPageNo = 1;
	private int mPageSize = 5;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xietong_three, container, false);
		AgentApp.getInstance().addActivity(getActivity());
		Intent intent = getActivity().getIntent();
		groupId = intent.getStringExtra("groupId");
		familyUserId = intent.getStringExtra("familyUserId");
		initView(view);
		// Must follow initView, because the response callback calls setAdapter on mLvPatient.
		getData();
		return view;
	}

	private void initView(View view) {
		mLvPatient = (PullToRefreshListView) view.findViewById(R.id.lv_patient);
	}

	/**
	 * 获取系统医生
	 */

	private void getData() {
		ProgressUtils.showProgressDialog(getActivity(), "正在请求中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", familyUserId));
		parameters.add(new HttpParameter("groupId", groupId));
		parameters.add(new HttpParameter("doctorId", MyApplication.getLoginUserId()));


		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(getActivity(),ConfigString.SYSTEMDOCTOR , parameters, new HttpRequestCallBack() {

			public void onSuccess(String responseDataJson) {
				Log.i("诊疗系统医生返回信息--", responseDataJson);

				JSONObject js;
				try {
					js = new JSONObject(responseDataJson);

					// The response must be an object whose "list" key holds a JSON array. A
					// missing key, or a missing field in any entry, throws and skips the rest, so
					// no adapter is bound, though entries parsed before it stay in mList.
					String list = js.getString("list");
					JSONArray array=new JSONArray(list);
					for (int i = 0; i < array.length(); i++) {
						Invite xtBean = new Invite();
						JSONObject json=array.getJSONObject(i);
						

							xtBean.setName(json.getString("name"));
							xtBean.setDoctorId(json.getString("doctorId"));
							xtBean.setIsChoice(json.getString("IsChoice"));
							xtBean.setOrganization(json.getString("organization"));
							xtBean.setPosition(json.getString("position"));
							xtBean.setSpeciality(json.getString("speciality"));
							xtBean.setSummary(json.getString("summary"));
							xtBean.setIcon(json.getString("icon"));
							
						mList.add(xtBean);
					}
					iAdapter=new InviteTwoAdapter(getActivity(), mList,groupId);
					mLvPatient.setAdapter(iAdapter);
					ProgressUtils.cancelProgressDialog();
				} catch (JSONException e) {
					ProgressUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			

			}

			// Only the dialog is dismissed, so the list keeps whatever adapter it had, or none on
			// a first load.
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.cancelProgressDialog();


			}
		});

	}



}
