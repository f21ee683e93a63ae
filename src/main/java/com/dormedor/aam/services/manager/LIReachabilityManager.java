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
		
		// A LIViewActivity that ignores the network is reported as available without querying; cm
		// is set all the same, for isWifiConnection().
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (context instanceof LIViewActivity) {
			if (!((LIViewActivity)context).isIgnoreNetwork()) {
				// A network that is still connecting already counts as available.
				available = isConnectedOrConnecting(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
				|| isConnectedOrConnecting(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
			} else {
				available = true;
			}
		} else {
			available = isConnectedOrConnecting(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
						|| isConnectedOrConnecting(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		}
	}
	
	/**
	 * A network type the device lacks (no mobile radio on a wifi-only tablet) has no info: not connected.
	 */
	private static boolean isConnectedOrConnecting(NetworkInfo info) {
		return info != null && info.isConnectedOrConnecting();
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
