/*
 * Groups the device's images by folder, lists one row per folder, hands the tapped folder to
 * AlbumActivity2 and relays its result. onCreate fills mFolders from AlbumActivity.deviceImages,
 * using element 1 of each entry as the folder key and element 0 as the path. It then fixes the key
 * order in names, which both the adapter and the click listener index by row position. The
 * selection list from the starting intent is passed to AlbumActivity2 unchanged, and only an OK
 * result from it ends this screen.
 */
package com.velvifen.android.organization.activity.moreIcon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.AlbumActivity;
import com.velvifen.android.organization.util.AgentApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册: the device's image folders, each with its newest image and its count. A folder opens
 * AlbumActivity2 with its images and the paths already picked (Bundle "dataList"); what is picked
 * there goes back to the caller as RESULT_OK with "dataList".
 */
public class ImageList extends Activity {

	/**
	 * Maps each folder name to its image paths, in the order folders were first met. A list is
	 * created only when a path is about to be added to it, so no list is ever empty and
	 * paths.get(0) in getView always has an element.
	 */
	private final LinkedHashMap<String, ArrayList<String>> mFolders = new LinkedHashMap<String, ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);
		// Registered so that AgentApp.onTerminate can finish this screen along with the others.
		AgentApp.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_title_center)).setText("相册");
		((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (String[] image : AlbumActivity.deviceImages(this)) {
			// The first image of a folder creates its list and later ones append to it, so paths
			// keep the order in which deviceImages returned them.
			if (!mFolders.containsKey(image[1])) {
				mFolders.put(image[1], new ArrayList<String>());
			}
			mFolders.get(image[1]).add(image[0]);
		}
		// Snapshot of the keys, taken after the loop so that it matches mFolders; row position n
		// is the n-th folder first met.
		final List<String> names = new ArrayList<String>(mFolders.keySet());
		// Read from the starting intent's extras, which must be present. The same list object is
		// forwarded to every folder opened.
		final ArrayList<String> dataList = getIntent().getExtras().getStringArrayList("dataList");
		ListView list = (ListView) findViewById(R.id.lv_album_folder);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return names.size();
			}

			@Override
			public Object getItem(int position) {
				return names.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(ImageList.this).inflate(R.layout.item_album_folder, parent, false);
				}
				// The label is the name plus the count in full-width brackets; for example, a
				// folder holding 12 images shows as "Camera（12）".
				ArrayList<String> paths = mFolders.get(names.get(position));
				// Decodes the folder's first path synchronously on the UI thread, with a
				// power-of-two reduction that still leaves it at least 100x100 when the file is
				// larger. A failed decode shows the no-pictures drawable.
				ImageManager2.from(ImageList.this).displayImage((ImageView) convertView.findViewById(R.id.iv_album_folder),
						paths.get(0), R.drawable.plugin_camera_no_pictures, 100, 100);
				((TextView) convertView.findViewById(R.id.tv_album_folder)).setText(names.get(position) + "（" + paths.size() + "）");
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImageList.this, AlbumActivity2.class);
				intent.putExtra("name", names.get(position));
				intent.putStringArrayListExtra("paths", mFolders.get(names.get(position)));
				intent.putStringArrayListExtra("dataList", dataList);
				// The request code is not checked in onActivityResult, which reacts to any OK
				// result.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel leaves the folder list open so another folder can be tried. OK forwards
		// AlbumActivity2's intent unchanged to this screen's caller.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
