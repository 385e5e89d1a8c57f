/*
 * Shows three invite tabs as radio buttons that swap fragments inside fl_content. The group type
 * passed by the conversation screen decides the second tab: only "0" shows it. On first creation
 * the first tab's fragment is added, and every tab click replaces the content with a new fragment
 * instance.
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

public class InviteActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageView mBack;
	private RadioButton mRbOne, mRbTwo, mRbThree;
	private String discussionGroupType;//讨论组权限
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		discussionGroupType = getIntent().getStringExtra("discussionGroupType");
		
		initView();
		
		// Calling equals on the literal tolerates a null extra, which hides the second tab.
		if("0".equals(discussionGroupType)){
			mRbTwo.setVisibility(View.VISIBLE);//显示
		}else {
			mRbTwo.setVisibility(View.GONE);//隐藏
		}
		
		// The first tab's fragment is shown on entry; a recreated screen keeps the tab it restores.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.fl_content, new InviteOneFragment());
			transaction.commit();
		}

	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mRbOne = (RadioButton) findViewById(R.id.rb_invite_one);
		mRbTwo = (RadioButton) findViewById(R.id.rb_invite_two);
		mRbThree = (RadioButton) findViewById(R.id.rb_invite_three);

		mBack.setOnClickListener(this);
		mRbOne.setOnClickListener(this);
		mRbTwo.setOnClickListener(this);
		mRbThree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun for every click, so the back button and unmatched ids also reach
		// the commit below with no operation queued.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rb_invite_one:
			// Each click builds a new fragment, so a tab's state is not kept when switching away
			// and back.
			transaction.replace(R.id.fl_content, new InviteOneFragment());
			break;
		case R.id.rb_invite_two:
			transaction.replace(R.id.fl_content, new InviteTwoFragment());
			break;
		case R.id.rb_invite_three:
			transaction.replace(R.id.fl_content, new InviteThreeFragment());
			break;
		default:
			break;
		}
		transaction.commit();
	}

}
