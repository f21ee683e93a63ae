/*
 * Fills a gallery from a remote feed URL, with optional paging. fillAdapter registers this
 * activity as the adapter's pager handler when paging is on, and starts a load only when the
 * adapter is empty. loadNextPage loads only when lockLoadingResults() returns true, and
 * feedDataReady appends the received items and releases the pager with their count. An empty
 * result on the first page, or any empty result with paging off, clears the gallery and shows a
 * dialog; a timeout shows a toast only when a timeout message is set.
 */
package com.dormedor.aam.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.dormedor.aam.R;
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

public class LIFeedGalleryViewActivity extends LIGalleryViewActivity implements ILIFeedProvider, ILIPagerProvider
{
	public static final String TYPE = ".activity.LIFeedGalleryViewActivity";

	/**
	 * Only stored and returned by its accessors here.
	 */
	private boolean _groupByCategory;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	protected void fillAdapter()
	{
		super.fillAdapter();
		if (getPager().isPagingEnabled())
		{
			getAdapter().setPagerHandler(this);
		}
		if (getAdapter().isEmpty())
		{
			// Items already in the adapter are kept and no request is made.
			loadFromSource();
		}
	}

	public void loadNextPage()
	{
		if (getPager().lockLoadingResults())
		{
			loadFromSource(false);
		}
	}

	/* (non-Javadoc)
	 * @see com.dormedor.aam.services.provider.ILIPagerProvider#refresh (boolean)
	 */
	public void refresh(boolean showLoadingDialog)
	{
		loadFromSource(showLoadingDialog);
	}

	protected void loadFromSource()
	{
		loadFromSource(true);
	}

	protected void loadFromSource(boolean showLoadingDialog)
	{
		if (LIUtils.hasValue(getSource()))
		{
			LIFeedProvider feedProvider;
			if (isInSegmentedViewActivity())
			{
				// Inside a segmented view activity the parent activity is given to the provider
				// instead of this one.
				feedProvider = new LIFeedProvider(getParent());
			}
			else
			{
				feedProvider = new LIFeedProvider(this);
			}
			try
			{
				// The cache is bypassed, so every load, including each next page, fetches from the
				// URL.
				feedProvider.setIgnoreCache(true);
				feedProvider.setShowLoadingDialog(showLoadingDialog);
				feedProvider.setTimeoutConnection(getHttpTimeoutConnection());
				feedProvider.setTimeoutSocket(getHttpTimeoutSocket());
				// A malformed source throws here before execute(), so no request starts and the
				// error is only logged.
				feedProvider.setUrl(new URL(getSource()));
				feedProvider.setEncoding(getSourceEncoding());
				feedProvider.setFeedHandler(this);
				feedProvider.execute();
			}
			catch (MalformedURLException e)
			{
				Log.e(TYPE, e.getMessage(), e);
			}
		}
	}

	public boolean isGroupByCategory()
	{
		return _groupByCategory;
	}

	public void setGroupByCategory(boolean groupByCategory)
	{
		_groupByCategory = groupByCategory;
	}
	
	/* (non-Javadoc)
	 * @see com.dormedor.aam.services.provider.ILIFeedProvider#feedDataError
	 * (com.dormedor.aam.services.provider.LIDataProvider$ErrorMessage)
	 */
	public void feedDataError(LIDataProvider.ErrorMessage errorMessage)
	{
		switch (errorMessage)
		{
			// Only a timeout gives feedback, and only when getHttpTimeoutMessage() has a value;
			// every other error is ignored.
			case TIMEOUT :
				if (LIUtils.hasValue(getHttpTimeoutMessage()))
				{
					Toast.makeText(this, getHttpTimeoutMessage(), Toast.LENGTH_LONG).show();
				}
				break;

			default :
				break;
		}
	}

	public void feedDataReady(LIFeed feed, URL url)
	{
		// Stays 0 for a null feed, a missing list or an empty list; a feed of 10 items appends 10
		// and releases the pager with 10.
		int results = 0;
		if (feed != null && feed.getFeedItems() != null && !feed.getFeedItems().isEmpty())
		{
			results = feed.getFeedItems().size();

			// adauga elementele in galerie

			for (LIFeedItem item : feed.getFeedItems())
			{
				getAdapter().add(item);
			}
		}
		else
		{
			feedDataEmpty();
		}
		getPager().unlockLoadingResults(results);
	}

	protected void feedDataEmpty()
	{
		// With paging on, an empty later page leaves the loaded items and shows nothing.
		if (!getPager().isPagingEnabled() || getPager().isFirstPage())
		{
			getAdapter().clear();
			AlertDialog dialog;
			if (isInSegmentedViewActivity())
			{
				// Built on the parent activity when embedded in a segmented view, like the
				// provider above.
				dialog = new AlertDialog.Builder(getParent()).create();
			}
			else
			{
				dialog = new AlertDialog.Builder(this).create();
			}
			dialog.setTitle(R.string.no_results_title);
			dialog.setMessage(feedDataEmptyMessage());
			// The dialog can be dismissed by touching outside it.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	protected String feedDataEmptyMessage()
	{
		// Subclasses can override this to change the text of the empty-result dialog.
		return getString(R.string.no_results_message);
	}
}
