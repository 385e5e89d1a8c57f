/*
 * Holds an ImageView together with a thumbnail path, a full image path and a
 * BitmapUtil.ImageCallback. All four are fixed when the object is built. Only the loaded flag
 * changes after construction.
 */
package com.velvifen.android.organization.util;

import android.widget.ImageView;

public class MyImageViewWrapper {
	private ImageView imageView;
	private String thumbnailPath;
	private String imagePath;
	private BitmapUtil.ImageCallback callback;

	/**
	 * Starts false and changes only through setLoaded.
	 */
	private boolean loaded = false;

	public MyImageViewWrapper(ImageView imageView, String thumbnailPath,
			String imagePath, BitmapUtil.ImageCallback callback) {
		this.imageView = imageView;
		this.thumbnailPath = thumbnailPath;
		this.imagePath = imagePath;
		this.callback = callback;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public BitmapUtil.ImageCallback getCallback() {
		return callback;
	}

}
