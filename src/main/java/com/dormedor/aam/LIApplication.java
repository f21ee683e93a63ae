/*
 * Holds app-wide state for the process: the loaded config, the chosen locale, a shared item list
 * with a current position, and a parameter map. onCreate runs setup in a fixed order. It turns
 * logging on from the debuggable flag, loads the config, picks the locale, then creates the
 * analytics and auth handlers by reflection from class names in the config. The locale picked at
 * startup is reapplied after each configuration change. On low memory, the memory and internal
 * resource caches are deleted.
 */
package com.dormedor.aam;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.dormedor.aam.activity.preference.LIPreferencesActivity;
import com.dormedor.aam.analysis.ILIAnalyticsManager;
import com.dormedor.aam.analysis.LIAnalyticsManager;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.security.ILIAuthManager;
import com.dormedor.aam.security.LIAuthManager;
import com.dormedor.aam.services.manager.LIConfigManager;
import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Application context.
 * 
 * Is initialized before the other activities and remains live for the application life.
 *
 */
public class LIApplication extends Application {
	
	private LIConfig config = null;
	private Locale locale = null;
	/**
	 * itemArray and itemPosition together choose the item that getItem returns.
	 */
	private LIListItem[] itemArray = null;
	private int itemPosition = 0;
	/**
	 * Starts as an empty map and becomes null only if setAppParams is given null.
	 */
	private Map<String,String> params = new HashMap<String, String>();
	
	/** Tag for debug */
	public static final String CLASSTAG = "AAM";
	
	/** Device id parameter constant */
	public static final String PARAM_DEVICE = "device";
	
	/** Version code parameter constant */
	public static final String PARAM_VERSION_CODE = "versionCode";
	
	/**
	 * Called when configuration changes.
	 * This is called when the override configuration is applied or
	 * the base configuration is updated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);		
		// Runs after super, so the app locale is laid back over the new system configuration.
		checkLocalization();
	}
	
	/**
	 * Called when the application is first created.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();		
		initLogs();
		// initConfig must come first, because localization and both delegate steps read
		// this.config.
		initConfig();		
		initLocalization();					
		initAnalyticsDelegate();		
		initAuthDelegate();
	}

	/**
	 * Called when the overall system is running low on memory, and would like actively running processes to tighten their belts.
	 */
	@Override
	public void onLowMemory()
	{		
		// Delete memory and internal cache
		LIFileManager.deleteCache(this, LIResourceManager.LIResourceCacheType.MEMORY);
		LIFileManager.deleteCache(this, LIResourceManager.LIResourceCacheType.INTERNAL_CACHE);			
		super.onLowMemory();
	}
	
	/**
	 * Init logs
	 */
	private void initLogs()
	{
		// Logs enabled only in debug mode
		try
		{			
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Logging is on only when the installed package is debuggable; if the package lookup
			// fails, Log.LOG keeps its previous value.
			Log.LOG = (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(CLASSTAG, e.getMessage());
		}
	}
	
	/**
	 * Init config file
	 */
	private void initConfig()
	{
		if(this.config == null)
		{
			// Loaded only while no config is set, so later calls reuse the existing one.
			this.config = LIConfigManager.getConfig(this, null);
		}
	}
	
	/**
	 * Initializes localization.
	 */
	protected void initLocalization()
	{
		// Runs only while no locale is chosen, so a locale already set is kept.
		if(this.locale == null)
		{
			Locale dl = Locale.getDefault();
			String pl = LIPreferencesActivity.getLanguage(this);
			
			// A stored language that differs from the device's wins; for example, a device in en
			// with ca stored switches resources to ca. A stored language equal to the device's, or
			// no stored language, falls through to the config check.
			if(LIUtils.hasValue(pl) && !dl.getLanguage().equals(pl)) 
			{
				locale = new Locale(pl);

				Locale.setDefault(locale);
				Configuration conf = new Configuration();
				conf.locale = locale;
				getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());	
			}
			else
			{
				// A device language the config does not accept is replaced by the config default,
				// which is also stored as the preferred language. If there is no default, locale
				// stays null and checkLocalization does nothing.
				if(!this.config.isAcceptedLocale(dl)) 
				{
					locale = this.config.getDefaultLocale();
					if(locale != null)
					{
						Locale.setDefault(locale);
						Configuration conf = new Configuration();					
						conf.locale = locale;
						getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
						LIPreferencesActivity.setLanguage(this, locale.getLanguage());
					}				
				}
				else
				{
					// An accepted device locale is used as it is, and its language is saved.
					locale = dl;
					LIPreferencesActivity.setLanguage(this, locale.getLanguage());
				}
			}
		}
	}
	
