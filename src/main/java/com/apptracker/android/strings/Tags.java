/*
 * tag(s) returns s itself, so each call passes its argument straight through.
 */
package com.apptracker.android.strings;

/**
 * Stand-in for the project's string hiding: the code's own strings are hidden, and this
 * hands each one back unchanged. It decodes nothing.
 */
public class Tags {

	public static String tag(String s) {
		return s;
	}
}
