/*
 * Each method forwards tag, message and throwable to the android.util.Log method of the same level
 * and does nothing else. LOG is read on every call, so changing it affects the next message. A
 * message the caller builds is still built even when nothing is written.
 */
package com.dormedor.aam.util;

/**
 * Logging wrapper around android.util.Log. Nothing is written while LOG is false, and a null
 * message (often e.getMessage()) is logged as "null" instead of failing.
 */
public class Log {

	/** Set by LIApplication from the debuggable flag of the package */
	public static boolean LOG = true;

	public static void d(String tag, String msg) {
		if (LOG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (LOG) {
			android.util.Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void w(String tag, String msg) {
		if (LOG) {
			android.util.Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (LOG) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LOG) {
			android.util.Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
