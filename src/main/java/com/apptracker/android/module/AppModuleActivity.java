/*
 * Shows a module in its own activity. launch stores the module in a static field before starting
 * the activity, and onCreate and the later callbacks reach the module only through that field.
 */
package com.apptracker.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The activity of its own that a module's overlay is shown over.
 */
public class AppModuleActivity extends Activity {

	/**
	 * Holds one module at a time: a second launch replaces it for every live instance.
	 */
	private static WebOverlayModule module;

	public static void launch(Context context, WebOverlayModule overlayModule, AdConfig moduleConfig) {
		module = overlayModule;

		Intent intent = new Intent(context, AppModuleActivity.class);
		// Starting an activity from a context that is not an Activity, such as the Application,
		// needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		module.attachActivity(this);
		module.onLaunched(this, getLocalClassName());
		module.trackModule(this);

		// With display-on-complete, the view stays hidden until the page finishes; the tests see
		// the container GONE until then.
		if (module.shouldDisplayOnComplete() && !module.isPageFinished()) {
			module.hideView(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		module.updateLayoutForOrientation(newConfig.orientation);
	}

	public void finishModule() {
		module.checkAutoClose();
		finish();
	}
}
