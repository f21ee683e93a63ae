/*
 * Callbacks of LIFeedProvider. One of the two is called for each load that finishes without being
 * cancelled.
 */
package com.dormedor.aam.services.provider;

import com.dormedor.aam.model.list.feed.LIFeed;

import java.net.URL;

/**
 * Receives what an LIFeedProvider has loaded, on the main thread.
 */
public interface ILIFeedProvider {

	/** url is null for a feed read from the cache by name only (favorites) */
	void feedDataReady(LIFeed feed, URL url);

	void feedDataError(LIDataProvider.ErrorMessage message);
}
