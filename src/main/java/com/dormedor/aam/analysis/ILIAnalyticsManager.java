package com.dormedor.aam.analysis;

import android.content.Context;

/**
 * Analytics delegate named by the config key "analyticsDelegate" (needs a public no-argument
 * constructor). LIAnalyticsManager forwards each view's events to it.
 */
public interface ILIAnalyticsManager {

	/** A view has been created; event is the view's name */
	void startEvent(Context context, String event);

	/** A view is shown (again); label may be null */
	void trackEvent(Context context, String event, String label);

	/** A view is no longer visible */
	void endEvent(Context context, String event);
}
