/*
 * Loads a feed, opens the view for its first item, and then closes itself. loadFromSource starts
 * an LIFeedProvider with this activity as handler. feedDataReady takes the view name and source
 * from the first item, falling back to this screen's view and the item's link URL. It opens that
 * view with the item as the only list entry. A missing or empty feed goes to feedDataEmpty.
 */
package com.dormedor.aam.activity;

import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.provider.LIFeedProvider;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class LISingleItemFeedViewActivity extends LIFeedViewActivity {
	public static final String TYPE = ".activity.LISingleItemFeedViewActivity";

	@Override
	protected void loadFromSource(boolean showLoadingDialog) {
		// Nothing is loaded while the source has no value.
		if (LIUtils.hasValue(getSource())) {
			LIFeedProvider feedProvider = new LIFeedProvider(this);
			
			try {
				feedProvider.setIgnoreCache(ignoreCache);
				feedProvider.setShowLoadingDialog(true);
				// A malformed source is logged and no load starts, so neither feedDataReady nor
				// feedDataEmpty is called.
				feedProvider.setUrl(new URL(getSource()));
				feedProvider.setEncoding(getSourceEncoding());
				feedProvider.setFeedHandler(this);
				
				feedProvider.execute();
				
			} catch (MalformedURLException e) {
				Log.e(TYPE, e.getMessage(), e);
			}
		}		
	}
	
    @Override
    public void feedDataReady(LIFeed aFeed, URL url) {
    	// Null feed, null item list and empty list are all treated as empty.
    	if (aFeed == null || aFeed.getFeedItems() == null || aFeed.getFeedItems().isEmpty()) {
    		feedDataEmpty();
    	}
    	else {
    		LIFeedItem firstFeedItem = aFeed.getFeedItems().get(0);
    		String viewName;
    		String source = null;
    		
    		// The item's own view name wins. Otherwise this screen's view is used.
    		if (LIUtils.hasValue(firstFeedItem.getViewName())) {
    			viewName = firstFeedItem.getViewName();
    		}
    		else {
    			viewName = getView();
    		}

    		if (LIUtils.hasValue(firstFeedItem.getSource())) {
    			source = firstFeedItem.getSource();
    		}
    		else {
    			if (firstFeedItem instanceof LIFeedItem) {
    				source = firstFeedItem.getLinkURL();
    			}
    		}
    		
    		String title = firstFeedItem.getTitle();
    		
    		// S'obre el view - TITOL, APARTAT O VIEW - d'aquesta bateria d'items
    		openViewActivity(viewName, source, title, new LIListItem[] { aFeed.getFeedItems().get(0) }, 0);    	
    		// Finishes right after opening, so this screen does not stay in the back stack behind
    		// the item view.
    		finish();
    	}
    }
}
