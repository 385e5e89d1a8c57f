/*
 * Loads a paged article list from KNOWLEDGELIST into string maps, one per row, and shows them in a
 * pull-to-refresh list. mType, mNum and mTitle are set by a subclass constructor, so the same
 * screen serves several list types. Tapping a row starts PDFIntentFilter with the row's fields and
 * its index. When that screen reports back, the matching class's static setPosition finds the live
 * instance for its mode in sShown and adjusts the row's like and collect states and counts.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识地图: the knowledge articles (KNOWLEDGELIST, type "0"), ten a page; pulling down reloads page 1,
 * pulling up appends the next page. A row opens its PDF in PDFIntentFilter, which hands the row's
 * final like and collect state back through setPosition.
 */
public class KnowedgeActivity extends Activity implements View.OnClickListener {

	/**
	 * These keys are copied from each JSON item into a row map. A missing key throws and ends the
	 * parse, and the rows already added are kept.
	 */
	private static final String[] FIELDS = {"knowledgeId", "title", "author", "good", "favorite",
			"likeCount", "favoriteCount", "kfzsURL", "URLCONTENT"};

	/** The open list of each mode (num), which setPosition updates. */
	private static final SparseArray<KnowedgeActivity> sShown = new SparseArray<KnowedgeActivity>();

	/** The list type sent to KNOWLEDGELIST, the mode (num) PDFIntentFilter opens in, and the title. */
	protected String mType = "0";
	/**
	 * Key in sShown; it also decides whether openArticle sends URLCONTENT, which only mode 1 does.
	 */
	protected int mNum = 1;
	protected String mTitle = "知识地图";

	private PullToRefreshListView mListView;
	private final List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private final ArticleAdapter mAdapter = new ArticleAdapter();
	/**
	 * 1-based page number sent as targetPageNo; pulling up raises it before the request, and
	 * pulling down resets it to 1.
	 */
	private int mPagerindex = 1;
	private static final int PAGER_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		AgentApp.getInstance().addActivity(this);
		// A second open screen of the same mode replaces the first as the one setPosition updates.
		sShown.put(mNum, this);
		((TextView) findViewById(R.id.tv_title_center)).setText(mTitle);
		((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_title_left).setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_article);
		// BOTH enables the pull-down reload and the pull-up next page.
		mListView.setMode(Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPagerindex = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request and not lowered on failure, so the next pull up asks
				// for the page after it.
				mPagerindex++;
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull header is row 0, so row 1 is the list's item 0.
				openArticle(position - 1);
			}
		});
		// Shown only for the first load; getData's callbacks dismiss it.
		ProgressUtils.showProgressDialog(this, "加载中...");
		getData();
	}

	private void openArticle(int index) {
		Map<String, String> row = mList.get(index);
		Intent intent = new Intent(this, PDFIntentFilter.class);
		intent.putExtra("num", mNum);
		// Only mode 1 sends URLCONTENT; every mode sends the remaining keys below.
		if (mNum == 1) {
			intent.putExtra("URLCONTENT", row.get("URLCONTENT"));
		}
		for (String key : new String[] {"good", "favorite", "knowledgeId", "favoriteCount", "likeCount", "title", "kfzsURL"}) {
			intent.putExtra(key, row.get(key));
		}
		// Index into mList, sent as text; update parses it back with Integer.valueOf.
		intent.putExtra("position", String.valueOf(index));
		startActivity(intent);
	}

	/** Loads page mPagerindex; page 1 replaces the rows, a later page is appended. */
	private void getData() {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("type", mType));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(mPagerindex)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(PAGER_SIZE)));
		// Captured so the answer is applied as the page that was requested, even if mPagerindex
		// changes before it arrives. A page-1 answer clears mList; a page-3 answer only appends.
		final int page = mPagerindex;
		// Sets the shared signing key before each request.
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(this, ConfigString.KNOWLEDGELIST, parameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				ProgressUtils.cancelProgressDialog();
				mListView.onRefreshComplete();
				try {
					JSONArray jsonArray = new JSONArray(new JSONObject(responseDataJson).getString("list"));
					if (page == 1) {
						mList.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Map<String, String> row = new HashMap<String, String>();
						for (String key : FIELDS) {
							row.put(key, object.getString(key));
						}
						mList.add(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so rows added before it still show.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.cancelProgressDialog();
				mListView.onRefreshComplete();
			}
		});
	}

	/** PDFIntentFilter (mode 1) closed: row position now has like state good and collect state favorite. */
	public static void setPosition(String position, String good, String favorite) {
		// Mode 1 is this class's own mNum; the subclass routes mode 3 the same way.
		update(1, position, good, favorite);
	}

	/** Sets the row's states, moving each count by one where its state changed. */
	static void update(int num, String position, String good, String favorite) {
		// If no list of that mode is open, for example because it was destroyed, the report is
		// dropped.
		KnowedgeActivity shown = sShown.get(num);
		if (shown == null) {
			return;
		}
		// position must still index the same row as when the article was opened.
		Map<String, String> row = shown.mList.get(Integer.valueOf(position));
		change(row, "good", "likeCount", good);
		change(row, "favorite", "favoriteCount", favorite);
		shown.mAdapter.notifyDataSetChanged();
	}

	private static void change(Map<String, String> row, String state, String count, String value) {
		// Nothing changes when the state is the same. A value of "1" adds one to the count and any
		// other value subtracts one. For example, good going from "0" to "1" with likeCount "4"
		// gives "5", and going back to "0" gives "4".
		if (!row.get(state).equals(value)) {
			int by = "1".equals(value) ? 1 : -1;
			row.put(count, String.valueOf(Integer.valueOf(row.get(count)) + by));
			row.put(state, value);
		}
	}

	@Override
	protected void onDestroy() {
		// A newer screen of the same mode may have replaced this one in sShown. Removing only our
		// own entry keeps that newer screen reachable.
		if (sShown.get(mNum) == this) {
			sShown.remove(mNum);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_left) {
			finish();
		}
	}

	private class ArticleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Every field is set on each bind, since a recycled row still holds the previous
				// row's texts.
				convertView = LayoutInflater.from(KnowedgeActivity.this).inflate(R.layout.item_mycollect, parent, false);
			}
			Map<String, String> row = mList.get(position);
			((TextView) convertView.findViewById(R.id.item_tv_mycollect_title)).setText(row.get("title"));
			((TextView) convertView.findViewById(R.id.item_tv_mycollect_art)).setText(row.get("author"));
			((TextView) convertView.findViewById(R.id.item_mycollect_thumbcount)).setText(row.get("likeCount"));
			((TextView) convertView.findViewById(R.id.item_mycollect_savecount)).setText(row.get("favoriteCount"));
			((ImageView) convertView.findViewById(R.id.item_mycollect_thumbs))
					.setImageResource("1".equals(row.get("good")) ? R.drawable.thumbsup : R.drawable.thumbsdown);
			return convertView;
		}
	}
}
