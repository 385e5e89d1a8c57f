/*
 * Binds a list of Comment beans to evaluation rows, reusing recycled row views through a Holder
 * kept in each view's tag. Text views are filled straight from the bean. The family icon is loaded
 * asynchronously by the shared Universal Image Loader instance, using the options built once per
 * adapter.
 */
package com.velvifen.android.organization.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the evaluations the doctor received: the family's icon and name, the time, both
 * scores ("分") and the text.
 */
public class MyCommentAdapter extends BaseAdapter {

	private List<Comment> mList;
	private LayoutInflater inflater;
	private ImageLoader loader = ImageLoader.getInstance();
	/**
	 * resetViewBeforeLoading clears a recycled row's old icon before the new one arrives, so a
	 * reused row does not show the previous family's picture. RGB_565 uses two bytes per pixel and
	 * has no alpha.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * mList is the activity's own list, so pages appended there show after notifyDataSetChanged.
	 */
	public MyCommentAdapter(Context context, List<Comment> list) {
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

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
		// The id is just the position, so it shifts when rows are inserted above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a freshly inflated row gets a new Holder; a recycled one carries its Holder in the
		// tag, so the findViewById lookups run once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment_row, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Comment comment = mList.get(position);
		holder.name.setText(comment.getFamilyUserName());
		holder.time.setText(comment.getAppraiseTime());
		// Both scores share one view; for example, scores 4 and 5 give "4分  5分". A null score
		// prints as "null".
		holder.scores.setText(comment.getScore1() + "分  " + comment.getScore2() + "分");
		holder.content.setText(comment.getContent());
		loader.displayImage(comment.getIconhead(), holder.icon, options);
		return convertView;
	}

	/**
	 * Caches one row's child views. The fields are set once in the constructor and read by getView
	 * on every bind.
	 */
	class Holder {
		ImageView icon;
		TextView name, time, scores, content;

		Holder(View view) {
			icon = (ImageView) view.findViewById(R.id.iv_comment_row_icon);
			name = (TextView) view.findViewById(R.id.tv_comment_row_name);
			time = (TextView) view.findViewById(R.id.tv_comment_row_time);
			scores = (TextView) view.findViewById(R.id.tv_comment_row_scores);
			content = (TextView) view.findViewById(R.id.tv_comment_row_content);
		}
	}
}
