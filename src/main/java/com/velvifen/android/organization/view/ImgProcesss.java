package com.velvifen.android.organization.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An expert's picture in the list rows: a plain ImageView that image loaders fill. */
public class ImgProcesss extends ImageView {

	public ImgProcesss(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
