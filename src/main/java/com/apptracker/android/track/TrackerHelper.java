/*
 * Gate for module reporting: isTrackingEnabled is fixed at true, and track hands the URL to a new
 * ReportTask only when its flag is set.
 */
package com.apptracker.android.track;

import android.content.Context;

import com.apptracker.android.net.Tracker;

public class TrackerHelper {

	/**
	 * Tracking is on: nothing turns it off.
	 */
	public static boolean isTrackingEnabled() {
		return true;
	}

	/**
	 * Reports the module's URL through the Tracker when enabled.
	 */
	public static void track(Context context, String url, String extra, boolean enabled) {
		if (enabled) {
			Tracker.execute(new Tracker.ReportTask(), url);
		}
	}
}
