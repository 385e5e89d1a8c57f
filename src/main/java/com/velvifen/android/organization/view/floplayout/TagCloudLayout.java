/*
 * Lays adapter views out as wrapping rows of tags. setAdapter registers an observer, so each data
 * change rebuilds all children through fill(). onMeasure and onLayout then walk the children with
 * the same wrap rule and 8 dp spacing, so the measured height fits where the children are placed.
 * Each child's click listener reports its adapter position.
 */
package com.velvifen.android.organization.view.floplayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Shows its adapter's views side by side in rows that wrap at its width; a tap reports the view's position. */
public class TagCloudLayout extends ViewGroup {

	public interface TagItemClickListener {
		void itemClick(int position);
	}

	private BaseAdapter mAdapter;
	private TagItemClickListener mListener;
	private final int mSpacing;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public TagCloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = Math.round(8 * getResources().getDisplayMetrics().density);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is unregistered so its changes no longer rebuild this layout.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fill();
	}

	public void setItemClickListener(TagItemClickListener listener) {
		mListener = listener;
	}

	private void fill() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// No convertView is passed, so each rebuild asks the adapter for fresh views.
			View child = mAdapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.itemClick(position);
					}
				}
			});
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// A child wraps only when the row already holds something, so a child wider than the
			// space still gets a row of its own. With an unspecified width nothing wraps and all
			// children stay on one row.
			if (bounded && x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + mSpacing;
			// x carries one trailing spacing, which is subtracted to get the row's true right
			// edge: two 50 px tags with 8 px spacing and no padding give x = 116 and widest = 108.
			widest = Math.max(widest, x - mSpacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
