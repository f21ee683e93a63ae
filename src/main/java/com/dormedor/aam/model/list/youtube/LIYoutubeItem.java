/*
 * Models a YouTube video as a list item. The id, link and date are its own fields, while the
 * description and content are stored in the inherited subtitle and lead fields.
 */
package com.dormedor.aam.model.list.youtube;

import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.util.LIUtils;

import java.util.Date;

/**
 * A YouTube video entry: video id, watch link, date, description (kept as the subtitle) and
 * content (kept as the lead).
 */
public class LIYoutubeItem extends LIListItem {

	private static final long serialVersionUID = -2040945377599208716L;

	private String id;
	private String linkURL;
	private Date pubDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getDescription() {
		return getSubtitle();
	}

	public void setDescription(String description) {
		setSubtitle(description);
	}

	/**
	 * A non-empty lead wins over the description, as for feed items.
	 */
	public String getContent() {
		// Example: a lead of "" and a description of "Intro" returns "Intro"; a lead of "Full
		// text" is returned as it is.
		return LIUtils.hasValue(getLead()) ? getLead() : getDescription();
	}

	public void setContent(String content) {
		setLead(content);
	}
}
