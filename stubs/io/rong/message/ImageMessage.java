/*
 * Stand-in for RongCloud's ImageMessage (io.rong.message; the SDK is not served): an image sent into a
 * conversation: where the sender took it from (local), the IM's stored copy (remote) and the IM's
 * thumbnail of it.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

	private final Uri thumUri;
	private final Uri localUri;
	private final Uri remoteUri;

	public ImageMessage(Uri thumUri, Uri localUri, Uri remoteUri) {
		this.thumUri = thumUri;
		this.localUri = localUri;
		this.remoteUri = remoteUri;
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}
}
