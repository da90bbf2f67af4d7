/*
 * Bookkeeping for loads and clicks. trackLoad passes the start of a load to BaseOverlayModule's
 * timing, whose duration the example prints at onEnd. reportTimeout logs, as a warning, a click
 * that stayed open past its time.
 */
package com.apptracker.android.module;

import android.content.Context;

import com.apptracker.android.listener.ModuleEvents;
import com.apptracker.android.util.Labels;
import com.apptracker.android.util.Log;

public class ModuleReports {

	/**
	 * Records the start of a module's load.
	 */
	public static void trackLoad(ModuleEvents callback, String url, String reason, boolean reportPending, boolean cached) {
		BaseOverlayModule.recordStartTime(callback, url, reportPending);
	}

	/**
	 * Logs that a click was still open when its time ran out.
	 */
	public static void reportTimeout(Context context, String url) {
		Log.warn("", Labels.label("") + url);
	}
}
