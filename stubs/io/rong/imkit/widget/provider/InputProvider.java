/*
 * Stand-in for RongCloud IMKit's InputProvider (io.rong.imkit.widget.provider; the SDK is not
 * served): holds ExtendProvider, a button of a conversation's extension panel. ConversationFragment
 * shows one button per provider set for the conversation's type and, on a tap, attaches the
 * provider to itself and its conversation before calling onPluginClick.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {

	public abstract static class ExtendProvider {

		private final RongContext context;
		private Fragment fragment;
		private Conversation conversation;

		public ExtendProvider(RongContext context) {
			this.context = context;
		}

		public abstract Drawable obtainPluginDrawable(Context context);

		public abstract CharSequence obtainPluginTitle(Context context);

		public abstract void onPluginClick(View view);

		public RongContext getContext() {
			return context;
		}

		public Conversation getCurrentConversation() {
			return conversation;
		}

		public void onAttached(Fragment fragment, Conversation conversation) {
			this.fragment = fragment;
			this.conversation = conversation;
		}

		/** The answer comes back to the conversation fragment, which hands it to the provider. */
		protected void startActivityForResult(Intent intent, int requestCode) {
			fragment.startActivityForResult(intent, requestCode);
		}
	}
}
