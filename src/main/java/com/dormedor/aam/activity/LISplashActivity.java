/*
 * Shows a splash layout, then opens the main activity and finishes itself. This happens after a
 * delay, or as soon as the splash is tapped. A single Handler and a single Runnable serve both
 * paths, and the delayed post is cancelled when the runnable runs or the activity is destroyed, so
 * only one path fires.
 */
package com.dormedor.aam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.dormedor.aam.R;
import com.dormedor.aam.services.manager.LIConfigManager;
import com.dormedor.aam.util.LIUtils;

public class LISplashActivity extends Activity {
	
	public static final String TYPE = ".activity.LISplashActivity";
	
	/**
	 * Default delay in milliseconds, used when the config gives no splash time.
	 */
	public static int SPLASH_TIME = 3000;
	protected RelativeLayout splashView;
	protected Handler handler = new Handler();
	
	protected Runnable startMainActivity = new Runnable() {
		public void run() {
			startMainActivityRun();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_splash);
		
		splashView = (RelativeLayout)findViewById(R.id.splash);
		
		clickListener();
		prepareHandler();
	}
	
	protected void clickListener() {
		 splashView.setOnClickListener(onClickSplash());
	}
	
	protected void prepareHandler() {
		handler.postDelayed(startMainActivity, getSplashTime());
	}
	
	@Override
	protected void onDestroy() {
		// a splash left (back) before its time starts no main activity
		handler.removeCallbacks(startMainActivity);
		super.onDestroy();
	}
	
	protected void startMainActivityRun() {
		// After a tap posts the runnable at once, this removes the pending delayed copy, so the
		// main activity is not started a second time.
		handler.removeCallbacks(startMainActivity);
		startMainActivity();
	}
	
	protected void handleOnClickSplash() {
		handler.post(startMainActivity);
	}
	
	protected View.OnClickListener onClickSplash() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				handleOnClickSplash();
			}
		};
	}
	
	protected void startMainActivity() {
        Intent i = new Intent(this, LIMainActivity.class);
        startActivity(i);
        // Finishing means Back from the main activity does not come back to the splash.
        finish();        		
	}
	
	public int getSplashTime() {
		// A configured value such as "1500" gives a 1500 ms delay. A value that is not numeric
		// makes parseInt throw NumberFormatException.
		return LIUtils.hasValue(LIConfigManager.getConfig(this).getSplashTime()) ? Integer.parseInt(LIConfigManager.getConfig(this).getSplashTime()) : SPLASH_TIME;
	}
}
