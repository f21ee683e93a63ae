/*
 * Finds local copies of the config, text content, images and downloaded feed media. It searches
 * the external cache, external files, internal cache and internal files in that order. Feeds and
 * decoded images are also held in static maps that all callers share, each guarded by
 * synchronizing on the map, until clean() empties them. cacheFeedItemDependencies collects an
 * item's URLs with getDependencies, fetches each one with download and then writes the feed.
 * removeFeedMediaGroups deletes those same URLs from every file cache.
 */
package com.dormedor.aam.services.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dormedor.aam.activity.preference.LIPreferencesActivity;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.feed.LIFeedMediaGroup;
import com.dormedor.aam.services.provider.LIConfigProvider;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local resources: the config, content files, images and cached feeds and downloads. Files go
 * through LIFileManager, named by id (a feed name or a URL); the memory cache keeps feeds and
 * cached images until clean().
 */
public class LIResourceManager {

	private static final String TAG = LIResourceManager.class.getName();

	/**
	 * Prefix of asset URLs. It is stripped to get the asset name, and URLs that start with it are
	 * never downloaded.
	 */
	private static final String ASSET_PREFIX = "file:///android_asset/";

	/** Connect and read timeout of downloads, in ms */
	private static final int TIMEOUT = 30000;

	/** The file caches, in the order they are searched */
	private static final LIResourceCacheType[] FILE_CACHES = { LIResourceCacheType.EXTERNAL_CACHE,
			LIResourceCacheType.EXTERNAL, LIResourceCacheType.INTERNAL_CACHE, LIResourceCacheType.INTERNAL };

	/**
	 * Keyed by feed name. getFeed consults it before any file cache.
	 */
	private static final Map<String, LIFeed> memoryFeeds = new HashMap<String, LIFeed>();
	/**
	 * Keyed by the name or URL passed to getImage. removeFeedMediaGroups drops entries by URL.
	 */
	private static final Map<String, Bitmap> memoryImages = new HashMap<String, Bitmap>();

	public static enum LIResourceCacheType {
		/** Kept in memory until clean() */
		MEMORY,
		/** The app's cache directory */
		INTERNAL_CACHE,
		/** The app's cache directory on external storage */
		EXTERNAL_CACHE,
		/** The app's files directory on external storage */
		EXTERNAL,
		/** The app's private files */
		INTERNAL
	}

	/**
	 * Empties the memory cache.
	 */
	public static void clean() {
		// Each map is locked on its own, so clearing never holds both locks at once.
		synchronized (memoryFeeds) {
			memoryFeeds.clear();
		}
		synchronized (memoryImages) {
			memoryImages.clear();
		}
	}

	//=====================================================================================
	//(MARK) Config and content
	//=====================================================================================
	/**
	 * The config of that name: the copy LIConfigProvider keeps (INTERNAL) if it parses, else the
	 * asset. When neither can be read, a config with no views.
	 */
	public static LIConfig getConfig(Context context, String name) {
		// LIConfigProvider.load writes a downloaded config to INTERNAL under its cache name, so a
		// fetched config takes precedence over the bundled asset.
		InputStream in = LIFileManager.getData(context, name, LIResourceCacheType.INTERNAL);
		if (in != null) {
			try {
				return LIConfigProvider.parse(in, null);
			} catch (Exception e) {
				// A corrupt cached copy falls through to the asset instead of failing.
				Log.e(TAG, "cached " + name + " unreadable: " + e.getMessage(), e);
			} finally {
				close(in);
			}
		}
		try {
			in = context.getAssets().open(name);
			try {
				return LIConfigProvider.parse(in, null);
			} finally {
				close(in);
			}
		} catch (Exception e) {
			Log.e(TAG, name + " unreadable: " + e.getMessage(), e);
			LIConfig config = new LIConfig();
			// The fallback carries an empty default view definition, so the default view is never
			// null even when nothing could be parsed.
			config.setDefaultViewDiefinition(new LIViewDefinition());
			return config;
		}
	}

