/*
 * Lists the logged-in user's doctors for the discussion named by the hosting Activity's "groupId"
 * intent extra, a page of mPageSize rows at a time, and hands them to InviteOneAdapter.
 * onCreateView reads groupId and makes the first request through getData. A pull-down resets to
 * page 1 and clears the list, and a pull-up moves to the next page; both then go through loadPage.
 * Both request paths parse the same JSON shape into Invite beans appended to mList. Each shows a
 * progress dialog that its callbacks cancel.
 */
package com.velvifen.android.organization.rongcloud;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请本机构医生
 */
public class InviteOneFragment extends Fragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView mLvPatient;
    private String groupId;
    /**
     * Null until a first page parses; getDataTaskForDown checks for null because a pull can come
     * before that.
     */
    private InviteOneAdapter iAdapter;
    /**
     * This list is shared with the adapter. Every page is appended to it; a pull-down clears it.
     */
    private List<Invite> mList = new ArrayList<Invite>();
    /**
     * Starts at 1 and is raised by a pull-up, reset by a pull-down and lowered again by a failed
     * loadPage; after two pull-ups that succeed it is 3.
     */
    private int mTargetPageNo = 1;
    private int mPageSize = 5;
    private List<String> userIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_xietong_three, container, false);

        AgentApp.getInstance().addActivity(getActivity());


        // Null if the extra is missing; the value is sent with every request and given to the
        // adapter.
        groupId = getActivity().getIntent().getStringExtra("groupId");

        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        mLvPatient = (PullToRefreshListView) view.findViewById(R.id.lv_patient);
        mLvPatient.setOnItemClickListener(this);
        // BOTH enables pull-down and pull-up; both routes lead to loadPage.
        mLvPatient.setMode(PullToRefreshBase.Mode.BOTH);
        mLvPatient.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getDataTaskForDown();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getDataTaskForUp();
            }
        });

    }

    /*
     * 上拉事件
     */
    protected void getDataTaskForUp() {
        // The counter goes up before the request, and a failure lowers it again: from 2 it goes to
        // 3, page 3 fails, it drops back to 2, and the next pull-up asks for page 3 again.
        mTargetPageNo++;
        loadPage(mTargetPageNo, mPageSize);
    }

    /*
     * 下拉事件
     */
    protected void getDataTaskForDown() {
        // Pulling down reloads page 1 in place of the rows shown.
        mTargetPageNo = 1;
        // The shared list is emptied and shown empty before page 1 arrives; if that request fails,
        // the rollback leaves mTargetPageNo at 0, and the next pull-up asks for page 1.
        mList.clear();
        if (iAdapter != null) {
            iAdapter.notifyDataSetChanged();
        }
        loadPage(mTargetPageNo, mPageSize);
    }

    /**
     * Initial load of page mTargetPageNo. The adapter is created when this succeeds, or else by
     * the first page loadPage lists.
     */
    private void getData() {
        // Uses the field mTargetPageNo, which is 1 when the view is first created.
        ProgressUtils.showProgressDialog(getActivity(), "正在请求中...");
        List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
        parameters.add(new HttpParameter("groupId", groupId));
        parameters
                .add(new HttpParameter("targetPageNo", String.valueOf(mTargetPageNo)));
        parameters.add(new HttpParameter("pageSize", String.valueOf(mPageSize)));

        HttpUtil.init("YOUR_HTTP_SIGN_KEY");
        HttpUtil.request(getActivity(), ConfigString.MYDOCTOR, parameters,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String responseDataJson) {
                        Log.i("本机构医生返回信息--", responseDataJson);

                        try {
                            JSONObject object = new JSONObject(responseDataJson);
                            String jsonList = object.getString("list");
                            JSONArray array = new JSONArray(jsonList);
                            for (int i = 0; i < array.length(); i++) {
                                Invite xtBean = new Invite();
                                JSONObject json = array.getJSONObject(i);
                                xtBean.setName(json.getString("name"));
                                xtBean.setDoctorId(json.getString("doctorId"));
                                // Every key is read with getString, so a missing key throws
                                // JSONException, but rows already added to mList stay there.
                                xtBean.setIsChoice(json.getString("IsChoice"));
                                xtBean.setOrganization(json
                                        .getString("organization"));
                                xtBean.setPosition(json.getString("position"));
                                xtBean.setSpeciality(json.getString("speciality"));
                                xtBean.setSummary(json.getString("summary"));
                                xtBean.setIcon(json.getString("icon"));
                                mList.add(xtBean);

                            }
                            // The adapter receives mList itself, so later appends in loadPage
                            // reach it; getActivity() becomes the context the adapter later casts
                            // to Activity.
                            iAdapter = new InviteOneAdapter(getActivity(), mList,
                                    groupId);
                            mLvPatient.setAdapter(iAdapter);
                            ProgressUtils.cancelProgressDialog();

                        } catch (JSONException e) {
                            ProgressUtils.cancelProgressDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String responseInfo) {
                        // No adapter is made on failure; the first successful loadPage binds one.
                        ProgressUtils.cancelProgressDialog();
                    }
                });
    }


    /**
     * The new page is appended to the shared list. A failed or unreadable page rolls the page
     * number back.
     */
    private void loadPage(int targetPageNo, int pageSize) {
        // Same parameters as getData, except that the page number comes from the argument.
        ProgressUtils.showProgressDialog(getActivity(), "正在请求中...");
        List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
        parameters.add(new HttpParameter("groupId", groupId));
        parameters.add(new HttpParameter("targetPageNo", String
                .valueOf(targetPageNo)));
        parameters.add(new HttpParameter("pageSize", String.valueOf(pageSize)));

        HttpUtil.init("YOUR_HTTP_SIGN_KEY");
        HttpUtil.request(getActivity(), ConfigString.MYDOCTOR, parameters,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String responseDataJson) {
                        Log.i("本机构医生返回信息--", responseDataJson);

                        try {
                            JSONObject object = new JSONObject(responseDataJson);
                            String jsonList = object.getString("list");
                            JSONArray array = new JSONArray(jsonList);
                            for (int i = 0; i < array.length(); i++) {
                                Invite xtBean = new Invite();
                                JSONObject json = array.getJSONObject(i);
                                xtBean.setName(json.getString("name"));
                                xtBean.setDoctorId(json.getString("doctorId"));
                                xtBean.setIsChoice(json.getString("IsChoice"));
                                xtBean.setOrganization(json
                                        .getString("organization"));
                                xtBean.setPosition(json.getString("position"));
                                xtBean.setSpeciality(json.getString("speciality"));
                                xtBean.setSummary(json.getString("summary"));
                                xtBean.setIcon(json.getString("icon"));
                                mList.add(xtBean);

                            }
                            // The adapter holds this same list, so notifying is enough to show the
                            // new rows. It is bound here when the first load made none.
                            if (iAdapter == null) {
                                iAdapter = new InviteOneAdapter(getActivity(), mList,
                                        groupId);
                                mLvPatient.setAdapter(iAdapter);
                            }
                            iAdapter.notifyDataSetChanged();

                            // onRefreshComplete ends the pull indicator in all three outcomes:
                            // success, parse error and HTTP failure.
                            mLvPatient.onRefreshComplete();
                            ProgressUtils.cancelProgressDialog();

                        } catch (JSONException e) {
                            // Rows appended before the bad item stay in mList while the page
                            // number rolls back, so a retry of that page appends them again.
                            mTargetPageNo--;
                            mLvPatient.onRefreshComplete();
                            ProgressUtils.cancelProgressDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String responseInfo) {
                        mTargetPageNo--;
                        mLvPatient.onRefreshComplete();
                        ProgressUtils.cancelProgressDialog();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        RongIM.getInstance();
    }


}
