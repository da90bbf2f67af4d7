/*
 * Drives WebOverlayModule end to end under Robolectric against a local HTTP server that records
 * each request path. show() builds the module with listeners that write into events, starts it,
 * builds the activity from the recorded intent and picks the container and web view by child
 * index; finishPage plays the page finishing. The tests then check tracking hits, the order of
 * events, view state, the delayed close, rotation, asset readiness and link handling. Timed steps
 * are driven on the main looper, while the hits arrive from background threads and are awaited.
 */
package com.apptracker.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.apptracker.android.listener.ModuleEvents;
import com.apptracker.android.listener.ModuleListener;
import com.apptracker.android.track.AppTrackerService;
import com.apptracker.android.web.TrackerWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebOverlayModuleTest {

	/**
	 * A blocking queue, because the server thread adds paths while the test thread polls them.
	 */
	private final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
	private final List<String> events = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	private String moduleUrl;
	private ActivityController<AppModuleActivity> controller;
	private ViewGroup container;
	private TrackerWebView webView;

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port, and every path is recorded and then answered with 204 and no
		// body (length -1).
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		moduleUrl = base + "/module";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * A new object on each call, so each test may add fields; all tracking URLs point at the local
	 * server.
	 */
	private JSONObject ad() throws Exception {
		return new JSONObject().put("html", "<p>ad</p>").put("", 300).put("positionX", 0).put("positionY", 0)
				.put("fullScreen", 1).put("maskAlpha", "0.4")
				.put("impressionUrls", new JSONArray(Arrays.asList(base + "/i1", base + "/i2")))
				.put("closeTrackingUrls", new JSONArray(Arrays.asList(base + "/close1", base + "/close2")))
				.put("clickTrackingUrls", new JSONArray(Arrays.asList(base + "/click1", base + "/click2")));
	}

	private WebOverlayModule show(AdConfig config) {
		WebOverlayModule module = new WebOverlayModule(app, new ModuleListener() {
			public void setLoading(boolean loading) {
				events.add("setLoading " + loading);
			}

			public void reportLoad(String reason, boolean reportPending, boolean cached) {
				events.add("reportLoad");
			}
		});
		module.setCallback(new ModuleEvents() {
			public void onStart(String url) {
				events.add("onStart " + url);
			}

			public void onEnd(String url) {
				events.add("onEnd " + url);
			}

			public void onShow(String url) {
				events.add("onShow " + url);
			}

			public void onClose(String url, boolean autoClose) {
				events.add("onClose " + url + " " + autoClose);
			}
		});
		module.startModule(app, moduleUrl, config);
		controller = Robolectric.buildActivity(AppModuleActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		container = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		// Child order in the container: 0 is the dim mask, 1 the web view, and 2 the close control
		// or its spinner.
		webView = (TrackerWebView) container.getChildAt(1);
		return module;
	}

	private void finishPage() {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
	}

	/**
	 * Order does not matter, and each expected path is removed once; paths not in the list are
	 * taken and ignored. Five seconds with no hit fail the test, naming what is still missing.
	 */
	private void awaitHits(String... paths) throws InterruptedException {
		List<String> expected = new ArrayList<>(Arrays.asList(paths));
		while (!expected.isEmpty()) {
			String hit = hits.poll(5, TimeUnit.SECONDS);
			assertNotNull("missing hits " + expected, hit);
			expected.remove(hit);
		}
	}

	@Test
	public void showsOverlayWhenPageFinishes() throws Exception {
		// displayOnComplete keeps the container GONE until the page finishes, while /module is hit
		// as soon as the module starts.
		show(AdConfig.fromJson(ad().put("displayOnComplete", 1)));
		awaitHits("/module");
		assertEquals(Arrays.asList("setLoading true", "onStart " + moduleUrl), events);
		// The web view's base URL is the modules folder's file URL followed by the module URL.
		assertEquals(ModuleFiles.getBaseUrl() + moduleUrl, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<p>ad</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(300, webView.getLayoutParams().width);

		finishPage();
		// Finishing the page adds reportLoad and onEnd and sends both impression URLs.
		assertEquals(Arrays.asList("setLoading true", "onStart " + moduleUrl, "reportLoad", "onEnd " + moduleUrl), events);
		awaitHits("/i1", "/i2");
		View dim = container.getChildAt(0);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(View.VISIBLE, dim.getVisibility());
		// maskAlpha 0.4 gives a dim alpha of 101 on the 0–255 scale.
		assertEquals(101, dim.getBackground().getAlpha());
		ImageButton button = (ImageButton) container.getChildAt(2);
		assertEquals(96, button.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void closeButtonClosesOnce() throws Exception {
		// Under both reward-notifier settings the close must happen exactly once, and autoClose in
		// onClose follows allowRewardNotifier.
		for (int rewardNotifier = 0; rewardNotifier <= 1; rewardNotifier++) {
			events.clear();
			show(AdConfig.fromJson(ad().put("allowRewardNotifier", rewardNotifier)));
			finishPage();
			container.getChildAt(2).performClick();
			// idle runs the dismissal that destroy posted.
			shadowOf(Looper.getMainLooper()).idle();

			awaitHits("/close1", "/close2", "/module");
			assertTrue(shadowOf(webView).wasDestroyCalled());
			// A null parent means the container was taken out of the activity's layout.
			assertNull(container.getParent());
			assertTrue(controller.get().isFinishing());
			assertEquals("onClose " + moduleUrl + " " + (rewardNotifier == 1), events.get(events.size() - 1));
			assertEquals(1, events.stream().filter(e -> e.startsWith("onClose")).count());
		}
	}

	@Test
	public void closesWithoutTrackingUrlsOrActivity() throws Exception {
		AdConfig config = AdConfig.fromJson(ad());
		// Null tracking lists must break neither a click nor a close.
		config.setClickTrackingUrls(null);
		config.setCloseTrackingUrls(null);
		show(config);
		finishPage();
		// Without clickOpenNative, false is returned and the web view loads the link itself.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/store"));
		container.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertEquals("onClose " + moduleUrl + " false", events.get(events.size() - 1));

		// closeModule also copes with a module that has no listener, no activity and a null view;
		// the second /module hit is expected from this call.
		new WebOverlayModule(app, null).closeModule(null, moduleUrl);
		awaitHits("/module", "/i1", "/i2", "/module");
	}

	@Test
	public void closeDelayShowsSpinnerFirst() throws Exception {
		show(AdConfig.fromJson(ad().put("closeDelay", 3)));
		finishPage();
		// During a close delay, slot 2 holds a plain ImageView; after 3 s an ImageButton replaces
		// it and the child count stays at 3.
		assertEquals(ImageView.class, container.getChildAt(2).getClass());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, container.getChildCount());
		assertEquals(ImageButton.class, container.getChildAt(2).getClass());
	}

	@Test
	public void rotationToLandscapeSwapsPortraitAd() throws Exception {
		AdConfig config = AdConfig.fromJson(ad());
		config.setWidth(200);
		config.setHeight(400);
		show(config);
		assertEquals(200, webView.getLayoutParams().width);

		// A 200x400 ad turns into 400x200 once the configuration reports landscape.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, controller.get().getResources().getConfiguration().orientation);
		assertEquals(400, webView.getLayoutParams().width);
		assertEquals(200, webView.getLayoutParams().height);
	}

	@Test
	public void assetsReadyWhenModuleFolderExists() throws Exception {
		WebOverlayModule module = new WebOverlayModule(app, null);
		module.prepareModule(app, moduleUrl, AdConfig.fromJson(ad()));
		// Readiness follows the module's folder: false before it exists, true once the folders for
		// the module URL exist under getDirectory().
		assertFalse(module.assetsReady());

		assertTrue(new File(ModuleFiles.getDirectory() + moduleUrl).mkdirs());
		assertTrue(module.assetsReady());
	}

	@Test
	public void followedLinkIsTrackedAndTimesOut() throws Exception {
		// With clickOpenNative, an app id and a detection URL, the first link counts as a click:
		// it hits both click URLs and starts AppTrackerService, and it goes to an ACTION_VIEW
		// activity, so true is returned.
		show(AdConfig.fromJson(ad().put("clickOpenNative", 1).put("marketplaceAppId", "com.example.app")
				.put("appDetectedTrackingUrl", base + "/installed")));
		finishPage();
		awaitHits("/module", "/i1", "/i2");

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/store"));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(base + "/store", view.getDataString());
		// A second link counts as a further load, and onShow is still seen only once.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/store2"));
		awaitHits("/click1", "/click2");
		assertEquals(1, events.stream().filter(e -> e.equals("onShow " + moduleUrl)).count());

		Intent tracker = shadowOf(app).getNextStartedService();
		assertEquals(AppTrackerService.class.getName(), tracker.getComponent().getClassName());
		ServiceController<AppTrackerService> service = Robolectric.buildService(AppTrackerService.class, tracker).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// After 15 s on the main looper the open click times out: the view is destroyed and the
		// activity finishes without onClose, and a warning that carries the clicked URL is logged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertTrue(controller.get().isFinishing());
		assertFalse(events.stream().anyMatch(e -> e.startsWith("onClose")));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(base + "/store")));
	}

	@Test
	public void followedLinkStartsNoTrackerWithoutAppOrUrl() throws Exception {
		// A missing app id, or an empty detection URL, starts no tracker; without clickOpenNative
		// no activity is started either.
		for (JSONObject json : new JSONObject[] {ad().put("appDetectedTrackingUrl", base + "/installed"),
				ad().put("marketplaceAppId", "com.example.app").put("appDetectedTrackingUrl", "")}) {
			show(AdConfig.fromJson(json));
			assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/store"));
			assertNull(shadowOf(app).getNextStartedService());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}
}
