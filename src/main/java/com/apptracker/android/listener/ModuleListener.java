/*
 * Receives the module's loading state and, for each load, its reason and flags.
 */
package com.apptracker.android.listener;

/**
 * The app's listener, handed to the module's constructor.
 */
public interface ModuleListener {

	void setLoading(boolean loading);

	void reportLoad(String reason, boolean reportPending, boolean cached);
}
