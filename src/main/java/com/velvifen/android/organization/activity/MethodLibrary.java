/*
 * Shows a searchable, paged pull-to-refresh list of method library entries, each row showing a
 * name and image, and opens a web view for the tapped entry. initData fetches a page behind a
 * progress dialog, at start and after each search; pull gestures go through loadPage, which sends
 * the same request and releases the refresh view instead. Both append parsed rows to dataList,
 * which the inner MyAdapter reads directly. Both send the current key0 and pagerNum, so refreshes
 * and later pages stay within the last search; loadPage steps pagerNum back when a page fails.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.view.WebViewMethodLibrary;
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

public class MethodLibrary extends Activity implements OnClickListener {
    private RelativeLayout mRlTitleBarLeft, mRlTitleBarRight, mRlTitleBarCenter;
    private ImageView mIvTitleLeft, mIvTitleRight;
    private TextView mTvTitleCenter, mTvTitleRight;
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Built once in initImageLoader and passed to every displayImage call in getView.
     */
    private DisplayImageOptions options;
    private ImageLoader loader;
    /**
     * Each row is a map with the keys predentName, predentImage and detailUrl. The adapter and the
     * item click handler both index this list, so row i of the adapter is entry i here.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private MyAdapter mAdapter;

    private EditText mEdSearch;

    /**
     * pagerNum is the 1-based page sent as targetPageNo; pagerSize is the number of rows asked for
     * per page.
     */
    private int pagerNum = 1,pagerSize=10;
    // 查询关键字
    private String key0="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        // Keeps the soft keyboard closed when the screen opens, even though the layout holds a
        // search EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        AgentApp.getInstance().addActivity(this);
        // Sets loader and options before initViews attaches the adapter, since getView uses both.
        initImageLoader();
        setContentView(R.layout.method_library);
        initViews();
        initData();
    }

    private void initImageLoader() {
        loader = ImageLoader.getInstance();

        // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving memory for cached
        // bitmaps but dropping alpha; one placeholder drawable covers loading, empty URI and
        // failure.
        options = new DisplayImageOptions.Builder()
                // 设置图片加载中显示的图片
                .showImageOnLoading(R.drawable.plugin_camera_no_pictures)
                // 设置图片Uri为空的时候显示的图片
                .showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
                // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.drawable.plugin_camera_no_pictures)
                .cacheInMemory(true) // 加载图片时会在内存中加载缓存
                .cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();// 构建完成
    }

    private void initViews() {
        // Title bar start
        mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        mTvTitleCenter.setText("方法库");
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.back);
        mIvTitleLeft.setOnClickListener(this);
        mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mIvTitleRight.setVisibility(View.GONE);
        // Title bar end
        mEdSearch= (EditText)findViewById(R.id.Et_search);
        // A search always restarts at page 1 with an empty list, so rows from the previous key0
        // never mix with the new results. The trimmed text becomes key0 for all later pulls as
        // well.
        findViewById(R.id.tv_MethodSearch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                key0 = mEdSearch.getText().toString().trim();

                pagerNum = 1;
                dataList.clear();
                mAdapter.notifyDataSetChanged();

                initData();
            }
        });

        // 查询结果
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_methodLibrary);
        mPullToRefreshListView.setMode(Mode.BOTH);
        // MyAdapter is created only here, and it must exist before the search button or a pull
        // gesture can call notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
        }

        mPullToRefreshListView.setAdapter(mAdapter);

        // 下拉刷新，上拉加载下一页
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reuses the stored key0 rather than rereading the search box, so text
                // typed but not yet searched is ignored.
                pagerNum = 1;

                dataList.clear();
                mAdapter.notifyDataSetChanged();

                loadPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request. Example: with pages 1 and 2 loaded, a pull-up asks
                // for page 3; on failure loadPage returns pagerNum to 2.
                pagerNum++;

                loadPage();
            }
        });
        // 查看一条查询结果
        mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MethodLibrary.this, WebViewMethodLibrary.class);
                // The pull-to-refresh list counts its own header row as position 0, so position -
                // 1 indexes dataList; all three extras come from the same row.
                intent.putExtra("url", dataList.get(position - 1).get("detailUrl"));
                intent.putExtra("name", dataList.get(position - 1).get("predentName"));
                intent.putExtra("img", dataList.get(position - 1).get("predentImage"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared list when the activity is destroyed.
        dataList.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * This is the first load and search load, shown with a progress dialog. loadPage sends the
     * same request for pull gestures.
     */
    private void initData() {
        // Sends whatever pagerNum and key0 the caller has set; at start pagerNum is 1, and the
        // search handler resets it to 1 before calling.
        ProgressUtils.showProgressDialog(this, "加载数据中...");
        List<HttpParameter> parameters = new ArrayList<>();
        parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
        parameters.add(new HttpParameter("key0", key0));
        parameters.add(new HttpParameter("targetPageNo", String.valueOf(pagerNum)));
        parameters.add(new HttpParameter("pageSize", String.valueOf(pagerSize)));

        HttpUtil.init("YOUR_SIGN_KEY");
        HttpUtil.request(this, ConfigString.METHODLIBRARYLIST, parameters, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String responseDataJson) {
                // The dialog is closed before parsing, so it disappears even when the response
                // fails to parse.
                ProgressUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responseDataJson);
                    String ListString = jsonObject.getString("list");
                    JSONArray jsonArray = new JSONArray(ListString);
                    // If a row lacks one of the three keys, getString throws and the loop stops;
                    // rows added before it stay in dataList.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("predentName", object.getString("predentName"));
                        map.put("predentImage", object.getString("predentImage"));
                        map.put("detailUrl", object.getString("detailUrl"));
                        dataList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Notified after the try/catch, so the list shows whatever rows were parsed, and
                // also reflects a clear made by the search handler.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String message) {
                // On failure only the dialog closes; dataList keeps whatever the caller left in
                // it, which after a search is an empty list.
                ProgressUtils.cancelProgressDialog();
            }
        });
    }

    private void loadPage() {
        List<HttpParameter> parameters = new ArrayList<>();
        parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
        parameters.add(new HttpParameter("key0", key0));
        parameters.add(new HttpParameter("targetPageNo", String.valueOf(pagerNum)));
        parameters.add(new HttpParameter("pageSize", String.valueOf(pagerSize)));

        HttpUtil.init("YOUR_SIGN_KEY");
        HttpUtil.request(this, ConfigString.METHODLIBRARYLIST, parameters, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String responseDataJson) {
                // Released before parsing, so the pull indicator stops even when the response does
                // not parse.
                mPullToRefreshListView.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(responseDataJson);
                    String ListString = jsonObject.getString("list");
                    JSONArray jsonArray = new JSONArray(ListString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("predentName", object.getString("predentName"));
                        map.put("predentImage", object.getString("predentImage"));
                        map.put("detailUrl", object.getString("detailUrl"));
                        dataList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error steps the page back the same way as a network failure, so the
                    // next pull-up asks for the same page again.
                    if (pagerNum > 1) {
                        pagerNum--;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String message) {
                mPullToRefreshListView.onRefreshComplete();
                // A failed next page is asked for again by the next pull-up.
                if (pagerNum > 1) {
                    pagerNum--;
                }
            }
        });
    }

    /**
     * Reads dataList directly with no copy, so adapter positions equal dataList indices and
     * getItemId returns the position itself.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated only when no recycled view is offered; its ViewHolder is
            // stored as the tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(MethodLibrary.this).inflate(R.layout.item_methodlibrary, null);
                holder = new ViewHolder();
                holder.mIvIco = (ImageView) convertView.findViewById(R.id.iv_ico);
                holder.mTvHead = (TextView) convertView.findViewById(R.id.tv_head);
                holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTvHead.setText(dataList.get(position).get("predentName"));
            // Called on every bind, recycled rows included, so each row is given its own image
            // URL; options supply the placeholder while it loads.
            loader.displayImage(dataList.get(position).get("predentImage"), holder.mIvIco, options);

            return convertView;
        }

        private class ViewHolder {
            private ImageView mIvIco;
            private TextView mTvHead;
            private TextView mTvTime;
        }
    }
}
