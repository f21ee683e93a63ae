/*
 * Sets up the app's top-level tab screen. On create it clears the config manager, stores the
 * config returned by LIConfigManager on the application object, and builds the tabs from it. The
 * activity passes itself to getConfig as the config provider, so a config that arrives later
 * through configDataReady rebuilds the tabs only if its version code is higher. A static reference
 * to the live instance lets other code switch tabs through setCurrentTab. Configuration and tab
 * changes are passed on to the current child activity.
 */
package com.dormedor.aam.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TabHost;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.services.manager.LIConfigManager;
import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.services.provider.ILIConfigProvider;
import com.dormedor.aam.util.Log;

import java.net.URL;

public class LIMainActivity extends TabActivity implements TabHost.OnTabChangeListener, ILIConfigProvider {
	private static final String TAG = "LIMainActivity";
	/**
	 * Set on every onCreate, cleared when that activity is destroyed, and read by the static
	 * setCurrentTab; it is null while no tab screen exists.
	 */
	private static LIMainActivity _instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		setContentView(R.layout.li_main);
		// tabs from the config the update is compared against; this screen handles the update
		LIConfigManager.clean();
		((LIApplication)getApplication()).setConfig(LIConfigManager.getConfig(this, this));
		configTabHost();
	}
	
	/**
	 * Setup errors are logged and not rethrown, so onCreate still completes with whatever tabs
	 * were built.
	 */
	public void configTabHost() {
		try {
			LIViewManager.setupTabHost(this, getTabHost(), ((LIApplication)getApplication()).getConfig());
			getTabHost().setOnTabChangedListener(this);
		} catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	protected void onDestroy() {
		// A finishing activity deletes the internal cache; a destroy without finishing, such as a
		// recreation, clears only the memory cache.
		if (isFinishing()) {
			LIFileManager.deleteCache(this, LIResourceManager.LIResourceCacheType.INTERNAL_CACHE);
		}
		else {
			LIFileManager.deleteCache(this, LIResourceManager.LIResourceCacheType.MEMORY);			
		}
		// A newer instance may already have replaced the reference before this one is destroyed,
		// and clearing it then would make setCurrentTab do nothing.
		if (_instance == this) {
			_instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String tabId = getTabHost().getCurrentTabTag();
		
		// Null when no child activity runs under the current tab's tag.
		Activity activity = getLocalActivityManager().getActivity(tabId);
		
		if (activity != null) {
			activity.onConfigurationChanged(newConfig);
		}		
	}

	@Override
	public void configDataReady(LIConfig aConfig, URL url) {
		try {
			// Checked against the config the manager already holds: a delivered version 3 over a
			// held version 2 rebuilds the tabs, while a null config or an equal or lower version
			// is ignored.
			if (aConfig != null && aConfig.getVersionCode() > LIConfigManager.getConfig(this).getVersionCode()) {
				LIViewManager.setupTabHost(this, getTabHost(), aConfig);
			}
		}
		catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public void onTabChanged(String tabId) {
		Activity activity = getLocalActivityManager().getActivity(tabId);
		
		if (activity != null) {
			// Tells the newly shown child that it has window focus, as if its window had just
			// gained it.
			activity.onWindowFocusChanged(true);
		}		
	}

	public static void setCurrentTab(int index) {
		// Does nothing while no tab screen exists.
		if (_instance != null) {
			_instance.getTabHost().setCurrentTab(index);
		}
	}
}
