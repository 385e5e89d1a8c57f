/*
 * Clips an ImageView's drawing to a circle: the circle path is rebuilt whenever the size changes
 * and applied as a clip around the normal drawing.
 */
package com.velvifen.android.organization.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows its picture cut to the largest circle that fits in it. */
public class CircleImageView extends ImageView {

	private final Path mCircle = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCircle.reset();
		// The circle is centred, with a radius of half the shorter side: a 200 x 120 view gets
		// radius 60 at (100, 60).
		mCircle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
