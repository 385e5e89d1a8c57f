package com.velvifen.android.organization.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's registry of open activities, so that logout can close them all.
 */
public class AgentApp {

	private static AgentApp instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private AgentApp() {
	}

	public static synchronized AgentApp getInstance() {
		if (instance == null) {
			instance = new AgentApp();
		}
		return instance;
	}

	/**
	 * The same activity may be added again (tabs re-add their host); it is kept once. Activities
	 * that have finished since are dropped here, so the registry does not hold them.
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Finishes every registered activity and empties the registry.
	 */
	public void onTerminate() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
