/*
 * Stand-in for RongCloud IMKit's PhotoFragment (io.rong.imkit.tools; the SDK is not served): shows
 * one image, its thumbnail first, loaded by Universal Image Loader (which the app sets up), and
 * tells whether the image could be read.
 */
package io.rong.imkit.tools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PhotoFragment extends Fragment {

	public interface PhotoDownloadListener {
		void onDownloaded(Uri uri);

		void onDownloadError();
	}

	private ImageView image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		image = new ImageView(getActivity());
		return image;
	}

	public void initPhoto(final Uri uri, Uri thumbUri, final PhotoDownloadListener listener) {
		if (thumbUri != null) {
			image.setImageURI(thumbUri);
		}
		ImageLoader.getInstance().displayImage(uri.toString(), image, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onDownloaded(uri);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onDownloadError();
			}
		});
	}
}
