/*
 * Keeps one shared manager, made on the first getInstance call, and the delegate set on it. Each
 * event call first checks isTracked, then names the event after the context's view definition and
 * forwards it.
 */
package com.dormedor.aam.analysis;

import android.content.Context;

import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.util.LIUtils;

/**
 * Sends view events to the configured analytics delegate. Without a delegate nothing is sent; an
 * LIViewActivity sends only when its view has trackEnabled.
 */
public class LIAnalyticsManager {

	private static LIAnalyticsManager instance;

	private ILIAnalyticsManager analyticsHandler;

	public static synchronized LIAnalyticsManager getInstance() {
		if (instance == null) {
			instance = new LIAnalyticsManager();
		}
		return instance;
	}

	public void setAnalyticsHandler(ILIAnalyticsManager analyticsHandler) {
		this.analyticsHandler = analyticsHandler;
	}

	public void startEvent(Context context) {
		if (isTracked(context)) {
			analyticsHandler.startEvent(context, getEventName(context));
		}
	}

	public void trackEvent(Context context, String label) {
		if (isTracked(context)) {
			analyticsHandler.trackEvent(context, getEventName(context), label);
		}
	}

	public void endEvent(Context context) {
		if (isTracked(context)) {
			analyticsHandler.endEvent(context, getEventName(context));
		}
	}

	/**
	 * A context that is not a view activity is always tracked once a delegate is set.
	 */
	private boolean isTracked(Context context) {
		return analyticsHandler != null
				&& (!(context instanceof LIViewActivity) || ((LIViewActivity) context).isTrackEnabled());
	}

	/**
	 * The view definition's name, else the class name.
	 */
	private String getEventName(Context context) {
		// Example: a view activity whose definition is named home sends home; one whose definition
		// has no name sends its class's simple name.
		if (context instanceof LIViewActivity) {
			LIViewDefinition vd = ((LIViewActivity) context).getViewDefinition();
			if (vd != null && LIUtils.hasValue(vd.getName())) {
				return vd.getName();
			}
		}
		return context.getClass().getSimpleName();
	}
}
