/*
 * Loads the text shown for a feed item, trying an app asset first, then the source read as a URL,
 * and falling back to the parent's getContent() when neither gives a value. The source comes from
 * the item's own source, else its link URL, else the activity's source. Any loaded content is also
 * stored on the item through setContent.
 */
package com.dormedor.aam.activity;

import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Clasa pentru vizualizarea obiectelor @LIFeedItem<br />
 * Incarca continutul obiectelor LIFeedItem.
 * 
 */
public class LIFeedItemContentViewActivity extends LIFeedItemViewActivity
{
	public static final String TYPE = ".activity.LIFeedItemContentViewActivity";

	/*
	 * (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIFeedItemViewActivity#getContent()
	 */
	protected String getContent()
	{
		LIFeedItem feedItem = null;
		if (item != null && item instanceof LIFeedItem)
		{
			feedItem = (LIFeedItem) item;
		}

		String content = "";

		if (!LIUtils.hasValue(content))
		{
			try
			{
				String source = getContentSource(feedItem);

				// An asset that cannot be opened yields the empty string, which lets the URL fetch
				// below run.
				content = getContentAssetFile(source);

				if (!LIUtils.hasValue(content) && LIUtils.hasValue(source))
				{
					// Reached only when the asset gave nothing and the source has a value.
					content = getContentData(source);
				}

				if (feedItem != null && LIUtils.hasValue(content))
				{
					feedItem.setContent(content);
				}

			}
			catch (MalformedURLException e)
			{
				// A malformed source URL is logged and content falls through to
				// super.getContent().
				Log.e(TYPE, e.getMessage());
			}
		}

		if (!LIUtils.hasValue(content))
		{
			content = super.getContent();
		}
		return content;
	}

	protected String getContentData(String source) throws MalformedURLException
	{
		String content;
		URL url = new URL(source);
		// The response is decoded with the activity's source encoding.
		content = LIUtils.readResponse(url, getSourceEncoding());
		return content;
	}

	protected String getContentSource(LIFeedItem feedItem)
	{
		// Example: an item with no source but a link URL uses that link; a null item or one with
		// neither uses getSource().
		String source;
		if (feedItem != null)
		{
			if (LIUtils.hasValue(feedItem.getSource()))
			{
				source = feedItem.getSource();

			}
			else if (LIUtils.hasValue(feedItem.getLinkURL()))
			{
				source = feedItem.getLinkURL();
			}
			else
			{
				source = getSource();
			}
		}
		else
		{
			source = getSource();
		}
		return source;
	}

	/**
	 * Pentru fisierele din asset, sterge prefixul 'file:///android_asset/' din sursa
	 */
	private String getContentAssetFile(String source)
	{
		String content = "";
		if (LIUtils.hasValue(source))
		{
			// replaceAll takes a regular expression, but this prefix has no special characters, so
			// every occurrence is removed literally; any other source is tried unchanged as an
			// asset path.
			String file = source.replaceAll("file:///android_asset/", "");
			try
			{
				InputStream inputStream = getAssets().open(file);
				content = LIUtils.readStream(inputStream);
			}
			catch (IOException e)
			{
				// An asset that cannot be opened is logged at debug level and leaves content
				// empty.
				Log.d(TYPE, e.getMessage());
			}
		}
		return content;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIFeedItemViewActivity#refresh()
	 */
	protected void refresh()
	{
		super.refresh();
	}
}
