/*
 * Groups ImageItem entries under a bucket name. Its count is kept apart from the list's size.
 */
package com.velvifen.android.organization.bean;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
