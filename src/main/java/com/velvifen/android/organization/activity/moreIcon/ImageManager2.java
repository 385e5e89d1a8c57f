package com.velvifen.android.organization.activity.moreIcon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes local image files scaled down to about the size they are shown or sent at.
 */
public class ImageManager2 {

	private static final ImageManager2 INSTANCE = new ImageManager2();

	public static ImageManager2 from(Context context) {
		return INSTANCE;
	}

	/**
	 * Shows the file at path in imageView, or defaultResId when it can't be decoded.
	 */
	public void displayImage(ImageView imageView, String path, int defaultResId, int width, int height) {
		Bitmap bitmap = displayBitmap(path, width, height);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defaultResId);
		}
	}

	/**
	 * The file decoded with the largest power-of-two reduction that keeps it at least width x
	 * height; null when it is no image.
	 */
	public Bitmap displayBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
