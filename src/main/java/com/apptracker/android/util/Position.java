/*
 * Constants for the side of the close button, matching an ad's closePosition (RIGHT is 1, as the
 * tests use), and the hook for extra HTML.
 */
package com.apptracker.android.util;

public class Position {

	/** The close button's places: the values of an ad's closePosition. */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	/**
	 * @return the extra HTML that an ad keeps beside its own: none is added
	 */
	public static String current() {
		return "";
	}
}
