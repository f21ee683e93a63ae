/*
 * Holds an element tree: each node keeps its name, its text, its attributes by name and its
 * children in the order they were added. Nodes can be serialized or put into a parcel. The parcel
 * gets the name, the value, the attributes as a Bundle and then the children, and the Parcel
 * constructor reads them back in that order, going through CREATOR for each child.
 */
package com.dormedor.aam.model.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One XML element with its attributes, its text and its child elements, e.g. a feed item's
 * customItem subtree.
 */
public class LIXMLNode implements Serializable, Parcelable {

	private static final long serialVersionUID = 4410960262453436829L;

	private String name;
	private String value;
	/**
	 * Holds one value per attribute name: setting a name again replaces its value, and
	 * getAttribute gives null for a name that isn't set.
	 */
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private ArrayList<LIXMLNode> children = new ArrayList<LIXMLNode>();

	public LIXMLNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The element's own text, trimmed; "" when it has none.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void addChild(LIXMLNode child) {
		children.add(child);
	}

	/**
	 * The first child element with that name, or null.
	 */
	public LIXMLNode getChildWithName(String name) {
		// Only direct children are searched, not deeper descendants.
		for (LIXMLNode child : children) {
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The child elements with that name, in document order; empty when there are none.
	 */
	public List<LIXMLNode> getChildrenWithName(String name) {
		List<LIXMLNode> result = new ArrayList<LIXMLNode>();
		for (LIXMLNode child : children) {
			if (child.getName().equals(name)) {
				result.add(child);
			}
		}
		return result;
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
		dest.writeString(name);
		dest.writeString(value);
		Bundle b = new Bundle();
		for (String key : attributes.keySet()) {
			b.putString(key, attributes.get(key));
		}
		dest.writeBundle(b);
		// writeTypedList writes each child through its own writeToParcel, so the whole subtree
		// goes into the parcel.
		dest.writeTypedList(children);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public LIXMLNode(Parcel in) {
		this(in.readString());
		value = in.readString();
		Bundle b = in.readBundle(getClass().getClassLoader());
		for (String key : b.keySet()) {
			attributes.put(key, b.getString(key));
		}
		// children is already an empty list from its initializer, so readTypedList fills that
		// list.
		in.readTypedList(children, CREATOR);
	}

	public static final Parcelable.Creator<LIXMLNode> CREATOR = new Parcelable.Creator<LIXMLNode>() {
		public LIXMLNode createFromParcel(Parcel in) {
			return new LIXMLNode(in);
		}

		public LIXMLNode[] newArray(int size) {
			return new LIXMLNode[size];
		}
	};
}
