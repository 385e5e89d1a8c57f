package com.velvifen.android.organization.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's caches: the internal cache dir and, when the external storage
 * is mounted, the external one.
 */
public class DataCleanManager {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * The caches' total size as text with one decimal and a unit: "0.0B", "512.0B", "12.3KB",
	 * "1.2MB" (steps of 1024).
	 */
	public static String getTotalCacheSize(Context context) {
		long size = sizeOf(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += sizeOf(context.getExternalCacheDir());
		}
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
	}

	/**
	 * Deletes everything inside the cache dirs; the dirs themselves stay.
	 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static long sizeOf(File file) {
		if (file == null) {
			return 0;
		}
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteContents(child);
			child.delete();
		}
	}
}
