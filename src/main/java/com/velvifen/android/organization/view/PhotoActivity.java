/*
 * Shows one photo full screen: the Uri extras "photo" and "thumbnail" are handed to the
 * PhotoFragment declared in the layout, and a title bar offers a back arrow that closes the
 * screen.
 */
package com.velvifen.android.organization.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvifen.android.organization.R;

import io.rong.imkit.tools.PhotoFragment;

public class PhotoActivity extends FragmentActivity {
	
	private TextView mTvTitleCenter;
	private ImageView mIvTitleLeft;
	private RelativeLayout mRlTitleBarLeft;
	private TextView mTvTitleRight;
	private ImageView mIvTitleRight;
	private RelativeLayout mRlTitleBarCenter;
	private RelativeLayout mRlTitleBarRight;
	
    private PhotoFragment mPhotoFragment;
    private Uri mUri;
    /**
     * Local Uri reported once the fragment finishes downloading; it stays null until then, or
     * after an error.
     */
    private Uri mDownloaded;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_photo);
        
        // Runs after setContentView because the view lookups need the inflated layout.
        initViews();
        
        // The fragment is declared in de_ac_photo, so it exists once the layout is set.
        mPhotoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentById(R.id.photo_fragment);
        Uri uri = (Uri) getIntent().getParcelableExtra("photo");
        Uri thumbUri = (Uri) getIntent().getParcelableExtra("thumbnail");
        mUri = uri;
        // Without a photo extra the fragment is left uninitialised; a missing thumbnail is passed
        // on as null.
        if (uri != null) {
            mPhotoFragment.initPhoto(uri,thumbUri, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri uri) {
                    mDownloaded = uri;
                }

                @Override
                public void onDownloadError() {
                }
            });
        }
        
    }

	private void initViews() {
		mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
		mTvTitleCenter.setText("图片详情");
		
		mTvTitleRight = (TextView) findViewById(R.id.TV_title_right);
		mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
		// The right icon is hidden, so only the back arrow acts.
		mIvTitleRight.setVisibility(View.GONE);
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.back);
		
		mIvTitleLeft.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
    
}
