/*
 * Describes one tab as a title, a view name and an icon, each kept as a string in a single
 * attribute map that can also be replaced or filled wholesale.
 */
package com.dormedor.aam.model.config;

import android.content.Context;

import com.dormedor.aam.util.LIUtils;

import java.io.Serializable;
import java.util.HashMap;

public class LITabDefinition implements Serializable{
	
	private static final long serialVersionUID = -3531237817401526828L;

	private static final String TITLE = "title";
	private static final String VIEW_NAME = "view";
	private static final String ICON = "icon";
		
	/**
	 * Backs every getter and setter; setAttributes swaps in the given map itself.
	 */
	private HashMap<String, String> attributes = new HashMap<String, String>();
	
	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}	
	
	/**
	 * Passes the stored title through LIUtils.getI18NString for display, while getTitle() returns
	 * the raw stored value.
	 */
	public String getTitle(Context context){
		return LIUtils.getI18NString(context, attributes.get(TITLE));
	}
	
	public String getTitle(){
		return attributes.get(TITLE);
	}
	
	public void setTitle(String title){
		attributes.put(TITLE, title);
	}
	
	public String getViewName(){
		return attributes.get(VIEW_NAME);
	}
	
	public void setViewName(String viewName){
		attributes.put(VIEW_NAME, viewName);
	}
	
	public String getIcon(){
		return attributes.get(ICON);
	}
	
	public void setIcon(String icon){
		attributes.put(ICON, icon);
	}



}
