/*
 * Base screen for views described by an LIViewDefinition carried in the launching intent. onCreate
 * inflates the shared layout, finds the bars and containers and reads the definition; onPostCreate
 * passes the activity to LIViewManager.populateView and only afterwards reads the navigation-bar
 * flag, show style and background images, so values stored through the setters before then shape
 * the screen. Analytics events span onPostCreate to onStop, and a Handler repeats refresh(false)
 * between onResume and onPause. The options menu and the openViewActivity overloads open other
 * configured views, and getSource expands placeholders in the stored source each time it is read.
 */
package com.dormedor.aam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.analysis.LIAnalyticsManager;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.security.LIAuthManager;
import com.dormedor.aam.services.manager.LIConfigManager;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.Locale;
import java.util.Map;

public class LIViewActivity extends Activity {
	
	/**
	 * Tag passed to Log.e by this class.
	 */
	public static final String TYPE = ".activity.LIViewActivity";
	
	private String sourceDomain;
	private String sourceEncoding;
	private String httpAuthUser;
	private String httpAuthPass;
	private int httpTimeoutConnection;
	private int httpTimeoutSocket;
	private String httpTimeoutMessage;
	private int timeoutRetries;
	
	private int _showStyle;
	private boolean _shareByEmailEnabled;
	private boolean _shareByTwitterEnabled;
	private boolean _shareByFacebookEnabled;
	private String _shareByEmailMessage;
	private String _shareByTwitterMessage;
	private String _shareByFacebookMessage;
	
	private boolean _refreshButtonEnabled;
	private boolean _infoButtonEnabled;
	
	/**
	 * Starts true; once set false, onPostCreate hides the bar and setNavigationBarHeight does
	 * nothing.
	 */
	private boolean _showNavigationBar = true;
	private RelativeLayout _navigationBarView;	
	private ImageView _navigationBarImageView;
	
	private RelativeLayout _parentView;
	private LinearLayout _rootLayout;
	
	/**
	 * Stored only when setTitleViewBackgroundColor accepts a color;
	 * setTitleViewBackgroundGradientColor reads it, so the color must be set before the gradient.
	 */
	private int titleViewBackgroundColor;
	protected TextView _titleViewLabel;
	private RelativeLayout _titleViewBar;
	
	private boolean ignoreNetwork;
	
	private LIViewDefinition _viewDefinition;
	
	private boolean _trackEnabled;
	private boolean _authEnabled;
	
	private Drawable _backgroundImage;
	private Drawable _backgroundLandscapeImage;
	
	/**
	 * True when the intent carries LISegmentedViewActivity.TYPE as true; the navigation bar is
	 * then hidden and search requests go to the parent activity.
	 */
	private boolean _inSegmentedViewActivity;
	
	/**
	 * Raw source with placeholders such as {DOMAIN}; getSource rewrites this field in place.
	 */
	private String _source;
	private String titleViewText;
	private String loadingLabel;
	
	/**
	 * Show-style values for getShowStyle; in this class only MODAL changes behaviour, making
	 * onPostCreate go fullscreen and hide the navigation bar.
	 */
	public static final int NAVIGATION_PUSH = 0;
	public static final int NAVIGATION_PUSH_UNANIMATED = 1;
	public static final int MODAL = 2;
	
	public static final int COMPOSED_LIST = 3;
	private int _navigationBarTintColor;
	
    private boolean preferencesButtonEnabled;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or each of them returns
        // null.
        setContentView(R.layout.li_view_activity);          

        _rootLayout = (LinearLayout)findViewById(R.id.li_view_activity_layout);       
        _navigationBarView = (RelativeLayout)findViewById(R.id.navigation_bar);
        _navigationBarImageView = (ImageView)findViewById(R.id.navigation_bar_title_image);
        
        _titleViewBar = (RelativeLayout)findViewById(R.id.title_bar);
        _titleViewLabel = (TextView)findViewById(R.id.title_bar_text);
        
        _parentView = (RelativeLayout)findViewById(R.id.parent_view);
        
