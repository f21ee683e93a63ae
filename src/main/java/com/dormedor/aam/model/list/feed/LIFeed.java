/*
 * Holds one parsed feed: its title, publication date and items in list order.
 */
package com.dormedor.aam.model.list.feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A parsed RSS/Atom feed: its title, date and items. Serializable, so it is cached as a file.
 */
public class LIFeed implements Serializable {

	private static final long serialVersionUID = -5319573624542207341L;

	private String title;
	private Date pubDate;
	/**
	 * Starts as an empty list, but setFeedItems can replace it with null, so readers check for
	 * null as well as for an empty list.
	 */
	private List<LIFeedItem> feedItems = new ArrayList<LIFeedItem>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public List<LIFeedItem> getFeedItems() {
		return feedItems;
	}

	public void setFeedItems(List<LIFeedItem> feedItems) {
		this.feedItems = feedItems;
	}
}
