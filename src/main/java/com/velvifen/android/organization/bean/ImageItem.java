package com.velvifen.android.organization.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picked or photographed image, known by its file path. The bitmap is decoded on the first
 * getBitmap and kept, so every caller gets the same one (and recycling it frees it).
 */
public class ImageItem {

	private String imagePath;
	private Bitmap bitmap;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		bitmap = null;
	}

	public Bitmap getBitmap() {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		return bitmap;
	}
}
