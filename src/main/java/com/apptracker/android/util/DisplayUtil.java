/*
 * Reads the activity's current display metrics, so the width and height follow the present
 * orientation.
 */
package com.apptracker.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/**
	 * @return the activity's screen size in pixels: {width, height}
	 */
	public static int[] screenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] {dm.widthPixels, dm.heightPixels};
	}
}
