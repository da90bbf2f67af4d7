/*
 * decode and text both return their argument itself, so callers get back exactly the string they
 * passed.
 */
package com.apptracker.android.util;

/**
 * Stand-in for the project's string hiding: the code's own strings are hidden, and this
 * hands each one back unchanged. It decodes nothing.
 */
public class TextUtil {

	public static String decode(String s) {
		return s;
	}

	public static String text(String s) {
		return s;
	}
}
