/*
 * Shows a favorites list that is read from a named list kept on storage instead of from a URL,
 * reusing the feed view of the parent activity. When editOnHold is true at creation, the list gets
 * a context menu whose delete entry takes the touched item out of the adapter at once and then, in
 * a posted runnable, out of the stored favorites through LIFavoriteManager. The static doRefresh
 * flag lets other code ask for a reload: the next onResume calls refresh() and then clears the
 * flag.
 */
package com.dormedor.aam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dormedor.aam.R;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.manager.LIFavoriteManager;
import com.dormedor.aam.services.provider.LIFeedProvider;
import com.dormedor.aam.util.LIUtils;

/**
 * Clasa pentru afisarea obiectelor favorite. Extinde @LIFeedViewActivity.
 * 
 */
public class LIFavoritesViewActivity extends LIFeedViewActivity
{
	public static final String TYPE = ".activity.LIFavoritesViewActivity";
	/**
	 * Static, so one flag is shared by every instance; whichever instance resumes next performs
	 * the reload.
	 */
	public static boolean doRefresh = false;

	/**
	 * Read only in onCreate, so changing it after creation neither registers nor unregisters the
	 * context menu.
	 */
	private boolean editOnHold = true;

	/*
	 * (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIFeedViewActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (editOnHold)
		{
			registerForContextMenu(_listView);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIFeedViewActivity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (doRefresh)
		{
			refresh();
			// Cleared after the reload so later resumes skip refresh() until the flag is set true
			// again.
			doRefresh = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIFeedViewActivity#loadFromSource(boolean)
	 */
	@Override
	protected void loadFromSource(boolean showLoadingDialog)
	{
		// Nothing is loaded when getFavoritesName() has no value.
		if (LIUtils.hasValue(getFavoritesName()))
		{
			// se trimite obiectul @LIFeedViewActivity, deoarece favorites
			// reprezinta o lista salvata pe storage.
			LIFeedProvider feedProvider = new LIFeedProvider(this);
			// The cache is allowed and a cache name is given instead of a URL, so the provider
			// reads the stored list named by getFavoritesName().
			feedProvider.setIgnoreCache(false);
			feedProvider.setShowLoadingDialog(showLoadingDialog);
			feedProvider.setCacheName(getFavoritesName());
			feedProvider.setEncoding(getSourceEncoding());
			feedProvider.setFeedHandler(this);
			feedProvider.execute();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIFeedViewActivity#feedDataEmptyMessage()
	 */
	@Override
	protected String feedDataEmptyMessage()
	{
		return getString(R.string.no_results_fav_message);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_fav_menu, menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result;
		if (item.getItemId() == R.id.context_delete)
		{
			// The menu position is lowered by one before the adapter lookup, so touching list row
			// 3 removes adapter item 2.
			final LIFeedItem feedItem = (LIFeedItem) getAdapter().getItem(info.position - 1);
			if (feedItem != null)
			{
				// The row leaves the adapter first so it vanishes at once; the stored list is
				// changed later, when the main thread's queue runs the posted runnable.
				getAdapter().remove(feedItem);
				Handler handler = new Handler();
				// Captured because inside the anonymous Runnable the keyword this refers to the
				// Runnable, not the activity.
				final LIFavoritesViewActivity self = this;
				handler.post(new Runnable()
				{

					public void run()
					{
						LIFavoriteManager.removeFavoriteFeedItem(self, feedItem, getFavoritesName());
					}

				});
			}
			// True is returned for delete even when no item was found, so the selection counts as
			// handled.
			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dormedor.aam.activity.LIFeedViewActivity#updateViewDefinition
	 * (com.dormedor.aam.model.config.LIViewDefinition, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	protected void updateViewDefinition(LIViewDefinition viewDefinition, String source, String title)
	{
		super.updateViewDefinition(viewDefinition, source, title);
		if (viewDefinition != null)
		{
			// After the parent has applied its values, the title is replaced with the text shown
			// in the title view.
			viewDefinition.setTitle(getTitleViewText());
		}
	}

	/**
	 * @return the editOnHold
	 */
	public Boolean getEditOnHold()
	{
		return editOnHold;
	}

	/**
	 * @param editOnHold
	 *            the editOnHold to set
	 */
	public void setEditOnHold(boolean editOnHold)
	{
		this.editOnHold = editOnHold;
	}

}
