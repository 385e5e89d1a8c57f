/*
 * Stand-in for RongCloud IMKit's UIConversation (io.rong.imkit.model; the SDK is not served): a row
 * of ConversationListFragment, as its listener is told of it.
 */
package io.rong.imkit.model;

public class UIConversation {

	private final String conversationTargetId;

	public UIConversation(String conversationTargetId) {
		this.conversationTargetId = conversationTargetId;
	}

	public String getConversationTargetId() {
		return conversationTargetId;
	}
}
