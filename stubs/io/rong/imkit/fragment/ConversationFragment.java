/*
 * Stand-in for RongCloud IMKit's ConversationFragment (io.rong.imkit.fragment; the SDK is not
 * served): one conversation of the in-memory IM, named by rong://<package>/conversation/<type>
 * ?targetId=<id>. It shows the messages (the sender's name from the user info cache, else the
 * provider), reads them (its unread count becomes 0), sends typed text as the connected user, and
 * shows one button per extension provider set for the type. A tap on a message tells the
 * ConversationBehaviorListener's onMessageClick.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * Each message shows as a single plain line of sender and text, with an image as a "[图片]"
 * placeholder rather than a picture. Of the ConversationBehaviorListener, only onMessageClick is
 * ever called here, while IMKit also reports taps and long taps on portraits and long taps on
 * messages.
 */
public class ConversationFragment extends Fragment {

	private Uri uri;
	private Conversation conversation;
	private ArrayAdapter<String> adapter;
	private LinearLayout plugins;

	public void setUri(Uri uri) {
		this.uri = uri;
		if (adapter != null) {
			bind();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
			if (listener != null) {
				listener.onMessageClick(getActivity(), view, conversation.getMessages().get(position));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout input = new LinearLayout(context);
		final EditText text = new EditText(context);
		Button send = new Button(context);
		send.setText("发送");
		// Only typed text can be sent from this bar, since IMKit's voice and emoji input are not
		// built here.
		send.setOnClickListener(view -> {
			if (conversation != null && text.length() > 0) {
				client().sendMessage(conversation, new TextMessage(text.getText().toString()));
				text.setText("");
			}
		});
		input.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		input.addView(send);
		root.addView(input);
		plugins = new LinearLayout(context);
		root.addView(plugins);
		if (uri != null) {
			bind();
		}
		return root;
	}

	private void bind() {
		Conversation.ConversationType type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		conversation = client().getConversation(type, uri.getQueryParameter("targetId"));
		client().clearUnread(conversation);
		plugins.removeAllViews();
		for (final InputProvider.ExtendProvider provider : RongIM.getInstance().getExtendProviders(type)) {
			Button button = new Button(getActivity());
			button.setText(provider.obtainPluginTitle(getActivity()));
			button.setCompoundDrawablesWithIntrinsicBounds(null, provider.obtainPluginDrawable(getActivity()), null, null);
			button.setOnClickListener(view -> {
				provider.onAttached(this, conversation);
				provider.onPluginClick(view);
			});
			plugins.addView(button);
		}
		showMessages();
	}

	private void showMessages() {
		adapter.clear();
		if (conversation == null) {
			return;
		}
		for (Message message : conversation.getMessages()) {
			String text = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent()
					: message.getContent() instanceof ImageMessage ? "[图片]" : message.getObjectName();
			String sender = message.getSenderUserId();
			String name = sender == null ? null : RongContext.getInstance().getUserName(sender);
			adapter.add((message.getSentStatus() == Message.SentStatus.FAILED ? "发送失败" : name == null ? sender : name) + ": " + text);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		client().watch(this, this::showMessages);
	}

	@Override
	public void onPause() {
		super.onPause();
		client().unwatch(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (InputProvider.ExtendProvider provider : RongIM.getInstance().getExtendProviders(conversation.getConversationType())) {
			if (provider instanceof ImageInputProvider) {
				((ImageInputProvider) provider).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private static RongIMClient client() {
		return RongIM.getInstance().getRongIMClient();
	}
}
