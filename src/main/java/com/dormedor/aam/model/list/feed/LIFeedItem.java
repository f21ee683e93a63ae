/*
 * A feed entry that adds feed fields to the list item: category, enclosure, publication date,
 * link, creator, duration, media groups and a custom XML node. It moves between Android components
 * as a Parcelable. Several getters fill an empty value from the media groups and store what they
 * find. Thumbnail tries the image group, then the video group, then the image. Image falls back to
 * the image group's content URL, and duration to the video group's duration. Guid, description and
 * content are kept in the base class's source, subtitle and lead fields. The Parcel constructor
 * must read the same fields, in the same order, that writeToParcel writes after the base class's
 * own data.
 */
package com.dormedor.aam.model.list.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.util.LIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LIFeedItem extends LIListItem implements Parcelable {

	private static final long serialVersionUID = 6744287442758434095L;
	/**
	 * Status is not written to the Parcel, so a rebuilt copy always starts as NONE.
	 */
	private Status status = Status.NONE;
	private String category;

	private String enclosureURL;
	private Date pubDate;
	private String pubDateString;
	private String linkURL;
	private String creator;
	private float duration;
	private String durationString;

	private List<LIFeedMediaGroup> mediaGroups;
	
	private LIXMLNode customItem;
	
	public LIFeedItem() {}

	/**
	 * Reads in exactly the order writeToParcel writes. A null pubDate is written as 0, so it comes
	 * back as a Date at epoch 0, not null.
	 */
	public LIFeedItem(Parcel in) {
		super(in);
		
		this.setCategory(in.readString());
		this.setEnclosureURL(in.readString());
		this.setPubDate(new Date(in.readLong()));
		this.setPubDateString(in.readString());
		this.setLinkURL(in.readString());
		this.setCreator(in.readString());
		this.setDuration(in.readFloat());
		this.setDurationString(in.readString());
		// readTypedList fills an existing list, so an empty one must be set before reading into
		// it.
		this.setMediaGroups(new ArrayList<LIFeedMediaGroup>());
		in.readTypedList(this.getMediaGroups(), LIFeedMediaGroup.CREATOR);
		this.setCustomItem((LIXMLNode)in.readParcelable(LIXMLNode.class.getClassLoader()));
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getEnclosureURL() {
		return enclosureURL;
	}

	public void setEnclosureURL(String enclosureURL) {
		this.enclosureURL = enclosureURL;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDateString() {
		return pubDateString;
	}

	public void setPubDateString(String pubDateString) {
		this.pubDateString = pubDateString;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public float getDuration() {
		// Zero counts as unset. The duration of the first group whose medium is "video" (any case)
		// is stored. With no such group it stays 0 and the search runs again on each call.
		if (this.duration == 0) {
			this.setDuration(this.getMediaContentDurationForMedium("video"));
		}
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public String getDurationString() {
		return durationString;
	}

	public void setDurationString(String durationString) {
		this.durationString = durationString;
	}

	public List<LIFeedMediaGroup> getMediaGroups() {
		return mediaGroups;
	}

	public void setMediaGroups(List<LIFeedMediaGroup> mediaGroups) {
		this.mediaGroups = mediaGroups;
	}
	
	@Override
	public String getThumbnail() {
		if (LIUtils.hasValue(super.getThumbnail())) {
			return super.getThumbnail();
		} else {
			// Fallback order: image group thumbnail, then video group thumbnail, then getImage().
			// getImage() can itself pull an image URL from the media groups.
			this.setThumbnail(getMediaThumbnailURLForMedium("image"));
			if (!LIUtils.hasValue(super.getThumbnail())) {
				this.setThumbnail(getMediaThumbnailURLForMedium("video"));
			}
			if (!LIUtils.hasValue(super.getThumbnail())) {
				this.setThumbnail(getImage());
			}
			return super.getThumbnail();
		}
	}
	
	@Override
	public String getImage() {
		// An empty image is replaced by the content URL of the first "image" media group, which
		// may still be null.
		if (LIUtils.hasValue(super.getImage())) {
			return super.getImage();
		} else {
			this.setImage(getMediaContentURLForMedium("image"));
			return super.getImage();
		}
	}	
	
	public void setContent(String content) {
		this.setLead(content);
	}
	
	public String getContent() {
		// Lead wins when it has a value; otherwise description, which is the base subtitle.
		return LIUtils.hasValue(this.getLead()) ? this.getLead() : this.getDescription();
	}
	
	public String getVideo() {
		// Prefers the first video group's content URL and falls back to the enclosure URL.
		// getAudio does the same with "audio".
		return LIUtils.hasValue(this.getMediaContentURLForMedium("video")) ? this.getMediaContentURLForMedium("video") : this.getEnclosureURL();
	}
	
	public String getAudio() {
		return LIUtils.hasValue(this.getMediaContentURLForMedium("audio")) ? this.getMediaContentURLForMedium("audio") : this.getEnclosureURL();
	}
	
	public String getMedia() {
		// Video URL first, then getAudio(). With no video or audio group, the result is the
		// enclosure URL.
		return LIUtils.hasValue(this.getMediaContentURLForMedium("video")) ? this.getMediaContentURLForMedium("video") : this.getAudio();
	}	
	
	public void setGuid(String gUID) {
		// The guid is kept in the base source field; favorites match items by it.
		super.setSource(gUID);
	}

	public String getGuid() {
		return super.getSource();
	}

	public void setDescription(String description) {
		super.setSubtitle(description);
	}

	public String getDescription() {
		return super.getSubtitle();
	}
	

	// -------------------------- (MARK)
	// -------------------------- MEDIA Methods
	// --------------------------
	public String getMediaContentURLForMedium(String medium) {
		// Returns the content URL of the first group whose medium matches, ignoring case. Returns
		// null when there are no groups, the medium is empty, or nothing matches.
		String result = null;
		if (LIUtils.hasValue(getMediaGroups()) && LIUtils.hasValue(medium)) {
			for (Iterator<LIFeedMediaGroup> iterator = this.getMediaGroups().iterator(); iterator
					.hasNext();) {
				LIFeedMediaGroup mediaGroup = iterator.next();
				if (medium.equalsIgnoreCase(mediaGroup.getContentMedium())) {
					result = mediaGroup.getContentURL();
					break;
				}
			}
		}
		return result;
	}

	public String getMediaThumbnailURLForMedium(String medium) {
		// Only the first matching group is used, even if its thumbnail URL is empty; later groups
		// of that medium are never consulted.
		String result = null;
		if (LIUtils.hasValue(getMediaGroups()) && LIUtils.hasValue(medium)) {
			for (Iterator<LIFeedMediaGroup> iterator = this.getMediaGroups().iterator(); iterator
					.hasNext();) {
				LIFeedMediaGroup mediaGroup = iterator.next();
				if (medium.equalsIgnoreCase(mediaGroup.getContentMedium())) {
					result = mediaGroup.getThumbnailURL();
					break;
				}
			}
		}
		return result;
	}

	public float getMediaContentDurationForMedium(String medium) {
		// Returns 0 when nothing matches, which getDuration also reads as unset.
		float result = 0;
		if (LIUtils.hasValue(getMediaGroups()) && LIUtils.hasValue(medium)) {
			for (Iterator<LIFeedMediaGroup> iterator = this.getMediaGroups().iterator(); iterator
					.hasNext();) {
				LIFeedMediaGroup mediaGroup = iterator.next();
				if (medium.equalsIgnoreCase(mediaGroup.getContentMedium())) {
					result = mediaGroup.getContentDuration();
					break;
				}
			}
		}
		return result;
	}

	public LIXMLNode getCustomItem() {
		return customItem;
	}

	public void setCustomItem(LIXMLNode customItem) {
		this.customItem = customItem;
	}
	
	//--------------------------------------------------------------------------------
	// (MARK) Parcelable
	//--------------------------------------------------------------------------------
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android rebuilds items through this static CREATOR field, using the Parcel constructor.
	 */
	public static final Parcelable.Creator<LIFeedItem> CREATOR = new Parcelable.Creator<LIFeedItem>() {
		public LIFeedItem createFromParcel(Parcel in) {
			return new LIFeedItem(in);
		}
	
		public LIFeedItem[] newArray(int size) {
			return new LIFeedItem[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first, matching super(in) in the Parcel constructor.
		super.writeToParcel(dest, flags);
		
		dest.writeString(this.getCategory());
		dest.writeString(this.getEnclosureURL());
		dest.writeLong(this.getPubDate() != null ? this.getPubDate().getTime() : 0);
		dest.writeString(this.getPubDateString());
		dest.writeString(this.getLinkURL());
		dest.writeString(this.getCreator());
		// getDuration() may fill the duration from a video group first, so the copy carries that
		// value.
		dest.writeFloat(this.getDuration());
		dest.writeString(this.getDurationString());
		dest.writeTypedList(this.getMediaGroups());
		dest.writeParcelable(this.getCustomItem(), 0);
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}


	//--------------------------------------------------------------------------------
	// Status Enum
	//--------------------------------------------------------------------------------
	public static enum Status {
		NONE, DOWNLOADING
	}

}
