/*
 * Tests the FeedBack screen's submit button against the backend TestSupport starts. With an empty
 * text it only toasts and stays open; with text typed, it finishes after the answer and toasts
 * success.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Test
	public void anEmptyTextToastsAndATypedOneIsSentAndCloses() {
		TestSupport.startBackend();
		TestSupport.signIn();
		FeedBack screen = Robolectric.buildActivity(FeedBack.class).setup().get();
		screen.findViewById(R.id.TV_title_right).performClick();
		assertEquals("提交信息不能为空!", ShadowToast.getTextOfLatestToast());
		// The screen did not finish, so the empty text never led to a successful submit.
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
		screen.findViewById(R.id.TV_title_right).performClick();
		TestSupport.waitUntil(screen::isFinishing);
		assertEquals("意见已提交成功！！！", ShadowToast.getTextOfLatestToast());
	}
}
