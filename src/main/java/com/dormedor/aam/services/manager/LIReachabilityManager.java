package com.dormedor.aam.services.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormedor.aam.activity.LIViewActivity;

public class LIReachabilityManager {

	/**
	 * State is static and shared. The no-argument methods report the last check, and
	 * isWifiConnection() needs a prior check that set cm.
	 */
	private static ConnectivityManager cm;
	private static boolean available = false;
	
	public static void checkAvailability(Context context) {
		
		// A LIViewActivity that ignores the network is reported as available without querying, and
		// cm is not set by this call.
		if (context instanceof LIViewActivity) {
			if (!((LIViewActivity)context).isIgnoreNetwork()) {
				cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// A network that is still connecting already counts as available.
				available = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			} else {
				available = true;
			}
		} else {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			available = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()
						|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		}
	}
	
	public static boolean isNetworkAvailable(Context context) {
		checkAvailability(context);
		return isNetworkAvailable();
	}
	
	public static boolean isNetworkAvailable() {
		return available;
	}
	
	
	public static boolean isWifiConnection(Context context) {
		checkAvailability(context);
		return isWifiConnection();
	}
	
	public static boolean isWifiConnection() {
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	}
		
}
