/*
 * Hosts three tab fragments in R.id.fl_content, switched by three radio buttons, with a back image
 * that finishes the activity. onResume and onPause report the screen to Umeng analytics as a
 * paired page start and page end under one page name.
 */
package com.velvifen.android.organization.rongcloud;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.velvifen.android.organization.R;
import com.umeng.analytics.MobclickAgent;

public class XieTongActivity extends FragmentActivity implements View.OnClickListener{

	private ImageView mBack;
	private RadioButton mRbOne;
	private RadioButton mRbTwo;
	private RadioButton mRbThree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xietong);
		initView();
		// The container is empty on first creation, so add is used here. Tab switches use replace so
		// only one tab fragment sits in the container. A recreated screen keeps the tab it restores.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction beginTransaction = fm.beginTransaction();
			beginTransaction.add(R.id.fl_content, new XieTongOneFragment());
			beginTransaction.commit();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
		// onPageEnd in onPause uses the same name, so each start has a matching end.
		MobclickAgent.onPageStart("协同诊疗");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("协同诊疗");

	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mRbOne = (RadioButton) findViewById(R.id.rb_xietong_one);
		mRbTwo = (RadioButton) findViewById(R.id.rb_xietong_two);
		mRbThree = (RadioButton) findViewById(R.id.rb_xietong_three);

		mBack.setOnClickListener(this);
		mRbOne.setOnClickListener(this);
		mRbTwo.setOnClickListener(this);
		mRbThree.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		FragmentManager fm = getSupportFragmentManager();
		// A transaction is begun for every click and committed at the end; for the back image it
		// is committed empty after finish.
		FragmentTransaction beginTransaction = fm.beginTransaction();
		
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rb_xietong_one:
			
			// Every tab click, even on the tab already shown, builds a new fragment, so the tab
			// starts again with fresh state.
			beginTransaction.replace(R.id.fl_content, new XieTongOneFragment());
			
			break;
			
		case R.id.rb_xietong_two:
			
			beginTransaction.replace(R.id.fl_content, new XieTongTwoFragment());
			break;
			
		case R.id.rb_xietong_three:
			beginTransaction.replace(R.id.fl_content, new XieTongThreeFragment());
			
			break;

		}
		beginTransaction.commit();
	}

	
}
