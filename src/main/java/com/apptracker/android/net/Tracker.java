/*
 * Sends tracking GETs on AsyncTask's shared thread pool, so several reports run at once instead of
 * one after another.
 */
package com.apptracker.android.net;

import android.os.AsyncTask;

import com.apptracker.android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Hits tracking URLs off the main thread.
 */
public class Tracker {

	public static void execute(ReportTask task, String... urls) {
		// An AsyncTask runs only once, which is why every caller passes a new ReportTask.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
	}

	/**
	 * GETs each URL that it is given.
	 */
	public static class ReportTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... urls) {
			for (String url : urls) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Reading the response code sends the request and the body is never read; a
					// failure on one URL is logged, and the remaining URLs are still tried.
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
					Log.error("", e);
				}
			}
			return null;
		}
	}
}
