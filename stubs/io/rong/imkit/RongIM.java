/*
 * Stand-in for RongCloud IMKit's RongIM (io.rong.imkit; the SDK and its service are not served): the
 * IM kit the app calls. init starts a fresh in-memory IM (RongIMClient) for this process; here live
 * the listeners, the extension providers per conversation type and the rong:// conversation intents
 * that the app's manifest routes to its ConversationActivity.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	/** Told of taps in a conversation (ConversationFragment tells onMessageClick). */
	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, ConversationType conversationType, UserInfo user);

		boolean onUserPortraitLongClick(Context context, ConversationType conversationType, UserInfo user);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	/** Told of taps in the conversation list; false lets the list open the conversation. */
	public interface ConversationListBehaviorListener {
		boolean onConversationClick(Context context, View view, UIConversation conversation);

		boolean onConversationLongClick(Context context, View view, UIConversation conversation);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	public interface OnSendMessageListener {
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
	}

	public enum SentMessageErrorCode {
		NOT_IN_CHATROOM, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
	}

	private static RongIM sInstance;

	private final RongIMClient client = new RongIMClient();
	private final Map<ConversationType, InputProvider.ExtendProvider[]> extendProviders = new HashMap<ConversationType, InputProvider.ExtendProvider[]>();
	private ConversationBehaviorListener conversationBehaviorListener;
	private ConversationListBehaviorListener conversationListBehaviorListener;

	public static void init(Context context) {
		RongContext.init(context);
		sInstance = new RongIM();
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		sInstance.client.connect(token, callback);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		RongContext.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sInstance.conversationBehaviorListener = listener;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		sInstance.conversationListBehaviorListener = listener;
	}

	public ConversationBehaviorListener getConversationBehaviorListener() {
		return conversationBehaviorListener;
	}

	public ConversationListBehaviorListener getConversationListBehaviorListener() {
		return conversationListBehaviorListener;
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		RongContext.getInstance().getUserInfoCache().put(userInfo.getUserId(), userInfo);
		client.changed();
	}

	/** The extension panel of every conversation of that type. */
	public void resetInputExtensionProvider(ConversationType type, InputProvider.ExtendProvider[] providers) {
		extendProviders.put(type, providers);
	}

	public InputProvider.ExtendProvider[] getExtendProviders(ConversationType type) {
		InputProvider.ExtendProvider[] providers = extendProviders.get(type);
		return providers == null ? new InputProvider.ExtendProvider[0] : providers;
	}

	/**
	 * Tells the listener the unread total of those types now and whenever it changes; a later
	 * listener for the same types replaces it.
	 */
	public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
			final ConversationType... types) {
		client.watch(Arrays.asList(types), new Runnable() {
			private int told = -1;

			@Override
			public void run() {
				int count = client.getUnreadCount(types);
				if (count != told) {
					told = count;
					listener.onMessageIncreased(count);
				}
			}
		});
	}

	public void startDiscussionChat(Context context, String discussionId, String title) {
		startConversation(context, ConversationType.DISCUSSION, discussionId, title);
	}

	/** ACTION_VIEW of rong://<package>/conversation/<type>?targetId=<id>&title=<title>. */
	public void startConversation(Context context, ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
