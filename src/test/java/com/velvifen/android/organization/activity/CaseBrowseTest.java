/*
 * Opens the case screen for patient 2002 and checks that the patient's name, sex and diagnosis are
 * filled in from the backend. The load is asynchronous, so the test waits for the name to be
 * non-empty before it reads the three views.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaseBrowseTest {

	@Test
	public void showsThePatientsCase() {
		TestSupport.startBackend();
		// The "userId" extra here carries the patient's id, and no signed-in user is set up.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseBrowse.class).putExtra("userId", "2002");
		CaseBrowse activity = Robolectric.buildActivity(CaseBrowse.class, intent).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.tv_patient_row_name);
		TestSupport.waitUntil(() -> name.getText().length() > 0);

		assertEquals("王芳", name.getText().toString());
		assertEquals("女", ((TextView) activity.findViewById(R.id.tv_patient_row_sex)).getText().toString());
		assertEquals("腰椎间盘突出症", ((TextView) activity.findViewById(R.id.tv_case_diagnosis)).getText().toString());
	}
}
