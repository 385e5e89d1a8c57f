/*
 * Checks that the album screen stops a selection at nine images, counting the picks already held
 * in Bimp.tempSelectBitmap. FakeMedia is registered as the media provider, so the screen's image
 * query returns its three rows. The test preloads eight items, taps two grid cells and expects the
 * limit toast, then confirms and expects nine items.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.ImageItem;
import com.velvifen.android.organization.util.Bimp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

	/** The device's images: two in Camera, one in Pictures, newest first. */
	public static class FakeMedia extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// MatrixCursor takes its columns from the caller's projection, and addRow throws
			// unless the row has exactly as many values as there are columns, so each row here
			// fits a two-column query of path then folder name.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/a.jpg", "Camera" });
			cursor.addRow(new Object[] { "/sdcard/DCIM/b.jpg", "Camera" });
			cursor.addRow(new Object[] { "/sdcard/Pictures/c.jpg", "Pictures" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@After
	public void clearPicks() {
		// tempSelectBitmap is static and outlives the activity, so it is cleared after each test
		// to keep the eight preloaded items from reaching the next one.
		Bimp.tempSelectBitmap.clear();
	}

	@Test
	public void picksUpToNineTogetherWithThoseAlreadyInBimp() {
		// "media" is the authority that MediaStore content URIs use, which routes the activity's
		// image query to FakeMedia.
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		for (int i = 0; i < 8; i++) {
			Bimp.tempSelectBitmap.add(new ImageItem());
		}
		AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_album);
		// The first tap brings the selection from eight to nine, and the second tap asks for a
		// tenth, which causes the toast asserted below.
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 0, 0);
		assertEquals("选择图片已达最大限度", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.TV_title_right).performClick();
		assertEquals(9, Bimp.tempSelectBitmap.size());
	}
}
