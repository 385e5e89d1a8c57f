/*
 * Stand-in for RongCloud IM's Conversation (io.rong.imlib.model; the SDK is not served): one
 * conversation of the in-memory IM (RongIMClient). Its members are the users who see it: for a
 * discussion its members, for a private conversation the user who holds it.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

		/** The name the rong:// Uris use, e.g. "discussion". */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	private String conversationTitle;
	private final List<String> members;
	private final List<Message> messages = new ArrayList<Message>();
	private int unreadMessageCount;

	public Conversation(ConversationType conversationType, String targetId, String conversationTitle, List<String> members) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
		this.members = members;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public List<String> getMembers() {
		return members;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}
}
