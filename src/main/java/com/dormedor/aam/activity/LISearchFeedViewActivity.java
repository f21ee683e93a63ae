/*
 * Base for feed screens started by a search intent. When launched with ACTION_SEARCH, onCreate
 * saves the query to recent search suggestions, using the authority and mode the subclass
 * supplies, and keeps the query text. getSource fills the configured source template with that
 * query. getViewDefinition falls back to the config's search view definition when the parent class
 * returns none.
 */
package com.dormedor.aam.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.services.manager.LIConfigManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class LISearchFeedViewActivity extends LIFeedViewActivity {
	private static final String TAG = "LISearchFeedViewActivity";
	public static final String TYPE = ".activity.LISearchFeedViewActivity";
	private String _query;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String queryAction = getIntent().getAction();
		
        if (Intent.ACTION_SEARCH.equals(queryAction)) {
    		// A failure to save the suggestion is only logged, and the query is still kept.
    		try {
    			saveQuerySearch(getIntent());
    		}
    		catch(IOException e) {
    			Log.e(TAG, e.getMessage(), e);
    		} catch (SAXException e) {
    			Log.e(TAG, e.getMessage(), e);
			} catch (ParserConfigurationException e) {
				Log.e(TAG, e.getMessage(), e);
			}
        
        	// For any other action _query stays null, so getSource returns null.
        	_query = getIntent().getStringExtra(SearchManager.QUERY);
        }		
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}	
	
	@Override
	public String getSource() {
		// Every "%@" in the source is replaced by the URL-encoded query, e.g. "search?q=%@" with
		// "salt&pepper" gives "search?q=salt%26pepper". A missing query or source gives null.
		return !LIUtils.hasValue(_query) || !LIUtils.hasValue(super.getSource())
				? null
				: super.getSource().replaceAll("%@", URLEncoder.encode(_query));
	}
	
	@Override
	public  LIViewDefinition getViewDefinition() {
		LIViewDefinition viewDefinition = super.getViewDefinition();
		
		if (viewDefinition == null) {
			// Used only when the parent class gives no definition.
			viewDefinition = LIConfigManager.getConfig(this).getSearchViewDefinition();			
		}
		
		return viewDefinition;
	}	
	
    private void saveQuerySearch(Intent aIntent) throws IOException, SAXException, ParserConfigurationException {
		String query = getIntent().getStringExtra(SearchManager.QUERY);
		
		// The authority and mode must match those of the app's recent suggestions provider for the
		// saved query to show up.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, getAuthority(), getMode());

		suggestions.saveRecentQuery(query, null);
    }
    
    /**
     * Subclasses supply the suggestions provider authority and the database mode passed to
     * SearchRecentSuggestions.
     */
    protected abstract String getAuthority();
    protected abstract int getMode();
}
