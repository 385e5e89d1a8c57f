/*
 * Loads the collected articles from MYCOLLECT a page at a time into MyCollectBean objects and
 * lists them with MyCollectAdapter in a pull-to-refresh list. Pulling down resets to page 1 and
 * replaces the list; pulling up requests the next page and appends it. Tapping a row starts
 * PDFIntentFilter in mode 4 with the bean's fields and its index in mList. The adapter is held in
 * a public static field that each onCreate replaces, so other code reaches the latest screen's
 * adapter.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.velvifen.android.organization.adapter.MyCollectAdapter;
import com.velvifen.android.organization.bean.MyCollectBean;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏: the articles the doctor collected (MYCOLLECT), ten a page, pull down to reload and up for
 * more. A row opens its PDF in PDFIntentFilter mode 4, which hands the row's final state back
 * through MyCollectAdapter.setPosition; that refreshes the list through mcAdapter.
 */
public class MyCollect extends Activity implements View.OnClickListener {

	/**
	 * Reassigned in every onCreate, so it refers to the adapter of the screen created most
	 * recently.
	 */
	public static MyCollectAdapter mcAdapter;

	private PullToRefreshListView mListView;
	/** The adapter's list: PDFIntentFilter's position indexes it. */
	private final List<MyCollectBean> mList = new ArrayList<MyCollectBean>();
	/**
	 * 1-based page sent as targetPageNo; pulling down resets it, and pulling up raises it before
	 * the request.
	 */
	private int mPagerindex = 1;
	private static final int PAGER_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		AgentApp.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_title_center)).setText("我的收藏");
		((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_title_left).setOnClickListener(this);
		// Built from mList before any data arrives; getData changes mList in place and then
		// notifies this adapter.
		mcAdapter = new MyCollectAdapter(mList, this);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_article);
		mListView.setMode(Mode.BOTH);
		mListView.setAdapter(mcAdapter);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPagerindex = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPagerindex++;
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull header is row 0, so row 1 is the list's item 0.
				MyCollectBean bean = mList.get(position - 1);
				Intent intent = new Intent(MyCollect.this, PDFIntentFilter.class);
				// Mode 4 selects this screen's report path in PDFIntentFilter.
				intent.putExtra("num", 4);
				intent.putExtra("good", bean.getLike());
				intent.putExtra("favorite", bean.getFavorite());
				intent.putExtra("knowledgeId", bean.getKnowledgeId());
				// The counts are ints in the bean but are sent as text, the same form
				// KnowedgeActivity sends.
				intent.putExtra("favoriteCount", String.valueOf(bean.getFavoriteCount()));
				intent.putExtra("likeCount", String.valueOf(bean.getLikeCount()));
				// Index in mList rather than in the ListView, since the header row is subtracted.
				intent.putExtra("position", String.valueOf(position - 1));
				intent.putExtra("title", bean.getTitle());
				intent.putExtra("kfzsURL", bean.getKfzsURL());
				startActivity(intent);
			}
		});
		ProgressUtils.showProgressDialog(this, "加载中...");
		getData();
	}

	/** Loads page mPagerindex; page 1 replaces the rows, a later page is appended. */
	private void getData() {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(mPagerindex)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(PAGER_SIZE)));
		// Captured so a page-1 answer clears mList and a later page only appends, whatever pull
		// happened in between.
		final int page = mPagerindex;
		// Sets the shared signing key before each request.
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(this, ConfigString.MYCOLLECT, parameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				ProgressUtils.cancelProgressDialog();
				mListView.onRefreshComplete();
				try {
					// getString returns the list value as text, which JSONArray parses back. A
					// missing list throws before mList is cleared, so the old rows stay.
					JSONArray jsonArray = new JSONArray(new JSONObject(responseDataJson).getString("list"));
					if (page == 1) {
						mList.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						MyCollectBean bean = new MyCollectBean();
						bean.setKnowledgeId(object.getString("knowledgeId"));
						bean.setTitle(object.getString("title"));
						bean.setAuthor(object.getString("author"));
						bean.setLike(object.getString("good"));
						bean.setFavorite(object.getString("favorite"));
						// getInt accepts a number or a numeric string. Anything else throws and
						// ends the parse, and the beans already added are kept.
						bean.setLikeCount(object.getInt("likeCount"));
						bean.setFavoriteCount(object.getInt("favoriteCount"));
						bean.setKfzsURL(object.getString("kfzsURL"));
						mList.add(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a parse error too, so a partly parsed page still shows.
				mcAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.cancelProgressDialog();
				mListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_left) {
			finish();
		}
	}
}
