package com.velvifen.android.organization.view.calendar;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One month as a grid: a row of week day names, then six weeks from Sunday to Saturday holding the
 * month's days at their week day. The three cards of a ViewPager share the month on screen and the
 * chosen day: {@link #rightSlide()} and {@link #leftSlide()} move that month by one and show it on
 * this card, the card the pager has just brought in.
 */
public class CalendarCard extends View {

	public interface OnCellClickListener {
		/** A day of the month shown was tapped. */
		void clickDate(CustomDate date);

		/** The card now shows another month; date is its first day. */
		void changeDate(CustomDate date);
	}

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	/** The month on screen and the chosen day, shared by the cards. */
	private static CustomDate sShownMonth;
	private static CustomDate sChosen;

	private final OnCellClickListener mListener;
	private final CustomDate mToday;
	/** The first day of the month this card draws. */
	private CustomDate mMonth;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mCellWidth;
	private float mCellHeight;

	/** A new card shows the current month with today chosen. */
	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		mListener = listener;
		Calendar now = Calendar.getInstance();
		mToday = new CustomDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH));
		sChosen = mToday;
		sShownMonth = new CustomDate(mToday.year, mToday.month, 1);
		mMonth = sShownMonth;
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCirclePaint.setColor(0xFF2EA7E0);
	}

	/** Shows the month after the one on screen. */
	public void rightSlide() {
		showMonth(1);
	}

	/** Shows the month before the one on screen. */
	public void leftSlide() {
		showMonth(-1);
	}

	private void showMonth(int step) {
		sShownMonth = new CustomDate(sShownMonth.year, sShownMonth.month + step, 1);
		mMonth = sShownMonth;
		invalidate();
		mListener.changeDate(mMonth);
	}

	/** The day in grid cell index (0 = the first week's Sunday), or 0 when that cell is empty. */
	private int dayAt(int index) {
		int day = index - mMonth.week + 1;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mMonth.year, mMonth.month - 1, 1);
		return day >= 1 && day <= c.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCellWidth = w / 7f;
		mCellHeight = h / 7f;
		mTextPaint.setTextSize(Math.min(mCellWidth, mCellHeight) * 0.4f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float baseline = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		for (int col = 0; col < 7; col++) {
			mTextPaint.setColor(Color.GRAY);
			canvas.drawText(WEEK_NAMES[col], (col + 0.5f) * mCellWidth, mCellHeight / 2 - baseline, mTextPaint);
		}
		for (int i = 0; i < 42; i++) {
			int day = dayAt(i);
			if (day == 0) {
				continue;
			}
			float x = (i % 7 + 0.5f) * mCellWidth;
			float y = (i / 7 + 1.5f) * mCellHeight;
			boolean chosen = isDay(sChosen, day);
			if (chosen) {
				canvas.drawCircle(x, y, Math.min(mCellWidth, mCellHeight) * 0.42f, mCirclePaint);
			}
			mTextPaint.setColor(chosen ? Color.WHITE : isDay(mToday, day) ? 0xFF2EA7E0 : Color.DKGRAY);
			canvas.drawText(String.valueOf(day), x, y - baseline, mTextPaint);
		}
	}

	private boolean isDay(CustomDate date, int day) {
		return date.year == mMonth.year && date.month == mMonth.month && date.day == day;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && mCellWidth > 0 && mCellHeight > 0) {
			int col = (int) (event.getX() / mCellWidth);
			int row = (int) (event.getY() / mCellHeight) - 1;
			int day = row >= 0 && row < 6 && col >= 0 && col < 7 ? dayAt(row * 7 + col) : 0;
			if (day != 0) {
				sChosen = new CustomDate(mMonth.year, mMonth.month, day);
				invalidate();
				mListener.clickDate(sChosen);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
