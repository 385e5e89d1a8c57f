/*
 * Shows five answer strings, passed in as the extras a1 to a5, each in its own text view, in the
 * same order.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.util.AgentApp;

public class AdvisoryShow extends Activity {
	
	private TextView TvBasicMessageQ1;
	private TextView TvBasicMessageQ2;
	private TextView TvBasicMessageQ3;
	private TextView TvBasicMessageQ4;
	private TextView TvBasicMessageQ5;
	private String answer1;
	private String answer2;
	private String answer3;
	private String answer4;
	private String answer5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window.FEATURE_NO_TITLE must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advisory_show);
		//向app  中增加一个activity
		AgentApp.getInstance().addActivity(this);
		// The extras are read into fields before initView because initView sets each view's text
		// from them.
		Bundle bundle = this.getIntent().getExtras();
		answer1 = bundle.getString("a1");
		answer2 = bundle.getString("a2");
		answer3 = bundle.getString("a3");
		answer4 = bundle.getString("a4");
		answer5 = bundle.getString("a5");
		
		initView();
	}
	/**
	 * Each answer field goes to the view with the matching number, answer1 to q1 through answer5
	 * to q5.
	 */
	private void initView() {
		TvBasicMessageQ1 = (TextView) findViewById(R.id.tv_basic_message_q1);
		TvBasicMessageQ1.setText(answer1);
		TvBasicMessageQ2 = (TextView) findViewById(R.id.tv_basic_message_q2);
		TvBasicMessageQ2.setText(answer2);
		TvBasicMessageQ3 = (TextView) findViewById(R.id.tv_basic_message_q3);
		TvBasicMessageQ3.setText(answer3);
		TvBasicMessageQ4 = (TextView) findViewById(R.id.tv_basic_message_q4);
		TvBasicMessageQ4.setText(answer4);
		TvBasicMessageQ5 = (TextView) findViewById(R.id.tv_basic_message_q5);
		TvBasicMessageQ5.setText(answer5);
	}

}
