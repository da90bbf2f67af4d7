/*
 * Shared base for overlay modules that show content in a web view over an activity. Static maps
 * keyed by URL hold start and end timestamps, which getDurationSeconds turns into elapsed seconds.
 * The static callback and currentUrl are shared by every instance. Subclasses supply the asset
 * check, forced close and startup. The base class adds the close button with an optional delayed
 * reveal, a timeout that forces the close, close reporting, and the launch of a tracker service.
 * closeModule sets closed, drops pending handler work and clears activity, so any call that needs
 * the activity must come before it.
 */
package com.apptracker.android.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apptracker.android.listener.ModuleEvents;
import com.apptracker.android.listener.ModuleLifecycle;
import com.apptracker.android.strings.Separators;
import com.apptracker.android.net.Tracker;
import com.apptracker.android.util.Labels;
import com.apptracker.android.util.Log;
import com.apptracker.android.util.Position;
import com.apptracker.android.util.TextUtil;
import com.apptracker.android.track.TrackerHelper;
import com.apptracker.android.track.AppTrackerService;

import java.util.HashMap;

public abstract class BaseOverlayModule implements ModuleLifecycle {

	/**
	 * Static, so timestamps are shared by all instances; recording the same URL again overwrites
	 * the earlier time.
	 */
	protected static HashMap<String, Long> startTimes = new HashMap<String, Long>();
	protected static HashMap<String, Long> endTimes = new HashMap<String, Long>();

	/**
	 * One callback for all instances, replaced by the subclass's setCallback; the static record
	 * methods take their own callback parameter, which shadows this field.
	 */
	protected static ModuleEvents callback = null;

	protected static String currentUrl;

	protected AdConfig moduleConfig;
	protected Handler handler;
	/**
	 * When true, recordStartTime skips onStart.
	 */
	protected boolean reportPending = false;
	protected boolean pageFinished = false;
	protected AppModuleActivity activity = null;
	protected boolean started = false;
	/**
	 * Read by the timeout runnable in scheduleTimeout; set by closeModule and cleared again when a
	 * subclass starts.
	 */
	protected boolean closed = false;
	/**
	 * Set true once the close button is actually in the container, either at once or after the
	 * close delay.
	 */
	protected boolean buttonShown = false;
	/**
	 * When set, the subclass's forceClose does nothing more and closeModule skips onClose.
	 */
	protected boolean finishedOnce = false;
	/**
	 * Set by checkAutoClose and passed to onClose.
	 */
	protected boolean autoClose = false;
	
	public abstract boolean assetsReady();
	public abstract void forceClose();
	public abstract void setCallback(ModuleEvents moduleEvents);
	public abstract void startModule(Context context, String url,
			AdConfig moduleConfig);
	
	
	public boolean isLaunched() {
		return started;
	}
	
	/**
	 * Stores the current time in milliseconds for the URL and then tells the callback, if one is
	 * given.
	 */
	public static void recordEndTime(ModuleEvents callback, String url) {
		endTimes.put(url, System.currentTimeMillis());

		Log.debug(Separators.separator("") + url + TextUtil.text(""));
		if (callback != null) {
			callback.onEnd(url);
		}
	}
	
	/**
	 * onStart is sent only when no report is pending.
	 */
	public static void recordStartTime(ModuleEvents callback, String url, boolean reportPending) {
		startTimes.put(url, System.currentTimeMillis());

		Log.debug(Separators.separator("") + url + TextUtil.text(""));
		if (callback != null && !reportPending) {
			callback.onStart(url);
		}
	}
	
	public static void reportEvent(String url) {
		Tracker.execute(new Tracker.ReportTask(), url);
	}
	
	/**
	 * Returns 0 when either time is missing or the end is not later than the start; otherwise
	 * integer division truncates, e.g. start 10000, end 12500 gives 2500 / 1000 = 2.
	 */
	public static long getDurationSeconds(String url) {
		Long startTime = startTimes.get(url);
		Long endTime = endTimes.get(url);
		
		if (startTime != null && endTime != null) {
			if (endTime.longValue() > startTime.longValue()) {
				return ((endTime.longValue() - startTime.longValue()) / 1000);
			}
		}
		return 0;
	}
	
