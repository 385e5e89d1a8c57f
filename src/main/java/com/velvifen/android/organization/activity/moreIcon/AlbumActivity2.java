package com.velvifen.android.organization.activity.moreIcon;

import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.AlbumActivity;
import com.velvifen.android.organization.util.PublicWay;

import java.util.ArrayList;

/**
 * One folder's images (extras "name", "paths") to pick from, those already picked (extra
 * "dataList", from any folder) checked, up to 9 in all. "完成" posts what 0 with the picked paths
 * to the handler given to setmHandler (IssueActivity2's) and returns them as "dataList" to
 * ImageList.
 */
public class AlbumActivity2 extends AlbumActivity {

	private static Handler mHandler;

	public static void setmHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void initData() {
		((TextView) findViewById(R.id.tv_title_center)).setText(getIntent().getStringExtra("name"));
		mPaths = getIntent().getStringArrayListExtra("paths");
		mPicked = getIntent().getStringArrayListExtra("dataList");
		mMax = PublicWay.num;
	}

	@Override
	protected void onDone() {
		if (mHandler != null) {
			mHandler.obtainMessage(0, new ArrayList<String>(mPicked)).sendToTarget();
		}
		setResult(RESULT_OK, new Intent().putExtra("dataList", mPicked));
		finish();
	}
}
