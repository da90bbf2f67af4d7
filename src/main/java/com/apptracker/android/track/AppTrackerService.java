/*
 * Polls the package manager every five seconds through a Handler on the thread that runs
 * onStartCommand, reading its inputs from the start intent's extras. It stops itself when the
 * install is found, when the end time passes, or at once when no app id was passed.
 * START_NOT_STICKY keeps a killed service from being restarted.
 */
package com.apptracker.android.track;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.apptracker.android.net.Tracker;
import com.apptracker.android.strings.Separators;
import com.apptracker.android.util.TextUtil;

/**
 * Watches for the install of the app that an ad advertises, from the click until the ad's
 * detection time is over. When the app is there, reports the ad's detection URL, opens the app
 * when the ad says so, and stops.
 */
public class AppTrackerService extends Service {

	/**
	 * Milliseconds between install checks.
	 */
	private static final long CHECK_INTERVAL = 5000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extras are read under the keys that BaseOverlayModule.startTrackerService writes them with
		final String appId = intent.getStringExtra(TextUtil.text(""));
		long startTime = intent.getLongExtra(Separators.separator(""), 0);
		int detectedTime = intent.getIntExtra(TextUtil.text(""), 0);
		final String trackingUrl = intent.getStringExtra(Separators.separator(""));
		final boolean open = intent.getBooleanExtra(TextUtil.text(""), false);

		if (appId == null || "".equals(appId)) {
			stopSelf();
			return START_NOT_STICKY;
		}

		// The 1000L keeps the product in long arithmetic: 2592000 s gives 2,592,000,000 ms, which
		// is past the int maximum. For example, a start of 1,000,000 ms and 60 s give an end of
		// 1,060,000 ms.
		final long endTime = startTime + detectedTime * 1000L;
		final Handler handler = new Handler();
		// The first check is posted rather than run inline, so onStartCommand returns before any
		// package lookup.
		handler.post(new Runnable() {
			public void run() {
				if (isInstalled(appId)) {
					Tracker.execute(new Tracker.ReportTask(), trackingUrl);
					// The launch intent is null when opening is off or the app has no launch
					// entry, and then nothing is started. A service context needs NEW_TASK to
					// start an activity.
					Intent launch = open ? getPackageManager().getLaunchIntentForPackage(appId) : null;
					if (launch != null) {
						launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(launch);
					}
					stopSelf();
				} else if (System.currentTimeMillis() < endTime) {
					handler.postDelayed(this, CHECK_INTERVAL);
				} else {
					stopSelf();
				}
			}
		});
		return START_NOT_STICKY;
	}

	private boolean isInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
