// Stand-in for the analytics service: records and logs the events it gets instead of sending them.
package com.cx.stub;

import android.content.Context;

import com.dormedor.aam.analysis.ILIAnalyticsManager;
import com.dormedor.aam.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CXAnalyticsDelegate implements ILIAnalyticsManager {

	private static final String TAG = "CXAnalyticsDelegate";

	/** Every event received, as "start News", "track News null", "end News" */
	public static final List<String> EVENTS = new ArrayList<String>();

	@Override
	public void startEvent(Context context, String event) {
		record("start " + event);
	}

	@Override
	public void trackEvent(Context context, String event, String label) {
		record("track " + event + " " + label);
	}

	@Override
	public void endEvent(Context context, String event) {
		record("end " + event);
	}

	private static void record(String entry) {
		synchronized (EVENTS) {
			EVENTS.add(entry);
		}
		Log.d(TAG, entry);
	}
}
