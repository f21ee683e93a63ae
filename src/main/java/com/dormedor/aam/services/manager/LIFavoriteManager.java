/*
 * Keeps favorite feed items in named feeds that LIResourceManager stores in the external cache;
 * the default name is FAV_DEFAULT_FEEDNAME. Every operation first gets its feed through
 * getFavoriteFeed, which creates and caches an empty feed when none is stored. Items are matched
 * by guid, and the first match wins. Adding inserts at the front and hands the item's dependencies
 * to LIResourceManager. Removing deletes the item's media groups and re-caches the feed.
 */
package com.dormedor.aam.services.manager;

import android.content.Context;

import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.manager.LIResourceManager.LIResourceCacheType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LIFavoriteManager {

	public static final String FAV_DEFAULT_FEEDNAME = "FavDefaultFeedName";
	private static final String TAG = LIFavoriteManager.class.getName();
	
	//-----------------------------------------------
	//(MARK) getFavoriteFeed
	//-----------------------------------------------
	public static LIFeed getFavoriteFeed(final Context context) {
		return getFavoriteFeed(context, FAV_DEFAULT_FEEDNAME);
	}
	
	public static LIFeed getFavoriteFeed(final Context context, final String feedName) {
		// A feed that cannot be loaded is replaced by a new empty one, titled with the feed name.
		// That one is cached at once, so the next load finds it.
		LIFeed feed = LIResourceManager.getFeed(context, feedName);
		if (feed == null) {
			feed = new LIFeed();
			feed.setTitle(feedName);
			feed.setPubDate(new Date());
			feed.setFeedItems(new ArrayList<LIFeedItem>());
			LIResourceManager.cacheFeed(context, feed, feedName, LIResourceCacheType.EXTERNAL_CACHE);			
		}
		
		return feed;
	}
	
	//-----------------------------------------------
	//(MARK) getFavoriteFeedItem
	//-----------------------------------------------
	public static LIFeedItem getFavoriteFeedItem(final Context context, final LIListItem itemToFind) {
		return getFavoriteFeedItem(context, itemToFind, FAV_DEFAULT_FEEDNAME);
	}
	
	public static LIFeedItem getFavoriteFeedItem(final Context context, final LIListItem itemToFind, final String feedName) {
		return getFavoriteFeedItem(getFavoriteFeed(context, feedName), itemToFind);
	}
	
	public static LIFeedItem getFavoriteFeedItem(final LIFeed favoriteFeed, final LIListItem itemToFind) {
		// Delegates to the private list search, so itemToFind must really be an LIFeedItem.
		return getFavoriteFeedItem(favoriteFeed.getFeedItems(), itemToFind);
	}
	
	//-----------------------------------------------
	//(MARK) existsFreeSpace
	//-----------------------------------------------
	public static boolean existsFreeSpace(final Context context, final String feedName, final int maxFeedItems) {
		boolean result = true;
		// A limit of zero or less means no limit. With a limit of 10, a feed holding 10 items
		// gives false and one holding 9 gives true.
		if (maxFeedItems > 0) {
			LIFeed favoriteFeed = getFavoriteFeed(context, feedName);
			result = favoriteFeed.getFeedItems().size() < maxFeedItems;
		}
		return result;
	}
	
	//-----------------------------------------------
	//(MARK) existsFavoriteFeedItem
	//-----------------------------------------------
	public static boolean existsFavoriteFeedItem(final Context context, final LIListItem itemToFind) {
		return existsFavoriteFeedItem(context, itemToFind, FAV_DEFAULT_FEEDNAME);
	}
	
	public static boolean existsFavoriteFeedItem(final Context context, final LIListItem itemToFind, final String feedName) {
		return existsFavoriteFeedItem(getFavoriteFeed(context, feedName), itemToFind);
	}
	
	public static boolean existsFavoriteFeedItem(final LIFeed favoriteFeed, final LIListItem itemToFind) {
		return getFavoriteFeedItem(favoriteFeed.getFeedItems(), itemToFind) != null;
	}

	//-----------------------------------------------
	//(MARK) addToFavorites
	//-----------------------------------------------
	public static void addToFavorites(final Context context, final LIFeedItem itemToAdd) {
		addToFavorites(context, itemToAdd, FAV_DEFAULT_FEEDNAME);
	}
	
	public static void addToFavorites(final Context context, final LIFeedItem itemToAdd, final String feedName) {
		LIFeed favoriteFeed = getFavoriteFeed(context, feedName);
		// Index 0 keeps the newest favorite first.
		favoriteFeed.getFeedItems().add(0, itemToAdd);
		// The updated feed and the new item go to LIResourceManager together, with the external
		// cache as the target.
		LIResourceManager.cacheFeedItemDependencies(context, favoriteFeed, feedName, itemToAdd, LIResourceCacheType.EXTERNAL_CACHE);
	}
	
	//-----------------------------------------------
	//(MARK) removeFavoriteFeedItem
	//-----------------------------------------------
	public static void removeFavoriteFeedItem(final Context context, final LIFeedItem itemToRemove) {
		removeFavoriteFeedItem(context, itemToRemove, FAV_DEFAULT_FEEDNAME);
	}
	
	public static void removeFavoriteFeedItem(final Context context, final LIFeedItem itemToRemove, final String feedName) {
		// A null item is ignored.
		if (itemToRemove != null) {
			LIFeed favoriteFeed = getFavoriteFeed(context, feedName);
			LIFeedItem itemFound = null;
			for (Iterator<LIFeedItem> iterator = favoriteFeed.getFeedItems().iterator(); iterator.hasNext();) {
				LIFeedItem feedItem = iterator.next();
				// Only the first item with the same guid is removed.
				if (feedItem.getGuid().equals(itemToRemove.getGuid())) {
					
					itemFound = feedItem;
					break;
				}
			}
			// Nothing to do when the item is not among the favorites
			if (itemFound != null) {
				// Order matters: the item leaves the list, its media groups are removed, then the
				// feed is cached again so the stored copy no longer holds it.
				favoriteFeed.getFeedItems().remove(itemFound);
				LIResourceManager.removeFeedMediaGroups(context, itemFound);
				LIResourceManager.cacheFeed(context, favoriteFeed, feedName, LIResourceCacheType.EXTERNAL_CACHE);
			}
		}
	}
	
	/**
	 * Casts itemToFind to LIFeedItem, so any other LIListItem throws ClassCastException. Returns
	 * the first item with an equal guid, or null.
	 */
	private static LIFeedItem getFavoriteFeedItem(final List<LIFeedItem> feedItems, final LIListItem itemToFind) {
		for (Iterator<LIFeedItem> iterator = feedItems.iterator(); iterator.hasNext();) {
			LIFeedItem feedItem = iterator.next();
			if (feedItem.getGuid().equals(((LIFeedItem)itemToFind).getGuid())) {
				return feedItem;
			}
		}
		return null;
	}
}
