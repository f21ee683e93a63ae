/*
 * Loads the app config on a background thread through LIDataProvider. load either returns the
 * cached or bundled config through LIResourceManager.getConfig, or it downloads the file, parses
 * it and stores the raw bytes. The result, or a null config on error, reaches the
 * ILIConfigProvider handler on the main thread. LIResourceManager also calls parse directly to
 * read the cached copy and the asset, so all three sources share one format.
 */
package com.dormedor.aam.services.provider;

import android.content.Context;
import android.util.Xml;

import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.config.LITabDefinition;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LIResourceManager.LIResourceCacheType;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches a config file (app.xml) from its URL, parses it and keeps the raw file under the cache
 * name, where LIResourceManager.getConfig finds it before the asset of that name.
 */
public class LIConfigProvider extends LIDataProvider<LIConfig> {

	private static final String TAG = LIConfigProvider.class.getName();

	private ILIConfigProvider configHandler;

	public LIConfigProvider(Context context) {
		super(context);
	}

	public void setConfigHandler(ILIConfigProvider configHandler) {
		this.configHandler = configHandler;
	}

	@Override
	protected LIConfig load() throws IOException, XmlPullParserException {
		// With a cache name and the cache not ignored, the network is never used. getConfig
		// returns the stored copy, the asset or an empty config, so this branch always yields a
		// config.
		if (!isIgnoreCache() && LIUtils.hasValue(getCacheName())) {
			return LIResourceManager.getConfig(context, getCacheName());
		}
		byte[] data = download();
		// download has already recorded the error with fail, so returning null makes onPostExecute
		// call dataError.
		if (data == null) {
			return null;
		}
		// Parsed before it is cached, so a broken file never replaces a working one
		LIConfig config = parse(new ByteArrayInputStream(data), getEncoding());
		if (LIUtils.hasValue(getCacheName())) {
			// INTERNAL is the location that getConfig reads first.
			OutputStream out = LIFileManager.createOutputStream(context, getCacheName(), LIResourceCacheType.INTERNAL);
			if (out != null) {
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
		}
		return config;
	}

	@Override
	protected void dataReady(LIConfig config) {
		if (configHandler != null) {
			configHandler.configDataReady(config, getUrl());
		}
	}

	/**
	 * The handler gets a null config.
	 */
	@Override
	protected void dataError(ErrorMessage message) {
		Log.e(TAG, "config not loaded from " + getUrl() + ": " + message);
		if (configHandler != null) {
			// Errors go through the same callback with a null config, so a handler has one method
			// to implement and must check for null.
			configHandler.configDataReady(null, getUrl());
		}
	}

	/**
	 * Parses the config format: the root element's attributes are the config attributes;
	 * &lt;defaultView&gt;, &lt;searchView&gt; (also a view of the view map under its name),
	 * &lt;tab&gt; (in order) and &lt;view&gt; (by name, its &lt;item&gt; children as list items)
	 * carry their settings as attributes.
	 */
	public static LIConfig parse(InputStream in, String encoding) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser use the one that the XML declaration gives.
		parser.setInput(in, LIUtils.hasValue(encoding) ? encoding : null);
		LIConfig config = new LIConfig();
		HashMap<String, LIViewDefinition> views = new HashMap<String, LIViewDefinition>();
		List<LITabDefinition> tabs = new ArrayList<LITabDefinition>();
		// Starts as an empty definition, so a file without a defaultView element still yields a
		// non-null default view.
		LIViewDefinition defaultView = new LIViewDefinition();
		LIViewDefinition view = null;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			// Closing a view or searchView clears the current view, so any later item element
			// outside a view is ignored.
			if (event == XmlPullParser.END_TAG && ("view".equals(name) || "searchView".equals(name))) {
				view = null;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			HashMap<String, String> attributes = new HashMap<String, String>();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			// Depth 1 is the root element, whatever its name is.
			if (parser.getDepth() == 1) {
				config.setAttributes(attributes);
			} else if ("defaultView".equals(name)) {
				defaultView = new LIViewDefinition(attributes);
			} else if ("view".equals(name) || "searchView".equals(name)) {
				view = new LIViewDefinition(attributes);
				// A repeated name replaces the earlier view. A searchView is put both in the map
				// and in the search slot.
				views.put(view.getName(), view);
				if ("searchView".equals(name)) {
					config.setSearchViewDiefinition(view);
				}
			} else if ("tab".equals(name)) {
				LITabDefinition tab = new LITabDefinition();
				tab.setAttributes(attributes);
				tabs.add(tab);
			} else if ("item".equals(name) && view != null) {
				LIListItem item = new LIListItem();
				item.setAttributes(attributes);
				view.getListItems().add(item);
			}
		}
		config.setDefaultViewDiefinition(defaultView);
		config.setViewDiefinitions(views);
		config.setTabDefinitions(tabs);
		return config;
	}
}
