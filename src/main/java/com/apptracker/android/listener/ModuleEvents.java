/*
 * Callbacks the module raises for its URL as a load starts, ends, shows and closes; the close also
 * says whether it was automatic.
 */
package com.apptracker.android.listener;

/**
 * The events of a module that the app is told of, each with the module's URL.
 * The app implements it and hands it to the module's setCallback.
 */
public interface ModuleEvents {

	void onStart(String url);

	void onEnd(String url);

	void onShow(String url);

	void onClose(String url, boolean autoClose);
}
