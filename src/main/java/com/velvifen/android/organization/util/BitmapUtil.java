/*
 * Loads images for ImageViews on one background thread per instance, started by the constructor.
 * Callers add MyImageViewWrapper items, and the thread walks the list over and over. For each
 * wrapper not yet loaded it picks the thumbnail path, else the image path, and takes the bitmap
 * from a soft-reference cache or decodes it scaled down. It caches the result and hands it to the
 * wrapper's callback, whose getCallback version posts it to the view and marks the wrapper loaded.
 */
package com.velvifen.android.organization.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BitmapUtil {


	public final String TAG = getClass().getSimpleName();
	/**
	 * new Handler() binds to the looper of the thread that builds this object, so build it on the
	 * main thread for the posted setImageBitmap to run there.
	 */
	public Handler h = new Handler();
	/**
	 * Synchronized because callers add from their own thread while the worker reads it; wrappers
	 * are never removed.
	 */
	private List<MyImageViewWrapper> myImageViewWrappers = Collections.synchronizedList(new ArrayList<MyImageViewWrapper>());

	private ImageCallback callback = new ImageCallback() {
		@Override
		public void imageLoad(MyImageViewWrapper myImageViewWrapper,
									final ImageView iv,
									final Bitmap bmp, Object... params) {
			if (iv != null && bmp != null) {
				//判断路径是否一致
				String imagePath = myImageViewWrapper.getImagePath();
				// The view's tag must equal the wrapper's image path, not the thumbnail path. A
				// reused view tagged with another path drops the bitmap and leaves the wrapper
				// unloaded, so it is decoded again on a later pass.
				if (imagePath != null && imagePath.equals((String) iv.getTag())) {
					myImageViewWrapper.setLoaded(true);
					h.post(new Runnable() {
						@Override
						public void run() {
							iv.setImageBitmap(bmp);
						}
					});
				}else {
					Log.e(TAG, "callback, bmp not match");
				}

			}else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	//当一个图片显示后，会放入此集合
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();


	public BitmapUtil() {
		new Thread(new MyRunnable()).start();

	}
	//为true时停止加载线程
	private volatile boolean stop;
	/**
	 * The worker checks this before each pass and each item. Once it is true, run returns and
	 * nothing restarts the thread, so setting it back to false does not resume loading.
	 */
	public void setStop(boolean stop){
		this.stop = stop;
	}
	/**
	 * 显示图片（添加数据）
	 * @param myImageViewWrapper
	 */
	public void addMyImageViewWrapper(MyImageViewWrapper myImageViewWrapper){
		myImageViewWrappers.add(myImageViewWrapper);
	}
	public ImageCallback getCallback() {
		return callback;
	}
	public interface ImageCallback{
		/**
		 * 加载图片后回调
		 * @param myImageViewWrapper
		 * @param iv   目标ImageView
		 * @param bmp   新位图文件
		 * @param params
		 */
		public void imageLoad(MyImageViewWrapper myImageViewWrapper, ImageView iv, Bitmap bmp, Object... params);
	}
	//添加位图文件到缓存集合中
	private void put(String path, Bitmap bmp){
		if (!TextUtils.isEmpty(path) && bmp != null) {
			SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bmp);
			imageCache.put(path, softReference);
		}
	}
	/**
	 * 显示一张图片
	 * @param myImageViewWrapper
	 */
	private void displayBmp(MyImageViewWrapper myImageViewWrapper) throws Exception {
		ImageView iv = myImageViewWrapper.getImageView();
		String thumbPath = myImageViewWrapper.getThumbnailPath();
		String sourcePath = myImageViewWrapper.getImagePath();
		ImageCallback callback = myImageViewWrapper.getCallback();
		// With no path at all the wrapper is marked loaded, so the worker skips it from then on.
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			Log.e(TAG, "no paths pass in");
			myImageViewWrapper.setLoaded(true);
			return;
		}
		final String path;
		if (!TextUtils.isEmpty(thumbPath)) {
			path = thumbPath;
		}else if (!TextUtils.isEmpty(sourcePath)) {
			path = sourcePath;
		}else {
			myImageViewWrapper.setLoaded(true);
			return;
		}
		//从集合中取位图，作为缓存(获取缓存图片)
		if (imageCache.containsKey(path)) {
			SoftReference<Bitmap> softReference = imageCache.get(path);
			//是异步取的位图文件，有可能上一次的位图文件不见了
			final Bitmap bmp = softReference.get();
			// The path chosen above is the cache key. A hit is used only when the wrapper has a
			// callback; otherwise the file is decoded again.
			if (bmp != null) {
				//显示位图文件
				if (callback != null) {
					callback.imageLoad(myImageViewWrapper, iv, bmp, path);
					return;
				}
			}else {
				//移除内存不足，已经被gc回收的softReference
				imageCache.remove(path);
			}
		}
		if (!TextUtils.isEmpty(path)) {
			Bitmap bmp = BitmapFactory.decodeFile(thumbPath);
			if (bmp == null) {
				bmp = revitionImageSize(path);
			}else {
				bmp = revitionImageSize(path);
			}
			// A file that cannot be decoded is neither cached nor passed on, and its wrapper stays
			// unloaded.
			if (bmp != null) {
				put(path, bmp);
				if (callback != null) {
					callback.imageLoad(myImageViewWrapper, iv, bmp, path);
				}
			}
		}
	}

	/**
	 * 读取低分辩率的文件
	 * @param path
	 * @return
	 * @throws java.io.IOException
	 */
	private Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			// Shifts both sides right until each is at most 256, then decodes with inSampleSize
			// 2^i. For 1000x600, i reaches 2 (250x150), giving a sample size of 4. The stream is
			// reopened because the bounds pass already read it.
			if ((options.outWidth >> i <= 256)
					&& (options.outHeight >> i <= 256)) {
				in = new BufferedInputStream(
						new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				try {
					bitmap = BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
				break;
			}
			i += 1;
		}
		return bitmap;
	}


	private class MyRunnable implements Runnable {


		@Override
		public void run() {
			while (true && stop == false) {
				// Size is read once per pass, so wrappers added meanwhile wait for the next pass.
				int size = myImageViewWrappers.size();
				for (int i = 0; i < size; i++) {
					MyImageViewWrapper myImageViewWrapper = myImageViewWrappers.get(i);
					if (stop) {
						break;
					}
					if (!myImageViewWrapper.isLoaded()) {
						try {
							displayBmp(myImageViewWrapper);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
