/*
 * Holds the app's configuration. Scalar settings are kept as strings in one attribute map and
 * converted on read into ints, booleans, locales, URLs, colors and an enum, with defaults when a
 * key is absent. View definitions are kept by name and tabs in a list. Setters write the same
 * string form the getters parse, so a value round-trips through the map. Several getters go
 * through getAttribute, which lets an "-android" suffixed key override the plain one; the rest
 * read the plain key directly. The object is Serializable, so everything it holds must be too.
 */
package com.dormedor.aam.model.config;

import android.graphics.Color;

import com.dormedor.aam.services.manager.LITwitterManager.LITwitterConnectionType;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class LIConfig implements Serializable {
	
	/**
	 * Kept fixed so serialized configs stay readable; changing it makes previously written
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1199890813142117109L;
	private static final String TAG = LIConfig.class.getSimpleName();
	
	/**
	 * The getters and setters below share these keys, so renaming one changes which stored entry
	 * is read.
	 */
	private static final String VERSION_CODE = "versionCode";
	private static final String DEFAULT_LOCALE = "defaultLocale";
	private static final String ACCEPTED_LOCALES = "acceptedLocales";
	private static final String APP_OFFLINE = "appOffline";
	private static final String UPDATE_URL = "updateURL";
	
	private static final String TWITTER = "twitter";
	private static final String TWITTER_VIEW = "twitterView";
	private static final String FACEBOOK_VIEW = "facebookView";
	private static final String INFO_VIEW = "infoView";
	private static final String AUTH_DELEGATE = "authDelegate";	
	private static final String ANALYTICS_DELEGATE = "analyticsDelegate";	
	private static final String PREFERENCES_VIEW = "preferencesView";
	
	private static final String MORE_NAV_BAR_BACK_COLOR = "moreNavigationBarBackgroundColor";
	private static final String MORE_NAV_BAR_BACK_IMAGE = "moreNavigationBarBackgroundImage";
	private static final String MORE_NAV_BAR_TITLE_IMAGE = "moreNavigationBarTitleImage";
	private static final String MORE_NAV_BAR_TINT_COLOR = "moreNavigationBarTintColor";

	private static final String SPLASH_TIME = "splashTime";
	
	/**
	 * Every scalar setting lives here as a string keyed by the constants above. getAttributes
	 * hands out this same map, so callers can fill or change it directly.
	 */
	private HashMap<String, String> attributes = new HashMap<String, String>();
	/**
	 * View definitions by name, read through getViewDefinition. The getter and setter expose and
	 * replace this map itself, not a copy.
	 */
	private HashMap<String, LIViewDefinition> viewDefinitions = new HashMap<String, LIViewDefinition>();
	private List<LITabDefinition> tabDefinitions = new ArrayList<LITabDefinition>();
	private LIViewDefinition defaultViewDefinition;	
	private LIViewDefinition searchViewDefinition;
	

	/**
	 * Returns 0 when the key holds no value. A non-numeric string makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getVersionCode() {
		return LIUtils.hasValue(attributes.get(VERSION_CODE)) ? 
				Integer.parseInt(attributes.get(VERSION_CODE)) : 0;
	}

	public void setVersionCode(int versionCode) {
		attributes.put(VERSION_CODE,String.valueOf(versionCode));
	}
	
	
	/**
	 * The whole stored string becomes the language part, so "en" yields the English locale.
	 * Returns null when nothing is stored.
	 */
	public Locale getDefaultLocale() {
		return LIUtils.hasValue(attributes.get(DEFAULT_LOCALE)) ? 
				new Locale(attributes.get(DEFAULT_LOCALE)) : null;
	}
		
	/**
	 * The accepted list is one string split on "|". Each token is lowercased and compared with the
	 * locale's language only, so with "EN|es" a Locale("en", "US") is accepted, while a token like
	 * "en_US" never matches. With no list stored, nothing is accepted.
	 */
	public boolean isAcceptedLocale(Locale locale) {		
		if (LIUtils.hasValue(attributes.get(ACCEPTED_LOCALES))) {
			StringTokenizer st = new StringTokenizer(attributes.get(ACCEPTED_LOCALES),"|");
			
			while (st.hasMoreTokens()) {
				 if (st.nextToken().toLowerCase().equals(locale.getLanguage()))
					 return true;
			 }
			
			return false;
			
		} else {
			return false;
		}
	}
	
	/**
	 * Only the text "true", in any case, counts as offline; anything else or an absent key gives
	 * false.
	 */
	public boolean isAppOffline() {
		return LIUtils.hasValue(attributes.get(APP_OFFLINE)) ? 
				"true".equalsIgnoreCase(attributes.get(APP_OFFLINE)) : false;
	}

	
	public void setAppOffline(boolean value) {
		attributes.put(APP_OFFLINE, String.valueOf(value));
	}

	
	/**
	 * A malformed stored URL is logged and yields null, the same as an absent one.
	 */
	public URL getUpdateURL() {
		try {
			if (LIUtils.hasValue(attributes.get(UPDATE_URL)))
				return new URL(attributes.get(UPDATE_URL));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return null;
	}

	
	public void setUpdateURL(URL updateURL) {
		attributes.put(UPDATE_URL, updateURL.toString());
	}

	
	/**
	 * Defaults to WEB. Only the exact lowercase string "api" selects API, so "API" or any other
	 * value falls back to WEB.
	 */
	public LITwitterConnectionType getTwitterConnectionType() {
		LITwitterConnectionType connType = LITwitterConnectionType.WEB;
		
		if ("api".equals(attributes.get(TWITTER))) {
			connType = LITwitterConnectionType.API;
		}else if ("web".equals(attributes.get(TWITTER))){
			connType = LITwitterConnectionType.WEB;
		} 
		
		return connType;
	}
	
	/**
	 * Writes the lowercase forms that getTwitterConnectionType compares against. Any value other
	 * than API, null included, is stored as "web".
	 */
	public void setTwitterConnectionType(LITwitterConnectionType twitterConnectionType) {
		if (twitterConnectionType == LITwitterConnectionType.WEB) {
			attributes.put(TWITTER, "web");
		} else if (twitterConnectionType == LITwitterConnectionType.API) {
			attributes.put(TWITTER, "api");
		} else {
			attributes.put(TWITTER, "web");
		}
			
	}
	
	
	/**
	 * Reads the plain key directly, so unlike getAuthDelegate no "-android" override applies.
	 */
	public String getFacebookView() {
		return attributes.get(FACEBOOK_VIEW);
	}
	
	public void setFacebookView(String facebookView) {
		attributes.put(FACEBOOK_VIEW, facebookView);
	}
	
	public String getTwitterView() {
		return attributes.get(TWITTER_VIEW);
	}

	public void setTwitterView(String twitterView) {
		attributes.put(TWITTER_VIEW, twitterView);
	}
	
	public String getInfoView() {
		return attributes.get(INFO_VIEW);
	}

	public void setInfoView(String infoView) {
		attributes.put(INFO_VIEW, infoView);
	}

	/**
	 * Goes through getAttribute, so an "authDelegate-android" entry wins over the plain key. The
	 * setter writes only the plain key and is hidden by such an entry.
	 */
	public String getAuthDelegate() {
		return getAttribute(AUTH_DELEGATE);
	}

	public void setAuthDelegate(String authDelegate) {
		attributes.put(AUTH_DELEGATE, authDelegate);
	}
	
	public String getAnalyticsDelegate() {
		return getAttribute(ANALYTICS_DELEGATE);
	}

	public void setAnalyticsDelegate(String analyticsDelegate) {
		attributes.put(ANALYTICS_DELEGATE, analyticsDelegate);
	}	
	
	public String getPreferencesView() {
		return getAttribute(PREFERENCES_VIEW);
	}
	
	public void setPreferencesView(String preferencesView) {
		attributes.put(PREFERENCES_VIEW,preferencesView);
	}
		

	public HashMap<String, LIViewDefinition> getViewDefinitions() {
		return viewDefinitions;
	}
	
	/**
	 * Null when the name is null or unknown, or when the map was replaced with null.
	 */
	public LIViewDefinition getViewDefinition(String name) {
		return viewDefinitions!=null && name!=null ? viewDefinitions.get(name) : null;
	}
	

	/**
	 * Replaces the whole map with the given one as is.
	 */
	public void setViewDiefinitions(HashMap<String, LIViewDefinition> viewDefinitions) {
		this.viewDefinitions = viewDefinitions;
	}

	public LIViewDefinition getDefaultViewDefinition() {
		return defaultViewDefinition;
	}

	public void setDefaultViewDiefinition(LIViewDefinition defaultViewDefinition) {
		this.defaultViewDefinition = defaultViewDefinition;
	}

	public LIViewDefinition getSearchViewDefinition() {
		return searchViewDefinition;
	}

	public void setSearchViewDiefinition(LIViewDefinition searchViewDefinition) {
		this.searchViewDefinition = searchViewDefinition;
	}

	public List<LITabDefinition> getTabDefinitions() {
		return tabDefinitions;
	}

	public void setTabDefinitions(List<LITabDefinition> tabDefinitions) {
		this.tabDefinitions = tabDefinitions;
	}
	
		

	/**
	 * Falls back to black when unset. Color.parseColor throws IllegalArgumentException for a
	 * string it cannot parse.
	 */
	public int getMoreNavigationBarBackgroundColor() {
		return LIUtils.hasValue(attributes.get(MORE_NAV_BAR_BACK_COLOR)) ? 
				Color.parseColor(attributes.get(MORE_NAV_BAR_BACK_COLOR)) : Color.BLACK;
	}

	/**
	 * %08X prints the int as unsigned hex, so Color.BLACK (-16777216) becomes "#FF000000", which
	 * the getter parses back to the same int.
	 */
	public void setMoreNavigationBarBackgroundColor(int moreNavigationBarBackgroundColor) {
		// stored as #AARRGGBB so that Color.parseColor can read it back
		attributes.put(MORE_NAV_BAR_BACK_COLOR, String.format("#%08X", moreNavigationBarBackgroundColor));
	}

	public String getMoreNavigationBarBackgroundImage() {
		return attributes.get(MORE_NAV_BAR_BACK_IMAGE);
	}

	public void setMoreNavigationBarBackgroundImage(String moreNavigationBarBackgroundImage) {
		attributes.put(MORE_NAV_BAR_BACK_IMAGE, moreNavigationBarBackgroundImage);
	}

	public String getMoreNavigationBarTitleImage() {
		return attributes.get(MORE_NAV_BAR_TITLE_IMAGE);
	}

	public void setMoreNavigationBarTitleImage(String moreNavigationBarTitleImage) {
		attributes.put(MORE_NAV_BAR_TITLE_IMAGE, moreNavigationBarTitleImage);
	}

	public int getMoreNavigationBarTintColor() {
		return LIUtils.hasValue(attributes.get(MORE_NAV_BAR_TINT_COLOR)) ? 
				Color.parseColor(attributes.get(MORE_NAV_BAR_TINT_COLOR)) : Color.BLACK;
	}

	/**
	 * Uses the same encoding as the background color and is read back with black as the default.
	 */
	public void setMoreNavigationBarTintColor(int moreNavigationBarTintColor) {
		// stored as #AARRGGBB so that Color.parseColor can read it back
		attributes.put(MORE_NAV_BAR_TINT_COLOR, String.format("#%08X", moreNavigationBarTintColor));
	}

	/**
	 * Kept as raw text; any conversion to a number is left to the caller.
	 */
	public String getSplashTime() {
		return getAttribute(SPLASH_TIME);
	}

	public void setSplashTime(String splashtime) {
		attributes.put(SPLASH_TIME, splashtime);
	}
	
	
	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Looks up key + "-android" first and falls back to the plain key when that entry lacks a
	 * value, so for "splashTime" it tries "splashTime-android" and then "splashTime". Returns null
	 * when neither is set or when the map itself was replaced with null.
	 */
	public String getAttribute(String key){
		String value = null;
		
		if (getAttributes()!=null) {				
			value = getAttributes().get(String.format("%s-%s", key, "android"));
			if (!LIUtils.hasValue(value))
				value = getAttributes().get(key);
		}
		
		return value;
	}
	
	/**
	 * Stores the given map itself, so later changes by the caller show through every getter.
	 */
	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

}
