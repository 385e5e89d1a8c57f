/*
 * Builds a bottom action sheet entirely in code. builder() creates the Dialog, the chained setters
 * and addSheetItem configure it, and show() assembles the rows into a rounded list card plus a
 * separate cancel card. builder() must run first, because setCancelable,
 * setCanceledOnTouchOutside, the item clicks and show all use the dialog field it sets.
 */
package com.velvifen.android.organization.view;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen listing choices above a "取消" button. Tapping a choice closes
 * the sheet and calls its listener with the choice's number (1 for the first added).
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue(0xFF037BFF);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private final List<TextView> items = new ArrayList<TextView>();
	private Dialog dialog;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The number is fixed when the item is added, so the third item added always reports 3.
		final int which = items.size() + 1;
		TextView item = row(text, color.color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		items.add(item);
		return this;
	}

	public void show() {
		// 8 dp of padding around the sheet and between the list and the cancel card; on a density
		// 3 screen that is 24 px.
		int gap = dp(8);
		LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setPadding(gap, gap, gap, gap);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundDrawable(rounded());
		for (int i = 0; i < items.size(); i++) {
			// A 1 px grey line goes only between rows, so n items get n - 1 separators.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(0xFFDDDDDD);
				list.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			}
			list.addView(items.get(i));
		}
		sheet.addView(list);
		// Cancel only dismisses the sheet; it reports no number to any listener.
		TextView cancel = row("取消", Color.BLACK);
		cancel.setBackgroundDrawable(rounded());
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = gap;
		sheet.addView(cancel, lp);
		dialog.setContentView(sheet);
		Window window = dialog.getWindow();
		// A transparent window background leaves only the two rounded white cards visible, and
		// bottom gravity with full width pins the sheet to the bottom edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Items and cancel share this style, so each gets the same minimum touch height of 48 dp.
	 */
	private TextView row(String text, int color) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		row.setGravity(Gravity.CENTER);
		row.setMinHeight(dp(48));
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/**
	 * Called once per card, so the list and the cancel button get separate drawable objects.
	 */
	private GradientDrawable rounded() {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.WHITE);
		shape.setCornerRadius(dp(10));
		return shape;
	}

	/**
	 * Converts dp to px by the screen density, rounded: dp(10) at density 2.75 gives round(27.5) =
	 * 28.
	 */
	private int dp(int value) {
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}
}
