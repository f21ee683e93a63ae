/*
 * Preference screen for the app: the version summary, a cache-reset checkbox, the mobile-data
 * download option and the language choice. The change listeners set the static flags clean and
 * restart, and onBackPressed acts on them, deleting the cache or relaunching the main activity.
 * The static helpers read and write the same keys in the default SharedPreferences, so other
 * classes can query these settings without opening the screen.
 */
package com.dormedor.aam.activity.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.util.Log;

import java.util.Locale;

/**
 * Clase que muestra en pantalla la configuración de la app
 */
public class LIPreferencesActivity extends PreferenceActivity {
	private static final String TAG					= LIPreferencesActivity.class.getName();
	public static final String 	PREFS_VERSION 		= "version_preference";
	public static final String 	PREFS_MEMORY_RESET 	= "memoryreset_checkbox_preference";
	public static final String 	PREFS_DOWNLOAD_3G 	= "tresg_preference";
	public static final String 	PREFS_LOCALE		= "locale_preference";
	public static final String 	PREFS_SETTINGS_NOTIFY_3G = "prefs_notify3G";	
	/**
	 * The flags are static, so they are shared by every instance. They are set by listeners and
	 * cleared in onBackPressed.
	 */
	public static boolean		clean				=false;
	public static boolean		restart				=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML has to be loaded before preferences(), because every setup step looks up its
		// preference by key and skips it when it is absent.
		addPreferencesFromResource(getResource());
		preferences();
	}
	
	/**
	 * Establece todas las preferencias
	 */
	protected void preferences(){
		versionPreferences();
		memoryPreferences();
		tresGPreferences();
		languagePreferences();
	}
	
	/**
	 * Muestra la versi&oacute;n puesta en el xml de la aplicacion
	 */
	private void versionPreferences(){
		try {
			// The summary shows the installed package's versionName. A missing package is only
			// logged.
			Preference customPref = getPreferenceManager().findPreference(PREFS_VERSION);
			if (customPref != null) {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;
				customPref.setSummary(version);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Borra el cache de la aplicacion
	 */
	private void memoryPreferences(){
		Preference customPref = getPreferenceManager().findPreference(PREFS_MEMORY_RESET);
		if (customPref != null) {			
			customPref.setDefaultValue(false);
			// The checkbox is not persistent, so it resets each time. Its only effect is the clean
			// flag, which records the latest checked state.
			customPref.setPersistent(false);
			customPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if((Boolean)newValue){
						Toast.makeText(LIPreferencesActivity.this,LIPreferencesActivity.this.getResources().getText(R.string.memoryreset_ok),Toast.LENGTH_LONG).show();
						clean=true;
					}else{
						Toast.makeText(LIPreferencesActivity.this,LIPreferencesActivity.this.getResources().getText(R.string.memoryreset_ok),Toast.LENGTH_LONG).show();
						clean=false;
					}
					
					return true;
				}
			});
		}
	}
	
	/**
	 * Only sets a default of false; reading the value is done by isAllowDownload3G.
	 */
	private void tresGPreferences(){
		Preference customPref = getPreferenceManager().findPreference(PREFS_DOWNLOAD_3G);
		if (customPref != null) {
			customPref.setDefaultValue(false);
		}
	}
	
	/**
	 * Cambia el idioma
	 */
	private void languagePreferences(){
		Preference customPref = getPreferenceManager().findPreference(PREFS_LOCALE);
		if (customPref != null) {
			customPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String value = (String)newValue;
					
					Locale language = new Locale(value);
					
					// Only the language code is compared, so choosing the current language changes
					// nothing and does not ask for a restart.
					if (language != null && !((LIApplication)getApplication()).getLocale().getLanguage().equals(language.getLanguage())) {
						// The new locale is applied in four places: the JVM default, the base
						// context's resources, the LIApplication, and the stored preference read
						// by getLanguage.
						Locale.setDefault(language);
						Configuration conf = new Configuration();
						conf.locale = language;
						getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
						((LIApplication)getApplication()).setLocale(language);
						setLanguage(LIPreferencesActivity.this,language.getLanguage());
						
						restart=true;
					}
					
					// Returning true lets the preference store newValue as well.
					return true;
				}
			});
		}
	}
	
	/**
	 * @return id del recurso de la vista
	 */
	protected int getResource(){
		return R.xml.preferences;
	}
	
	@Override
	public void onBackPressed() {
		// Cleanup runs after the superclass has handled back. The cache is deleted only if the
		// checkbox was last left checked.
		super.onBackPressed();
		
		if (clean) {
			LIFileManager.deleteCache(this);
			clean=false;
		}
		if(restart){
			restart=false;
			// CLEAR_TOP with NEW_TASK restarts LIMainActivity so its screens are rebuilt in the
			// new language. This activity then finishes.
			Intent intent = new Intent(this, LIMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Obtiene el idioma predefinido por el usuario.
	 * 
	 * @param context
	 * @return Language.
	 */
	public static String getLanguage(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when no language has been saved yet.
		String language = prefs.getString(PREFS_LOCALE, "");
		return language;
	}
	
	/**
	 * Establece el idioma predeterminado por el usuario.
	 * 
	 * @param context
	 * @param language
	 */
	public static void setLanguage(Context context, String language) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_LOCALE, language);
		editor.commit();
	}
	
	/**
	 * Indica si se debe notificar al usuario la conexi&oacute;n de datos 3G.
	 * @param context
	 * @return notify.
	 */
	public static boolean isNotifyDownload3G(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The first call stores false, so the key exists afterwards. Later calls return whatever
		// setNotifyDownload3G last wrote.
		if (!settings.contains(PREFS_SETTINGS_NOTIFY_3G)){
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(PREFS_SETTINGS_NOTIFY_3G, false);
			editor.commit();
		}

		boolean notify = settings.getBoolean(PREFS_SETTINGS_NOTIFY_3G,false);
		return notify;
	}
	
	/**
	 * Establece si se notifica o no al usuario si tiene conexi&oacute;n 3G
	 * @param context
	 * @param isNotify
	 */
	public static void setNotifyDownload3G(Context context, boolean isNotify) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_SETTINGS_NOTIFY_3G, isNotify);
		editor.commit();
	}
	
	/**
	 * Si est&aacute; permitida la conexi&oacute;n de datos 3G.
	 * 
	 * @param context
	 * @return isAllow.
	 */
	public static boolean isAllowDownload3G(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// This is the same key as the 3G checkbox on the screen, and it is false until the user
		// enables it.
		boolean isAllowDownload3G = prefs.getBoolean(PREFS_DOWNLOAD_3G, false);
		return isAllowDownload3G;
	}
	
	/**
	 * Permite o deniega el uso y descarga de im&aacute;genes desde la conexi&oacute;n de datos 3G.
	 * 
	 * @param context
	 * @param isAllow
	 */
	public static void setAllowDownload3G(Context context, boolean isAllow) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_DOWNLOAD_3G, isAllow);
		editor.commit();
	}
}