	/**
	 * Add the close button to the module UI.  The position of the
	 * button will be placed at the top-left or top-right of the
	 * WebView.  This call must be made on the UI thread.
	 * 
	 */
	protected void addCloseButton(int position, final WebView webView, final RelativeLayout container) {

	        // Width and height both come from the close size, so the button is square.
	        int buttonWidth = moduleConfig.getCloseSize();
	        int buttonHeight = moduleConfig.getCloseSize();

	        final ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(buttonWidth, buttonHeight);

	        if (position == Position.LEFT) {
	        	// The margin is 10% of the size, computed in integers: a size of 48 gives 480 /
	        	// 100 = 4 px; positions other than LEFT or RIGHT get no margins and no horizontal
	        	// rule.
	        	marginParams.setMargins(buttonWidth * 10 / 100, buttonHeight * 10 / 100, 0, 0);
	        } else if (position == Position.RIGHT) {
	        	marginParams.setMargins(0, buttonHeight * 10 / 100, buttonWidth * 10 / 100, 0);
	        }

	        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);

	        // RelativeLayout rules can refer to a sibling only by id, so the web view gets a fixed
	        // id before the rules reference it.
	        webView.setId(88888888);
	        layoutParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
	        
	        if (position == Position.LEFT) {
	        	layoutParams.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
	        } else if (position == Position.RIGHT) {
	        	layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
	        }
	        
