package com.velvifen.android.organization.view;

import android.os.Bundle;

/**
 * The organization's document page (FourFragment's 使用指南): loads orgUrl under orgName.
 */
public class WebAppDoc extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(getIntent().getStringExtra("orgName")).loadUrl(getIntent().getStringExtra("orgUrl"));
	}
}
