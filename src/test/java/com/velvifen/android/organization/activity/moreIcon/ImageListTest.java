/*
 * Runs a pick from the folder list through the album grid and back, checking both the result
 * ImageList returns and the message it posts to AlbumActivity2's static handler. Media comes from
 * the FakeMedia provider registered under the media authority. The folder screen starts with one
 * path already chosen, the album adds a second, and the test hands the album's result back by
 * hand.
 */
package com.velvifen.android.organization.activity.moreIcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;
import android.widget.ListView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.AlbumActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageListTest {

	@Test
	public void aFoldersPicksGoBackAsDataListAndToTheHandler() {
		Robolectric.setupContentProvider(AlbumActivityTest.FakeMedia.class, "media");
		final List<Object> posted = new ArrayList<Object>();
		// Records the object of each what 0 message and a null for any other, so a stray message
		// shows up in the comparison.
		AlbumActivity2.setmHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(msg.what == 0 ? msg.obj : null);
			}
		});
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("dataList", new ArrayList<String>(Arrays.asList("/sdcard/Pictures/c.jpg")));
		ImageList list = Robolectric.buildActivity(ImageList.class, new Intent().putExtras(bundle)).setup().get();
		((ListView) list.findViewById(R.id.lv_album_folder)).performItemClick(null, 0, 0);

		Intent started = shadowOf(list).getNextStartedActivity();
		AlbumActivity2 album = Robolectric.buildActivity(AlbumActivity2.class, started).setup().get();
		((GridView) album.findViewById(R.id.gv_album)).performItemClick(null, 1, 1);
		album.findViewById(R.id.TV_title_right).performClick();
		ShadowActivity albumShadow = shadowOf(album);
		// Robolectric does not pass results between activities by itself, so the album's code and
		// intent go to the folder screen directly.
		shadowOf(list).receiveResult(started, albumShadow.getResultCode(), albumShadow.getResultIntent());
		// Runs the posted handler messages before the checks read them.
		shadowOf(Looper.getMainLooper()).idle();

		List<String> expected = Arrays.asList("/sdcard/Pictures/c.jpg", "/sdcard/DCIM/b.jpg");
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(expected, shadowOf(list).getResultIntent().getExtras().getSerializable("dataList"));
		// Exactly one what 0 message is expected, carrying the same list as the result.
		assertEquals(Arrays.<Object>asList(expected), posted);
		// The handler is static, so it is cleared for the tests that follow.
		AlbumActivity2.setmHandler(null);
	}
}