	        final ImageButton button = new ImageButton(activity);
	        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        button.setPadding(0, 0, 0, 0);
	        button.setBackgroundColor(Color.TRANSPARENT);
	        button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	onCloseRequested(webView, true);
	            }
	        });

            // BitmapFactory.decodeFile returns null if the file is missing or cannot be decoded,
            // which leaves the button with no image.
            button.setImageBitmap(BitmapFactory.decodeFile(ModuleFiles.getDirectory() + Separators.separator("") + ModuleFiles.closeImageName));
	        
	        // With no delay the button is shown at once; otherwise a spinner holds its place until
	        // the delay ends.
	        if (moduleConfig.getCloseDelay() == 0) {
	        	buttonShown = true;
	        	container.addView(button, layoutParams);
	            
	        } else {
	            Drawable d = Drawable.createFromPath(ModuleFiles.getDirectory() + TextUtil.text("") + ModuleFiles.spinnerImageName);
	            
	        	final ImageView spinner = new ImageView(activity);
	        	spinner.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        	spinner.setPadding(0, 0, 0, 0);
	        	spinner.setBackgroundDrawable(d);
	        	
		        // Turns the spinner a full 360 degrees about its centre every 2 seconds, at a
		        // steady speed, without end.
		        final RotateAnimation rotate= new RotateAnimation(0, 360, 
		                Animation.RELATIVE_TO_SELF, 0.5f, 
		                Animation.RELATIVE_TO_SELF, 0.5f);
		        rotate.setDuration(2000);
		        rotate.setInterpolator(new LinearInterpolator());
		        rotate.setRepeatCount(Animation.INFINITE);
		        rotate.setRepeatMode(Animation.RESTART);
		        spinner.startAnimation(rotate);
	            // A click listener makes the spinner clickable, so taps on it are absorbed instead
	            // of reaching the views beneath.
	            spinner.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                }
	            });
	            container.addView(spinner, layoutParams);
	        	
	            // After the close delay in seconds (for example 3 gives 3000 ms), the spinner is
	            // swapped for the button at the same layout params; closeModule's
	            // removeCallbacksAndMessages cancels this if the module closes first.
	            handler.postDelayed(new Runnable() {
	                public void run() {
	                	spinner.clearAnimation();
	                    container.removeView(spinner);
	                	container.addView(button, layoutParams);
	                	buttonShown = true;
	                }
	            }, moduleConfig.getCloseDelay() * 1000);
	        }
	    }

	@Override
	public void trackModule(Context context) {

		// Tracks the shared currentUrl, not a URL passed in.
		if (TrackerHelper.isTrackingEnabled()) {
			TrackerHelper.track(context, BaseOverlayModule.currentUrl, null, TrackerHelper.isTrackingEnabled());
		}
	}

	@Override
	public void onLaunched(Context context, String reason) {
		// isLaunched returns this flag.
		this.started = true;
		ModuleReports.trackLoad(callback, currentUrl, reason, false, false);
	}
	
	/**
	 * Reports the module as shown and, when a URL is given, schedules a
	 * delayed check that forces the close and reports a timeout if the
	 * module is still open.
	 */
    public void scheduleTimeout(final ModuleEvents callback, final String moduleUrl, final String url) {
		// The timeout is scheduled only when activity, handler and url are all non-null, but
		// onShow is sent in every case; after 15000 ms the runnable forces a close and reports the
		// timeout only if closed is still false.
		Log.debug(Separators.separator("") + moduleUrl + TextUtil.text(""));

        if (activity != null) {
            if (handler != null) {
                if (url != null) {
                	handler.postDelayed(new Runnable() {

            			@Override
            			public void run() {
            				// Still not closed after the delay: force the close and report the timeout
            				
            				Log.warn("", Labels.label("") + closed);
            				
            				if (!closed) {
            					forceClose();
                            	ModuleReports.reportTimeout(activity, url);
            				}
            			}
                    }, 15000);
                }
            }
       	}
         if (callback != null) {
             callback.onShow(moduleUrl);
         }
    }
	
	public void setReportPending(boolean send) {
		reportPending = send;
	}
	
	public void prepareModule(Context context, String url, AdConfig moduleConfig) {
		// Static, so every instance sees the new URL; the result of assetsReady below is ignored.
		BaseOverlayModule.currentUrl = url;
		this.moduleConfig = moduleConfig;
		
		// Check for the assets being available
		
		assetsReady();
	}
	
	/**
	 * Marks the module closed, cancels pending callbacks and reports the
	 * close.
	 */
	public void closeModule(final ModuleEvents callback, final String moduleUrl) {
		// Set first, so a timeout that is already running sees the module as closed.
		closed = true;
		
        if (activity != null) {
            if (handler != null) {
                // A null token removes every pending runnable on this handler, including the
                // timeout and the delayed close button.
                handler.removeCallbacksAndMessages(null);
            }
        }
		
		Log.debug(Separators.separator("") + moduleUrl + TextUtil.text(""));

		// Tracking runs before activity is cleared, because it needs the activity's application
		// context.
		if (TrackerHelper.isTrackingEnabled() && activity != null) {
			TrackerHelper.track(activity.getApplicationContext(), moduleUrl, null, TrackerHelper.isTrackingEnabled());
		}
		// After this, anything that uses activity needs a new attach.
		activity = null;
		
    	// onClose is skipped once finishedOnce is set, as forceClose does.
    	if (callback != null && !finishedOnce) {
        	callback.onClose(moduleUrl, autoClose);
        	if (autoClose) {
        		Log.debug(Separators.separator(""));
        	}
    	}
	}

	@Override
	public void checkAutoClose() {
		if (moduleConfig != null) {
	    	// autoClose turns on only when the reward-notifier flag is exactly 1; nothing here
	    	// turns it off again.
	    	if (moduleConfig.getAllowRewardNotifier() == 1 && !autoClose) {
	    		autoClose = true;
	        }
		}
	}

	protected void startTrackerService() {
		// Returns early if the app id or the detection tracking URL is null or empty.
		if (moduleConfig.getMarketplaceAppId() == null ||
				"".equals(moduleConfig.getMarketplaceAppId()) ||
				moduleConfig.getAppDetectedTrackingUrl() == null ||
				"".equals(moduleConfig.getAppDetectedTrackingUrl())) {
			return;
		}

		// Needs a non-null activity, so it must run before closeModule.
		Intent intent = new Intent(activity, AppTrackerService.class);
		intent.putExtra(TextUtil.text(""), moduleConfig.getMarketplaceAppId());
		intent.putExtra(Separators.separator(""), System.currentTimeMillis());
		intent.putExtra(TextUtil.text(""), moduleConfig.getAppDetectedTime());
		intent.putExtra(Separators.separator(""), moduleConfig.getAppDetectedTrackingUrl());
		intent.putExtra(TextUtil.text(""), moduleConfig.isAppDetectedOpen());
		activity.startService(intent);
	}
	
	public void onCleanup() {
		
	}

	public void onStop() {
	}
}
