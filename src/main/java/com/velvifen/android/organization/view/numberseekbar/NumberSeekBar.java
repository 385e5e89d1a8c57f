package com.velvifen.android.organization.view.numberseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A seek bar that shows its progress as a number in a bubble above the thumb. Sizes given to the
 * setters are in dp (the text size in sp); the bar keeps room above itself for the bubble.
 */
public class NumberSeekBar extends SeekBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBubble = new RectF();
	private int mPadLeft, mPadTop, mPadRight, mPadBottom;
	private float mImageLeft, mImageTop, mTextLeft, mTextTop;

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.WHITE);
		mBubblePaint.setColor(0xFF2EA7E0);
		mPadLeft = getPaddingLeft();
		mPadTop = getPaddingTop();
		mPadRight = getPaddingRight();
		mPadBottom = getPaddingBottom();
		setTextSize(14);
	}

	public void setTextSize(int sp) {
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics()));
		applyPadding();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	/** The bar's padding; the bubble's room is added above the top one. */
	public void setMyPadding(int left, int top, int right, int bottom) {
		mPadLeft = dp(left);
		mPadTop = dp(top);
		mPadRight = dp(right);
		mPadBottom = dp(bottom);
		applyPadding();
	}

	/** Moves the bubble from its place above the thumb. */
	public void setImagePadding(int left, int top) {
		mImageLeft = dp(left);
		mImageTop = dp(top);
		invalidate();
	}

	/** Moves the number inside the bubble. */
	public void setTextPadding(int left, int top) {
		mTextLeft = dp(left);
		mTextTop = dp(top);
		invalidate();
	}

	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()));
	}

	private float bubbleHeight() {
		return mTextPaint.getFontSpacing() * 1.4f;
	}

	private void applyPadding() {
		setPadding(mPadLeft, mPadTop + (int) Math.ceil(bubbleHeight()), mPadRight, mPadBottom);
		requestLayout();
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = String.valueOf(getProgress());
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = bubbleHeight();
		float half = Math.max(mTextPaint.measureText(text), mTextPaint.measureText("100")) / 2 + height * 0.3f;
		float x = getPaddingLeft() + (getMax() > 0 ? track * getProgress() / (float) getMax() : 0) + mImageLeft;
		// Near an end the bubble stays inside the view.
		x = Math.max(half, Math.min(getWidth() - half, x));
		float top = getPaddingTop() - height + mImageTop;
		mBubble.set(x - half, top, x + half, top + height * 0.9f);
		canvas.drawRoundRect(mBubble, height * 0.3f, height * 0.3f, mBubblePaint);
		float baseline = mBubble.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(text, x + mTextLeft, baseline + mTextTop, mTextPaint);
	}
}
