/*
 * Stand-in for RongCloud IMKit's CameraInputProvider (io.rong.imkit.widget.provider; the SDK is not
 * served): the "拍照" button of the extension panel. It asks the camera for a photo, saves the
 * picture it returns under the app's cache and sends it as ImageInputProvider sends a picked image.
 */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends ImageInputProvider {

	private static final int REQUEST_CAMERA = 2;

	public CameraInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(android.R.drawable.ic_menu_camera);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "拍照";
	}

	@Override
	public void onPluginClick(View view) {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	/** Takes only the camera's answer (the picker's belongs to the image provider). */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null
				? (Bitmap) data.getParcelableExtra("data") : null;
		if (photo != null) {
			File file = new File(getContext().getCacheDir(), "camera-" + System.currentTimeMillis() + ".jpg");
			try {
				write(photo, file);
				sendImage(Uri.fromFile(file));
			} catch (IOException e) {
				Toast.makeText(getContext(), "图片发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
