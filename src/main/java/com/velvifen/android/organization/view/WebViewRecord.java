package com.velvifen.android.organization.view;

import android.os.Bundle;

/**
 * A shared case's page (CaseShared): loads alfxURL under the case's subject.
 */
public class WebViewRecord extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(getIntent().getStringExtra("subject")).loadUrl(getIntent().getStringExtra("alfxURL"));
	}
}
