/*
 * Runs one overlay ad end to end under Robolectric and prints each step. It parses the ad JSON and
 * builds a WebOverlayModule whose listener and event callbacks print every call. It starts the
 * module and builds AppModuleActivity from the intent that the start left behind. It then finishes
 * the page by hand, lets any close delay run on the main looper and prints the container's
 * children. Last, it taps the close control and waits until the background tracking requests are
 * done.
 */
package com.apptracker.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.apptracker.android.listener.ModuleEvents;
import com.apptracker.android.listener.ModuleListener;
import com.apptracker.android.module.AdConfig;
import com.apptracker.android.module.AppModuleActivity;
import com.apptracker.android.module.WebOverlayModule;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays an app's part under Robolectric. Reads the ad file given by -Dad, shows its
 * overlay, plays the web engine's part (the ad's page finishes), prints what the overlay shows,
 * taps the close button and prints what follows. -Dmodule gives the module's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {

	@Test
	public void run() throws Exception {
		// Both inputs are system properties with defaults, so a plain run reads
		// example/sample-ad.json and uses a module URL on loopback port 8080.
		String adFile = System.getProperty("ad", "example/sample-ad.json");
		String moduleUrl = System.getProperty("module", "http://127.0.0.1:8080/module");
		AdConfig config = AdConfig.fromJson(new JSONObject(new String(Files.readAllBytes(Paths.get(adFile)), "UTF-8")));
		System.out.println("ad " + adFile + ": " + (config == null ? "lacks a required field" : "parsed"));
		// fromJson gives null when a required field such as positionX is absent, and the run stops
		// there.
		if (config == null) {
			return;
		}

		Application app = RuntimeEnvironment.getApplication();
		WebOverlayModule module = new WebOverlayModule(app, new ModuleListener() {
			public void setLoading(boolean loading) {
				System.out.println("listener.setLoading(" + loading + ")");
			}

			public void reportLoad(String reason, boolean reportPending, boolean cached) {
				System.out.println("listener.reportLoad(\"" + reason + "\", " + reportPending + ", " + cached + ")");
			}
		});
		module.setCallback(new ModuleEvents() {
			public void onStart(String url) {
				System.out.println("events.onStart(" + url + ")");
			}

			public void onEnd(String url) {
				System.out.println("events.onEnd(" + url + "): load took " + WebOverlayModule.getDurationSeconds(url) + " s");
			}

			public void onShow(String url) {
				System.out.println("events.onShow(" + url + ")");
			}

			public void onClose(String url, boolean autoClose) {
				System.out.println("events.onClose(" + url + ", autoClose " + autoClose + ")");
			}
		});
		module.startModule(app, moduleUrl, config);

		Intent started = shadowOf(app).getNextStartedActivity();
		// setup() drives onCreate, which attaches the new activity to the module that launch
		// stored.
		AppModuleActivity activity = Robolectric.buildActivity(AppModuleActivity.class, started).setup().get();
		ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = null;
		// The module's layout is the content view's first child, and the loop keeps the last
		// WebView among its children.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof WebView) {
				webView = (WebView) container.getChildAt(i);
			}
		}
		System.out.println("web view loads with base URL " + shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);

		System.out.println("-- the ad's page finishes");
		// A null URL is enough here: the client acts on a finished page only while no link has
		// been followed, and then it shows the overlay.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		// With closeDelay 3, the first print shows the views before the close button appears, and
		// idleFor then runs the next 3 s of delayed main-looper work.
		if (config.getCloseDelay() > 0) {
			print(container);
			System.out.println("-- " + config.getCloseDelay() + " s pass");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(config.getCloseDelay()));
		}
		print(container);

		System.out.println("-- tap the close button");
		ImageButton button = (ImageButton) container.getChildAt(container.getChildCount() - 1);
		button.performClick();
		// idle runs the dismissal that TrackerWebView.destroy posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("activity finishing: " + activity.isFinishing());

		ThreadPoolExecutor tracker = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Tracking GETs run on AsyncTask's shared pool, so polling every 50 ms until no task is
		// active or queued keeps the run alive until they finish.
		while (tracker.getActiveCount() > 0 || !tracker.getQueue().isEmpty()) {
			Thread.sleep(50);
		}
	}

	private static void print(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			// Every child must carry MarginLayoutParams, or this cast throws.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			String text = view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? " shown" : " hidden")
					+ ", " + params.width + "x" + params.height + " at margins " + params.leftMargin + "," + params.topMargin;
			// Only the dim mask is a plain View, so its background alpha, on a 0–255 scale, is
			// printed.
			if (view.getClass() == View.class) {
				text += ", alpha " + view.getBackground().getAlpha();
			}
			if (view instanceof ImageButton) {
				// 96 is the intrinsic width the tests assert once the close image has loaded.
				text += ", close image " + (((ImageButton) view).getDrawable().getIntrinsicWidth() == 96 ? "loaded" : "missing");
			}
			System.out.println("  " + text);
		}
	}
}
