// A stand-in for Google Analytics' EasyTracker, written from this app's callers. Nothing is sent
// anywhere; it only counts the activity starts and stops it is told of.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static EasyTracker instance = null;

	private int starts = 0;
	private int stops = 0;

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		starts++;
	}

	public void activityStop(Activity activity) {
		stops++;
	}

	/**
	 * The real EasyTracker has no such getter.
	 */
	public int getStartCount() {
		return starts;
	}

	public int getStopCount() {
		return stops;
	}
}
