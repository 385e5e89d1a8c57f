/*
 * Stand-in for RongCloud IMKit's ConversationListFragment (io.rong.imkit.fragment; the SDK is not
 * served): the connected user's conversations of the types that rong://<package>/conversationlist
 * names as query keys (one row each, an aggregated type's too, as the seed holds few of them),
 * with their titles (a private one's from the user info cache, else the provider) and unread
 * counts. A tap tells the ConversationListBehaviorListener and, when it returns false, opens the
 * conversation by its rong:// intent.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {

	private Uri uri;
	private ArrayAdapter<String> adapter;
	private final List<Conversation> rows = new ArrayList<Conversation>();

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			Conversation conversation = rows.get(position);
			RongIM.ConversationListBehaviorListener listener = RongIM.getInstance().getConversationListBehaviorListener();
			if (listener == null || !listener.onConversationClick(getActivity(), view, new UIConversation(conversation.getTargetId()))) {
				RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
						conversation.getTargetId(), title(conversation));
			}
		});
		list.setOnItemLongClickListener((parent, view, position, id) -> {
			RongIM.ConversationListBehaviorListener listener = RongIM.getInstance().getConversationListBehaviorListener();
			return listener != null && listener.onConversationLongClick(getActivity(), view, new UIConversation(rows.get(position).getTargetId()));
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIM.getInstance().getRongIMClient().watch(this, this::showRows);
	}

	@Override
	public void onPause() {
		super.onPause();
		RongIM.getInstance().getRongIMClient().unwatch(this);
	}

	private void showRows() {
		List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
		for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
			if (uri.getQueryParameter(type.getName()) != null) {
				types.add(type);
			}
		}
		rows.clear();
		rows.addAll(RongIM.getInstance().getRongIMClient().getConversations(types.toArray(new Conversation.ConversationType[0])));
		adapter.clear();
		for (Conversation conversation : rows) {
			int unread = conversation.getUnreadMessageCount();
			adapter.add(title(conversation) + (unread > 0 ? " (" + unread + ")" : ""));
		}
	}

	private static String title(Conversation conversation) {
		String title = conversation.getConversationType() == Conversation.ConversationType.PRIVATE
				? RongContext.getInstance().getUserName(conversation.getTargetId()) : null;
		if (title == null) {
			title = conversation.getConversationTitle();
		}
		return title == null ? conversation.getTargetId() : title;
	}
}
