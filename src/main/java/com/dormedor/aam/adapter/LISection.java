/*
 * Pairs a caption with the adapter holding its items. Both are fixed by the constructor, and the
 * no-argument constructor leaves both null.
 */
package com.dormedor.aam.adapter;

/**
 * One section of an LISectionedAdapter: a caption (shown in the header row) and the adapter
 * holding the section's items.
 */
public class LISection {

	private String caption;
	private LIListAdapter adapter;

	/**
	 * A section without caption or adapter; LISectionedAdapter replaces it by a real section
	 * whenever an item's category matches one.
	 */
	public LISection() {
		this(null, null);
	}

	public LISection(String caption, LIListAdapter adapter) {
		this.caption = caption;
		this.adapter = adapter;
	}

	public String getCaption() {
		return caption;
	}

	public LIListAdapter getAdapter() {
		return adapter;
	}
}
