/*
 * Drives MainActivity against the test backend with a signed-in user. It waits for the IM to
 * resolve the private chat partners' names and for the home tab's progress dialog to close, then
 * checks the unread badge on the first tab. Raising one conversation's unread count, and then
 * opening every private chat, show the badge's large-count and cleared states. Tapping the image
 * message in a chat opens PhotoActivity with the image's two URIs.
 */
package com.velvifen.android.organization.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.view.PhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

/** The IM from the main screen: signed in, named chat partners, the unread badge, chat images. */
@RunWith(RobolectricTestRunner.class)
public class CollabFromMainTest {

	@Test
	public void theMainScreenConnectsNamesThePartnersCountsTheUnreadAndOpensAnImage() {
		TestSupport.startBackend();
		TestSupport.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the partners named, and the home tab loaded (its progress dialog gone)
		TestSupport.waitUntil(() -> "王芳".equals(RongContext.getInstance().getUserName("2002"))
				&& ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("赵强", RongContext.getInstance().getUserName("2003"));

		// idleFor advances the main looper's clock by 500 ms and runs the tasks due in that time,
		// so posts delayed by up to that long have updated the badge before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View tab = main.findViewById(R.id.ll_tab_one);
		View badge = tab.findViewById(R.id.r);
		TextView count = (TextView) tab.findViewById(R.id.tv_title_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", count.getText().toString());

		RongIMClient client = RongIM.getInstance().getRongIMClient();
		// With 99 unread in this one conversation, the label is expected to switch from a number
		// to "..." once changed() has been called on the client.
		client.getConversation(Conversation.ConversationType.PRIVATE, "2003").setUnreadMessageCount(99);
		client.changed();
		assertEquals("...", count.getText().toString());

		Conversation wang = client.getConversation(Conversation.ConversationType.PRIVATE, "2002");
		Uri photo = Uri.parse("file:///sdcard/x-ray.jpg");
		Uri thumbnail = Uri.parse("file:///data/rong/x-ray_thumb.jpg");
		// ImageMessage takes the thumbnail first and the photo second here; the checks at the end
		// expect the same two URIs under the extras "thumbnail" and "photo".
		client.sendMessage(wang, new ImageMessage(thumbnail, photo, Uri.parse("file:///data/rong/x-ray.jpg")));
		// Opening each private chat once is expected to clear its unread count; only after the
		// chat with 2002 is also opened do the badge hide and the label empty.
		for (String id : new String[] { "2001", "2003" }) {
			CollabTest.chat("private", id, "");
		}
		ConversationActivity chat = CollabTest.chat("private", "2002", "王芳");
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals("", count.getText().toString());

		ListView messages = CollabTest.all(chat.getSupportFragmentManager().findFragmentById(R.id.conversations).getView(),
				ListView.class).get(0);
		// Row 2 is expected to be the image just sent; the item click starts PhotoActivity from
		// the chat activity, not from MainActivity.
		messages.performItemClick(null, 2, 2);
		Intent opened = shadowOf(chat).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(photo, opened.getParcelableExtra("photo"));
		assertEquals(thumbnail, opened.getParcelableExtra("thumbnail"));
	}
}
