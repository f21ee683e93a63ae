/*
 * Keeps a first-run flag in the default shared preferences. isFirstTime reads it and gives true
 * when nothing is stored yet. setFirstTime writes it with commit, which saves it before returning.
 */
package com.cx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dormedor.aam.LIApplication;

public class CXApplication extends LIApplication {

	public static final String CX_FIRST_TIME_PREFS = "cx_firstTime_preference";
	
	public boolean isFirstTime(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    boolean firstTime = settings.getBoolean(CX_FIRST_TIME_PREFS, true);
	    return firstTime;
	}
	
	public void setFirstTime(Context context, boolean activate) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(CXApplication.CX_FIRST_TIME_PREFS, activate);
	    editor.commit();
	}
	
}