	/**
	 * Init analytics delegate for analytics report
	 */
	private void initAnalyticsDelegate()
	{
		String analyticsDelegateClassName = this.config.getAnalyticsDelegate();
		
		if(LIUtils.hasValue(analyticsDelegateClassName))
		{
			try	{
						
				// The configured name must be a fully qualified class with a public no-argument
				// constructor that implements ILIAnalyticsManager; reflective failures below are
				// only logged, so startup continues.
				Class<?> analyticsDelegateClass = Class.forName(analyticsDelegateClassName);
				Constructor<?> analyticsDelegateConstructor = analyticsDelegateClass.getConstructor();
				ILIAnalyticsManager analyticsDelegate = (ILIAnalyticsManager)analyticsDelegateConstructor.newInstance();
								
				LIAnalyticsManager.getInstance().setAnalyticsHandler(analyticsDelegate);			
				
			} catch(ClassNotFoundException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(SecurityException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(NoSuchMethodException e){				
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(IllegalArgumentException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(InstantiationException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(IllegalAccessException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(InvocationTargetException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			}	
		}
	}
	
	/**
	 * Init authentication delegate 
	 */
	private void initAuthDelegate()
	{
		String authDelegateClassName = this.config.getAuthDelegate();
		
		if(LIUtils.hasValue(authDelegateClassName))
		{
			try	{
						
				// Same rules as the analytics delegate, but the class must implement
				// ILIAuthManager.
				Class<?> authDelegateClass = Class.forName(authDelegateClassName);
				Constructor<?> authDelegateConstructor = authDelegateClass.getConstructor();
				ILIAuthManager authDelegate = (ILIAuthManager)authDelegateConstructor.newInstance();
								
				LIAuthManager.getInstance().setAuthHandler(authDelegate);			
				
			} catch(ClassNotFoundException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(SecurityException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(NoSuchMethodException e){				
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(IllegalArgumentException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(InstantiationException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(IllegalAccessException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch(InvocationTargetException e){
				Log.e(CLASSTAG, e.getMessage(), e);
			}	
		}		
	}
	
	/**
	 * Checks the current locale and reloads it if necessary 
	 */
	private void checkLocalization()
	{
		// Only the language is compared, so a change of country alone is not undone. When the
		// languages differ, the app locale is set again as the default and in the resources.
		if(locale != null && !locale.getLanguage().equals(Locale.getDefault().getLanguage())) 
		{
			Locale.setDefault(locale);
			Configuration conf = new Configuration();
			conf.locale = locale;
			getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());	
		}		
	}
		
	/**
	 * Returns the application locale
	 * @return Locale
	 */
	public Locale getLocale()
	{
		return this.locale;
	}
	
	public void setLocale(Locale locale)
	{
		// Does not touch resources; the stored locale reaches them on the next configuration
		// change through checkLocalization.
		this.locale = locale;
	}
	
	public LIConfig getConfig()
	{
		return this.config;
	}
	
	public void setConfig(LIConfig config)
	{
		this.config = config;
	}

	public LIListItem[] getItemArray() {
		return itemArray;
	}

	public void setItemArray(LIListItem[] itemArray) {
		this.itemArray = itemArray;
	}

	public void clearItemArray() {
		// The position is reset as well, so the next array starts at its first item.
		this.itemArray = null;
		this.itemPosition = 0;
	}
	
	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public LIListItem getItem() {
		LIListItem item = null;
		// Only null and empty arrays are guarded; itemPosition must be below the array length, or
		// the index throws.
		if (getItemArray() != null && getItemArray().length > 0) {
			item = getItemArray()[getItemPosition()];
		}
		return item;
	}

	public Map<String,String> getAppParams() {
		// Returns the live map, so changes made by one caller are seen by every other user of it.
		return this.params;
	}

	public void setAppParams(Map<String,String> params) {
		this.params = params;
	}

}
