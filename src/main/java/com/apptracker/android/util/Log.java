/*
 * Forwards each level to android.util.Log, and the overloads without a tag forward with a fixed
 * one. The Throwable form logs String.valueOf(throwable) as the message, together with the stack
 * trace.
 */
package com.apptracker.android.util;

/**
 * The project's logging, onto android.util.Log.
 */
public class Log {

	public static void error(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void error(String message) {
		error("", message);
	}

	public static void error(String tag, Throwable throwable) {
		android.util.Log.e(tag, String.valueOf(throwable), throwable);
	}

	public static void warn(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void info(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void debug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void debug(String message) {
		debug("", message);
	}
}
