/*
 * Checks with Robolectric that TwoFragment, added to a bare FragmentActivity, starts CaseShared at
 * once, and that taking the activity through pause, stop, restart and resume clicks the view with
 * id ll_tab_one and starts nothing further.
 */
package com.velvifen.android.organization.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.CaseShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TwoFragmentTest {

	@Test
	public void theTabOpensTheCaseListAndComingBackTurnsToHome() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity main = controller.get();
		// A one-element array, because the lambda below may only capture an effectively final
		// variable yet must record the click.
		final boolean[] home = new boolean[1];
		View tabOne = new View(main);
		tabOne.setId(R.id.ll_tab_one);
		tabOne.setOnClickListener(v -> home[0] = true);
		main.setContentView(tabOne);
		main.getSupportFragmentManager().beginTransaction().add(new TwoFragment(), "two").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// getNextStartedActivity removes the intent it returns from the queue, so the null check
		// after the restart sees only activities started on the way back.
		assertEquals(CaseShared.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		controller.pause().stop().restart().start().resume();
		assertTrue(home[0]);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
