/*
 * Stand-in for MuPDF's viewer activity (com.artifex.mupdfdemo), a PDF renderer that isn't served
 * here. It renders no pages: it names the file its intent carries, showing the file's path.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivityCaseShared extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView file = new TextView(this);
		file.setText(getIntent().getData().getPath());
		setContentView(file);
	}
}