	/**
	 * The text of an asset (name or file:///android_asset/ path), else of a file at that path,
	 * else of the cached copy of that id; "" when there is none.
	 */
	public static String getContentFile(Context context, String nameOrPath) {
		try {
			return LIUtils.readStream(context.getAssets().open(nameOrPath.replace(ASSET_PREFIX, "")));
		} catch (IOException e) {
			// not an asset
		}
		try {
			File file = new File(nameOrPath.replace("file://", ""));
			File cached = getCachedFile(context, nameOrPath);
			if (file.isFile()) {
				return LIUtils.readStream(new FileInputStream(file));
			} else if (cached != null) {
				return LIUtils.readStream(new FileInputStream(cached));
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		Log.e(TAG, "content not found: " + nameOrPath);
		// Returns an empty string rather than null, so callers can use the result as text
		// directly.
		return "";
	}

	//=====================================================================================
	//(MARK) Images and downloads
	//=====================================================================================
	/**
	 * A local image: the drawable resource (name without extension), else the asset, else the
	 * cached download of that URL; null when there is none.
	 */
	public static Drawable getImage(Context context, String name) {
		// A drawable resource of that name takes precedence over any copy in memory or on disk.
		Drawable drawable = LIUtils.getDrawable(context, name);
		if (drawable == null && LIUtils.hasValue(name)) {
			Bitmap bitmap;
			synchronized (memoryImages) {
				bitmap = memoryImages.get(name);
			}
			// Decoded bitmaps are kept in memory, so a file is decoded once per name until clean()
			// or removeFeedMediaGroups drops it.
			if (bitmap == null) {
				File file = getCachedFile(context, name);
				bitmap = file != null ? BitmapFactory.decodeFile(file.getPath()) : null;
				if (bitmap != null) {
					synchronized (memoryImages) {
						memoryImages.put(name, bitmap);
					}
				}
			}
			// A new BitmapDrawable is built on each call, and all of them share the cached bitmap.
			drawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
		}
		return drawable;
	}

	/**
	 * The Uri of the cached copy of url, or null when it has not been downloaded.
	 */
	public static Uri getUriFile(Context context, String url) {
		File file = getCachedFile(context, url);
		return file != null ? Uri.fromFile(file) : null;
	}

	/**
	 * The file holding id in the first file cache that has it, or null.
	 */
	private static File getCachedFile(Context context, String id) {
		// The order of FILE_CACHES decides which copy wins when the same id is held in several
		// caches.
		for (LIResourceCacheType type : FILE_CACHES) {
			File file = getFile(context, id, type);
			if (file != null && file.isFile()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Where LIFileManager keeps id for a file cache type.
	 */
	private static File getFile(Context context, String id, LIResourceCacheType type) {
		switch (type) {
			case INTERNAL_CACHE:
				// Internal files are named by LIUtils.hash of the id rather than by the id itself.
				return new File(context.getCacheDir(), LIUtils.hash(id));
			case INTERNAL:
				return context.getFileStreamPath(LIUtils.hash(id));
			case MEMORY:
				// MEMORY has no file, so every caller treats it as not on disk.
				return null;
			default:
				// External locations are resolved by LIFileManager. The callers here check the
				// result for null.
				return LIFileManager.getAppFile(context, id, type);
		}
	}

	/**
	 * Downloads url into the cache type unless it is there already. A failed download leaves no
	 * file behind.
	 */
	private static void download(Context context, String url, LIResourceCacheType type) {
		File file = getFile(context, url, type);
		// An existing file means the URL was already downloaded, so repeated calls for the same
		// URL cost no network traffic.
		if (file != null && file.isFile()) {
			return;
		}
		OutputStream out = null;
		boolean done = false;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				out = LIFileManager.createOutputStream(context, url, type);
				// A null stream means nothing is written and done stays false, so the cleanup in
				// finally runs.
				if (out != null) {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					done = true;
				}
			} finally {
				close(in);
			}
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + url + ": " + e.getMessage(), e);
		} finally {
			// The output is closed before the delete, so the partial file is released first.
			close(out);
			// done is only set after the last byte has been copied. An interrupted copy, an
			// IOException or a missing stream therefore removes the partial file.
			if (!done) {
				LIFileManager.delete(getFile(context, url, type), false);
			}
		}
	}

	/**
	 * The files a feed item shows: its thumbnail, image, media group contents and thumbnails,
	 * and its enclosure. Videos, audio and enclosures only when playable is set.
	 */
	private static List<String> getDependencies(LIFeedItem item, boolean playable) {
		List<String> urls = new ArrayList<String>();
		// Null values and duplicates are added freely here and filtered out below.
		urls.add(item.getThumbnail());
		urls.add(item.getImage());
		if (item.getMediaGroups() != null) {
			for (LIFeedMediaGroup group : item.getMediaGroups()) {
				urls.add(group.getThumbnailURL());
				// Images are always collected; video and audio content only when playable is set.
				if (playable || "image".equalsIgnoreCase(group.getContentMedium())) {
					urls.add(group.getContentURL());
				}
			}
		}
		if (playable) {
			urls.add(item.getEnclosureURL());
		}
		List<String> dependencies = new ArrayList<String>();
		for (String url : urls) {
			// Keeps only values that LIUtils.isURL accepts, skips bundled assets and drops
			// repeats. For example, a thumbnail URL shared by two media groups is downloaded once.
			if (LIUtils.hasValue(url) && !url.startsWith(ASSET_PREFIX) && LIUtils.isURL(url) && !dependencies.contains(url)) {
				dependencies.add(url);
			}
		}
		return dependencies;
	}

	//=====================================================================================
	//(MARK) Feeds
	//=====================================================================================
	/**
	 * The feed cached under feedName: from memory, else from the first file cache holding it;
	 * null when none does.
	 */
	public static LIFeed getFeed(Context context, String feedName) {
		synchronized (memoryFeeds) {
			// Uses containsKey rather than get, so a feed that is in memory is served without
			// touching storage.
			if (memoryFeeds.containsKey(feedName)) {
				return memoryFeeds.get(feedName);
			}
		}
		for (LIResourceCacheType type : FILE_CACHES) {
			InputStream in = LIFileManager.getData(context, feedName, type);
			if (in != null) {
				try {
					// The file holds one object written by cacheFeed with ObjectOutputStream. A
					// class mismatch or a truncated file throws, and the next cache is tried.
					LIFeed feed = (LIFeed) new ObjectInputStream(in).readObject();
					synchronized (memoryFeeds) {
						// A feed is read from a file once and then served from memory.
						memoryFeeds.put(feedName, feed);
					}
					return feed;
				} catch (Exception e) {
					Log.e(TAG, "cached feed " + feedName + " unreadable: " + e.getMessage(), e);
				} finally {
					close(in);
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the feed in memory under feedName and, for a file cache type, writes it there.
	 */
	public static void cacheFeed(Context context, LIFeed feed, String feedName, LIResourceCacheType type) {
		// Writing under the memory lock serializes all feed writes, so two threads never write the
		// same name at once.
		synchronized (memoryFeeds) {
			memoryFeeds.put(feedName, feed);
			// A null stream leaves the feed in memory only.
			OutputStream out = LIFileManager.createOutputStream(context, feedName, type);
			if (out != null) {
				try {
					ObjectOutputStream oos = new ObjectOutputStream(out);
					oos.writeObject(feed);
					// Closing the ObjectOutputStream also closes out; on failure, out is closed
					// separately.
					oos.close();
				} catch (IOException e) {
					Log.e(TAG, "feed " + feedName + " not cached: " + e.getMessage(), e);
					close(out);
				}
			}
		}
	}

	/**
	 * Downloads what feedItem shows into the cache type, then caches the feed. The item is
	 * DOWNLOADING meanwhile. Videos and audio are only fetched over wifi or when mobile downloads
	 * are allowed.
	 */
	public static void cacheFeedItemDependencies(Context context, LIFeed feed, String feedName, LIFeedItem feedItem, LIResourceCacheType type) {
		// The status is set on the same item object that the feed in memoryFeeds holds, so a
		// getFeed during the download sees DOWNLOADING.
		feedItem.setStatus(LIFeedItem.Status.DOWNLOADING);
		synchronized (memoryFeeds) {
			memoryFeeds.put(feedName, feed);
		}
		// Example: on a mobile connection with the preference off, playable is false, so only
		// thumbnails, images and image media are fetched.
		boolean playable = LIReachabilityManager.isWifiConnection(context) || LIPreferencesActivity.isAllowDownload3G(context);
		for (String url : getDependencies(feedItem, playable)) {
			download(context, url, type);
		}
		// The status goes back to NONE even when downloads failed, because download catches and
		// logs IOExceptions.
		feedItem.setStatus(LIFeedItem.Status.NONE);
		// The feed is written after the status is reset, so the stored copy does not say
		// DOWNLOADING.
		cacheFeed(context, feed, feedName, type);
	}

	/**
	 * Deletes the cached copies of what feedItem shows, from every file cache.
	 */
	public static void removeFeedMediaGroups(Context context, LIFeedItem feedItem) {
		// playable is forced to true, so copies of video, audio and enclosures are removed too,
		// whatever the current connection.
		for (String url : getDependencies(feedItem, true)) {
			for (LIResourceCacheType type : FILE_CACHES) {
				LIFileManager.delete(getFile(context, url, type), false);
			}
			synchronized (memoryImages) {
				memoryImages.remove(url);
			}
		}
	}

	/**
	 * A close that accepts null and swallows its IOException, so it can run in finally blocks
	 * without masking an earlier error.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
