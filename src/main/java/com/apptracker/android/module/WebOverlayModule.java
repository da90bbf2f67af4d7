/*
 * Shows an HTML overlay in a web view placed over the module's activity. startModule stores the
 * config and URL and launches the activity. attachActivity, given the host activity, makes the
 * handler and web view, copies the size, offsets, tracking lists, dimming and HTML from the config
 * into static fields, and loads the HTML; that load adds the dim view, the web view and the
 * container to the activity. Web view callbacks drive the rest: page finish reports the load and
 * impressions, showView reveals the views and the close button, a click sends tracking and
 * schedules the timeout, and the close and dismiss paths remove the views. Most view state is
 * static, so all instances share it.
 */
package com.apptracker.android.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.apptracker.android.web.TrackerWebView;
import com.apptracker.android.listener.ModuleEvents;
import com.apptracker.android.listener.ModuleListener;
import com.apptracker.android.strings.Tags;
import com.apptracker.android.util.DisplayUtil;
import com.apptracker.android.util.Labels;
import com.apptracker.android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * This class handles the functions for the display of a Web Overlay type
 * module.  A WebView is placed over the content of the application to
 * show the selected message.
 */
public class WebOverlayModule extends BaseOverlayModule {

	/**
	 * Static and shared; closeView destroys it and sets it to null.
	 */
	private static TrackerWebView webView;
	
	/**
	 * These sizes, orientation and offsets are copied from the config in attachActivity.
	 */
	private static int viewHeight;
	private static int viewWidth;
	private static int orientation;
	private static int offsetX;
	private static int offsetY;
	
	private static int screenHeight;
	private static int screenWidth;

	private static ArrayList<String> closeTrackingUrls;
	private static ArrayList<String> clickTrackingUrls;

	/**
	 * Defaults to true, then replaced by the config's full-screen flag in attachActivity.
	 */
	private static boolean dimBackground = true;
	/**
	 * A fraction scaled to 0–255 in showWebView.
	 */
	private static float dimAlpha = 0.5f;
    private RelativeLayout container;
	
	private static ViewGroup webParent;

	/**
	 * True after the page finishes loading, false again on dismiss.
	 */
	private static boolean loadComplete = false;

	/**
	 * True only if launching the activity did not throw; onDismiss finishes the activity only
	 * then.
	 */
	private boolean activityStarted;
	
	private static boolean dismissed = false;
	private static boolean opened = false;

	private View dimView = null;

	private ModuleListener listener;

	private static String htmlContent = "";

	public WebOverlayModule(Context context, ModuleListener listener) {
		this.listener = listener;
		ModuleFiles.init(context);
	}

	/**
	 *  Add and show the WebView containing the loaded HTML in the view
	 *  container.
	 * 
	 * @param html
	 *            HTML to load and show.
	 */
	private void loadHtml(String html) {
		// Relative references in the HTML resolve against this base, which combines the module
		// base URL with currentUrl.
		final String baseUrl = Tags.tag("") + ModuleFiles.getBaseUrl() + Labels.label("") + currentUrl + Tags.tag("");

		// Null HTML is logged and nothing is loaded or shown; the loading flag stays unchanged.
		if (html == null) {
			Log.info("", Labels.label(""));
			return;
		} 
		// Reset to false in onDismiss.
		listener.setLoading(true);
		Log.info("", Tags.tag("") + html);
		
		webView.setLoadingURL(null);
		webView.loadDataWithBaseURL(baseUrl, html, Labels.label(""), Tags.tag(""), null);
		// Loading runs asynchronously, so the views are attached while the page is still loading.
		showWebView();
	}