        // A tap on the navigation bar goes home: inside LIMainActivity's tabs it selects tab 0,
        // otherwise it starts LIMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the
        // activities above an existing instance in the task.
        _navigationBarView.setOnClickListener(new View.OnClickListener(){
							
			@Override
			public void onClick(View v) {
				
				if(getParent() instanceof LIMainActivity) {
					LIMainActivity.setCurrentTab(0);
				} else { 
					Intent i = new Intent(LIViewActivity.this, LIMainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
        });	        
        
        // retrieveViewDefinition also fills _viewDefinition, which onPostCreate later reads
        // through getViewDefinition.
        _inSegmentedViewActivity = retrieveViewDefinition().getBooleanExtra(LISegmentedViewActivity.TYPE, false);
        if(_inSegmentedViewActivity&&_navigationBarView!=null) {
        	_navigationBarView.setVisibility(View.GONE);
        }
       
    }
    
    /**
     * Loads the serialized view definition into _viewDefinition and returns the intent so the
     * caller can read further extras from it.
     */
    protected Intent retrieveViewDefinition() {
    	Intent i = getIntent();       	
    	_viewDefinition = (LIViewDefinition)i.getSerializableExtra(".model.config.LIViewDefinition");
		return i;
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	
    	// Runs after onCreate has found every view, so setters called while the view is populated
    	// can reach the bars and layouts.
    	LIViewManager.populateView(this, this, getViewDefinition());
    	LIAnalyticsManager.getInstance().startEvent(this);
    	
    	if(!_showNavigationBar) {
    		_navigationBarView.setVisibility(View.GONE);
    	}
    	
    	// Modal screens drop the status bar through the window's fullscreen flag and hide the
    	// navigation bar, whatever _showNavigationBar says.
    	if(getShowStyle() == LIViewActivity.MODAL) {
    		//hide status bar
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                    			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		_navigationBarView.setVisibility(View.GONE);
    	}    	
    	
    	// Done last so any background images set while populating are applied to the screen.
    	adjustBackgroundImage();
    }
   
    @Override
    protected void onResume() {
    	
    	super.onResume();    	
    	LIAnalyticsManager.getInstance().trackEvent(this, null);
    	// The interval is in seconds: 30 posts the first refresh 30000 ms later. Removing pending
    	// callbacks first keeps a second repeating chain from starting on each resume.
    	if(_autoRefreshInterval>0) {    		
    		mHandler.removeCallbacks(autoRefresh);
    		mHandler.postDelayed(autoRefresh, _autoRefreshInterval*1000);
    	}
    }
    
    @Override
	protected void onPause() {
    	// Stops the refresh chain while the screen is not in front; onResume starts it again.
    	if(_autoRefreshInterval>0) {    		
    		mHandler.removeCallbacks(autoRefresh);
    	}
		super.onPause();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		// Closes the analytics event opened in onPostCreate.
		LIAnalyticsManager.getInstance().endEvent(this);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		
        super.onWindowFocusChanged(hasFocus);
        // Focus and configuration changes can follow a rotation, so the portrait or landscape
        // background is chosen again.
        adjustBackgroundImage();
    }
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		adjustBackgroundImage();
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
        super.onPrepareOptionsMenu(menu);
        
        // Items are rebuilt each time the menu is prepared; removing an id before adding it keeps
        // the item from appearing twice. Passing menu.size() as order appends the item, and the
        // ids 10, 11, 14 and 17 are matched in onOptionsItemSelected. Search is offered only when
        // the app config defines a search view.
        if(LIConfigManager.getConfig(this).getSearchViewDefinition()!=null) {
	        menu.removeItem(10);
	        MenuItem searchItem = menu.add(Menu.NONE, 10, menu.size(), R.string.search);
	        searchItem.setAlphabeticShortcut('s');
			searchItem.setIcon(android.R.drawable.ic_menu_search);
        }
                 
        if(isRefreshButtonEnabled()) {
        	menu.removeItem(11);
	        MenuItem refreshItem = menu.add(Menu.NONE, 11, menu.size(), R.string.refresh);
	        refreshItem.setAlphabeticShortcut('r');
			refreshItem.setIcon(R.drawable.ic_menu_refresh);
        }
        
        if(isInfoButtonEnabled()) {
        	menu.removeItem(14);
	        MenuItem infoItem = menu.add(Menu.NONE, 14, menu.size(), R.string.info);
	        infoItem.setAlphabeticShortcut('i');
			infoItem.setIcon(android.R.drawable.ic_menu_info_details);
        }
        
        if(isPreferencesButtonEnabled()) {
        	menu.removeItem(17);
	        MenuItem preferencesItem = menu.add(Menu.NONE, 17, menu.size(), R.string.preferences);
	        preferencesItem.setAlphabeticShortcut('p');
			preferencesItem.setIcon(android.R.drawable.ic_menu_preferences);
        }

        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
    	// The four known ids count as handled and return true; any other item goes to the
    	// superclass.
    	boolean result = true;
    	
        if(item.getItemId()==10) {
        	onSearchRequested();
        }else if(item.getItemId()==11) {
        	refresh();
        }else if(item.getItemId()==14){
        	info();
        }else if(item.getItemId()==17){
        	preferences();

        } else {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	@Override
	public boolean onSearchRequested() {
		// Inside a segmented container the search request is handed to that parent activity.
		if(isInSegmentedViewActivity()) {
			return getParent().onSearchRequested();
		}
			
		return super.onSearchRequested();
	}
	
	protected void refresh() {
		refresh(true);
	}
	
	/**
	 * Does nothing here; subclasses that load content override it. The auto-refresh runnable calls
	 * it with false, the menu item through refresh() with true.
	 */
	protected void refresh(boolean showLoadingDialog) {
		
	}	
	
	protected void info() {
		// The info view name comes from the app config; it is opened with no source, title or item
		// array.
		String viewName = LIConfigManager.getConfig(this).getInfoView();
		openViewActivity(viewName);
	}
	
	
	private void preferences() {
		// The preferences view name is read from LIApplication's config.
		String preferencesView = ((LIApplication)getApplication()).getConfig().getPreferencesView();
		openViewActivity(preferencesView);
	}

	/**
	 * Each shorter overload fills the missing arguments with null and position -1 before reaching
	 * the six-argument version.
	 */
	public void openViewActivity(String viewName){
		openViewActivity(viewName, null);
	}
	
	public void openViewActivity(String viewName, String source){
		openViewActivity(viewName, source, null);
	}
	
	public void openViewActivity(String viewName, String source, String title){
		openViewActivity(viewName, source, title, null, -1);
	}
	
	public void openViewActivity(String viewName, String source, String title, Map<String, String> attributes){
		openViewActivity(viewName, source, title, null, -1, attributes);
	}
	
	
	public void openViewActivity(String viewName, String source, String title, LIListItem[] itemArray, int position){
		openViewActivity(viewName, source, title, itemArray, position, null);
	}
	
	/**
	 * LIViewManager.getView turns a view name into an intent carrying its definition; a null
	 * intent means nothing is opened. Steps run in order: attributes merged, subclass hook, source
	 * and title override, item array stored on the application, then the activity start.
	 */
	public void openViewActivity(String viewName, String source, String title, LIListItem[] itemArray, int position, Map<String, String> attributes) {
		
		Intent intent = LIViewManager.getView(this, viewName);
		
		if(intent!=null) {
			LIViewDefinition viewDefinition = (LIViewDefinition)intent.getSerializableExtra(".model.config.LIViewDefinition");
			
			if(attributes!=null) {
				// Attributes are put into the definition's attribute map, so a key it already has
				// takes the passed value.
				for(Map.Entry<String, String> attribute : attributes.entrySet()){
					viewDefinition.getAttributes().put(attribute.getKey(), attribute.getValue());
				}
			}
			
			addIntentInfo(intent);
			
			updateViewDefinition(viewDefinition, source, title);
			
			addIntentItemArray(intent, itemArray, position);
			
			openViewActivity(intent);
		}
		
	}
	
	/**
	 * A null definition is left alone; a source or title that LIUtils.hasValue rejects keeps the
	 * definition's own value.
	 */
	protected void updateViewDefinition(LIViewDefinition viewDefinition, String source, String title) {
		if(viewDefinition!=null) {
			updateViewSourceDefinition(viewDefinition, source);
			updateViewTitleDefinition(viewDefinition, title);
		}
	}
	
	protected void updateViewSourceDefinition(LIViewDefinition viewDefinition, String source) {
		if(LIUtils.hasValue(source)) {
			viewDefinition.setSource(source);
		}
	}
	
	protected void updateViewTitleDefinition(LIViewDefinition viewDefinition, String title) {
		if(LIUtils.hasValue(title)) {
			viewDefinition.setTitle(title);
		}
	}
	
	/**
	 * A list-item or slideshow target gets the item array and start position through
	 * LIApplication, which both screens share; the class is found from the intent's component name
	 * and any exception is logged. A null array clears the shared array and resets the position to
	 * 0.
	 */
	protected void addIntentItemArray(Intent intent, LIListItem[] itemArray, int position) {
		if(itemArray!=null) {
			try {
				if(Class.forName(intent.getComponent().getClassName()).newInstance() instanceof LIListItemViewActivity ||
						Class.forName(intent.getComponent().getClassName()).newInstance() instanceof LISlideshowViewActivity) {
					((LIApplication)getApplication()).setItemArray(itemArray);
					((LIApplication)getApplication()).setItemPosition(position);
				}						
			} catch(Exception e) {
				Log.e(TYPE, e.getMessage(), e);
			}
		} else {
			((LIApplication)getApplication()).setItemArray(null);
			((LIApplication)getApplication()).setItemPosition(0);
		}
	}
	
	/**
	 * Hook for subclasses to add extras to the intent before the definition is updated and the
	 * activity started.
	 */
	protected void addIntentInfo(Intent intent) {
		/**
		 * NoOp: Redefinir si fuera necesario
		 */
	}
	
	protected void openViewActivity(Intent intent) {
		if(intent!=null) {
			startActivity(intent);
		}
	}
	
	private void adjustBackgroundImage() {
		
		// Inside LIMainActivity's tabs the background goes on the tab host so it lies behind the
		// whole tab screen; otherwise it goes on the root layout. Landscape and square
		// orientations use the landscape image when one is set, else the normal image; portrait
		// always uses the normal image.
		if(getParent() instanceof LIMainActivity) {
			if(((LIMainActivity)getParent()).getTabHost()!=null) {
				int orientation = getOrientation();
				if(orientation==Configuration.ORIENTATION_LANDSCAPE || 
				   orientation==Configuration.ORIENTATION_SQUARE) {
					
					if(_backgroundLandscapeImage!=null) {
						((LIMainActivity)getParent()).getTabHost().setBackgroundDrawable(_backgroundLandscapeImage);
					} else {
						((LIMainActivity)getParent()).getTabHost().setBackgroundDrawable(_backgroundImage);
					}
				} else{
					((LIMainActivity)getParent()).getTabHost().setBackgroundDrawable(_backgroundImage);
				}
			}
		} else if (_rootLayout!=null) {
			int orientation = getOrientation();
			if(orientation==Configuration.ORIENTATION_LANDSCAPE || 
			   orientation==Configuration.ORIENTATION_SQUARE) {
				if(_backgroundLandscapeImage!=null) {
					_rootLayout.setBackgroundDrawable(_backgroundLandscapeImage);
				} else {
					_rootLayout.setBackgroundDrawable(_backgroundImage);
				}
				
			} else{
				_rootLayout.setBackgroundDrawable(_backgroundImage);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	protected int getOrientation() {
		// A rotation of 0 gives no orientation on its own, so the configuration is asked. If that
		// is undefined, the display size decides: equal sides count as square, narrower than tall
		// as portrait, otherwise landscape. A rotation of 90 or 270 is landscape, 180 portrait.
		Display display = getWindowManager().getDefaultDisplay();
		int orientation = display.getOrientation();		
		if (orientation==Surface.ROTATION_0) {
			orientation = getResources().getConfiguration().orientation;
			if(orientation==Configuration.ORIENTATION_UNDEFINED) {
				if(display.getWidth()==display.getHeight()){
					orientation = Configuration.ORIENTATION_SQUARE;
				} else if( display.getWidth() < display.getHeight()){
					orientation = Configuration.ORIENTATION_PORTRAIT;
				} else {
					orientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		} else {
			orientation = orientation==Surface.ROTATION_180 ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		}
		return orientation;
	}	
	
	/**
	 * onContentChanged tells the activity its view hierarchy changed after the child is added;
	 * without a parent view the child is dropped.
	 */
	protected void addChildView(View v) {
		if(_parentView!=null) {
			_parentView.addView(v);
			onContentChanged();
		}
	}
	
	public View getRootView() {		
		return _parentView;
	}
	
	public View getRootLayout() {		
		return _rootLayout;
	}
	
	public int getShowStyle() {
		return _showStyle;
	}

	public void setShowStyle(int showStyle) {
		this._showStyle = showStyle;
	}
	
	/**
	 * Expands placeholders in the order domain, device, version code, locale, auth token. Each
	 * pass writes back into _source, so later calls find no placeholders left. Example:
	 * "{DOMAIN}/list?l={LOCALE}" with domain "host" and default language "es" becomes
	 * "host/list?l=es".
	 */
	public String getSource(){
		addDomain();
		addInfoDevice();
		addVersionCode();
		addLocation();
		addToken();
		return _source;
	}
	
	private void addVersionCode() {
		if(LIUtils.hasValue(_source) &&_source.contains("{VERSION_CODE}")) {
			String versionCode = getVersionCode();
			_source = _source.replaceAll("\\{VERSION_CODE\\}", versionCode);
		}
	}
	
	/**
	 * Cached in the application's params under "versionCode" after the first package lookup. If
	 * the lookup fails the result is an empty string and nothing is cached, so the next call tries
	 * again.
	 */
	protected String getVersionCode(){
		String versionCode = "";
		if(((LIApplication)getApplication()).getAppParams().containsKey("versionCode")) {
			versionCode = ((LIApplication)getApplication()).getAppParams().get("versionCode");
		} else {
			PackageInfo pInfo;
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionCode = Integer.toString(pInfo.versionCode);
				((LIApplication)getApplication()).getAppParams().put("versionCode", versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TYPE, e.getMessage(), e);
			}
		}
		return versionCode;
	}
	
	private void addDomain() {
		// Both the domain and the source must pass LIUtils.hasValue; otherwise {DOMAIN} stays in
		// the source.
		if(LIUtils.hasValue(getSourceDomain()) && LIUtils.hasValue(_source)) {
			_source = _source.replaceAll("\\{DOMAIN\\}", getSourceDomain());
		}
	}
	
	private void addToken() {
		// The token is inserted only when auth is enabled for this view; otherwise {AUTH_TOKEN}
		// stays in the source.
		if(isAuthEnabled() && LIUtils.hasValue(_source)) {
			_source = _source.replaceAll("\\{AUTH_TOKEN\\}", LIAuthManager.getInstance().getAuthToken());
		}
	}
	
	private void addInfoDevice() {
		if(LIUtils.hasValue(_source) &&_source.contains("{DEVICE}")) {
			String device = getInfoDevice();
			_source = _source.replaceAll("\\{DEVICE\\}", device);
		}
	}
	
	/**
	 * Computed once by LIUtils.getDensityPlatform and cached in the application's params under
	 * "device", so every screen reuses the same value.
	 */
	protected String getInfoDevice() {
		String device;
		if(((LIApplication)getApplication()).getAppParams().containsKey("device")) {
			device = ((LIApplication)getApplication()).getAppParams().get("device");
		} else {
			device = LIUtils.getDensityPlatform(this);
			((LIApplication)getApplication()).getAppParams().put("device", device);
		}
		return device;
	}
	
	private void addLocation() {
		if(LIUtils.hasValue(_source)) {
			// {LOCALE} becomes the default locale's language code, such as "en" or "es".
			_source = _source.replaceAll("\\{LOCALE\\}", Locale.getDefault().getLanguage());
		}
		
	}
	
	public void setSource(String source){
		this._source = source;
	}
	
	public void setSourceDomain(String sourceDomain){
		this.sourceDomain = sourceDomain;
	}
	
	public String getSourceDomain(){
		return sourceDomain;
	}
	
	public String getSourceEncoding() {
		return sourceEncoding;
	}

	public void setSourceEncoding(String sourceEncoding) {
		this.sourceEncoding = sourceEncoding;
	}
	
	public void setShareByEmailEnabled(boolean shareByEmailEnabled) {
		this._shareByEmailEnabled = shareByEmailEnabled;
	}
	
	public boolean isShareByEmailEnabled() {
		return _shareByEmailEnabled;
	}
	
	public void setShareByTwitterEnabled(boolean shareByTwitterEnabled) {
		this._shareByTwitterEnabled = shareByTwitterEnabled;
	}
	
	public boolean isShareByTwitterEnabled() {
		return _shareByTwitterEnabled;
	}
	
	public void setShareByFacebookEnabled(boolean shareByFacebookEnabled) {
		this._shareByFacebookEnabled = shareByFacebookEnabled;
	}
	
	public boolean isShareByFacebookEnabled() {
		return _shareByFacebookEnabled;
	}
	
	public void setShareByEmailMessage(String shareByEmailMessage) {
		this._shareByEmailMessage = shareByEmailMessage;
	}
	
	public void setShareByTwitterMessage(String shareByTwitterMessage) {
		this._shareByTwitterMessage = shareByTwitterMessage;
	}
	
	public void setShareByFacebookMessage(String shareByFacebookMessage) {
		this._shareByFacebookMessage = shareByFacebookMessage;
	}
	
	public void setShowNavigationBar(boolean showNavigationBar){
		this._showNavigationBar = showNavigationBar;
	}
	
	public RelativeLayout getNavigationBarView() {
		return _navigationBarView;
	}
	
	/**
	 * The height is in dp and is turned into pixels for the current density: 44 dp at density 2.0
	 * gives 88 px. Zero or negative heights, or a hidden bar, leave the layout unchanged.
	 */
	public void setNavigationBarHeight(int height){
		
		if(height>0 && _showNavigationBar){
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 
																height,
																this.getResources().getDisplayMetrics());
			// Changing the layout params in place takes effect on the next layout pass.
			_navigationBarView.getLayoutParams().height = px;
		}
	}
	
	public void setNavigationBarTintColor(int color){
		
		_navigationBarTintColor = color;
	}
	
	public void setNavigationBarTitleImage(Drawable image){
		if(_navigationBarImageView!=null) {
			_navigationBarImageView.setImageDrawable(image);
		}
	}
	
	public void setNavigationBarBackgroundImage(Drawable image){

		if(_navigationBarView!=null) {
			_navigationBarView.setBackgroundDrawable(image);
		}
	}
	
	public void setNavigationBarBackgroundColor(int color){
		
		if(_navigationBarView!=null) {
			_navigationBarView.setBackgroundColor(color);
		}
	}
	
	public void setBackgroundColor(int color){
		
		if(_parentView!=null) {
			_parentView.setBackgroundColor(color);
		}
	}
	
	public void setBackgroundImage(Drawable backgroundImage){
		_backgroundImage = backgroundImage;
	}
	
	public void setBackgroundLandscapeImage(Drawable backgroundLandscapeImage){
		_backgroundLandscapeImage = backgroundLandscapeImage;
	}
	
	public RelativeLayout getTitleViewBar() {
		return _titleViewBar;
	}
	
	public void setShowTitleView(boolean showTitleView) {
		if(_titleViewBar!=null) {
			if(showTitleView) {
				_titleViewBar.setVisibility(View.VISIBLE);
			}else {
				_titleViewBar.setVisibility(View.GONE);
			}
		}
	}
	
	public LIViewDefinition getViewDefinition() {
		return _viewDefinition;
	}
	
	public void setViewDefinition(LIViewDefinition viewDefinition) {
		this._viewDefinition = viewDefinition;
	}
	
	public void setTitleViewText(String titleViewText){
		// The raw text is stored as given, while the label shows the string LIUtils.getI18NString
		// resolves from it.
		this.titleViewText = titleViewText;
		if(_titleViewLabel!=null) {
			_titleViewLabel.setText(LIUtils.getI18NString(this, titleViewText));
		}
	}
	
	public String getTitleViewText() {
		return titleViewText;
	}
	
	public void setTitleViewTextColor(int titleViewTextColor){
		
		if(_titleViewLabel!=null) {
			_titleViewLabel.setTextColor(titleViewTextColor);
		}
	}
	
	public void setTitleViewHeight(int titleViewHeight){
		
		if(_titleViewBar!=null && titleViewHeight>0) {
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 
					titleViewHeight , this.getResources().getDisplayMetrics());
			_titleViewBar.getLayoutParams().height = px;
		}
	}
	
	public void setTitleViewTextSize(int titleViewTextSize) {
		if(_titleViewLabel!=null) {
			_titleViewLabel.setTextSize(titleViewTextSize);
		}
	}
	
	public void setTitleViewTextGravity(int titleViewTextGravity) {
		if(_titleViewLabel!=null) {
			_titleViewLabel.setGravity(titleViewTextGravity);
		}
	}
	
	public void setTitleViewBackgroundColor(int titleViewBackgroundColor){		
		// A color that LIUtils.hasValue rejects changes neither the bar nor the stored color.
		if(_titleViewBar!=null && LIUtils.hasValue(titleViewBackgroundColor)) {
			this.titleViewBackgroundColor = titleViewBackgroundColor;
			_titleViewBar.setBackgroundColor(titleViewBackgroundColor);
		}		
	}
	
	public void setTitleViewBackgroundGradientColor(boolean hasGradient){		
		// The gradient is built from the stored title color, so it is drawn only after a color has
		// been accepted and only when hasGradient is true.
		if(_titleViewBar!=null && LIUtils.hasValue(titleViewBackgroundColor) && hasGradient) {
			_titleViewBar.setBackgroundDrawable(LIUtils.getGradient(titleViewBackgroundColor));
		}		
	}
	
	protected boolean isInSegmentedViewActivity() {
		return _inSegmentedViewActivity;
	}

	public boolean isRefreshButtonEnabled() {
		return _refreshButtonEnabled;
	}

	public void setRefreshButtonEnabled(boolean refreshButtonEnabled) {
		this._refreshButtonEnabled = refreshButtonEnabled;
	}

	public int getAutoRefreshInterval() {
		return _autoRefreshInterval;
	}

	public void setAutoRefreshInterval(int autoRefreshInterval) {
		this._autoRefreshInterval = autoRefreshInterval;
	}
	
	public boolean isInfoButtonEnabled() {
		return _infoButtonEnabled;
	}

	public void setInfoButtonEnabled(boolean infoButtonEnabled) {
		this._infoButtonEnabled = infoButtonEnabled;
	}
	
	public boolean isAuthEnabled() {
		return _authEnabled;
	}

	public void setAuthEnabled(boolean authEnabled) {
		this._authEnabled = authEnabled;
	}
	
	public void setPreferencesButtonEnabled(boolean preferencesButtonEnabled){
	   this.preferencesButtonEnabled = preferencesButtonEnabled;	
	}
	
	public boolean isPreferencesButtonEnabled(){
	   return this.preferencesButtonEnabled; 
	}
	
	public boolean isTrackEnabled() {
		return _trackEnabled;
	}

	public void setTrackEnabled(boolean trackEnabled) {
		this._trackEnabled = trackEnabled;
	}
	/**
	 * 
	 * @return array of 2 elements: the Y coordinate of the title bar and its height
	 */
	public int[] getYTitleBar(){
		int[] location = new int[2];
		_titleViewBar.getLocationOnScreen(location);
		// This is the layout-params height: pixels once setTitleViewHeight has run, otherwise
		// whatever the layout set, which may be a MATCH_PARENT or WRAP_CONTENT constant rather
		// than a size.
		int h = _titleViewBar.getLayoutParams().height;
		int[] resultat = {location[1], h};
		return resultat;
	}

	public boolean isIgnoreNetwork() {
		return ignoreNetwork;
	}

	public void setIgnoreNetwork(boolean ignoreNetwork) {
		this.ignoreNetwork = ignoreNetwork;
	}	
	
	@Override
	public void onBackPressed() {
		
		// Inside the tabs, back from any tab but the first returns to tab 0 instead of leaving; on
		// tab 0 it behaves normally. A segmented container inside the tabs applies the same rule
		// through its own parent.
		if(getParent() instanceof LIMainActivity) {
			if(((LIMainActivity)getParent()).getTabHost().getCurrentTab()!=0) {
				LIMainActivity.setCurrentTab(0);
			} else {
				super.onBackPressed();
			}
		} else if(getParent() instanceof LISegmentedViewActivity) {
			if(getParent().getParent() instanceof LIMainActivity) {
				if(((LIMainActivity)getParent().getParent()).getTabHost().getCurrentTab()!=0) {
					LIMainActivity.setCurrentTab(0);
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Created with no looper argument, so it posts to the thread that builds the activity, where
	 * refresh runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private int _autoRefreshInterval;
	
	/**
	 * Each run refreshes without a loading dialog and schedules itself again, so the chain
	 * continues until onPause or onResume removes it.
	 */
	private Runnable autoRefresh = new Runnable() {		
		@Override
		public void run() {
			refresh(false);
			mHandler.postDelayed(autoRefresh, _autoRefreshInterval*1000);
		}
	};
	
	public void setHttpAuthUser(String user) {
		this.httpAuthUser = user;
	}
	public void setHttpAuthPass(String pass) {
		this.httpAuthPass = pass;
	}
	public String getHttpAuthUser() {
		return this.httpAuthUser;
	}
	public String getHttpAuthPass() {
		return this.httpAuthPass;
	}
	
	
	public int getHttpTimeoutConnection() {
		return httpTimeoutConnection;
	}

	public void setHttpTimeoutConnection(int httpTimeoutConnection) {
		this.httpTimeoutConnection = httpTimeoutConnection;
	}

	public int getHttpTimeoutSocket() {
		return httpTimeoutSocket;
	}

	public void setHttpTimeoutSocket(int httpTimeoutSocket) {
		this.httpTimeoutSocket = httpTimeoutSocket;
	}
	
	public String getHttpTimeoutMessage() {
		return httpTimeoutMessage;
	}

	public void setHttpTimeoutMessage(String httpTimeoutMessage) {
		// A message that LIUtils.hasValue rejects keeps the previous one; an accepted one is
		// stored already localized.
		if(LIUtils.hasValue(httpTimeoutMessage)) {
			this.httpTimeoutMessage = LIUtils.getI18NString(this, httpTimeoutMessage);
		}
	}

	public void setLoadingLabel(String loadingLabel) {
		// Localized when set, so getLoadingLabel returns the resolved text.
		this.loadingLabel = LIUtils.getI18NString(this, loadingLabel);
	}

	/**
	 * The text shown while this view loads; "loading" unless the view definition gives one.
	 */
	public String getLoadingLabel() {
		return LIUtils.hasValue(loadingLabel) ? loadingLabel : getString(R.string.loading);
	}

	public int getTimeoutRetries() {
		return timeoutRetries;
	}

	public void setTimeoutRetries(int timeoutRetries) {
		this.timeoutRetries = timeoutRetries;
	}

}
