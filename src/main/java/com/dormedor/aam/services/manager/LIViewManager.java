/*
 * Turns configured screen definitions into launch Intents, fills a TabHost with one tab per
 * configured tab, and copies string attributes from a view definition into an activity's setters
 * by reflection. getView finds the LIViewDefinition by name, resolves the activity class in the
 * application package first and then in com.dormedor.aam, and attaches a copy of the definition as
 * an extra. setupTabHost calls getView for each tab definition and then restyles the widget.
 * populateView calls updateActivity once per attribute; updateActivity takes the value from the
 * given definition or else from the configured default definition, converts it according to an
 * LIViewManagerValueType, and hands it to invoke. invoke finds the public setter by name and
 * parameter types. No state is kept between calls; configuration comes from LIConfigManager or the
 * caller.
 */
package com.dormedor.aam.services.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIFavoritesViewActivity;
import com.dormedor.aam.activity.LIFeedGalleryViewActivity;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LIGalleryViewActivity;
import com.dormedor.aam.activity.LIHTMLViewActivity;
import com.dormedor.aam.activity.LIListItemViewActivity;
import com.dormedor.aam.activity.LIListViewActivity;
import com.dormedor.aam.activity.LISearchFeedViewActivity;
import com.dormedor.aam.activity.LISegmentedViewActivity;
import com.dormedor.aam.activity.LISlideshowViewActivity;
import com.dormedor.aam.activity.LIVerticalTableViewActivity;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.config.LITabDefinition;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Utility class to handle LIViewActivity configuration and instantiation.
 * At the core of this class are the {@link #getView(Context, String)} and {@link #getView(Context, String, LIConfig)}
 * methods, which returns the Intent used to generate a LIViewActivity.
 * 
 */
public class LIViewManager {

    /**
     * Log tag for the class-loading, tab-building and reflection failures that getView,
     * setupTabHost and invoke log.
     */
    private static final String TAG = "LIViewManager";
    
    /**
     * Attribute keys looked up in a view definition and in the default view definition.
     * populateView pairs each key it uses with a setter name and a value type.
     */
    private static final String ATT_AUTOREFRESH_INTERVAL = "autoRefreshInterval";
    private static final String ATT_AUTH_ENABLED = "authEnabled";
    private static final String ATT_SHOW_NAVIGATION_BAR = "showNavigationBar";
    private static final String ATT_NAVIGATION_BAR_HEIGHT = "navigationBarHeight";
    private static final String ATT_NAVIGATION_BAR_TINT_COLOR = "navigationBarTintColor";
    private static final String ATT_NAVIGATION_BAR_TITLE_IMAGE = "navigationBarTitleImage";
    private static final String ATT_NAVIGATION_BAR_BACKGROUND_IMAGE = "navigationBarBackgroundImage";
    private static final String ATT_NAVIGATION_BAR_BACKGROUND_COLOR = "navigationBarBackgroundColor";
    private static final String ATT_SHOW_TITLE_VIEW = "showTitleView";
    private static final String ATT_TITLE_VIEW_TEXT = "titleViewText";
    private static final String ATT_TITLE_VIEW_TEXT_SIZE = "titleViewTextSize";
    private static final String ATT_TITLE_VIEW_TEXT_COLOR = "titleViewTextColor";
    private static final String ATT_TITLE_VIEW_HEIGHT = "titleViewHeight";
    private static final String ATT_TITLE_VIEW_TEXT_ALIGN = "titleViewTextAlign";
    private static final String ATT_TITLE_VIEW_BACKGROUND_COLOR = "titleViewBackgroundColor";
    private static final String ATT_TITLE_VIEW_BACKGROUND_GRADIENT_COLOR = "titleViewBackgroundGradientColor";
    private static final String ATT_SHARE_BY_EMAIL_ENABLED = "shareByEmailEnabled";
    private static final String ATT_SHARE_BY_TWITTER_ENABLED = "shareByTwitterEnabled";
    private static final String ATT_SHARE_BY_FACEBOOK_ENABLED = "shareByFacebookEnabled";
    private static final String ATT_SHARE_BY_EMAIL_MESSAGE = "shareByEmailMessage";
    private static final String ATT_SHARE_BY_TWITTER_MESSAGE = "shareByTwitterMessage";
    private static final String ATT_SHARE_BY_FACEBOOK_MESSAGE = "shareByFacebookMessage";
    private static final String ATT_PREFERENCES_BUTTON_ENABLED = "preferencesButtonEnabled";
    private static final String ATT_INFO_BUTTON_ENABLED = "infoButtonEnabled";
    private static final String ATT_REFRESH_BUTTON_ENABLED = "refreshButtonEnabled";
    private static final String ATT_BACKGROUND_COLOR = "backgroundColor";
    private static final String ATT_BACKGROUND_IMAGE = "backgroundImage";
    private static final String ATT_BACKGROUND_LANDSCAPE_IMAGE = "backgroundLandscapeImage";
    private static final String ATT_SHOW_STYLE = "showStyle";
    private static final String ATT_LOADING_LABEL = "loadingLabel";
    /**
     * populateView reads this key twice. It goes to setTitle and also to setTitleViewText as the
     * initial title-view text.
     */
    private static final String ATT_TITLE = "title";
    private static final String ATT_SOURCE = "source";
    private static final String ATT_VIEW = "view";
    private static final String ATT_TRACK_ENABLED = "trackEnabled";
    private static final String ATT_IGNORE_NETWORK = "ignoreNetwork";
    private static final String ATT_IGNORE_CACHE = "ignoreCache";
    private static final String ATT_HTTP_AUTH_USER = "httpAuthUser";
    private static final String ATT_HTTP_AUTH_PASS = "httpAuthPass";
    private static final String ATT_HTTP_TIMEOUT_CONNECTION = "httpTimeoutConnection";
    private static final String ATT_HTTP_TIMEOUT_SOCKET = "httpTimeoutSocket";
    private static final String ATT_HTTP_TIMEOUT_MESSAGE = "httpTimeoutMessage";
    /**
     * The lookup uses the string value, not the constant's name. This key feeds setTimeoutRetries.
     */
    private static final String ATT_HTTP_TIMEOUT_RETRIES = "timeoutRetries";
    private static final String ATT_LINK_BEHAVIOUR = "linkBehaviour";
    private static final String ATT_RESIZE_FONT_ENABLED = "resizeFontEnabled";
    private static final String ATT_WEBVIEW_BACKGROUND = "webviewBackground";
    private static final String ATT_LOADING_LABEL_COLOR = "loadingLabelColor";
    private static final String ATT_TAKE_PICTURES = "takePics";
    private static final String ATT_UP_DOWN_BUTTON_ENABLED = "upDownButtonEnabled";
    private static final String ATT_SLIDESHOW_GESTURE_ENABLED = "slideShowGestureEnabled";
    private static final String ATT_HTML_TEMPLATE = "htmlTemplate";
    private static final String ATT_SHOW_DOTS = "showDots";
    private static final String ATT_DOTS_BACKGROUND = "dotsBackground";
    private static final String ATT_DOTS_GRADIENT_BACKGROUND = "dotsGradientBackground";
    private static final String ATT_BASE_HREF = "baseHref";
    private static final String ATT_DEFAULT_THUMBNAIL= "defaultThumbnail";
    private static final String ATT_THUMBNAIL_CONTENT_MODE = "thumbnailContentMode";
    private static final String ATT_THUMBNAIL_SIZE_WIDTH = "thumbnailSizeWidth";
    private static final String ATT_THUMBNAIL_SIZE_HEIGHT = "thumbnailSizeHeight";
    private static final String ATT_EMPTY_LIST_LABEL_COLOR = "emptyListLabelColor";
    private static final String ATT_PAGING_ENABLED = "pagingEnabled";
    private static final String ATT_PAGING_BEGINS_ON_PAGE = "pagingBeginsOnPage";
    private static final String ATT_AUTOREFRESH_ONMOVEUP = "autoRefreshOnMoveUp";
    private static final String ATT_SHOW_THUMBNAIL = "showThumbnail";
    private static final String ATT_ODD_COLOR = "oddColor";
    private static final String ATT_EVEN_COLOR = "evenColor";
    private static final String ATT_CELL_VIEW_CLASS = "cellViewClass";
    private static final String ATT_HEADER_VIEW_CLASS = "headerViewClass";
    private static final String ATT_CELL_HEIGHT = "cellHeight";
    private static final String ATT_CELL_TITLE_COLOR = "cellTitleColor";
    private static final String ATT_CELL_SUBTITLE_COLOR = "cellSubtitleColor";
    private static final String ATT_CELL_TITLE_FONT_SIZE = "cellTitleFontSize";
    private static final String ATT_CELL_SUBTITLE_FONT_SIZE = "cellSubtitleFontSize";
    private static final String ATT_CELL_SEPARATOR_COLOR = "cellSeparatorColor";
    private static final String ATT_CELL_SEPARATOR_HEIGHT = "cellSeparatorHeight";
    private static final String ATT_CELL_BACKGROUND_IMAGE = "cellBackgroundImage";
    private static final String ATT_CELL_ACCESSORY_IMAGE = "cellAccessoryImage";
    private static final String ATT_CELL_ACCESSORY_TYPE = "cellAccessoryType";
    private static final String ATT_CELL_HIDE_SUBTITLE = "cellHideSubtitle";
    private static final String ATT_CELL_STAR_ON = "cellStarOn";
    private static final String ATT_CELL_STAR_OFF = "cellStarOff";
    private static final String ATT_COLUMN_HEADER_BACKGROUND_COLOR = "columnHeaderBackgroundColor";
    private static final String ATT_COLUMN_HEADER_HEIGHT = "columnHeaderHeight";
    private static final String ATT_COLUMN_HEADER_TEXT_COLOR = "columnHeaderTextColor";
    private static final String ATT_COLUMNS_KEY = "columnsKey";
    private static final String ATT_COLUMNS_LABEL = "columnsLabel";
	private static final String ATT_COLUMNS_ORDER = "columnsOrder";
    private static final String ATT_COLUMNS_WIDTH = "columnsWidth";
    private static final String ATT_SHOW_COLUMNS = "showColumns";
    private static final String ATT_MINIMUM_SEPARATOR_SIZE_WIDTH = "minimumSeparatorSizeWidth";
    private static final String ATT_MINIMUM_SEPARATOR_SIZE_HEIGHT = "minimumSeparatorSizeHeight";
    private static final String ATT_GRID_SHOW_TITLE = "gridShowTitle";
    private static final String ATT_GRID_TITLE_COLOR = "gridTitleColor";
    private static final String ATT_GRID_TITLE_FONT_SIZE = "gridTitleFontSize";
    private static final String ATT_GRID_BACKGROUND_IMAGE = "gridBackgroundImage";
    private static final String ATT_GRID_VIEW_CLASS = "gridViewClass";
    private static final String ATT_GROUP_BY_CATEGORY = "groupByCategory";
    private static final String ATT_FEATURED_HEADER = "featuredHeader";
    private static final String ATT_SECTION_INDEXER = "sectionIndexer";
    private static final String ATT_SEGMENTED_LABELS = "segmentedLabels";
    private static final String ATT_VIEW_CONTROLLERS = "viewControllers";
    private static final String ATT_SEGMENTED_CONTROL_COLOR = "segmentedControlColor";
    private static final String ATT_SEGMENTED_CONTROL_HEIGHT = "segmentedControlHeight";
    private static final String ATT_SEGMENTED_CONTROL_TEXT_SIZE = "segmentedControlTextSize";
    private static final String ATT_SEGMENTED_CONTROL_TEXT_STYLE = "segmentedControlTextStyle";
    private static final String ATT_EDIT_ON_HOLD = "editOnHold";
    private static final String ATT_FAVORITES_NAME = "favoritesName";
    private static final String ATT_MAX_NUM_FAV = "maxNumFavorites";
    private static final String ATT_CURRENT_TAB = "currentTab";
    private static final String ATT_SOURCE_DOMAIN = "sourceDomain";
    private static final String ATT_SOURCE_ENCODING = "sourceEncoding";
    private static final String ATT_SEGMENTED_CONTROL_TEXT_COLOR = "segmentedControlTextColor";
    private static final String ATT_CLOSE_BUTTON_ENABLED = "closeButtonEnabled";
    private static final String ATT_GALLERY_BUTTON_ENABLED = "galleryButtonEnabled";

    /**
     * Tells updateActivity how to turn a raw attribute string into a setter argument. It also
     * picks the parameter type used to find the setter. For example, COLOR becomes an int, and so
     * the setter must take a primitive int.
     */
    private static enum LIViewManagerValueType { 
    	/**
    	 * CHAR_SEQUENCE and RESOURCE_CHAR_SEQUENCE are handled the same way. The raw string is
    	 * passed unchanged to a CharSequence parameter.
    	 */
    	CHAR_SEQUENCE,
    	STRING,
    	RESOURCE_CHAR_SEQUENCE,
    	/**
    	 * Like STRING, the value is passed unchanged to a String parameter. No resource lookup
    	 * happens in updateActivity.
    	 */
    	RESOURCE_STRING,
    	COLOR,
    	INT,
    	GRAVITY,
    	FLOAT,
    	IMAGE_NAME,
    	IMAGE_ID,
    	BOOLEAN,
    	LINK_BEHAVIOUR,
    	SHOW_STYLE,
    	STYLE,
    	/**
    	 * The PIPED_ types split the value on '|' and pass a java.util.List. The setter must
    	 * therefore declare a List parameter.
    	 */
    	PIPED_STRING_ARRAY,
    	PIPED_INTEGER_ARRAY,
        PIPED_BOOLEAN_ARRAY,
    	PIPED_RESOURCE_STRING_ARRAY,
    	/**
    	 * Each piped name becomes the Intent returned by getView(context, name). An entry can be
    	 * null when no view resolves.
    	 */
    	PIPED_VIEW_ARRAY,
        /**
         * Maps layout-style mode names onto ImageView.ScaleType values.
         */
        CONTENT_MODE
    }
    
    /**
     * Gets the {@link Intent} used to generate a particular LIViewActivity, using the name of the desired
     * view.
     * @param context the context
     * @param viewName the name of the desired view
     * @return the Intent used to create a desired LIViewActivity, or null if no matching view could be found
     */
    public static Intent getView(final Context context, final String viewName) {
        // Fetches the current configuration from LIConfigManager on each call and then delegates
        // to the three-argument form.
        return getView(context, viewName, LIConfigManager.getConfig(context));
    }
    
    /**
     * Gets the {@link Intent} used to generate a particular LIViewActivity, using the name of the desired
     * view.
     * @param context the context
     * @param viewName the name of the desired view
     * @param config the configuration use for view generation
     * @return the Intent used to create a desired LIViewActivity, or null if no matching view could be found
     */
    public static Intent getView(final Context context, final String viewName, final LIConfig config) {
        // The result is tested with hasValue below. A name without a usable definition therefore
        // falls through to the class-name branch.
        LIViewDefinition vd = config.getViewDefinition(viewName);
        Intent intent = null;
        try {
            // The definition's type is a class-name suffix that begins with a dot. For example,
            // type ".activity.LIFeedViewActivity" with application package p is tried as
            // p.activity.LIFeedViewActivity, then as com.dormedor.aam.activity.LIFeedViewActivity.
            if (LIUtils.hasValue(vd) && LIUtils.hasValue(vd.getType())) {
                // A definition whose type is exactly this search-feed string gets no Intent. The
                // method then returns null for it.
                if (! ".activity.LISearchFeedViewActivity".equals(vd.getType())) {
                    intent = new Intent();
                    // Checking first lets an application-package class take precedence over the
                    // library class. If the fallback class is also missing, Class.forName throws
                    // and the catch below returns null.
                    if (LIUtils.classExists(context.getPackageName() + vd.getType())) {
                        intent.setClass(context, Class.forName(context.getPackageName() + vd.getType()));
                    }
                    else {
                        intent.setClass(context, Class.forName("com.dormedor.aam" + vd.getType()));
                    }
                    // Activities look the definition up under this extra key, so the key must
                    // match on the reading side.
                    // a copy: the opened view may change its own definition, the config's stays as loaded
                    LIViewDefinition copy = new LIViewDefinition(new HashMap<String, String>(vd.getAttributes()));
                    // The attribute-map constructor does not carry list items, so they are set on
                    // the copy separately.
                    copy.setListItems(vd.getListItems());
                    intent.putExtra(".model.config.LIViewDefinition", copy);
                }
            }
            else if (LIUtils.hasValue(viewName)) {
                intent = new Intent();
                if (LIUtils.classExists(context.getPackageName() + ".activity." + viewName)) {
                    intent.setClass(context, Class.forName(context.getPackageName() + ".activity." + viewName));
                }
                else {
                    intent.setClass(context, Class.forName("com.dormedor.aam.activity." + viewName));
                }
                // An empty definition is attached so that the started activity always finds an
                // extra under the same key.
                intent.putExtra(".model.config.LIViewDefinition", new LIViewDefinition());
            }
        } 
        catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            intent = null;
        }
        // The result is null for an empty name with no definition, for the search-feed type, or
        // when no class loads.
        return intent;
    }
    
    /**
     * Creates the necessary tabs for the tab bar, if configured. 
     * @param context the context
     * @param tabHost the TabHost to modify
     * @param config the configuration to use when generating the tabs
     */
    public static void setupTabHost(final Context context, final TabHost tabHost, final LIConfig config) {
        
        // The selection is read before clearAllTabs empties the host, so that it can be restored
        // after rebuilding.
        int currentTab = tabHost.getCurrentTab();
        tabHost.clearAllTabs();
        Intent intent;
        // Each tab spec gets the tag "tab" followed by a random int rather than its index. Tags
        // are not used for lookups in this class.
        Random r = new Random(); 
        for (int i = 0; i < config.getTabDefinitions().size(); i++) {
        	LITabDefinition td = config.getTabDefinitions().get(i);

            // The same config is used for tab views and for their definitions. A null Intent skips
            // the tab without an error.
            intent =  getView(context, td.getViewName(), config); 
        	
            if (intent != null) {
                try {
                    // Search views get no tab
                    if (!(Class.forName(intent.getComponent().getClassName()).newInstance() instanceof LISearchFeedViewActivity)) {
                        // The indicator shows the tab definition's title and icon, with the icon
                        // loaded by LIResourceManager.
                        tabHost.addTab(tabHost.newTabSpec("tab" + r.nextInt()).setIndicator(td.getTitle(context), 
                                LIResourceManager.getImage(context, td.getIcon())).setContent(intent));
                    }
                }
                catch (ClassNotFoundException e) {
                    Log.e(TAG, e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, e.getMessage(), e);
                } catch (InstantiationException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        
        // Restyles every indicator that was added. This relies on the indicator layout having the
        // title TextView as its second child.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_background); 
            TextView tv = (TextView) ((ViewGroup) tabHost.getTabWidget().getChildAt(i)).getChildAt(1); 
            tv.setTextColor(context.getResources().getColorStateList(R.drawable.tab_text_color));
        }

        // Hides the tab widget's bottom strip by reflection. It first writes the two private strip
        // drawables; if those fields do not exist, it calls setStripEnabled(false) instead.
        TabWidget tw = tabHost.getTabWidget();
        try {
            Field mBottomLeftStrip = tw.getClass().getDeclaredField("mBottomLeftStrip");
            Field mBottomRightStrip = tw.getClass().getDeclaredField("mBottomRightStrip");

            // The fields are looked up with getDeclaredField and may not be public. Making them
            // accessible lets set() write them.
            if (!mBottomLeftStrip.isAccessible()) {
                mBottomLeftStrip.setAccessible(true);
            }
            if (!mBottomRightStrip.isAccessible()) {
                mBottomRightStrip.setAccessible(true);
            }

            // Both strips get the transparent_bar drawable, so the line under the tabs is not
            // visible.
            mBottomLeftStrip.set(tw, context.getResources().getDrawable(R.drawable.transparent_bar));
            mBottomRightStrip.set(tw, context.getResources().getDrawable(R.drawable.transparent_bar));

        } catch (NoSuchFieldException e) {
            // Fallback used when the strip fields are absent. Any failure here is ignored, and the
            // tabs stay usable with the strip shown.
            try {
                Method stripEnabled = tw.getClass().getDeclaredMethod("setStripEnabled", boolean.class);
                stripEnabled.invoke(tw, false);
            } catch (Exception ex) {
                // Unable to disable strip line
            }
        }
        catch (Exception e) {
            // Unable to disable strip line
        }
        // This restores the selection saved before the rebuild, clamped to the last tab index.
        // Example: a previous index of 4 with 3 tabs selects index 2. With no tabs the argument
        // is -1.
        tabHost.setCurrentTab(Math.min(currentTab, tabHost.getTabWidget().getTabCount()-1));
    }

    
    /**
     * Populates a LIViewActivity with the given LIViewDefinition data.
     * @param context the Context object
     * @param act the LIViewActivity to be populated
     * @param vd the data object containing the LIViewActivity data
     */
    public static void populateView(final Context context, final LIViewActivity act, final LIViewDefinition vd) {

        // True for any non-null act, so the base attributes always come first. The type checks
        // below are independent ifs, so an activity that extends several of these classes receives
        // every matching group.
        if (act instanceof LIViewActivity) {
            // Each call names a setter, an attribute key and a conversion type. If no public
            // setter has that name and parameter type, invoke only logs a warning, so a new key
            // has no effect until a matching setter exists.
            updateActivity(context, act, "setTitle", vd, ATT_TITLE, LIViewManagerValueType.RESOURCE_CHAR_SEQUENCE);
            updateActivity(context, act, "setShowStyle", vd, ATT_SHOW_STYLE, LIViewManagerValueType.SHOW_STYLE);
            updateActivity(context, act, "setShowNavigationBar", vd, ATT_SHOW_NAVIGATION_BAR, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setNavigationBarHeight", vd, ATT_NAVIGATION_BAR_HEIGHT, LIViewManagerValueType.INT);
            updateActivity(context, act, "setNavigationBarTintColor", vd, ATT_NAVIGATION_BAR_TINT_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setNavigationBarTitleImage", vd, ATT_NAVIGATION_BAR_TITLE_IMAGE, LIViewManagerValueType.IMAGE_NAME);
            updateActivity(context, act, "setNavigationBarBackgroundImage", vd, ATT_NAVIGATION_BAR_BACKGROUND_IMAGE, LIViewManagerValueType.IMAGE_NAME);
            updateActivity(context, act, "setNavigationBarBackgroundColor", vd, ATT_NAVIGATION_BAR_BACKGROUND_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setShareByEmailEnabled", vd, ATT_SHARE_BY_EMAIL_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setShareByTwitterEnabled", vd, ATT_SHARE_BY_TWITTER_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setShareByFacebookEnabled", vd, ATT_SHARE_BY_FACEBOOK_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setShareByEmailMessage", vd, ATT_SHARE_BY_EMAIL_MESSAGE, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setShareByTwitterMessage", vd, ATT_SHARE_BY_TWITTER_MESSAGE, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setShareByFacebookMessage", vd, ATT_SHARE_BY_FACEBOOK_MESSAGE, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setBackgroundColor", vd, ATT_BACKGROUND_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setBackgroundImage", vd, ATT_BACKGROUND_IMAGE, LIViewManagerValueType.IMAGE_NAME);
            updateActivity(context, act, "setBackgroundLandscapeImage", vd, ATT_BACKGROUND_LANDSCAPE_IMAGE, LIViewManagerValueType.IMAGE_NAME);
            updateActivity(context, act, "setLoadingLabel", vd, ATT_LOADING_LABEL, LIViewManagerValueType.RESOURCE_STRING);
            // Whether the title view is shown is set before its text, size, colours and gravity.
            updateActivity(context, act, "setShowTitleView", vd, ATT_SHOW_TITLE_VIEW, LIViewManagerValueType.BOOLEAN);
            // The title view first gets the screen title.
            updateActivity(context, act, "setTitleViewText", vd, ATT_TITLE, LIViewManagerValueType.RESOURCE_STRING);
            // This call runs after the title call and overrides its text only when titleViewText
            // has a value in the definition or in the default. Otherwise updateActivity skips it
            // and the title text remains.
            updateActivity(context, act, "setTitleViewText", vd, ATT_TITLE_VIEW_TEXT, LIViewManagerValueType.RESOURCE_STRING);
            updateActivity(context, act, "setTitleViewTextSize", vd, ATT_TITLE_VIEW_TEXT_SIZE, LIViewManagerValueType.INT);
            updateActivity(context, act, "setTitleViewTextColor", vd, ATT_TITLE_VIEW_TEXT_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setTitleViewHeight", vd, ATT_TITLE_VIEW_HEIGHT, LIViewManagerValueType.INT);
            updateActivity(context, act, "setTitleViewTextGravity", vd, ATT_TITLE_VIEW_TEXT_ALIGN, LIViewManagerValueType.GRAVITY);
            updateActivity(context, act, "setTitleViewBackgroundColor", vd, ATT_TITLE_VIEW_BACKGROUND_COLOR, LIViewManagerValueType.COLOR);
            // Converted as BOOLEAN, so this is found only if the setter takes a primitive boolean.
            updateActivity(context, act, "setTitleViewBackgroundGradientColor", vd, ATT_TITLE_VIEW_BACKGROUND_GRADIENT_COLOR, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setInfoButtonEnabled", vd, ATT_INFO_BUTTON_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setRefreshButtonEnabled", vd, ATT_REFRESH_BUTTON_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setAutoRefreshInterval", vd, ATT_AUTOREFRESH_INTERVAL, LIViewManagerValueType.INT);
            updateActivity(context, act, "setSource", vd, ATT_SOURCE, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setSourceDomain", vd, ATT_SOURCE_DOMAIN, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setSourceEncoding", vd, ATT_SOURCE_ENCODING, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setAuthEnabled", vd, ATT_AUTH_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setTrackEnabled", vd, ATT_TRACK_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setIgnoreNetwork", vd, ATT_IGNORE_NETWORK, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setPreferencesButtonEnabled", vd, ATT_PREFERENCES_BUTTON_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setHttpAuthUser", vd, ATT_HTTP_AUTH_USER, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setHttpAuthPass", vd, ATT_HTTP_AUTH_PASS, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setHttpTimeoutConnection", vd, ATT_HTTP_TIMEOUT_CONNECTION, LIViewManagerValueType.INT);
            updateActivity(context, act, "setHttpTimeoutSocket", vd, ATT_HTTP_TIMEOUT_SOCKET, LIViewManagerValueType.INT);
            updateActivity(context, act, "setHttpTimeoutMessage", vd, ATT_HTTP_TIMEOUT_MESSAGE, LIViewManagerValueType.STRING);
            // The key string here is "timeoutRetries", as defined by the constant.
            updateActivity(context, act, "setTimeoutRetries", vd, ATT_HTTP_TIMEOUT_RETRIES, LIViewManagerValueType.INT);
        }
        
        // HTML views also get link handling, font resizing and web-view colours.
        if (act instanceof LIHTMLViewActivity) {
            updateActivity(context, act, "setLinkBehaviour", vd, ATT_LINK_BEHAVIOUR, LIViewManagerValueType.LINK_BEHAVIOUR);
            updateActivity(context, act, "setResizeFontEnabled", vd, ATT_RESIZE_FONT_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setWebviewBackground", vd, ATT_WEBVIEW_BACKGROUND, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setLoadingLabelColor", vd, ATT_LOADING_LABEL_COLOR, LIViewManagerValueType.COLOR);
        }
        
        // List views get thumbnail, empty-label and paging settings. IMAGE_NAME passes a Drawable,
        // and CONTENT_MODE passes an ImageView.ScaleType.
        if (act instanceof LIListViewActivity) {
            updateActivity(context, act, "setView", vd, ATT_VIEW, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setDefaultThumbnail", vd, ATT_DEFAULT_THUMBNAIL, LIViewManagerValueType.IMAGE_NAME);
            updateActivity(context, act, "setThumbnailContentMode", vd, ATT_THUMBNAIL_CONTENT_MODE, LIViewManagerValueType.CONTENT_MODE);
            updateActivity(context, act, "setThumbnailSizeWidth", vd, ATT_THUMBNAIL_SIZE_WIDTH, LIViewManagerValueType.INT);
            updateActivity(context, act, "setThumbnailSizeHeight", vd, ATT_THUMBNAIL_SIZE_HEIGHT, LIViewManagerValueType.INT);
            updateActivity(context, act, "setEmptyListLabelColor", vd, ATT_EMPTY_LIST_LABEL_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setPagingEnabled", vd, ATT_PAGING_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setPagingBeginsOnPage", vd, ATT_PAGING_BEGINS_ON_PAGE, LIViewManagerValueType.INT);
            updateActivity(context, act, "setAutoRefreshOnMoveUp", vd, ATT_AUTOREFRESH_ONMOVEUP, LIViewManagerValueType.BOOLEAN);
        }
        
        // Table cell and column settings. Columns key, label, order and width are piped lists, and
        // their entries correspond by position.
        if (act instanceof LIVerticalTableViewActivity) {
            updateActivity(context, act, "setShowThumbnail", vd, ATT_SHOW_THUMBNAIL, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setOddColor", vd, ATT_ODD_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setEvenColor", vd, ATT_EVEN_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setCellViewClass", vd, ATT_CELL_VIEW_CLASS, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setHeaderViewClass", vd, ATT_HEADER_VIEW_CLASS, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setCellHeight", vd, ATT_CELL_HEIGHT, LIViewManagerValueType.INT);
            updateActivity(context, act, "setCellTitleColor", vd, ATT_CELL_TITLE_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setCellHideSubtitle", vd, ATT_CELL_HIDE_SUBTITLE, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setCellSubtitleColor", vd, ATT_CELL_SUBTITLE_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setCellTitleFontSize", vd, ATT_CELL_TITLE_FONT_SIZE, LIViewManagerValueType.FLOAT);
            updateActivity(context, act, "setCellSubtitleFontSize", vd, ATT_CELL_SUBTITLE_FONT_SIZE, LIViewManagerValueType.FLOAT);
            updateActivity(context, act, "setCellSeparatorColor", vd, ATT_CELL_SEPARATOR_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setCellSeparatorHeight", vd, ATT_CELL_SEPARATOR_HEIGHT, LIViewManagerValueType.INT);
            // IMAGE_ID passes an int drawable resource id, not a Drawable as the IMAGE_NAME
            // attributes do.
            updateActivity(context, act, "setCellBackgroundImage", vd, ATT_CELL_BACKGROUND_IMAGE, LIViewManagerValueType.IMAGE_ID);
            updateActivity(context, act, "setCellAccessoryImage", vd, ATT_CELL_ACCESSORY_IMAGE, LIViewManagerValueType.IMAGE_NAME);
            updateActivity(context, act, "setColumnHeaderBackground", vd, ATT_COLUMN_HEADER_BACKGROUND_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setColumnHeaderTextColor", vd, ATT_COLUMN_HEADER_TEXT_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setColumnHeaderHeight", vd, ATT_COLUMN_HEADER_HEIGHT, LIViewManagerValueType.INT);
            updateActivity(context, act, "setColumnsKey", vd, ATT_COLUMNS_KEY, LIViewManagerValueType.PIPED_STRING_ARRAY);
            updateActivity(context, act, "setColumnsLabel", vd, ATT_COLUMNS_LABEL, LIViewManagerValueType.PIPED_STRING_ARRAY);
            updateActivity(context, act, "setColumnsOrder", vd, ATT_COLUMNS_ORDER, LIViewManagerValueType.PIPED_BOOLEAN_ARRAY);
            updateActivity(context, act, "setColumnsWidth", vd, ATT_COLUMNS_WIDTH, LIViewManagerValueType.PIPED_INTEGER_ARRAY);
            updateActivity(context, act, "setShowColumns", vd, ATT_SHOW_COLUMNS, LIViewManagerValueType.BOOLEAN);
        }
        
        // Feed and feed-gallery activities share grouping, indexing, cache and favourites
        // settings.
        if ((act instanceof LIFeedViewActivity) || (act instanceof LIFeedGalleryViewActivity)) {
            updateActivity(context, act, "setGroupByCategory", vd, ATT_GROUP_BY_CATEGORY, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setFeaturedHeader", vd, ATT_FEATURED_HEADER, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setSectionIndexer", vd, ATT_SECTION_INDEXER, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setIgnoreCache", vd, ATT_IGNORE_CACHE, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setFavoritesName", vd, ATT_FAVORITES_NAME, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setMaxNumFavorites", vd, ATT_MAX_NUM_FAV, LIViewManagerValueType.INT);
        }
        
        // Favourites views add only the edit-on-hold flag.
        if (act instanceof LIFavoritesViewActivity) {
            updateActivity(context, act, "setEditOnHold", vd, ATT_EDIT_ON_HOLD, LIViewManagerValueType.BOOLEAN);
        }
        
        // Settings for the single-item screen: navigation buttons, gesture, template, dots and
        // base href.
        if (act instanceof LIListItemViewActivity) {
            updateActivity(context, act, "setUpDownButtonEnabled", vd, ATT_UP_DOWN_BUTTON_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setSlideShowGestureEnabled", vd, ATT_SLIDESHOW_GESTURE_ENABLED, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setHtmlTemplate", vd, ATT_HTML_TEMPLATE, LIViewManagerValueType.STRING);
            updateActivity(context, act, "setShowDots", vd, ATT_SHOW_DOTS, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setDotsBackground", vd, ATT_DOTS_BACKGROUND, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setDotsGradientBackground", vd, ATT_DOTS_GRADIENT_BACKGROUND, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setBaseHref", vd, ATT_BASE_HREF, LIViewManagerValueType.STRING);
        }
        
        // Separator sizes are parsed as floats. The grid title size is an int, and the grid
        // background is a resource id.
        if (act instanceof LIGalleryViewActivity) {
            updateActivity(context, act, "setMinimumSeparatorSizeWidth", vd, ATT_MINIMUM_SEPARATOR_SIZE_WIDTH, LIViewManagerValueType.FLOAT);
            updateActivity(context, act, "setMinimumSeparatorSizeHeight", vd, ATT_MINIMUM_SEPARATOR_SIZE_HEIGHT, LIViewManagerValueType.FLOAT);
            updateActivity(context, act, "setGridShowTitle", vd, ATT_GRID_SHOW_TITLE, LIViewManagerValueType.BOOLEAN);
            updateActivity(context, act, "setGridTitleColor", vd, ATT_GRID_TITLE_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setGridTitleFontSize", vd, ATT_GRID_TITLE_FONT_SIZE, LIViewManagerValueType.INT);
            updateActivity(context, act, "setGridBackgroundImage", vd, ATT_GRID_BACKGROUND_IMAGE, LIViewManagerValueType.IMAGE_ID);
            updateActivity(context, act, "setGridViewClass", vd, ATT_GRID_VIEW_CLASS, LIViewManagerValueType.STRING);
        }
        
        // Labels and view-controller names are piped lists passed as strings. The controller names
        // are not resolved to Intents here.
        if (act instanceof LISegmentedViewActivity) {
            updateActivity(context, act, "setSegmentedLabels", vd, ATT_SEGMENTED_LABELS, LIViewManagerValueType.PIPED_RESOURCE_STRING_ARRAY);
            updateActivity(context, act, "setViewControllers", vd, ATT_VIEW_CONTROLLERS, LIViewManagerValueType.PIPED_STRING_ARRAY);
            updateActivity(context, act, "setSegmentedControlColor", vd, ATT_SEGMENTED_CONTROL_COLOR, LIViewManagerValueType.COLOR);
            updateActivity(context, act, "setSegmentedControlHeight", vd, ATT_SEGMENTED_CONTROL_HEIGHT, LIViewManagerValueType.INT);
            updateActivity(context, act, "setSegmentedControlTextSize", vd, ATT_SEGMENTED_CONTROL_TEXT_SIZE, LIViewManagerValueType.INT);
            updateActivity(context, act, "setSegmentedControlTextStyle", vd, ATT_SEGMENTED_CONTROL_TEXT_STYLE, LIViewManagerValueType.STYLE);
            updateActivity(context, act, "setCurrentTab", vd, ATT_CURRENT_TAB, LIViewManagerValueType.INT);
            updateActivity(context, act, "setSegmentedControlTextColor", vd, ATT_SEGMENTED_CONTROL_TEXT_COLOR, LIViewManagerValueType.COLOR);
        }
        
        // Slideshow views take the same showDots key as item views.
        if (act instanceof LISlideshowViewActivity) {
            updateActivity(context, act, "setShowDots", vd, ATT_SHOW_DOTS, LIViewManagerValueType.BOOLEAN);
        }
    }
    
    /**
     * Applies one attribute to act. It resolves the string value, converts it by type into one
     * argument and its parameter class, and calls the named setter through invoke.
     */
    private static void updateActivity(final Context context, final LIViewActivity act, 
            final String setMethodName, final LIViewDefinition vd, final String key, final LIViewManagerValueType type) {
        
        // A null activity means nothing happens. A null definition is allowed and falls back to
        // the default.
        if (act != null) {
            String value = null;
            if (vd != null) {
                value = vd.getAttribute(key);
            }
            // The default comes from the configuration that LIConfigManager holds, not from one
            // passed to getView. For example, if vd lacks "backgroundColor" and the default sets
            // "#FFFFFF", white is applied.
            if (! LIUtils.hasValue(value)) {
                value = LIConfigManager.getConfig(context).getDefaultViewDefinition().getAttribute(key);
            }
            // When neither definition has a value, the setter is not called and the activity keeps
            // its own initial value.
            if (LIUtils.hasValue(value)) {

                // Parallel lists: types are used to find the method and values are used to call
                // it. Every case adds exactly one entry to each list, so setters take a single
                // argument.
                ArrayList<Class<?>> argTypes = new ArrayList<Class<?>>();
                ArrayList<Object> argValues = new ArrayList<Object>();
                
                switch (type) {
                    case CHAR_SEQUENCE:
                        argTypes.add(CharSequence.class);
                        argValues.add(value);
                        break;
                    case STRING:
                        argTypes.add(String.class);
                        argValues.add(value);
                        break;
                    case RESOURCE_CHAR_SEQUENCE:
                        argTypes.add(CharSequence.class);
                        argValues.add(value);
                        break;
                    case RESOURCE_STRING:
                        argTypes.add(String.class);
                        argValues.add(value);
                        break;
                    case COLOR:
                        argTypes.add(int.class);
                        // "clear" in any case maps to fully transparent. Any other text goes to
                        // Color.parseColor.
                        if ("clear".equalsIgnoreCase(value)) {
                            argValues.add(Color.TRANSPARENT);
                        }
                        else {
                            // For example, "#FF0000" gives 0xFFFF0000. An unparseable colour
                            // throws IllegalArgumentException, which is not caught here and leaves
                            // populateView.
                            argValues.add(Color.parseColor(value));
                        }
                        break;
                    case INT:
                        argTypes.add(int.class);
                        // For example, "44" gives 44. Non-numeric text throws
                        // NumberFormatException out of this method.
                        argValues.add(Integer.parseInt(value));
                        break;
                    case GRAVITY:
                        // Unrecognised text keeps LEFT. Matching ignores case.
                        int gravity = Gravity.LEFT;
                        if ("left".equalsIgnoreCase(value)) {
                            gravity = Gravity.LEFT;
                        }
                        else if ("center".equalsIgnoreCase(value)) {
                            gravity = Gravity.CENTER;
                        }
                        else if ("right".equalsIgnoreCase(value)) {
                            gravity = Gravity.RIGHT;
                        }
                        argTypes.add(int.class);
                        argValues.add(gravity);
                        break;
                    case FLOAT:
                        argTypes.add(float.class);
                        // Parsed with Float.parseFloat, so "14.5" gives 14.5f. Malformed text
                        // throws.
                        argValues.add(Float.parseFloat(value));
                        break;
                    case IMAGE_NAME:
                        argTypes.add(Drawable.class);
                        // The image name is resolved to a Drawable by LIUtils.getDrawable and
                        // passed with a Drawable parameter type.
                        argValues.add(LIUtils.getDrawable(context, value));
                        break;
                    case IMAGE_ID:
                        // The extension is cut at the last dot before the resource lookup. For
                        // example, "cell_bg.png" becomes "cell_bg", and "a.b.png" becomes "a.b".
                        if (value.contains(".")) {
                            value = value.substring(0, value.lastIndexOf("."));
                        }
                        argTypes.add(int.class);
                        argValues.add(LIUtils.getResourceID(context, value, LIUtils.LIResourceType.DRAWABLE));
                        break;
                    case BOOLEAN:
                        argTypes.add(boolean.class);
                        // Only "true", in any case, yields true. "yes", "1" and any other text
                        // yield false.
                        argValues.add("true".equalsIgnoreCase(value));
                        break;
                    case LINK_BEHAVIOUR:
                        // Unknown text keeps the browser behaviour.
                        int linkBehaviour = LIHTMLViewActivity.LINK_BROWSER;
                        if ("self".equalsIgnoreCase(value)) {
                            linkBehaviour = LIHTMLViewActivity.LINK_SELF;
                        }
                        else if ("blank".equalsIgnoreCase(value)) {
                            linkBehaviour = LIHTMLViewActivity.LINK_BLANK;
                        }
                        else if ("browser".equalsIgnoreCase(value)) {
                            linkBehaviour = LIHTMLViewActivity.LINK_BROWSER;
                        }
                        argTypes.add(int.class);
                        argValues.add(linkBehaviour);
                        break;
                    case SHOW_STYLE:
                        // Unknown text keeps NAVIGATION_PUSH.
                        int showStyle = LIViewActivity.NAVIGATION_PUSH;
                        if ("navigationPush".equalsIgnoreCase(value)) {
                            showStyle = LIViewActivity.NAVIGATION_PUSH;
                        }
                        else if ("navigationPushUnanimated".equalsIgnoreCase(value)) {
                            showStyle = LIViewActivity.NAVIGATION_PUSH_UNANIMATED;
                        }
                        else if ("modal".equalsIgnoreCase(value)) {
                            showStyle = LIViewActivity.MODAL;
                        }
                        else if ("composedList".equalsIgnoreCase(value)) {
                            showStyle = LIViewActivity.COMPOSED_LIST;
                        }
                        argTypes.add(int.class);
                        argValues.add(showStyle);
                        break;
                    case STYLE:
                        // Unknown text keeps Typeface.NORMAL.
                        int style = Typeface.NORMAL;
                        if ("bold".equalsIgnoreCase(value)) {
                            style = Typeface.BOLD;
                        }
                        else if ("normal".equalsIgnoreCase(value)) {
                            style = Typeface.NORMAL;
                        }
                        else if ("bold_italic".equalsIgnoreCase(value)) {
                            style = Typeface.BOLD_ITALIC;
                        }
                        else if ("italic".equalsIgnoreCase(value)) {
                            style = Typeface.ITALIC;
                        }
                        argTypes.add(int.class);
                        argValues.add(style);
                        break;
                    case PIPED_STRING_ARRAY:
                        List<String> stringArray = new ArrayList<String>();
                        // StringTokenizer drops empty tokens, so "a||b" gives [a, b]. The literal
                        // NULL stands in for an empty entry, so "a|null|b" gives [a, "", b] and
                        // positions stay aligned.
                        StringTokenizer st = new StringTokenizer(value, "|");
                        while (st.hasMoreTokens()) {
                            String s = st.nextToken();
                            if (s.toUpperCase().equals("NULL")) s = "";
                            stringArray.add(s);
                        }
                        argTypes.add(List.class);
                        argValues.add(stringArray);
                        break;
                    case PIPED_INTEGER_ARRAY:
                        List<Integer> integerArray = new ArrayList<Integer>();
                        st = new StringTokenizer(value, "|");
                        while (st.hasMoreTokens()) {
                            String s = st.nextToken();
                            // Every token must be an integer. "40|60" gives [40, 60], and a
                            // non-numeric token throws NumberFormatException.
                            integerArray.add(Integer.parseInt(s));
                        }
                        argTypes.add(List.class);
                        argValues.add(integerArray);
                        break;
                    case PIPED_BOOLEAN_ARRAY:
                        List<Boolean> booleanArray = new ArrayList<Boolean>();
                        st = new StringTokenizer(value, "|");
                        while (st.hasMoreTokens()) {
                            String s = st.nextToken();
                            // Each token is true only for "true" in any case. "true|no|TRUE" gives
                            // [true, false, true].
                            booleanArray.add(s.toUpperCase().equals("TRUE"));
                        }
                        argTypes.add(List.class);
                        argValues.add(booleanArray);
                        break;
                    case PIPED_RESOURCE_STRING_ARRAY:
                        List<String> stringResourceArray = new ArrayList<String>();
                        st = new StringTokenizer(value, "|");
                        while (st.hasMoreTokens()) {
                            // Tokens are kept as they are. A NULL token is not replaced here,
                            // unlike in PIPED_STRING_ARRAY.
                            stringResourceArray.add(st.nextToken());
                        }
                        argTypes.add(List.class);
                        argValues.add(stringResourceArray);
                        break;
                    case PIPED_VIEW_ARRAY:
                        List<Intent> viewArray = new ArrayList<Intent>();
                        st = new StringTokenizer(value, "|");
                        while (st.hasMoreTokens()) {
                            // Reusing value is harmless because it is not read after the switch.
                            // Each name is resolved with the configuration from LIConfigManager.
                            value = st.nextToken();
                            viewArray.add(getView(context, value));
                        }
                        argTypes.add(List.class);
                        argValues.add(viewArray);
                        break;
                    case CONTENT_MODE:
                        // Unknown text keeps FIT_XY. Matching ignores case. For example,
                        // "scaleAspectFit" gives CENTER_INSIDE and "scaleAspectFill" gives
                        // CENTER_CROP.
                        ImageView.ScaleType contentMode = ImageView.ScaleType.FIT_XY;
                        if ("scaleToFill".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.FIT_XY;
                        }
                        else if ("scaleAspectFit".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER_INSIDE;
                        }
                        else if ("scaleAspectFill".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER_CROP;
                        }
                        else if ("center".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER;
                        }
                        else if ("top".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER;
                        }
                        else if ("bottom".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER;
                        }
                        else if ("left".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER;
                        }
                        else if ("right".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER;
                        }
                        else if ("topLeft".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER;
                        }
                        else if ("topRight".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER;
                        }
                        else if ("bottomLeft".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER;
                        }
                        else if ("bottomRight".equalsIgnoreCase(value)) {
                            contentMode = ImageView.ScaleType.CENTER;
                        }
                        argTypes.add(ImageView.ScaleType.class);
                        argValues.add(contentMode);
                        break;
                    // Reached only by a value type with no case of its own. The value is passed
                    // unchanged as a String.
                    default:
                        argTypes.add(String.class);
                        argValues.add(value);
                        break;
                }
                // toArray returns Object[] for both lists. invoke casts the type entries back to
                // Class.
                invoke(act, setMethodName, argTypes.toArray(), argValues.toArray());
            }
        }
    }

    /**
     * Finds a public method, declared or inherited, by exact name and parameter classes, and calls
     * it with the given values. Primitive classes such as int.class match only primitive
     * parameters. The boxed values are unboxed during the call.
     */
    private static void invoke(final Object object, final String methodName, final Object[] types, final Object[] values) {
        try {
            
            // The types arrive as Object[], so each is cast back to Class before the lookup.
            Class<?>[] typeClassArray = new Class<?>[types.length];
            for (int i = 0; i < types.length; i++) {
                typeClassArray[i] = (Class<?>) types[i];
            }
            
            // Lookup uses the runtime class of the object, so setters defined only on a subclass
            // are found as well.
            Method m = object.getClass().getMethod(methodName, typeClassArray);
            if (m != null) {
                m.invoke(object, values);
            }
        } 
        catch (NoSuchMethodException e) {
            Log.w(TAG, "Method \"" + methodName + "\" not found for " + object.getClass().toString());
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
