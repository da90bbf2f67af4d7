/*
 * Routes the web engine's callbacks to the module's ModuleLifecycle and uses loadingURL to tell
 * the ad's own page from pages reached by a click. A finished page counts only before any click,
 * the first followed link counts as a click, and every later link as a load. With openNative,
 * links go to an outside viewer instead, and destroy defers the dismissal to the main looper.
 */
package com.apptracker.android.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.apptracker.android.listener.ModuleLifecycle;

/**
 * The web view of a module. Tells the module when the ad's own page finishes, when a link
 * in it is followed, and, once destroyed, that it is dismissed.
 */
public class TrackerWebView extends WebView {

	private final ModuleLifecycle lifecycle;

	private boolean openNative = false;

	/** The click being followed; null while the ad's own page loads. */
	private String loadingURL = null;

	private boolean dismissed = false;

	public TrackerWebView(Context context, ModuleLifecycle moduleLifecycle) {
		super(context);
		this.lifecycle = moduleLifecycle;

		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Pages that finish after a click do not show the overlay again.
				if (loadingURL == null) {
					lifecycle.onPageFinished(TrackerWebView.this);
					lifecycle.showView(TrackerWebView.this);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (loadingURL == null) {
					loadingURL = url;
					lifecycle.onClick(TrackerWebView.this, url);
				} else {
					lifecycle.onLoadUrl(TrackerWebView.this, url);
				}

				// Returning true stops the web view from loading a URL that ACTION_VIEW has
				// already taken; false lets it load in place.
				if (openNative) {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}
		});
	}

	public void setOpenNative(boolean openNative) {
		this.openNative = openNative;
	}

	public void setLoadingURL(String url) {
		this.loadingURL = url;
	}

	/**
	 * Destroys the view, then, once the caller has returned, hands the module its dismissal.
	 */
	@Override
	public void destroy() {
		super.destroy();

		// The flag makes a repeated destroy post onDismiss only once.
		if (!dismissed) {
			dismissed = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					lifecycle.onDismiss(TrackerWebView.this);
				}
			});
		}
	}
}
