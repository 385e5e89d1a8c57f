/*
 * Stand-in for RongCloud IMKit's ImageInputProvider (io.rong.imkit.widget.provider; the SDK is not
 * served): the "图片" button of the extension panel. It picks an image and sends it into the
 * conversation as an ImageMessage; the IM keeps a copy (the remote Uri) and a thumbnail of it under
 * the app's files/rong.
 */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.message.ImageMessage;

public class ImageInputProvider extends InputProvider.ExtendProvider {

	private static final int REQUEST_IMAGE = 1;

	public ImageInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(android.R.drawable.ic_menu_gallery);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "图片";
	}

	@Override
	public void onPluginClick(View view) {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
	}

	/** ConversationFragment hands every answer to its image providers; each takes its own. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			sendImage(data.getData());
		}
	}

	/** Sends the image at localUri with the IM's copy of it and a thumbnail at most 240 pixels wide or high. */
	protected void sendImage(Uri localUri) {
		File dir = new File(getContext().getFilesDir(), "rong");
		String name = UUID.randomUUID().toString();
		File copy = new File(dir, name + ".jpg");
		File thumb = new File(dir, name + "_thumb.jpg");
		try (InputStream in = getContext().getContentResolver().openInputStream(localUri)) {
			dir.mkdirs();
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Bitmap image = BitmapFactory.decodeFile(copy.getPath());
			if (image == null) {
				throw new IOException("not an image: " + localUri);
			}
			int scale = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / 240);
			write(Bitmap.createScaledBitmap(image, image.getWidth() / scale, image.getHeight() / scale, true), thumb);
			RongIM.getInstance().getRongIMClient().sendMessage(getCurrentConversation(),
					new ImageMessage(Uri.fromFile(thumb), localUri, Uri.fromFile(copy)));
		} catch (IOException e) {
			Toast.makeText(getContext(), "图片发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	static void write(Bitmap bitmap, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		}
	}
}
