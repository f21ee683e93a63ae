/*
 * Hosts HTML pages in a ViewPager, one WebView per page, and intercepts link clicks so that in-app
 * command links, YouTube links and external links are routed elsewhere instead of loaded. The
 * adapter gets this activity as its handler. The initView and loadView overrides set up each
 * page's WebView and progress overlay and then start loading. The WebViewClient decides how links
 * are handled, and the WebChromeClient updates the overlay until it swaps in the WebView at 100
 * percent. itemSelected, kept current by the page-change listener, tells refresh and resizeFont
 * which page to act on, and bars captured in onPostCreate can be faded out and back in.
 */
package com.dormedor.aam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.adapter.LIPagerAdapter;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.provider.ILIPagerSlideshowProvider;
import com.dormedor.aam.util.LIProgressDialog;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;
import com.dormedor.aam.view.LIDotsView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LIHTMLViewActivity extends LIViewActivity implements ILIPagerSlideshowProvider {
	
	public static final String TYPE = ".activity.LIHTMLViewActivity";
	
    /**
     * Order matters: resizeFont steps through this array and wraps after the last entry, and
     * setSizeNormal resets to index 0.
     */
    protected WebSettings.TextSize[] sizes = {
			WebSettings.TextSize.NORMAL,
			WebSettings.TextSize.LARGER,
			WebSettings.TextSize.LARGEST
	};
	
	/**
	 * Values for _linkBehaviour checked in shouldOverrideUrlLoading; the int field starts at 0, so
	 * LINK_BROWSER is the default, and LINK_SELF has no case of its own so the WebView follows
	 * such links itself.
	 */
	public static final int LINK_BROWSER = 0;
	public static final int LINK_SELF = 1;
	public static final int LINK_BLANK = 2;
	
	/**
	 * Scheme of in-page command links; the HTML_FUNC_* values are matched case-insensitively
	 * against the link host, and the *_PARAM_* values are query parameter keys.
	 */
	protected static final String HTML_APP_SCHEME = "iam";
	protected static final String HTML_FUNC_SHARE_EMAIL = "shareByEmail";
	protected static final String HTML_FUNC_SHARE_TWITTER = "shareByTwitter";
	protected static final String HTML_FUNC_SHARE_FACEBOOK = "shareByFacebook";
	protected static final String HTML_FUNC_VIEW = "view";
	protected static final String HTML_FUNC_VIEW_PARAM_NAME = "name";
	protected static final String HTML_FUNC_VIEW_PARAM_TITLE = "title";
	protected static final String HTML_FUNC_VIEW_PARAM_SOURCE = "source";
	protected static final String HTML_FUNC_OP = "operation";
	protected static final String HTML_FUNC_OP_PARAM_BUTTON = "button";
	protected static final String HTML_FUNC_OP_PARAM_DIALOG = "dialog";
	protected static final String HTML_FUNC_TAB = "tab";
	protected static final String HTML_FUNC_TAB_PARAM_INDEX = "index";
	private static final int INIT_PROGRESS_VALUE = 0;
	
	private LayoutInflater _inflater;
	protected RelativeLayout _rootView;
	private int _linkBehaviour;
	private boolean _resizeFontEnabled;
	
	protected ViewPager viewPager;
	protected LIPagerAdapter pagerAdapter;
	/**
	 * Index of the page last reported by the page-change listener; 0 until the first change.
	 */
	protected int itemSelected;
	protected int loadingLabelColor;
	protected LIDotsView _viewDots;
	
	private int backgroundColor;
	
    /**
     * Views that hideExtras and showExtras fade; filled once in onPostCreate.
     */
    private List<View> extrasToHide = new ArrayList<View>();
    private boolean isHidingExtras = false;
    private boolean isSingleTap = true;
    
    /**
     * Progress dialog opened by an operation link with dialog=show; kept so that a later show or
     * hide can dismiss it.
     */
    private LIProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_inflater = this.getLayoutInflater();
		_rootView = (RelativeLayout) _inflater.inflate(R.layout.li_slideshow_html_view_activity, null);
		viewPager = (ViewPager) _rootView.findViewById(R.id.view_pager);
		_viewDots = (LIDotsView) _rootView.findViewById(R.id.html_view_dots_container);
		this.addChildView(_rootView);
	}
	
	protected void setViewPagerAdapter() {
		pagerAdapter = new LIPagerAdapter(this);
		pagerAdapter.setPagerHandler(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(getOnPageChangeListener());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    initExtrasToHide();
	    setViewPagerAdapter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected void initCookies() {
		
	}
	
	protected void initExtrasToHide() {
		// Only bars visible at this moment are added, so a bar made visible later is never faded.
		if (this.getTitleViewBar().getVisibility() == View.VISIBLE)
    		extrasToHide.add(this.getTitleViewBar());
    	if (this.getNavigationBarView().getVisibility() == View.VISIBLE)
    		extrasToHide.add(this.getNavigationBarView());
	}
	
	protected boolean handleIAMRequest(Uri uri) {
		// Dispatches on the link host, ignoring case, e.g. host "TAB" with index=2 goes to
		// handleIAMTabRequest; an unknown host returns false, which lets the WebView load the
		// link.
		return LIHTMLViewActivity.HTML_FUNC_TAB.equalsIgnoreCase(uri.getHost())?
				this.handleIAMTabRequest(uri):
			LIHTMLViewActivity.HTML_FUNC_VIEW.equalsIgnoreCase(uri.getHost())?
					this.handleIAMViewRequest(uri):
			(LIHTMLViewActivity.HTML_FUNC_SHARE_EMAIL.equalsIgnoreCase(uri.getHost()) ||
				LIHTMLViewActivity.HTML_FUNC_SHARE_TWITTER.equalsIgnoreCase(uri.getHost()) ||
				LIHTMLViewActivity.HTML_FUNC_SHARE_FACEBOOK.equalsIgnoreCase(uri.getHost()))?
					this.handleIAMShareRequest(uri):
			LIHTMLViewActivity.HTML_FUNC_OP.equalsIgnoreCase(uri.getHost())?
					this.handleIAMOperationRequest(uri):
			false;
	}
	
	protected boolean handleIAMTabRequest(Uri uri) {
		// Integer.parseInt throws NumberFormatException when index is missing or not a number, so
		// such a link is never returned as unhandled.
		LIMainActivity.setCurrentTab(Integer.parseInt(uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_TAB_PARAM_INDEX)));
		return true;
	}
	
	protected boolean handleIAMViewRequest(Uri uri) {
		// Name, source and title come from query parameters and may be null; the full parameter
		// set from LIUtils.getParams is passed as well.
		this.openViewActivity(
				uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_VIEW_PARAM_NAME),
				uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_VIEW_PARAM_SOURCE),
				uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_VIEW_PARAM_TITLE),
				LIUtils.getParams(uri));
		return true;
	}
	
	protected boolean handleIAMShareRequest(Uri uri) {
		// All three share hosts behave the same: the link's parameters are ignored and the
		// activity's current source is shared.
		LIUtils.share(this, getSource());
		return true;
	}
	
	protected boolean handleIAMOperationRequest(Uri uri) {
		
		boolean handled = true;
		// button is checked before dialog, so a link carrying both runs only the button action;
		// only the exact, case-sensitive values back, exit, show and hide are acted on, and
		// anything else returns false.
		if (uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_OP_PARAM_BUTTON) != null &&
				uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_OP_PARAM_BUTTON).equals("back")) {
			this.onBackPressed();
		} else if (uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_OP_PARAM_BUTTON) != null &&
				uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_OP_PARAM_BUTTON).equals("exit")) {
			this.finish();
		} else if (uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_OP_PARAM_DIALOG) != null &&
				uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_OP_PARAM_DIALOG).equals("show")) {
			// Dismissing first keeps at most one tracked dialog, so two show links in a row do not
			// leave an untracked dialog open.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = LIProgressDialog.show(this,
                    getLoadingLabel(), "", false, true, null);
		} else if (uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_OP_PARAM_DIALOG) != null &&
				uri.getQueryParameter(LIHTMLViewActivity.HTML_FUNC_OP_PARAM_DIALOG).equals("hide")) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} else {
			handled = false;
		}
		return handled;
	}
	
	protected boolean handleYoutubeRequest(Uri uri) {
		// Captures everything after the prefix as the video id, e.g. "vnd.youtube:abc123" opens
		// the web video page for abc123 through ACTION_VIEW; the caller only passes URLs with this
		// prefix, and true is returned either way.
		final String startsWithPattern = "vnd.youtube:(.*)";
        Pattern pattern = Pattern.compile(startsWithPattern);
        Matcher matcher = pattern.matcher(uri.toString());
        if(matcher.find()){
            String videoId = matcher.group(1);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://www.youtube.com/v/%s", videoId))));
        }
        return true;
	}
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// resize de la fuente (si fue configurado en el layout
		if (this.isResizeFontEnabled()){
			// Removing before adding keeps a single font-size item even though this runs each time
			// the menu is prepared; id 16 must match the check in onOptionsItemSelected.
			menu.removeItem(16);
			MenuItem mi = menu.add(Menu.NONE,16,menu.size(),R.string.fontSize );
			mi.setIcon(R.drawable.ico_a);
			mi.setEnabled(true);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		if(item.getItemId() == 16){
			this.resizeFont();
			handled = true;
		}
		else{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	private void setSizeNormal(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		// Writes the setting only when it differs from sizes[0].
		if (!webSettings.getTextSize().equals(sizes[0])) {
			webView.getSettings().setTextSize(sizes[0]);
		}
	}
	
	protected void resizeFont() {
    	// Each page view is a RelativeLayout with the progress container at child 0 and the
    	// WebView at child 1; refresh and downloadHTML rely on the same layout.
    	int pos = ((LIPagerAdapter) this.viewPager.getAdapter()).getRealPosition(itemSelected);
    	WebView wv = (WebView)((RelativeLayout) this.viewPager.getChildAt(pos)).getChildAt(1);
		WebSettings ws = wv.getSettings();
		WebSettings.TextSize ts = ws.getTextSize();
		// Steps up one size and wraps: NORMAL to LARGER, LARGER to LARGEST, LARGEST (i = 2) back
		// to NORMAL; if the current size is not in sizes, nothing changes, and the literal 2
		// assumes three entries.
		for(int i=0;i<sizes.length; i++){
			if(sizes[i].equals(ts)){
				ws.setTextSize(sizes[(i<2)?i+1:0]);
				break;
			}
		}
	}
	
	@Override
    protected void refresh(boolean showLoadingDialog) {
    	int pos = ((LIPagerAdapter) this.viewPager.getAdapter()).getRealPosition(itemSelected);
    	View view = this.viewPager.getChildAt(pos);
    	
    	// Resets the label to "0 %" and hides the WebView; the chrome client shows the WebView
    	// again once progress reaches 100.
    	if (showLoadingDialog) {
    		RelativeLayout rl = (RelativeLayout)((RelativeLayout) view).getChildAt(0);
    		WebView wv = (WebView)((RelativeLayout) view).getChildAt(1);
    		
    		TextView tv = (TextView)rl.getChildAt(1);
    		tv.setText("0 %");
    		rl.setVisibility(View.VISIBLE);
    		wv.setVisibility(View.GONE);
    	}

		this.downloadHTML(view, itemSelected);
	}
	
	@Override
    protected void refresh() {
		// The no-argument form always shows the progress overlay.
		this.refresh(true);
    }
	
	public void setLinkBehaviour(int linkBehaviour) {
		_linkBehaviour = linkBehaviour;
	}
	
	public int getLinkBehaviour() {
		return _linkBehaviour;
	}

	public boolean isResizeFontEnabled() {
		return _resizeFontEnabled;
	}

	public void setResizeFontEnabled(boolean _resizeFontEnabled) {
		this._resizeFontEnabled = _resizeFontEnabled;
	}
	
	public int getLoadingLabelColor() {
		return loadingLabelColor;
	}

	public void setLoadingLabelColor(int loadingLabelColor) {
		this.loadingLabelColor = loadingLabelColor;
	}
	
	public void setWebviewBackground(int color) {
		this.backgroundColor = color;
	}
	
	public ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {
			 
		    @Override
		    public void onPageScrollStateChanged(int state) {}
		 
		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		 
		    @Override
		    public void onPageSelected(int position) {
		    	// Stores the position for refresh and resizeFont and moves the dot indicator to
		    	// it.
		    	LIHTMLViewActivity.this.itemSelected = position;
		    	LIHTMLViewActivity.this._viewDots.changeDot(LIHTMLViewActivity.this.itemSelected);
		    }
		};
	}
	
	protected WebViewClient getWebViewClient() {
		WebViewClient wvc = new WebViewClient() {
			@Override
	        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
	            // Credentials are given only when the challenging host equals the source's host,
	            // ignoring case; with no source or any other host the request is cancelled.
	            if (LIUtils.hasValue(getSource()) && host.equalsIgnoreCase(Uri.parse(getSource()).getHost())) {
	                handler.proceed(getHttpAuthUser(), getHttpAuthPass());
	            } else {
	                handler.cancel();
	            }
	        }
			
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d(LIHTMLViewActivity.TYPE,"onReceivedError :: errorCode: "+errorCode+", desc: "+description+", url: "+failingUrl);
		    }
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.d(LIHTMLViewActivity.TYPE,"shouldOverrideUrlLoading: "+url);
				
				boolean handled = false;

				Uri uri = Uri.parse(url);
				// Checks run in order: the app scheme, then the YouTube prefix, then any URL not
				// starting with "file" is routed by _linkBehaviour; file URLs return false and
				// load in place.
				if (LIHTMLViewActivity.HTML_APP_SCHEME.equalsIgnoreCase(uri.getScheme())) {
					handled = handleIAMRequest(uri);
				} else if (url.startsWith("vnd.youtube:")) {
					handled = handleYoutubeRequest(uri);
				} else if (!url.startsWith("file")) {
					switch (_linkBehaviour) {
	                case LIHTMLViewActivity.LINK_BROWSER:
	                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
	                    handled = true;
	                    break;
	                
	                case LIHTMLViewActivity.LINK_BLANK:
	                	// Opens a new view activity for the URL instead of navigating this
	                	// WebView.
	                	LIHTMLViewActivity.this.openViewActivity("LIHTMLViewActivity",url);
	                	handled = true;
	                    break;

	                // LINK_SELF and unknown values return false, so the WebView follows the link
	                // itself.
	                default:
	                    break;
	                }	
				}
				
	            return handled;
			}
		};
		return wvc;
	}
	
	protected void showExtras() {
		this.setHidingExtras(false);
		for (View view : this.getExtrasToHide()) {
        	view.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            view.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideExtras() {
		this.setHidingExtras(true);
	    for (View view : this.getExtrasToHide()) {
	    	Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
	    	anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// After a bar fades out, the root view's top margin is set to 0 so the content
					// can move into the freed space; the cast requires RelativeLayout layout
					// params.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getRootView().getLayoutParams();
		    		lp.topMargin = 0;
		    		getRootView().setLayoutParams(lp);
				}
			});
	    	view.setAnimation(anim);
	        view.setVisibility(View.GONE);
	    }
	}

	public List<View> getExtrasToHide() {
    	return extrasToHide;
    }
    
    public void setExtrasToHide(List<View> extrasToHide) {
    	this.extrasToHide = extrasToHide;
    }
    
    public boolean isHidingExtras() {
    	return isHidingExtras;
    }
    
    public void setHidingExtras(boolean isHidingExtras) {
    	this.isHidingExtras = isHidingExtras;
    }
    
    public boolean isSingleTap() {
    	return isSingleTap;
    }
    
    public void setSingleTap(boolean isSingleTap) {
    	this.isSingleTap = isSingleTap;
    }
	
	/**
     * Loads the HTML source (URL or local content file) into the page's web view
     */
    protected void downloadHTML(View view, int index) {
    	final String source = getSource();
    	final RelativeLayout rl = (RelativeLayout)((RelativeLayout) view).getChildAt(0);
		final WebView wv = (WebView)((RelativeLayout) view).getChildAt(1);
    	
		if (LIUtils.hasValue(source)) {
	    	// WebView calls must run on the UI thread, so loading is posted there and downloadHTML
	    	// can be called from any thread.
	    	runOnUiThread(new Runnable(){
		        public void run() {
		        	// A value LIUtils.isURL accepts is loaded directly; anything else is treated
		        	// as a local content name whose text is loaded with the asset folder as base
		        	// URL, so relative links and images resolve to app assets.
		        	if (LIUtils.isURL(source)) {
		                wv.loadUrl(source);
		            }
		            else {
		            	wv.loadDataWithBaseURL("file:///android_asset/", LIResourceManager.getContentFile(LIHTMLViewActivity.this, source), "text/html", "utf-8", "");
		            }
		        }
		    });
		} else {
			// With no source nothing loads and progress never reaches 100, so the overlay is
			// hidden and the empty WebView shown here instead.
			rl.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);
		}
    }
    
    public WebChromeClient getOnWebChromeClient(final WebView webview, final RelativeLayout progressContainer) {
    	WebChromeClient wcc = new WebChromeClient() {
			@Override
		    public void onProgressChanged(WebView view, int newProgress){
		       super.onProgressChanged(view, newProgress);	       
		       // Expects the container set up in initView, e.g. newProgress 45 sets the bar to 45
		       // and the label to "45 %".
		       ProgressBar pb = (ProgressBar) progressContainer.getChildAt(0);
		       pb.setProgress(newProgress);
		       
		       TextView tv = (TextView) progressContainer.getChildAt(1);
		       tv.setText(newProgress + " %");
		       
		       Log.d("AAM"," --- WebProgress: "+newProgress);
		       
		       // Only at 100 is the overlay swapped for the WebView; a load that stops earlier
		       // leaves the overlay showing.
		       if (newProgress == 100){
		    	   progressContainer.setVisibility(View.GONE);
		    	   webview.setVisibility(View.VISIBLE);
		       }
		    }
			
			@Override
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		        // Replaces the default alert with a dialog that cannot be cancelled, whose only
		        // button confirms the result; returning true tells the WebView the alert was
		        // handled.
		        new AlertDialog.Builder(view.getContext())
		            .setTitle(R.string.js_alert)
		            .setMessage(message)
		            .setPositiveButton(R.string.videoDialog3G_btnYES,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        result.confirm();
		                    }
		                })
		            .setCancelable(false)
		            .create()
		            .show();
		
		        return true;
		    }
		};
		return wcc;
    }
	
	@Override
	public void initView(View htmlView) {
		RelativeLayout progressContainer = (RelativeLayout)htmlView.findViewById(R.id.progressbar_container);
		ProgressBar progressBar = (ProgressBar) progressContainer.findViewById(R.id.progressbar_html);
		TextView progress = (TextView) progressContainer.findViewById(R.id.bar_progress);
		// Each page starts with the overlay at 0 % and the WebView hidden until onProgressChanged
		// reports 100.
		progressContainer.setVisibility(View.VISIBLE);
		progressBar.setProgress(INIT_PROGRESS_VALUE);
		progress.setText(INIT_PROGRESS_VALUE + " %");
		if(LIUtils.hasValue(this.getLoadingLabelColor()))
	 		progress.setTextColor(this.getLoadingLabelColor());
		
		// Hook for subclasses, empty here; it runs before the WebView gets its clients.
		this.initCookies();
		
		WebView webView = (WebView)htmlView.findViewById(R.id.web_view);
		webView.setVisibility(View.GONE);
		webView.setBackgroundColor(backgroundColor);	
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript is enabled, so page scripts can raise the alerts that onJsAlert handles.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		webView.setWebViewClient(this.getWebViewClient());
		webView.setWebChromeClient(this.getOnWebChromeClient(webView, progressContainer));
		
		// Every new page starts at normal text size, whatever resizeFont set on another page.
		this.setSizeNormal(webView);
	}
	
	@Override
	public void loadView(View view, int position) {
		// Reuses downloadHTML, so each page gets the same source handling as refresh.
		this.downloadHTML(view, position);
	}
}
