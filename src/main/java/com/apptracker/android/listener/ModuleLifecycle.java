/*
 * The module as AppModuleActivity and TrackerWebView see it: creation steps, page finish, the
 * first click and later loads, dismissal, close requests, and showing or hiding the web view.
 * onCreate passes null to hideView.
 */
package com.apptracker.android.listener;

import android.content.Context;
import android.webkit.WebView;

/**
 * What a module's activity and web view call on the module.
 */
public interface ModuleLifecycle {

	void trackModule(Context context);

	void onLaunched(Context context, String reason);

	void checkAutoClose();

	boolean isPageFinished();

	boolean shouldDisplayOnComplete();

	void onPageFinished(WebView view);

	void onClick(WebView view, String reason);

	void onDismiss(WebView view);

	void onCloseRequested(WebView view, boolean success);

	void onLoadResult(WebView view, boolean success);

	void hideView(WebView view);

	void showView(WebView view);

	void onLoadUrl(WebView view, String url);
}
