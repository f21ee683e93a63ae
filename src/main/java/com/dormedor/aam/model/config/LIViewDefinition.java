/*
 * Describes one view by name, source, title and type, all held as strings in an attribute map,
 * together with the list items it shows. Reads go through getAttribute, so an "-android" suffixed
 * entry overrides the plain one, while setters write only the plain key.
 */
package com.dormedor.aam.model.config;

import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.util.LIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LIViewDefinition implements Serializable{
	
	private static final long serialVersionUID = -1640253748093004641L;
	
	private static final String NAME = "name";
	private static final String SOURCE = "source";
	private static final String TITLE = "title";
	private static final String TYPE = "type";
	
	private HashMap<String, String> attributes;
	private List<LIListItem>  listItems;

	public LIViewDefinition() {
		this(new HashMap<String, String>());
	}
	
	/**
	 * Uses the given map directly rather than a copy, and starts with an empty item list.
	 */
	public LIViewDefinition(HashMap<String, String> attributes) {
		this.attributes = attributes;
		listItems = new ArrayList<LIListItem>();
	}

	public String getName() {
		return getAttribute(NAME);
	}

	
	public void setName(String name) {
		attributes.put(NAME,name);
	}

	
	public String getSource() {
		return getAttribute(SOURCE);
	}

	
	public void setSource(String source) {
		attributes.put(SOURCE,source);
	}

	
	public String getTitle() {
		return getAttribute(TITLE);
	}

	
	public void setTitle(String title) {
		attributes.put(TITLE,title);
	}

	
	public String getType() {
		return getAttribute(TYPE);
	}

	
	public void setType(String type) {
		attributes.put(TYPE,type);
	}

	
	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	
	/**
	 * For "title" it checks "title-android" first and falls back to "title" when that entry lacks
	 * a value. A stored "title-android" entry therefore also shadows later setTitle calls.
	 */
	public String getAttribute(String key) {
		String value = null;
		
		if (getAttributes()!=null) {				
			value = getAttributes().get(String.format("%s-%s", key, "android"));
			if (!LIUtils.hasValue(value))
				value = getAttributes().get(key);
		}
		
		return value;		
	}
	
	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	public List<LIListItem> getListItems() {
		return listItems;
	}

	public void setListItems(List<LIListItem> listItems) {
		this.listItems = listItems;
	}
	
	
	

	
	

}
