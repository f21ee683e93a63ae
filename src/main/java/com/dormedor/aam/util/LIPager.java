/*
 * Paging follows a fixed cycle: resetPage() returns to the starting page for a fresh load. Each
 * lockLoadingResults() that succeeds advances the page the next request should fetch and shows the
 * loading row. unlockLoadingResults() then hides the row and records whether that page was empty.
 * The loading row from initLoadingView() is used by lock, unlock and every styling setter, so it
 * must be built first. The lock is only a flag, so it keeps requests one at a time only for
 * callers on the same thread.
 */
package com.dormedor.aam.util;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dormedor.aam.activity.LIListViewActivity;

/**
 * Page state of a paged list: the page the source's {PAGE} gets, whether more pages can follow
 * and a lock so that one page is requested at a time. While a page loads, a loading row (the view's
 * loading label) is shown at the end of the list.
 */
public class LIPager {

	private boolean _pagingEnabled;
	/**
	 * Page number that resetPage() and isFirstPage() treat as the first; with the default 1, the
	 * first successful lock moves the page to 2.
	 */
	private int _pagingBeginsOnPage = 1;
	private int _page = 1;
	private boolean _moreResults = true;
	private boolean _loading;

	private LIListViewActivity _activity;
	private TextView _loadingView;
	private int _loadingBackgroundColor;

	public LIPager() {
	}

	/**
	 * Builds the loading row; the list that shows it adds it as its footer.
	 */
	public void initLoadingView(LIListViewActivity activity) {
		_activity = activity;
		_loadingView = new TextView(activity);
		_loadingView.setGravity(Gravity.CENTER);
		_loadingView.setPadding(0, 12, 0, 12);
		_loadingView.setVisibility(View.GONE);
	}

	public View getLoadingView() {
		return _loadingView;
	}

	/**
	 * Takes the lock and moves to the next page. False while a page is loading, when paging is off
	 * or when the last page gave no results.
	 */
	public boolean lockLoadingResults() {
		if (!_pagingEnabled || _loading || !_moreResults) {
			return false;
		}
		_loading = true;
		// The page advances before the request is made, so getPage() already names the page being
		// loaded; unlockLoadingResults() never steps it back.
		_page++;
		_loadingView.setText(_activity.getLoadingLabel());
		_loadingView.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Releases the lock; a page without results ends the paging until the next reset.
	 */
	public void unlockLoadingResults(int resultCount) {
		_loading = false;
		_loadingView.setVisibility(View.GONE);
		// Only an empty page ends paging; a page with fewer rows than usual still lets the next
		// lock through.
		if (resultCount == 0) {
			_moreResults = false;
		}
	}

	public boolean isFirstPage() {
		return _page == _pagingBeginsOnPage;
	}

	public void resetPage() {
		_page = _pagingBeginsOnPage;
		_loading = false;
	}

	public boolean isPagingEnabled() {
		return _pagingEnabled;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		_pagingEnabled = pagingEnabled;
	}

	public void setPagingBeginsOnPage(int pagingBeginsOnPage) {
		_pagingBeginsOnPage = pagingBeginsOnPage;
	}

	public int getPage() {
		return _page;
	}

	public void setPage(int page) {
		_page = page;
	}

	public void setMoreResults(boolean moreResults) {
		_moreResults = moreResults;
	}

	public void setLoadingTitleViewTextColor(int color) {
		_loadingView.setTextColor(color);
	}

	public void setLoadingTitleViewTextSize(int size) {
		_loadingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setLoadingTitleViewBackgroundColor(int color) {
		_loadingBackgroundColor = color;
		_loadingView.setBackgroundColor(color);
	}

	@SuppressWarnings("deprecation")
	public void setLoadingTitleViewBackgroundGradientColor(boolean gradient) {
		// Needs setLoadingTitleViewBackgroundColor() first: with no colour stored (0) the flat
		// colour or default background stays.
		if (gradient && LIUtils.hasValue(_loadingBackgroundColor)) {
			_loadingView.setBackgroundDrawable(LIUtils.getGradient(_loadingBackgroundColor));
		}
	}
}