	/**
	 * Add the web view to the application
	 */
	private void showWebView() {
		Log.info("", Labels.label(""));
		
		// The container is made once and reused on later shows.
		if (container == null) {
			Log.info("", Tags.tag(""));
			container = new RelativeLayout(activity);
		}
		
		Log.info("", Labels.label("") + screenWidth + Tags.tag("") + screenHeight);
		try {
			if (dimBackground) {
				Log.info("", Labels.label(""));
				
				// Black mask with an alpha; it starts INVISIBLE until showView, and its empty
				// click listener absorbs taps meant for the app behind it.
				dimView = new View(activity);
				dimView.setMinimumHeight(ViewGroup.LayoutParams.FILL_PARENT);
				dimView.setMinimumWidth(ViewGroup.LayoutParams.FILL_PARENT);
				dimView.setBackgroundColor(Color.BLACK);
				// For example, 0.5 × 255 = 127.5, which the cast truncates to 127.
				int alphaInt = (int) (dimAlpha * 255.0f);
				dimView.getBackground().setAlpha(alphaInt);
				dimView.setVisibility(View.INVISIBLE);
				dimView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
						screenWidth, screenHeight);
				marginParams.setMargins(0, 0, 0, 0);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						marginParams);
				
				container.addView(dimView, layoutParams);
				Log.info("", Tags.tag(""));
			} 
		} catch (Exception e) {
			Log.error("", e.getMessage());
		}
		
		if (webView != null) {
			Log.info("", Labels.label(""));

			
			// A view may have only one parent, so the web view is detached from any earlier parent
			// before being added here.
			webParent = (ViewGroup) webView.getParent();
			
			if (webParent == null) {
				Log.info("", Tags.tag(""));
			} else {
				webParent.removeView(webView);
			}

			// These config offsets are replaced at once by updateLayoutForOrientation, which
			// centres the view.
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(viewWidth, viewHeight);
			marginParams.setMargins(offsetX, offsetY, 0, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams); 
			container.addView(webView, layoutParams);

			Log.info("", Labels.label(""));

			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.requestFocus();
		}		

		updateLayoutForOrientation(activity.getResources().getConfiguration().orientation);

		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// addContentView fails if the reused container still has a parent; it is then removed and
		// added again, and a second failure is not caught.
		try {
			activity.addContentView(container, containerParams);
		} catch (Exception e) {
			Log.info("", Tags.tag(""));
			try {
				((ViewGroup)container.getParent()).removeView(container);
			} catch (Exception e1) {
				Log.error("", e1);
				Log.error("", Labels.label("") + e1.getMessage());
			}
			activity.addContentView(container, containerParams);
		}
		Log.info("", Tags.tag(""));

	}

	public void updateLayoutForOrientation(int newOrientation) {
		
		Log.info("", Tags.tag(""));
		
		// Index 0 is used as the width and index 1 as the height.
		int[] screenSize = DisplayUtil.screenSize(activity);
		int currentScreenWidth = screenSize[0];
		int currentScreenHeight = screenSize[1];

		if (webView != null) {
			// Width and height are swapped when the config orientation is undefined, the device is
			// portrait and the view is wider than tall, or when the device is landscape and the
			// view is taller than wide. For a 480×320 view on a 720×1280 portrait screen, the
			// result is 320 wide and 480 tall, with margins (720−320)/2 = 200 and (1280−480)/2 =
			// 400.
			if ((((orientation == Configuration.ORIENTATION_UNDEFINED)
					&& (newOrientation == Configuration.ORIENTATION_PORTRAIT))
					&& (viewWidth > viewHeight))
					|| ((newOrientation == Configuration.ORIENTATION_LANDSCAPE) 
							&& (viewWidth < viewHeight))) {

				ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
						viewHeight, viewWidth);
				marginParams.setMargins((currentScreenWidth - viewHeight) / 2,
						(currentScreenHeight - viewWidth) / 2, 0, 0);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					marginParams);
				
				container.updateViewLayout(webView, layoutParams);
			} else {
				// Otherwise the view is centred at its own size; a view larger than the screen
				// gets negative margins.
				ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
						viewWidth, viewHeight);
				marginParams.setMargins((currentScreenWidth - viewWidth) / 2,
						(currentScreenHeight - viewHeight) / 2, 0, 0);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					marginParams);
				container.updateViewLayout(webView, layoutParams);
			}
		}

		// Resizes the mask to the current screen size, which can change with rotation.
		if (dimBackground) {
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(currentScreenWidth, currentScreenHeight);
			params.setMargins(0, 0, 0, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params);
			container.updateViewLayout(dimView, layoutParams);
		}
	}

	@Override
	public void startModule(Context context, String url, AdConfig moduleConfig) {
        // Resets the per-show flags, but finishedOnce is kept from earlier runs.
        this.started = false;
        this.pageFinished = false;
        this.closed = false;

        if (this.finishedOnce) {
            Log.info("", Tags.tag(""));
        }

        this.moduleConfig = moduleConfig;
		this.activityStarted = false;
		
		currentUrl = url;

		try {
			// Passes this module so the launched activity can call back into it.
			AppModuleActivity.launch(context, this, moduleConfig);
			activityStarted = true;
		} catch (ActivityNotFoundException e) {
			Log.error(Labels.label(""));
		}
	}

	/**
	 * A null hostActivity keeps the previous activity; moduleConfig must already be set by
	 * startModule, and a new handler is made on each call.
	 */
	public boolean attachActivity(Activity hostActivity) {
		Log.info("", Labels.label(""));
		
		if (hostActivity != null) {
			activity = (AppModuleActivity) hostActivity;
		}

		handler = new Handler();
		
		webView = new TrackerWebView(this.activity, this);
		webView.setOpenNative(this.moduleConfig.isClickOpenNative());

		Log.info("", Tags.tag(""));
				
		DisplayMetrics dm = this.activity.getApplicationContext().getResources().getDisplayMetrics();
		
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		viewHeight = moduleConfig.getHeight();
		viewWidth = moduleConfig.getWidth();
		orientation = moduleConfig.getOrientation();
		offsetX = moduleConfig.getPositionX();
		offsetY = moduleConfig.getPositionY();
		closeTrackingUrls = moduleConfig.getCloseTrackingUrls();
		clickTrackingUrls = moduleConfig.getClickTrackingUrls();
		dimBackground = moduleConfig.getFullScreen();
		dimAlpha = moduleConfig.getMaskAlpha();
		htmlContent = moduleConfig.getHtml();

		loadHtml(htmlContent);
		return true;
	}

	@Override
	public boolean assetsReady() {
		// Any exception, such as getFile failing, leaves the result false.
		boolean ready = false;
		
		try {
			Log.debug("", Labels.label("") + currentUrl);
			File indexFile = ModuleFiles.getFile(currentUrl, moduleConfig, "");
			Log.debug("", Tags.tag("") + indexFile.getAbsolutePath());
			ready = ModuleFiles.isReady(indexFile) ;
			
		} catch (Exception e) {
			Log.error("", e); 
		}
		
		return ready;
	}

	@Override
	public boolean isPageFinished() {
		return pageFinished;
	}

	@Override
	public void forceClose() {
		// Runs only once; it closes without close tracking, and finishedOnce also stops
		// closeModule from sending onClose.
		if (!finishedOnce) {
			finishedOnce = true;
			onCloseRequested(webView, false);
		}
	}

	@Override
	public boolean shouldDisplayOnComplete() {
		return moduleConfig.isDisplayOnComplete();
	}

	/**
	 * Hides the given view, destroys the web view and removes the container
	 * from its parent.
	 */
    private void closeView(final View v) {

		// The web view is removed from the container before it is destroyed; removing a container
		// that has no parent throws, and that is caught and logged.
		v.setVisibility(View.GONE);
		
		container.removeView(webView);
		webView.destroy();
		webView = null;

		removeDimView();
		try {
		    ((ViewGroup)container.getParent()).removeView(container);
		} catch (Exception e) {
			Log.error("", Tags.tag("") + e.getMessage());
		}
	}

	/**
	 * Remove the darkening screen view from the activity layout that was added
	 * after the module was shown
	 */
	private void removeDimView() {
		Log.info("", Labels.label(""));
		
		try {
			container.removeView(dimView);
			dimView = null;
		} catch (Exception e1) {
			Log.error("", Tags.tag("") + e1.getMessage());
		}
	}

	@Override
	public void onPageFinished(WebView view) {
		// Each impression URL is reported separately, then the end time for currentUrl is
		// recorded; the assetsReady result is ignored.
		pageFinished = true;
		loadComplete = true;

		listener.reportLoad("", reportPending, false);

		if (moduleConfig.getImpressionUrls() != null
				&& moduleConfig.getImpressionUrls().size() > 0) {
			for (String url : moduleConfig.getImpressionUrls()) {
				reportEvent(url);
			}
		}
        recordEndTime(callback, currentUrl);
		assetsReady();
	}

	@Override
	public void onClick(WebView view, String reason) {
		Log.info("", Labels.label("") + reason);

		// The timeout and tracker service start only for this module's own web view. The reason is
		// passed as the timeout URL, so a null reason schedules no timeout, while onShow is still
		// sent with currentUrl.
		if (view == webView) {

            scheduleTimeout(callback, currentUrl, reason);

            startTrackerService();
        }
		
		Log.info("", Tags.tag("") + clickTrackingUrls);

		if (clickTrackingUrls != null && clickTrackingUrls.size() > 0) {
			// Each click URL is reported on its own, and a failure on one does not stop the
			// others.
			for (int i = 0; i < clickTrackingUrls.size(); i++) {
				try {
					Log.info("", Labels.label("") + clickTrackingUrls.get(i));
					reportEvent(clickTrackingUrls.get(i));
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void onDismiss(final WebView view) {
		Log.warn("", Labels.label(""));
		
		// dismissOverlay posts closeView to the UI thread. The activity is finished only if it was
		// launched. closeModule, which clears activity, runs last and only after the page has
		// finished.
		dismissed = true;
		dismissOverlay();

		assetsReady();

		listener.setLoading(false);
		
		if (activityStarted && activity != null) {
			activity.finishModule();
		}
		
		if (pageFinished)
		{
			closeModule(callback, currentUrl);
		}
	}

	@Override
	public void onCloseRequested(WebView view, boolean success) {
		Log.info("", Labels.label(""));

		// Close tracking is sent only when success is true, as the close button passes; forceClose
		// passes false.
		if (success) {
			// Send the close tracking reports

			ArrayList<String> close = moduleConfig.getCloseTrackingUrls();
			Log.info("", Tags.tag("") + close);

			if (close != null && close.size() > 0) {
				for(int i = 0; i < close.size(); i++) {
					try {
						Log.info("", Labels.label("") + close.get(i));
						reportEvent(close.get(i));
					} catch (Exception e) {
							
					}
				}
			}
		}

		closeView(webView);
	}

	@Override
	public void onLoadResult(WebView view, boolean success) {
		
	}

	@Override
	public void hideView(WebView view) {
		// Exceptions, such as webView already being null after closeView, are swallowed.
		try {
			webView.setVisibility(View.GONE);
			container.setVisibility(View.GONE);
		} catch (Exception e) {
			
		}
	}

	@Override
		public void showView(WebView view) {
		try
		{
			// The mask is shown only if it was created; the close button is then added through the
			// base class, with any delay taken from the config.
			if (dimBackground
					&& dimView != null) {
				dimView.setVisibility(View.VISIBLE);
			}
			
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus();
			container.setVisibility(View.VISIBLE);
			addCloseButton(moduleConfig.getClosePosition(), webView, container);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onLoadUrl(WebView view, String url) {
		
	}

	@Override
	public void setCallback(ModuleEvents moduleEvents) {
		// Sets the static callback that the base class's static reporting methods are handed.
		callback = moduleEvents;
	}
	
	public boolean isLoadComplete() {
		return loadComplete;
	}
	
	/**
	 * Force the dismissing/closing of the overlay.
	 */
	private void dismissOverlay() {
		// Errors while stopping the load are ignored, since the web view may already be gone.
		try {
			webView.setLoadingURL(null);
			webView.stopLoading();
		} catch (Exception e) { 
			
		}
		
		Log.warn("", Tags.tag(""));
		dismissed = true;
		loadComplete = false;
		opened = false;
		
		try {
			// closeView runs on the UI thread, and the null check skips it if an earlier close
			// already destroyed the web view.
			activity.runOnUiThread(new Runnable() {
	
				public void run() {
					if (webView != null) {
						closeView(webView);
					}
				}
			});
		} catch (Exception e) {
			Log.error("", Labels.label("") + e.getMessage());
		}
	}
}
