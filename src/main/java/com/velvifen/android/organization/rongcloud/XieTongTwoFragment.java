/*
 * Shows the logged-in user's consultation patients and opens a group chat about a tapped one.
 * onCreateView inflates the list, clears mList and calls getData. getData's request to the
 * CONSULTATION endpoint fills mList from the response's "list" array and binds it through
 * XieTongTwoAdapter. A row tap reads the stored name and publicId from shared preferences, has
 * RongCloud create a discussion of the login user and publicId, and opens that chat. It then
 * reports the discussion with the tapped patient's userId through submitdiscussion, so mList is
 * shared state that the click handler indexes by row position.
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

public class XieTongTwoFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mLvPatient;
	/**
	 * Rows are kept in response order, and ListView positions index straight into this list, so it
	 * must stay unchanged between binding and a tap's callback.
	 */
	private List<XieTong> mList =new ArrayList<XieTong>();

	private XieTongTwoAdapter xtAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xietong_two, container, false);
		AgentApp.getInstance().addActivity(getActivity());
		initView(view);
		// A view made again for this fragment lists the patients afresh.
		mList.clear();
		getData();
		return view;
	}

	private void initView(View view) {
		mLvPatient = (ListView) view.findViewById(R.id.lv_patient);
		mLvPatient.setOnItemClickListener(this);
	}

	private void getData() {
		// Every outcome of the callback below (success, parse error or failure) cancels this
		// dialog.
		ProgressUtils.showProgressDialog(getActivity(), "正在请求中...");
		List<HttpParameter> parameters=new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		// The signing key is set again before each request, here and in submitdiscussion.
		HttpUtil.init(ConfigString.key);
		HttpUtil.request(getActivity(), ConfigString.CONSULTATION, parameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("会诊患者返回信息--", responseDataJson);
				try {
					JSONObject allJson = new JSONObject(responseDataJson);
					// A missing "list" key, or any entry lacking age, name, sex, icon or userId,
					// throws JSONException. The adapter is then never set, so entries parsed
					// before the bad one sit in mList unseen.
					String listStr = allJson.getString("list");
					JSONArray listArr = new JSONArray(listStr);
					for (int i = 0; i < listArr.length(); i++) {
						XieTong xtBean = new XieTong();
						JSONObject jsonObject = listArr.getJSONObject(i);
						xtBean.setAge(jsonObject.getString("age"));
						xtBean.setName(jsonObject.getString("name"));
						xtBean.setSex(jsonObject.getString("sex"));
						xtBean.setIcon(jsonObject.getString("icon"));
						xtBean.setUserId(jsonObject.getString("userId"));
						mList.add(xtBean);
					}
					// Each response builds a fresh adapter over the same mList.
					xtAdapter = new XieTongTwoAdapter(getActivity(), mList);
					mLvPatient.setAdapter(xtAdapter);
					ProgressUtils.cancelProgressDialog();
				} catch (JSONException e) {
					ProgressUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				ProgressUtils.cancelProgressDialog();
			}
		});
	}

	/**
	 * These fields are filled anew on every tap; name is read again inside the asynchronous
	 * callback as the chat title.
	 */
	String name,publicId,publicIcon,publicName;
	private List<String>  userIds;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// With no RongIM instance the tap does nothing.
		if (RongIM.getInstance() != null) {
					//创建讨论组
					SharedPreferences sps= SharedPreferencesUtil.getRead(getActivity());
					// Absent keys give empty strings, which are passed on unchanged.
					name=sps.getString("name","");
					publicId=sps.getString("publicId","");
					publicIcon=sps.getString("publicIcon","");
					publicName=sps.getString("publicName","");
					// The members are the login user and publicId. The tapped patient is not a
					// member and is tied to the discussion only through the server report.
					userIds = new ArrayList<>();
					userIds.add(MyApplication.getLoginUserId());
					userIds.add(publicId);
					RongIM.getInstance().getRongIMClient().createDiscussion(name, userIds, new RongIMClient.CreateDiscussionCallback() {
						@Override
						public void onSuccess(String discussionId) {
							// The chat opens first, then the server is told of the discussion. The
							// patient's userId comes from mList at the tapped position, the login
							// user is sent as doctor, and "0" is sent as the group type.
							RongIM.getInstance().startDiscussionChat(getActivity(), discussionId, name);
							//userid标识  患者userId
							submitdiscussion(mList.get(position).getUserId(),discussionId, MyApplication.getLoginUserId(), "0");
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							// On failure no chat opens and nothing is reported to the server.
							Toast.makeText(getActivity(), "创建失败", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Posts the link between a patient, a RongCloud discussion and a doctor to SUBMITDISCUSSION.
	 * The reply is only logged, and a failure shows a toast.
	 */
	private void submitdiscussion(String userId,String groupId,String doctorId,String discussionGroupType) {
		List<HttpParameter> parameters=new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", userId));
		parameters.add(new HttpParameter("groupId", groupId));
		parameters.add(new HttpParameter("doctorId", doctorId));
		parameters.add(new HttpParameter("discussionGroupType", discussionGroupType));
		HttpUtil.init(ConfigString.key);
		HttpUtil.request(getActivity(), ConfigString.SUBMITDISCUSSION, parameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("提交讨论组列表返回信息--", responseDataJson);
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(getActivity(), "提交失败",Toast.LENGTH_SHORT).show();
			}
		});
	}



}
