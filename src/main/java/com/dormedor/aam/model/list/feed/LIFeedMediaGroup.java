/*
 * Holds one media object of a feed item as plain fields filled through setters. It travels between
 * components either by Java serialization or as a Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order, and Android uses CREATOR to rebuild instances from a Parcel.
 */
package com.dormedor.aam.model.list.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One media object of a feed item (a media:group, a media:content or a media:thumbnail): its
 * content URL, medium ("image", "video", "audio"), duration in seconds and thumbnail URL.
 */
public class LIFeedMediaGroup implements Serializable, Parcelable {

	/**
	 * A fixed value lets feeds written with ObjectOutputStream, which hold these groups, be read
	 * back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 2291875342306447651L;

	private String contentURL;
	private String contentMedium;
	/**
	 * In seconds. It stays 0 when the feed gives no duration or one that does not parse, because
	 * LIFeedProvider.getMediaGroup only sets a parseable value.
	 */
	private float contentDuration;
	private String thumbnailURL;

	public LIFeedMediaGroup() {}

	public String getContentURL() {
		return contentURL;
	}

	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}

	public String getContentMedium() {
		return contentMedium;
	}

	public void setContentMedium(String contentMedium) {
		this.contentMedium = contentMedium;
	}

	public float getContentDuration() {
		return contentDuration;
	}

	public void setContentDuration(float contentDuration) {
		this.contentDuration = contentDuration;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	//--------------------------------------------------------------------------------
	// (MARK) Parcelable
	//--------------------------------------------------------------------------------
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel is read back by position, so adding or reordering a field here needs the same
		// change in LIFeedMediaGroup(Parcel).
		dest.writeString(contentURL);
		dest.writeString(contentMedium);
		dest.writeFloat(contentDuration);
		dest.writeString(thumbnailURL);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public LIFeedMediaGroup(Parcel in) {
		contentURL = in.readString();
		contentMedium = in.readString();
		contentDuration = in.readFloat();
		thumbnailURL = in.readString();
	}

	public static final Parcelable.Creator<LIFeedMediaGroup> CREATOR = new Parcelable.Creator<LIFeedMediaGroup>() {
		public LIFeedMediaGroup createFromParcel(Parcel in) {
			return new LIFeedMediaGroup(in);
		}

		public LIFeedMediaGroup[] newArray(int size) {
			return new LIFeedMediaGroup[size];
		}
	};
}
