/*
 * Hosts a BigManFragment in fl_bigman with the argument FragmentId set to "1". When the search
 * button is tapped, the trimmed search text is passed to that fragment's sendSearch. A fragment is
 * created only when the fragment manager has none in that container, so after recreation the
 * restored one is kept along with its arguments.
 */
package com.velvifen.android.organization.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.fragment.BigManFragment;
import com.velvifen.android.organization.util.AgentApp;

/**
 * 厉害大咖: the expert list (BigManFragment) under a search box.
 */
public class BigMan extends FragmentActivity implements View.OnClickListener {
	/** The expert list this screen shows, sent as type. */
	private static final String EXPERTS = "1";

	private EditText mEtSearch;
	private BigManFragment mBigManFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigman);
		AgentApp.getInstance().addActivity(this);
		((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_title_left).setOnClickListener(this);
		findViewById(R.id.tv_sendsearch).setOnClickListener(this);
		mEtSearch = (EditText) findViewById(R.id.Et_search);
		// A recreated screen gets its fragment back from the fragment manager.
		mBigManFragment = (BigManFragment) getSupportFragmentManager().findFragmentById(R.id.fl_bigman);
		// Adding the fragment without this check would stack a second fragment over the restored
		// one after a configuration change.
		if (mBigManFragment == null) {
			mBigManFragment = new BigManFragment();
			Bundle arguments = new Bundle();
			arguments.putString("FragmentId", EXPERTS);
			mBigManFragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.fl_bigman, mBigManFragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_left:
			finish();
			break;
		case R.id.tv_sendsearch:
			// The text is trimmed, so a query of only spaces arrives as an empty string.
			mBigManFragment.sendSearch(mEtSearch.getText().toString().trim());
			break;
		}
	}
}
