/*
 * Provides recent-query suggestions. The search activity saves queries with the same authority and
 * mode, so the values must stay in step.
 */
package com.cx.search;

import android.content.SearchRecentSuggestionsProvider;

public class CXSearchProvider extends SearchRecentSuggestionsProvider {
	
	public final static String AUTHORITY = "com.cx.search.SuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public CXSearchProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

}
