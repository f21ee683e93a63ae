/*
 * Holds one list entry's title, subtitle, image, thumbnail, lead text, target view name and source
 * as strings in a map, with read-side fallbacks for title and lead. Because it is Parcelable as
 * well as Serializable, it can be passed in Android intents and bundles. writeToParcel copies the
 * map into a Bundle, and the Parcel constructor, reached through CREATOR, copies it back.
 */
package com.dormedor.aam.model.list;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormedor.aam.util.LIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LIListItem implements Serializable, Parcelable {
	
	private static final long serialVersionUID = -3790148011656667242L;
	
	private static final String TITLE = "title";
	private static final String SUBTITLE = "subtitle";
	private static final String IMAGE = "image";
	private static final String THUMBNAIL = "thumbnail";
	private static final String LEAD = "lead";
	private static final String VIEW = "view";
	private static final String SOURCE = "source";
	
	private Map<String, String> attributes = new HashMap<String, String>();

	public LIListItem() {}
	
	/**
	 * Treats the stored title as the name of a string resource. When LIUtils.getResourceID returns
	 * a nonzero id the localized text is used; otherwise the stored title itself is returned.
	 */
	public String getTitle(Context context) {
		int titleResId = LIUtils.getResourceID(context, attributes.get(TITLE), LIUtils.LIResourceType.STRING);
		
		return titleResId!=0 ? context.getResources().getString(titleResId) : getTitle();
	}
	
	public String getTitle() {
		return attributes.get(TITLE);
	}

	public void setTitle(String title) {
		attributes.put(TITLE,title);
	}
	
	public String getSubtitle() {
		return attributes.get(SUBTITLE);
	}

	public void setSubtitle(String subtitle) {
		attributes.put(SUBTITLE,subtitle);
	}

	public String getThumbnail() {
		return attributes.get(THUMBNAIL);
	}

	public void setThumbnail(String thumbnail) {
		attributes.put(THUMBNAIL,thumbnail);
	}

	public String getImage() {
		return attributes.get(IMAGE);
	}

	public void setImage(String image) {
		attributes.put(IMAGE,image);
	}

	/**
	 * Falls back to the subtitle when no lead is stored.
	 */
	public String getLead() {
		return LIUtils.hasValue(attributes.get(LEAD)) 
				? attributes.get(LEAD) : getSubtitle();
	}

	public void setLead(String lead) {
		attributes.put(LEAD,lead);
	}
	
	public String getViewName() {
		return attributes.get(VIEW);
	}

	public void setViewName(String viewName) {
		attributes.put(VIEW, viewName);
	}
	
	
	public String getSource() {
		return attributes.get(SOURCE);
	}

	public void setSource(String source) {
		attributes.put(SOURCE, source);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole map goes into one Bundle, so the reading constructor restores every key
		// without knowing the set in advance, including keys without a named accessor.
		Bundle b = new Bundle();
        for (String key : getAttributes().keySet()) {
            b.putString(key, getAttributes().get(key));   
        }
        
        dest.writeBundle(b);
		
	}
	
	 /**
	  * Must read exactly what writeToParcel wrote: one Bundle, whose string entries are copied
	  * into the fresh map created by this().
	  */
	 public LIListItem (Parcel in) {
		 this();
		 Bundle b = in.readBundle();
		 for (String key : b.keySet()) {
			 getAttributes().put(key, b.getString(key));
		 }
	 }
	 
	 /**
	  * Android looks up this static field by name to rebuild items from a Parcel, so it must stay
	  * public and static.
	  */
	 public static final Parcelable.Creator<LIListItem> CREATOR = new Parcelable.Creator<LIListItem>() {

        @Override
        public LIListItem createFromParcel(Parcel in) {  
        	return new LIListItem(in);  
        }

        @Override
        public LIListItem[] newArray(int size) {
            return new LIListItem[size];
        }
    };
 

}
