/*
 * Shows a paged, searchable list of shared case entries from the CASESHARED endpoint and opens the
 * entry tapped. getdata loads page 1 behind a progress dialog and also runs for the search button,
 * while pull-down and pull-up call loadPage through getDataTaskForDown and getDataTaskForUp. All
 * three share mList, mPagerindex and the search text key0. Each reply's rows are appended as maps
 * of six string keys, which myAdapter reads directly. A tap opens a PDF viewer or a web view,
 * depending on whether the subject, or the address alfxURL redirects to, ends in "pdf".
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivityCaseShared;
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
import com.velvifen.android.organization.util.DownLoadFile;
import com.velvifen.android.organization.util.GETdeviceInfo;
import com.velvifen.android.organization.util.NetworkType;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.velvifen.android.organization.util.UploadImage;
import com.velvifen.android.organization.view.WebViewRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseShared extends Activity implements View.OnClickListener {
    private RelativeLayout mRlTitleBarLeft;//左边按钮
    private RelativeLayout mRlTitleBarCenter;//居中按钮
    private RelativeLayout mRlTitleBarRight;//右边按钮
    private PullToRefreshListView mListView;//列表View
    private ImageLoader loader;
    private myAdapter adapter;
    private DisplayImageOptions options;
    /**
     * One-based. getdata and pull-down reset it to 1, so the next pull-up asks for page 2.
     */
    private int mPagerindex = 1;//记录页数
    private int mPagerSize = 10;//每一页数据条数
    /**
     * Shared by all loads and by the adapter: getdata and pull-down clear it, and each reply
     * appends its rows. Adapter row i shows entry i.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();//网络数据
    private List<Drawable> list = new ArrayList<Drawable>();
    private ImageView imageView = null;
    private String[] mFlagName = null;//标签内容
    private int[] mFlagImageUris = null;//标签图片
    private final static String TAG = "CaseShared";
    private Context mContext;
    private TextView mTvTitleCenter;
    private TextView mTvTitleRight;
    private ImageView mIvTitleLeft;
    private ImageView mIvTitleRight;
    private EditText mEdt;
    private TextView mTvSearch;
    private Dialog mDialog;
    /**
     * Sent as key0 with every request. It is set only by the search button and is kept for later
     * pulls, so paging stays inside the last search.
     */
    private String key0 = "";//搜素的关键字
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_record);
        // Keeps the keyboard hidden when the screen opens, even though the layout has a search
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        AgentApp.getInstance().addActivity(this);
        mContext = this;
        initImageLoader();
        initNetData();
        // initViews must follow setContentView, since every findViewById in it reads
        // fragment_record.
        initViews();
    }


    private void initNetData() {
        // Offline, getdata is not run and the list keeps whatever it held. The alert's button
        // closes the alert itself and, if it is showing, mDialog.
        if (!NetworkType.isConnect(this)) {
            new AlertDialog.Builder(CaseShared.this).setTitle("网络状态")
                    .setMessage("网络信号不好").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    }).show();
        } else {
            getdata();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name here matches the one in onPause, so onPageStart and onPageEnd pair up for
        // this screen.
        MobclickAgent.onPageStart("案例分享");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("案例分享");
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        // ImageLoader.getInstance() returns one shared instance, so these calls empty its memory
        // and disk caches for the whole app, not only for this screen.
        loader.clearMemoryCache();
        loader.clearDiskCache();
        mList.clear();
        super.onDestroy();
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        loader = ImageLoader.getInstance();
        // The placeholders cover loading, an empty address and a failed load. RGB_565 uses two
        // bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.plugin_camera_choose_back) // 设置图片在下载期间显示的图片
                        /**
                         * 地址为空或发生错误的时候显示的图片
                         */
                .showImageForEmptyUri(R.drawable.plugin_camera_no_pictures).showImageOnFail(R.drawable.plugin_camera_no_pictures)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initViews() {
        mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        mTvTitleCenter.setText("案例分享");
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.back);
        mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mRlTitleBarLeft = (RelativeLayout) findViewById(R.id.rl_title_left);
        mRlTitleBarCenter = (RelativeLayout) findViewById(R.id.rl_title_center);
        mRlTitleBarRight = (RelativeLayout) findViewById(R.id.rl_title_right);
        // The right title area gets a listener but is hidden just after, so in practice only the
        // left area takes taps.
        mRlTitleBarLeft.setOnClickListener(this);
        mRlTitleBarRight.setOnClickListener(this);
        mRlTitleBarRight.setVisibility(View.GONE);
        mEdt = (EditText) findViewById(R.id.Et_search);
        mTvSearch = (TextView) findViewById(R.id.tv_sendsearch);
        mTvSearch.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_record);
        /**
         * 设置刷新模式和更新时间标签
         */
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // str is formatted once, when the views are built, so every later pull shows this same
        // time rather than the time of that pull.
        final String str = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                mListView.setLastUpdatedLabel("更新时间" + str);
                getDataTaskForDown();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                mListView.setLastUpdatedLabel("更新时间" + str);
                getDataTaskForUp();
            }
        });

        adapter = new myAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                // The list counts one header row ahead of the data, hence position - 1 to index
                // mList. id comes from myAdapter.getItemId and is already that mList index, so it
                // is passed on unchanged.
                Log.i("--TAG==" + TAG, position + "");
                Intent intent = new Intent();
                // Decided by the last three characters of the subject, ignoring case. A subject
                // shorter than three characters is no PDF.
                if (mList.get(position - 1).get("subject").regionMatches(true, mList.get(position - 1).get("subject").length() - 3, "pdf", 0, 3)) {
                    articleDetails(mList.get(position - 1).get("subject"), id);
                } else {
                    if (NetworkType.isConnect(CaseShared.this)) {
                        try {
                            // A non-PDF subject has its alfxURL address resolved by
                            // UploadImage.redirectPath, which answers through this Handler.
                            // Because the Handler is created on the main thread, handleMessage
                            // runs there and can start activities.
                            UploadImage.redirectPath(mList.get(position - 1).get("alfxURL"), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // what 1 carries the resolved address as a String in obj, and
                                    // an empty one is dropped without notice. what 2 shows a
                                    // network toast.
                                    switch (msg.what) {
                                        case 1:
                                            String url = (String) msg.obj;
                                            if (!TextUtils.isEmpty(url)) {
                                                articleDetails(url, id);
                                            }
                                            break;
                                        case 2:
                                            Toast.makeText(CaseShared.this, "网络问题", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            });
                        } catch (MalformedURLException e) {
                            // A malformed alfxURL is only logged, and the tap has no visible
                            // effect.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(CaseShared.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 点击item对应的pdf文件执行的操作
     *
     * @param url
     * @param position
     */
    private void articleDetails(String url, long position) {
        // The branch depends on the last three characters of url, ignoring case, so "a.PDF" counts
        // as a PDF. url needs at least three characters or substring throws. position is the mList
        // index, not the list row.
        if (url.substring(url.length() - 3).equalsIgnoreCase("pdf")) {
            // A deviceStatus of "1" opens the MuPDF viewer on a file path; any other value goes to
            // PDFIntentFilter with num 2 and the alfxURL, subject and name extras.
            if (!(mList.get((int) position).get("deviceStatus")).equalsIgnoreCase("1")) {
                Intent intent = new Intent();
                intent.setClass(this, PDFIntentFilter.class);
                intent.putExtra("alfxURL", mList.get((int) position).get("alfxURL"));
                intent.putExtra("subject", mList.get((int) position).get("subject"));
                intent.putExtra("name", mList.get((int) position).get("name"));
                intent.putExtra("num", 2);//表示来源于案例分享
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MuPDFActivityCaseShared.class);
                // For example, a subject "Knee" gives DownLoadFile.path followed by "Knee.pdf" as
                // the data, and the same three extras go along.
                String file = DownLoadFile.path + mList.get((int) position).get("subject") + ".pdf";
                Uri uri = Uri.parse(file);
                intent.putExtra("alfxURL", mList.get((int) position).get("alfxURL"));
                intent.putExtra("subject", mList.get((int) position).get("subject"));
                intent.putExtra("name", mList.get((int) position).get("name"));
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        } else {
            // Non-PDF addresses go to WebViewRecord with the same extras and the same file-style
            // path as data. The url argument itself is not put into the intent.
            Intent intent = new Intent(this, WebViewRecord.class);
            /*****原始路径**************/
            String file = DownLoadFile.path + mList.get((int) position).get("subject") + ".pdf";
            Uri uri = Uri.parse(file);
            intent.putExtra("alfxURL", mList.get((int) position).get("alfxURL"));
            intent.putExtra("subject", mList.get((int) position).get("subject"));
            intent.putExtra("name", mList.get((int) position).get("name"));
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
        }

    }

    /**
     * 加载网络数据
     *
     * @param mPagerSize
     * @param mPagerindex
     */
    public void loadPage(int mPagerSize, int mPagerindex) {
        // The parameters shadow the fields of the same names, so the callbacks below test the
        // requested page number but lower the field through CaseShared.this.
        List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
        parameters.add(new HttpParameter("key0", key0));
        // These are the same five parameters getdata sends; only the page number differs.
        parameters.add(new HttpParameter("targetPageNo", String.valueOf(mPagerindex)));
        parameters.add(new HttpParameter("pageSize", String.valueOf(mPagerSize)));
        parameters.add(new HttpParameter("deviceInfo", GETdeviceInfo.getDeviceInfo()));
        HttpUtil.init("YOUR_SIGN_KEY");
        HttpUtil.request(this, ConfigString.CASESHARED, parameters, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String responseDataJson) {
                Log.i("--TAG", responseDataJson);
                try {
                    JSONObject json = new JSONObject(responseDataJson);
                    /**
                     * 处理小红点
                     */
                    RedPointHelper.dowithRedPoints(json, mContext);
                    // list is read as text and then parsed into an array, so it is accepted both
                    // as a nested array and as an array encoded in a string.
                    JSONArray jsonArray = new JSONArray(json.getString("list"));
                    // Every row must carry all six keys. A missing key throws and stops the loop;
                    // the catch then ends the pull as onFailure does.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        /**
                         * 实例化map
                         */

                        Map<String, String> mDataMap = new HashMap<String, String>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        mDataMap.put("time", jsonObject.getString("time"));//时间

                        mDataMap.put("subject", jsonObject.getString("subject"));//标题
                        mDataMap.put("name", jsonObject.getString("name"));//标签

                        mDataMap.put("knowledgeId", jsonObject.getString("knowledgeId"));
                        mDataMap.put("alfxURL", jsonObject.getString("alfxURL"));//连接

                        mDataMap.put("deviceStatus", jsonObject.getString("deviceStatus"));
                        // Rows are appended after those already shown. If a later row throws, the
                        // earlier rows of the same page stay in mList.
                        mList.add(mDataMap);
                    }
                    Log.i("--TAG = " + TAG, "" + mList.toString());
                    // 更新UI界面必须放在主线程中做，或者放在点击按钮或者由页面自行判断引起的线程中做。
                    adapter.notifyDataSetChanged();
                    // Ends the pull indicator. getdata's callback has no such call, since its load
                    // is not started by a pull.
                    mListView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    mListView.onRefreshComplete();
                    // For example, a pull-up takes the field from 2 to 3; if page 3 fails to
                    // parse, the field goes back to 2. A request for page 1 lowers nothing, so the
                    // index never drops below 1.
                    if (mPagerindex > 1) {
                        CaseShared.this.mPagerindex--;
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // The indicator is ended on failure too, so the list never stays stuck in the
                // refreshing state, and a failed next page is asked for again by the next pull-up.
                mListView.onRefreshComplete();
                if (mPagerindex > 1) {
                    CaseShared.this.mPagerindex--;
                }
            }
        });
    }

    /**
     * 加载数据
     */
    public void getdata() {
        // Starts a fresh load with page 1, an empty list and a progress dialog, which both
        // callbacks close.
        ProgressUtils.showProgressDialog(CaseShared.this, "加载中...");
        mPagerindex = 1;
        mList.clear();
        // The first load runs before initViews has made the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
        parameters.add(new HttpParameter("key0",key0));
        parameters.add(new HttpParameter("targetPageNo", String.valueOf(mPagerindex)));
        parameters.add(new HttpParameter("pageSize", String.valueOf(mPagerSize)));
        parameters.add(new HttpParameter("deviceInfo", GETdeviceInfo.getDeviceInfo()));
        HttpUtil.init("YOUR_SIGN_KEY");
        HttpUtil.request(this, ConfigString.CASESHARED, parameters, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String responseDataJson) {
                // The dialog closes before parsing, so a malformed reply still dismisses it.
                ProgressUtils.cancelProgressDialog();
                Log.i("--TAG", responseDataJson);
                try {
                    JSONObject json = new JSONObject(responseDataJson);
                    /**
                     * 处理小红点
                     */
                    RedPointHelper.dowithRedPoints(json, mContext);
                    JSONArray jsonArray = new JSONArray(json.getString("list"));
                    // Rows are parsed exactly as in loadPage. A missing key stops the loop but
                    // keeps the rows read before it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        /**
                         * 实例化map
                         */

                        Map<String, String> mDataMap = new HashMap<String, String>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        mDataMap.put("time", jsonObject.getString("time"));//时间

                        mDataMap.put("subject", jsonObject.getString("subject"));//标题
                        mDataMap.put("name", jsonObject.getString("name"));//标签

                        mDataMap.put("knowledgeId", jsonObject.getString("knowledgeId"));
                        mDataMap.put("alfxURL", jsonObject.getString("alfxURL"));//连接

                        mDataMap.put("deviceStatus", jsonObject.getString("deviceStatus"));
                        mList.add(mDataMap);
                    }

                    Log.i("--TAG = " + TAG, "" + mList.toString());
                    // 更新UI界面必须放在主线程中做，或者放在点击按钮或者由页面自行判断引起的线程中做。
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is refreshed here too, so rows parsed before the failure are
                    // still shown.
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // A failed first load leaves the list empty, since it was cleared before sending,
                // and mPagerindex stays at 1.
                ProgressUtils.cancelProgressDialog();
            }
        });
    }

    /**
     * 上拉刷新
     */
    private void getDataTaskForUp() {
        // The index is raised before the request and lowered again when the request fails, so the
        // next pull-up asks for the failed page again.
        mPagerindex++;
        loadPage(mPagerSize, mPagerindex);
    }

    /**
     * 下拉刷新
     */
    private void getDataTaskForDown() {
        // Unlike getdata, pull-down shows no progress dialog; the pull indicator stays until
        // loadPage's callback ends it.
        mPagerindex = 1;
        // Cleared immediately, and the adapter is told at once.
        mList.clear();
        adapter.notifyDataSetChanged();
        loadPage(mPagerSize, mPagerindex);
    }

    /**
     * 获取第一张图片的地址
     */
    private String getFirstImageUrl(int Position) {
        // The image value is split on commas and the first part returned, so "a.jpg,b.jpg" gives
        // "a.jpg" and a value with no comma comes back whole.
        String image = mList.get(Position).get("image");
        return image.split(",")[0];
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left:
                finish();
                break;
            case R.id.tv_sendsearch:
                // The raw text, untrimmed and possibly empty, becomes the search key for this
                // request and for every later one.
                key0 = mEdt.getText().toString();
                // When online, this runs getdata, which resets to page 1 and clears the list
                // before asking for the new search.
                initNetData();
                break;
        }

    }

    /**
     * 适配器
     */
    private class myAdapter extends BaseAdapter {
        private List<Map<String, String>> mNewsContentList;// 数据源

        @Override
        public int getCount() {
            // Reads the outer mList directly, which is why every clear or append elsewhere is
            // followed by notifyDataSetChanged.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row's index in mList, and onItemClick passes it on to articleDetails.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // views are cached in a ViewHolder tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(CaseShared.this).inflate(R.layout.item_record_content, parent, false);
                holder = new ViewHolder();
                holder.mTvFlags = (TextView) convertView.findViewById(R.id.tv_flags);
                holder.mTvTimes = (TextView) convertView.findViewById(R.id.tv_time);
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_record_title);
                holder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind sets the name, time and subject text from the row's map, replacing
            // whatever a recycled row showed before.
            holder.mTvFlags.setText((mList.get(position).get("name")));
            holder.mTvTimes.setText(mList.get(position).get("time"));
            holder.mTvTitle.setText(mList.get(position).get("subject"));
            return convertView;
        }

        /**
         * Holds the views of one recycled row; getView fills four of its fields when it inflates
         * the row.
         */
        private class ViewHolder {
            private TextView mTvContent;
            private TextView mTvFlags;
            private TextView mTvTimes;
            private TextView mTvTitle;
            private ImageView mIvImage;
            private TextView mTvorg;
            private ImageView mIvHeader;
        }
    }


}
