/*
 * Shows a feed whose source URL is built from a search query. On a search intent, onCreate saves
 * the query to recent suggestions, keeps it and hides the inline search bar. Otherwise the bar
 * stays visible, and tapping it opens the system search. onPostCreate adds the bar to the root
 * layout and moves the existing content below it. getSource puts the query into the base source,
 * and getViewDefinition falls back to the "SearchView" definition.
 */
package com.cx.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cx.R;
import com.cx.search.CXSearchProvider;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.services.manager.LIConfigManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CXSearchFeedViewActivity extends LIFeedViewActivity {

    public final static String TYPE = ".activity.CXSearchFeedViewActivity";
	
	private static final String TAG = "CXSearchFeedViewActivity";
	private String _query;
	private EditText inputSearch;
	private LinearLayout ly;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; onPostCreate attaches it to the root view.
        ly = (LinearLayout)getLayoutInflater().inflate(R.layout.cx_search, null);
        inputSearch = (EditText)ly.findViewById(R.id.cx_search_input);
        String action = getIntent().getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
			// Failures while saving the query are only logged, so the search still runs.
			try {
				saveQuerySearch(getIntent());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (SAXException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (ParserConfigurationException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			// For launches that are not searches, _query stays null and getSource returns null.
			_query = getIntent().getStringExtra(SearchManager.QUERY);
			
			//hide search line if is a search
			ly.setVisibility(View.GONE);
		}
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	inputSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
        ((RelativeLayout)getRootView()).addView(ly);
        // The first child fills the parent and is anchored below the bar by the bar's id, so the
        // content starts under it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, ly.getId());
        ((RelativeLayout)getRootView()).getChildAt(0).setLayoutParams(lp);
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}
    
    @Override
	public void setBackgroundImage(Drawable backgroundImage) {
    	String action = getIntent().getAction();
        // Search results always use the bundled background.png and ignore the drawable passed in.
        if (Intent.ACTION_SEARCH.equals(action)) {
        	 super.setBackgroundImage(LIUtils.getDrawable(this, "background.png"));
		} else {
			super.setBackgroundImage(backgroundImage);
		}
    }
    
    @Override
    public String getSource() {
    	// Null unless both a query and a base source exist. Every "%@" in the source becomes the
    	// URL-encoded query.
    	String src = null;
    	// For example, a source "search?q=%@" with the query "red car" becomes "search?q=red+car".
    	if (LIUtils.hasValue(_query) && LIUtils.hasValue(super.getSource())) {
    		// literal replacement, the query may contain '$' or '\'
    		src = super.getSource().replace("%@", URLEncoder.encode(_query));
		}
    	return src;
    }
    
    @Override
    public LIViewDefinition getViewDefinition() {
    	LIViewDefinition viewDefinition = super.getViewDefinition();
    	if (viewDefinition == null) {
    		// Used when the base class finds no definition of its own.
    		viewDefinition = LIConfigManager.getConfig(this).getViewDefinition("SearchView");
		}
    	return viewDefinition;
    }
    
    private void saveQuerySearch(Intent intent) throws IOException, SAXException, ParserConfigurationException {
        String query = getIntent().getStringExtra(SearchManager.QUERY);
		// The authority and mode come from CXSearchProvider, so saved queries land in the store
		// that the provider reads.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, getAuthority(), getMode());
		suggestions.saveRecentQuery(query, null);
	}
    
    private String getAuthority() {
		return CXSearchProvider.AUTHORITY;
	}
    
    private int getMode() {
		return CXSearchProvider.MODE;
	}

}
