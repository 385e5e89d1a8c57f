/*
 * Lists every image MediaStore reports, newest first, in a grid whose cells show a thumbnail and a
 * check mark when the path is in mPicked. A tap toggles the path in mPicked, and additions are
 * refused once mMax is reached. The back arrow leaves without change; the right title button wraps
 * each picked path in an ImageItem and adds it to Bimp.tempSelectBitmap before finishing. initData
 * and onDone are the hooks a subclass replaces to show other paths and deliver the choice
 * elsewhere.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.moreIcon.ImageManager2;
import com.velvifen.android.organization.bean.ImageItem;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.Bimp;
import com.velvifen.android.organization.util.PublicWay;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: the device's images, newest first, in a grid; a tap picks or drops one, up to 9 together
 * with those already in Bimp.tempSelectBitmap. "完成" adds the picked ones there, where IssueActivity
 * finds them when it resumes.
 */
public class AlbumActivity extends Activity {

	/** The paths shown, and those of them picked. */
	protected ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Paths are compared by string equality, and a path is only added when absent, so each path is
	 * picked at most once.
	 */
	protected ArrayList<String> mPicked = new ArrayList<String>();
	/** How many may be picked. */
	protected int mMax;

	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		AgentApp.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_title_center)).setText("相册");
		((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.TV_title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDone();
			}
		});
		// Runs before the adapter is built. The adapter reads the mPaths and mPicked fields on
		// each call, so a subclass that assigns new lists here is what the grid shows.
		initData();
		GridView grid = (GridView) findViewById(R.id.gv_album);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.item_album_image, parent, false);
				}
				// Thumbnails are requested at 100 by 100 with a placeholder drawable. The check
				// mark is set on every bind because a recycled view still carries the previous
				// cell's state.
				ImageManager2.from(AlbumActivity.this).displayImage((ImageView) convertView.findViewById(R.id.iv_album_image),
						mPaths.get(position), R.drawable.plugin_camera_no_pictures, 100, 100);
				convertView.findViewById(R.id.iv_album_check).setVisibility(
						mPicked.contains(mPaths.get(position)) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// Removing always works; adding works only while fewer than mMax are picked. If
				// PublicWay.num is 9 and 3 items are already in Bimp.tempSelectBitmap, mMax is 6,
				// and the seventh new tap shows the limit toast.
				if (mPicked.contains(path)) {
					mPicked.remove(path);
				} else if (mPicked.size() < mMax) {
					mPicked.add(path);
				} else {
					Toast.makeText(AlbumActivity.this, "选择图片已达最大限度", Toast.LENGTH_SHORT).show();
				}
				// Redraws the cells so the check marks follow mPicked.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/** Fills mPaths, mPicked and mMax: here all the device's images, none picked yet. */
	protected void initData() {
		for (String[] image : deviceImages(this)) {
			mPaths.add(image[0]);
		}
		// Only the room left counts. If Bimp.tempSelectBitmap already holds PublicWay.num items or
		// more, mMax is zero or less and every new pick is refused.
		mMax = PublicWay.num - Bimp.tempSelectBitmap.size();
	}

	protected void onDone() {
		// Appends in pick order, after the items already held.
		for (String path : mPicked) {
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			Bimp.tempSelectBitmap.add(item);
		}
		finish();
	}

	/** The device's images (MediaStore), newest first: each its path and its folder's name. */
	public static List<String[]> deviceImages(Context context) {
		List<String[]> images = new ArrayList<String[]>();
		// Fetches only the file path and the folder name, sorted by DATE_ADDED descending.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty list rather than an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// String.valueOf turns a missing folder name into the text "null", so the second
				// element is never null; the path may be.
				images.add(new String[] { cursor.getString(0), String.valueOf(cursor.getString(1)) });
			}
			cursor.close();
		}
		return images;
	}
}
