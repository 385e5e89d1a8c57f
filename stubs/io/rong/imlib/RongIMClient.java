/*
 * Stand-in for RongCloud IM's RongIMClient (io.rong.imlib; the SDK and its service are not served):
 * the IM itself, in this process and in memory. It starts with the conversations of
 * io/rong/seed.json on the class path, takes a token "token-<userId>" (the form the backend
 * stand-in issues at login) for any user, and keeps what the connected user sends, creates
 * and changes. Callbacks are answered at once, on the caller's thread, except the success of a
 * change to a discussion, told on the main thread after the call returns, as the SDK tells it.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class RongIMClient {

	public enum ErrorCode {
		NOT_CONNECTED, UNKNOWN_DISCUSSION
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	/** Told the new discussion's id. */
	public abstract static class CreateDiscussionCallback extends ResultCallback<String> {
	}

	public abstract static class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private final Map<Object, Runnable> watchers = new LinkedHashMap<Object, Runnable>();
	private String userId;
	private int lastMessageId;

	public RongIMClient() {
		try {
			JSONObject seed = new JSONObject(new Scanner(RongIMClient.class.getResourceAsStream("/io/rong/seed.json"), "UTF-8")
					.useDelimiter("\\A").next());
			JSONArray list = seed.getJSONArray("conversations");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Conversation conversation = new Conversation(ConversationType.valueOf(item.getString("type")),
						item.getString("targetId"), item.getString("title"), strings(item.getJSONArray("members")));
				conversation.setUnreadMessageCount(item.getInt("unread"));
				JSONArray messages = item.getJSONArray("messages");
				for (int j = 0; j < messages.length(); j++) {
					JSONObject message = messages.getJSONObject(j);
					conversation.getMessages().add(new Message(++lastMessageId, message.getString("from"),
							new TextMessage(message.getString("text")), Message.SentStatus.SENT));
				}
				conversations.add(conversation);
			}
		} catch (JSONException e) {
			throw new IllegalStateException("io/rong/seed.json", e);
		}
	}

	private static List<String> strings(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	public void connect(String token, ConnectCallback callback) {
		String id = token != null && token.startsWith("token-") ? token.substring(6) : null;
		if (id == null || id.isEmpty()) {
			callback.onTokenIncorrect();
			return;
		}
		userId = id;
		changed();
		callback.onSuccess(id);
	}

	public void getConversationList(ResultCallback<List<Conversation>> callback, ConversationType... types) {
		if (userId == null) {
			callback.onError(ErrorCode.NOT_CONNECTED);
		} else {
			callback.onSuccess(getConversations(types));
		}
	}

	/** The connected user's conversations of those types (none while no one is connected). */
	public List<Conversation> getConversations(ConversationType... types) {
		List<Conversation> list = new ArrayList<Conversation>();
		for (Conversation conversation : conversations) {
			if (conversation.getMembers().contains(userId) && Arrays.asList(types).contains(conversation.getConversationType())) {
				list.add(conversation);
			}
		}
		return list;
	}

	public int getUnreadCount(ConversationType... types) {
		int count = 0;
		for (Conversation conversation : getConversations(types)) {
			count += conversation.getUnreadMessageCount();
		}
		return count;
	}

	/** The connected user's conversation, a new one when there is none (kept only while connected). */
	public Conversation getConversation(ConversationType type, String targetId) {
		for (Conversation conversation : getConversations(type)) {
			if (conversation.getTargetId().equals(targetId)) {
				return conversation;
			}
		}
		Conversation conversation = new Conversation(type, targetId, null, new ArrayList<String>());
		if (userId != null) {
			conversation.getMembers().add(userId);
			conversations.add(conversation);
		}
		return conversation;
	}

	/** Stores the content as sent by the connected user; with no one connected, as FAILED. */
	public void sendMessage(Conversation conversation, MessageContent content) {
		conversation.getMessages().add(new Message(++lastMessageId, userId, content,
				userId == null ? Message.SentStatus.FAILED : Message.SentStatus.SENT));
		changed();
	}

	public void clearUnread(Conversation conversation) {
		if (conversation.getUnreadMessageCount() > 0) {
			conversation.setUnreadMessageCount(0);
			changed();
		}
	}

	/** A new discussion of the connected user and those users, under a new id. */
	public void createDiscussion(String name, List<String> userIds, CreateDiscussionCallback callback) {
		if (userId == null) {
			callback.onError(ErrorCode.NOT_CONNECTED);
			return;
		}
		List<String> members = new ArrayList<String>();
		members.add(userId);
		addAll(members, userIds);
		String id = UUID.randomUUID().toString();
		conversations.add(new Conversation(ConversationType.DISCUSSION, id, name, members));
		changed();
		callback.onSuccess(id);
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIds, OperationCallback callback) {
		Conversation discussion = discussion(discussionId, callback);
		if (discussion != null) {
			addAll(discussion.getMembers(), userIds);
			done(callback);
		}
	}

	public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
		Conversation discussion = discussion(discussionId, callback);
		if (discussion != null) {
			discussion.getMembers().remove(userId);
			done(callback);
		}
	}

	public void setDiscussionName(String discussionId, String name, OperationCallback callback) {
		Conversation discussion = discussion(discussionId, callback);
		if (discussion != null) {
			discussion.setConversationTitle(name);
			done(callback);
		}
	}

	public void quitDiscussion(String discussionId, OperationCallback callback) {
		Conversation discussion = discussion(discussionId, callback);
		if (discussion != null) {
			discussion.getMembers().remove(userId);
			done(callback);
		}
	}

	/** The connected user's discussion, or null after telling the callback there is none. */
	private Conversation discussion(String discussionId, OperationCallback callback) {
		for (Conversation conversation : getConversations(ConversationType.DISCUSSION)) {
			if (conversation.getTargetId().equals(discussionId)) {
				return conversation;
			}
		}
		callback.onError(ErrorCode.UNKNOWN_DISCUSSION);
		return null;
	}

	private static void addAll(List<String> members, List<String> userIds) {
		for (String id : userIds) {
			if (!members.contains(id)) {
				members.add(id);
			}
		}
	}

	private void done(OperationCallback callback) {
		changed();
		new Handler(Looper.getMainLooper()).post(callback::onSuccess);
	}

	/** Runs the watcher now and after every change; a watcher under the same key replaces it. */
	public void watch(Object key, Runnable watcher) {
		watchers.put(key, watcher);
		watcher.run();
	}

	public void unwatch(Object key) {
		watchers.remove(key);
	}

	/** Tells the watchers that the store or the user info changed. */
	public void changed() {
		for (Runnable watcher : new ArrayList<Runnable>(watchers.values())) {
			watcher.run();
		}
	}
}
