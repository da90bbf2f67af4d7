/*
 * label(s) returns its argument as it is, so concatenations see the caller's text unchanged.
 */
package com.apptracker.android.util;

/**
 * Stand-in for the project's string hiding: the code's own strings are hidden, and this
 * hands each one back unchanged. It decodes nothing.
 */
public class Labels {

	public static String label(String s) {
		return s;
	}
}
