package com.velvifen.android.organization.view;

import android.os.Bundle;

/**
 * A method library entry (MethodLibrary): loads its url under its name.
 */
public class WebViewMethodLibrary extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(getIntent().getStringExtra("name")).loadUrl(getIntent().getStringExtra("url"));
	}
}
