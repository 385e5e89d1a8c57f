package com.velvifen.android.organization.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.CaseShared;

/**
 * Tab two, the case record: opens the shared-case list (CaseShared), and when the user comes back
 * from it, turns MainActivity to the home tab rather than leave an empty page. Selecting the tab
 * again makes a new TwoFragment, which opens the list again.
 */
public class TwoFragment extends Fragment {
	private boolean mOpened;

	@Override
	public void onResume() {
		super.onResume();
		if (!mOpened) {
			mOpened = true;
			startActivity(new Intent(getActivity(), CaseShared.class));
		} else {
			getActivity().findViewById(R.id.ll_tab_one).performClick();
		}
	}
}
