/*
 * Loads a feed from the view's source in the background and fills a sectioned list with it, page
 * by page when the pager is on. fillAdapter makes the sectioned adapter and starts the first load.
 * loadNextPage and refresh start later loads. Every load ends in feedDataReady or feedDataError,
 * and both release the pager lock and end the refresh. feedDataReady clears the sections for a
 * first or unpaged load, then addItems sorts the items into sections by caption and, with the
 * section indexer on, indexSections rebuilds the fast-scroll index. The adapter is made before the
 * first load starts, and every later load fills that same adapter.
 */
package com.dormedor.aam.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dormedor.aam.R;
import com.dormedor.aam.adapter.LISection;
import com.dormedor.aam.adapter.LISectionedAdapter;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.provider.ILIFeedProvider;
import com.dormedor.aam.services.provider.ILIPagerProvider;
import com.dormedor.aam.services.provider.LIDataProvider;
import com.dormedor.aam.services.provider.LIFeedProvider;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A table filled from the feed at the view's source. Each section of the sectioned adapter
 * (headerViewClass) holds its items in a cell adapter (cellViewClass); with groupByCategory there is
 * a section per category under a header, and the featured header shows the caption of the section
 * scrolled under the top. The feed is cached under its URL unless ignoreCache. A tap opens the item's
 * view (the item's own, else the view attribute) with all items and the item's position.
 */
public class LIFeedViewActivity extends LIVerticalTableViewActivity implements ILIFeedProvider, ILIPagerProvider {

	/**
	 * Tag for the log entries written by this class.
	 */
	public static final String TYPE = ".activity.LIFeedViewActivity";

	/**
	 * Set through setIgnoreCache; with it every load skips the cache, as each load after a refresh
	 * also does.
	 */
	protected boolean ignoreCache;
	private boolean _groupByCategory;
	private boolean _featuredHeader = true;
	private boolean _sectionIndexer;
	private String _favoritesName;
	private int _maxNumFavorites;

	/**
	 * Made once in fillAdapter and reused for every page; a first, unpaged or empty load clears
	 * it.
	 */
	private LISectionedAdapter _adapter;
	/** After a refresh the feed is always fetched again */
	private boolean _reload;

	@Override
	protected void fillAdapter() {
		// The adapter is set on the list before the load starts, so feedDataReady always has it to
		// fill.
		_adapter = createHeaderAdapter();
		_adapter.setShowSectionHeader(isGroupByCategory());
		_adapter.setShowFeaturedHeader(isFeaturedHeader());
		// Only with paging on does the adapter get this activity to call for the next page.
		if (getPager().isPagingEnabled()) {
			_adapter.setPagerHandler(this);
		}
		_listView.setAdapter(_adapter);
		// The first load shows the loading dialog; pages asked for by loadNextPage load without
		// it.
		loadFromSource(true);
	}

	public void loadNextPage() {
		// A page is requested only if the pager grants the lock; feedDataReady releases it.
		if (getPager().lockLoadingResults()) {
			loadFromSource(false);
		}
	}

	@Override
	public void refresh(boolean showLoadingDialog) {
		super.refresh(showLoadingDialog);
		// Set before loading, so this load already skips the cache.
		_reload = true;
		loadFromSource(showLoadingDialog);
	}

	protected void loadFromSource(boolean showLoadingDialog) {
		// Without a source nothing is fetched.
		if (LIUtils.hasValue(getSource())) {
			// A new provider is made for each load, and all of its settings must be made before
			// execute.
			LIFeedProvider feedProvider = new LIFeedProvider(this);
			try {
				// Unless skipped, the cache is read under the source URL, which serves as the
				// cache name.
				feedProvider.setIgnoreCache(ignoreCache || _reload);
				feedProvider.setCacheName(getSource());
				feedProvider.setShowLoadingDialog(showLoadingDialog);
				feedProvider.setTimeoutConnection(getHttpTimeoutConnection());
				feedProvider.setTimeoutSocket(getHttpTimeoutSocket());
				feedProvider.setUrl(new URL(getSource()));
				feedProvider.setEncoding(getSourceEncoding());
				feedProvider.setFeedHandler(this);
				feedProvider.execute();
			} catch (MalformedURLException e) {
				Log.e(TYPE, e.getMessage(), e);
			}
		}
	}

	public void feedDataReady(LIFeed feed, URL url) {
		// Passed to the pager as the number of results the page brought; it stays 0 for a null
		// feed, a null item list or an empty one.
		int results = 0;
		if (feed != null && feed.getFeedItems() != null && !feed.getFeedItems().isEmpty()) {
			results = feed.getFeedItems().size();
			// a first page (or an unpaged feed) replaces what is shown, a later page adds to it
			if (!getPager().isPagingEnabled() || getPager().isFirstPage()) {
				_adapter.clear();
			}
			addItems(feed.getFeedItems());
		} else {
			feedDataEmpty();
		}
		// Runs on every outcome, so that a next page can be requested and the refresh row is
		// reset.
		getPager().unlockLoadingResults(results);
		getRefresh().refreshDone();
	}

	/**
	 * Puts each item in the section of its category (the unknown-category section when it has
	 * none), or all in one section without groupByCategory.
	 */
	private void addItems(List<LIFeedItem> items) {
		// Example: with groupByCategory, items in the categories News, Sport and News make two
		// sections, News with two items and Sport with one, in the order the categories are first
		// seen.
		for (LIFeedItem item : items) {
			// Without grouping every item gets the empty caption, so all items share one section.
			String caption = "";
			if (isGroupByCategory()) {
				caption = LIUtils.hasValue(item.getCategory()) ? item.getCategory() : getString(R.string.unknown_category);
			}
			LISection section = null;
			// A linear search by caption; a caption not found here gets a new section at the end.
			for (LISection s : _adapter.getLISections()) {
				if (s.getCaption().equals(caption)) {
					section = s;
				}
			}
			if (section == null) {
				_adapter.addSection(caption, createCellAdapter());
				// The section just added is the last in the list.
				section = _adapter.getLISections().get(_adapter.getLISections().size() - 1);
			}
			section.getAdapter().add(item);
		}
		// The index is rebuilt after every page, so it also covers sections added by later pages.
		if (isSectionIndexer()) {
			indexSections();
		}
		_adapter.notifyDataSetChanged();
	}

	/**
	 * The section index (fast scroll) goes by the section captions.
	 */
	private void indexSections() {
		String[] captions = new String[_adapter.getLISections().size()];
		HashMap<String, Integer> indexer = new HashMap<String, Integer>();
		int position = 0;
		for (int i = 0; i < captions.length; i++) {
			LISection section = _adapter.getLISections().get(i);
			captions[i] = section.getCaption();
			indexer.put(captions[i], position);
			// Example: with headers shown, sections of 3 and 2 items start at positions 0 and 4.
			position += section.getAdapter().getCount() + (_adapter.isShowSectionHeader() ? 1 : 0);
		}
		// The first section's adapter holds the index; at least one section exists, because
		// addItems runs only with items.
		_adapter.getLISections().get(0).getAdapter().setSections(captions);
		_adapter.getLISections().get(0).getAdapter().setIndexer(indexer);
		_listView.setFastScrollEnabled(true);
	}

	protected void feedDataEmpty() {
		// An empty later page keeps the items already shown; only an unpaged or first-page load
		// clears them and shows the dialog.
		if (!getPager().isPagingEnabled() || getPager().isFirstPage()) {
			// Fast scroll goes off, since the sections it indexed are gone.
			_listView.setFastScrollEnabled(false);
			_adapter.clear();
			AlertDialog dialog;
			// An activity shown inside a segmented view builds its dialog on its parent activity.
			if (isInSegmentedViewActivity()) {
				dialog = new AlertDialog.Builder(getParent()).create();
			} else {
				dialog = new AlertDialog.Builder(this).create();
			}
			dialog.setTitle(R.string.no_results_title);
			dialog.setMessage(feedDataEmptyMessage());
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	protected String feedDataEmptyMessage() {
		return getString(R.string.no_results_message);
	}

	public void feedDataError(LIDataProvider.ErrorMessage errorMessage) {
		// Releases the lock with no results and ends the refresh, as a load does, so the list can
		// load again.
		getPager().unlockLoadingResults(0);
		getRefresh().refreshDone();
		// Only a timeout gives feedback, and only when a timeout message is set.
		if (errorMessage == LIDataProvider.ErrorMessage.TIMEOUT && LIUtils.hasValue(getHttpTimeoutMessage())) {
			Toast.makeText(this, getHttpTimeoutMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the item's view with every item of the feed, at the item's place among them.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The refresh and paging rows were added with null data, so they fail the check below and
		// taps on them do nothing.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof LIListItem) {
			LIListItem listItem = (LIListItem) item;
			String viewName = LIUtils.hasValue(listItem.getViewName()) ? listItem.getViewName() : getView();
			String source = listItem.getSource();
			// A feed item without a source opens its link URL instead.
			if (!LIUtils.hasValue(source) && listItem instanceof LIFeedItem) {
				source = ((LIFeedItem) listItem).getLinkURL();
			}
			LIListItem[] items = _adapter.getListItemArray();
			// indexOf compares by equals, so the position passed is that of the first equal item
			// in the array, or -1 when none matches.
			openViewActivity(viewName, source, listItem.getTitle(), items, Arrays.asList(items).indexOf(listItem));
		}
	}

	/**
	 * The item view reads the favorites list it adds to from these extras.
	 */
	@Override
	protected void addIntentInfo(Intent intent) {
		intent.putExtra("favFeedName", getFavoritesName());
		intent.putExtra("favMaxItems", getMaxNumFavorites());
	}

	public LISectionedAdapter getAdapter() {
		return _adapter;
	}

	public boolean isGroupByCategory() {
		return _groupByCategory;
	}

	public void setGroupByCategory(boolean groupByCategory) {
		_groupByCategory = groupByCategory;
	}

	public boolean isFeaturedHeader() {
		return _featuredHeader;
	}

	public void setFeaturedHeader(boolean featuredHeader) {
		_featuredHeader = featuredHeader;
	}

	public boolean isSectionIndexer() {
		return _sectionIndexer;
	}

	public void setSectionIndexer(boolean sectionIndexer) {
		_sectionIndexer = sectionIndexer;
	}

	public void setIgnoreCache(boolean ignoreCache) {
		this.ignoreCache = ignoreCache;
	}

	public String getFavoritesName() {
		return _favoritesName;
	}

	public void setFavoritesName(String favoritesName) {
		_favoritesName = favoritesName;
	}

	public int getMaxNumFavorites() {
		return _maxNumFavorites;
	}

	public void setMaxNumFavorites(int maxNumFavorites) {
		_maxNumFavorites = maxNumFavorites;
	}
}
