/*
 * Loads a feed in the background through LIDataProvider, optionally behind a cancellable progress
 * dialog. The dialog is shown in onPreExecute and dismissed in onPostExecute or onCancelled. load
 * prefers the copy that LIResourceManager holds under the cache name; otherwise it downloads and
 * parses the feed and stores the result in the internal cache. The static parser walks the
 * document with an XmlPullParser and hands each item or entry to parseItem. parseItem reads direct
 * children only and builds media groups from readNode trees through getMediaGroup.
 */
package com.dormedor.aam.services.provider;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Xml;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.feed.LIFeedMediaGroup;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LIResourceManager.LIResourceCacheType;
import com.dormedor.aam.util.LIProgressDialog;
import com.dormedor.aam.util.LIUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads an RSS 2.0 / Atom feed (with Media RSS) into an LIFeed. Unless the cache is ignored, a
 * feed cached under the cache name is used instead of the URL; a fetched feed is cached under it.
 * Without a URL (favorites) the cached feed is the source, or an empty feed.
 */
public class LIFeedProvider extends LIDataProvider<LIFeed> {

	/**
	 * Namespace URI of Media RSS. Because namespace processing is on, media:thumbnail, media:group
	 * and media:content are matched by this URI.
	 */
	private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

	private ILIFeedProvider feedHandler;
	private boolean showLoadingDialog;
	/**
	 * Non-null only between onPreExecute and dismissDialog.
	 */
	private LIProgressDialog dialog;

	public LIFeedProvider(Context context) {
		super(context);
	}

	public void setFeedHandler(ILIFeedProvider feedHandler) {
		this.feedHandler = feedHandler;
	}

	/**
	 * Shows a loading dialog while loading; only when the context is an Activity.
	 */
	public void setShowLoadingDialog(boolean showLoadingDialog) {
		this.showLoadingDialog = showLoadingDialog;
	}

	@Override
	protected void onPreExecute() {
		if (showLoadingDialog && context instanceof Activity) {
			// An activity embedded in a tab has no window of its own to show a dialog in
			Activity activity = (Activity) context;
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}
			// A finishing activity gets no dialog, but the load still runs.
			if (!activity.isFinishing()) {
				// the view's own loading label when it has one
				String label = context instanceof LIViewActivity ? ((LIViewActivity) context).getLoadingLabel() : context.getString(R.string.loading);
				dialog = LIProgressDialog.show(activity, null, label, true, true,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface d) {
								// Cancelling the dialog cancels the task. onCancelled then
								// dismisses the dialog, and the handler is not called.
								cancel(true);
							}
						});
			}
		}
	}

	@Override
	protected LIFeed load() throws IOException, XmlPullParserException {
		LIFeed feed = null;
		boolean cached = LIUtils.hasValue(getCacheName());
		// The cache is read unless it is ignored. With no URL it is read anyway, because it is
		// then the only source. Example: ignoreCache true, a null URL and the cache name
		// "favorites" still read the cached feed.
		if (cached && (!isIgnoreCache() || getUrl() == null)) {
			feed = LIResourceManager.getFeed(context, getCacheName());
		}
		// A cache miss with a URL falls back to downloading.
		if (feed == null && getUrl() != null) {
			byte[] data = download();
			if (data == null) {
				// download has already set the error through fail.
				return null;
			}
			feed = parse(new ByteArrayInputStream(data), getEncoding());
			if (cached) {
				// The feed goes to the internal cache directory and to memory, replacing any older
				// copy under that name.
				LIResourceManager.cacheFeed(context, feed, getCacheName(), LIResourceCacheType.INTERNAL_CACHE);
			}
		}
		// With a cache name but nothing cached and no URL, an empty feed is returned instead of an
		// error, e.g. a favorites list with nothing in it.
		if (feed == null && cached) {
			feed = new LIFeed();
		}
		// A null here means neither a URL nor a cache name was set, which is reported as EMPTY.
		return feed != null ? feed : fail(ErrorMessage.EMPTY);
	}

	@Override
	protected void onPostExecute(LIFeed result) {
		// The dialog is dismissed before the handler is called.
		dismissDialog();
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared so that a second dismiss does nothing.
		dialog = null;
	}

	@Override
	protected void dataReady(LIFeed feed) {
		if (feedHandler != null) {
			feedHandler.feedDataReady(feed, getUrl());
		}
	}

	@Override
	protected void dataError(ErrorMessage message) {
		if (feedHandler != null) {
			feedHandler.feedDataError(message);
		}
	}

	//=====================================================================================
	//(MARK) Parser
	//=====================================================================================
	/**
	 * Parses RSS (item) and Atom (entry) documents. Channel title and date are read before the
	 * first item.
	 */
	public static LIFeed parse(InputStream in, String encoding) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespace processing, getName returns local names (media:content gives "content")
		// and getNamespace returns the URI, which parseItem relies on.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, LIUtils.hasValue(encoding) ? encoding : null);
		LIFeed feed = new LIFeed();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// parseItem consumes each item whole, so item titles never reach the channel checks
			// below.
			if ("item".equals(name) || "entry".equals(name)) {
				feed.getFeedItems().add(parseItem(parser));
			} else if (feed.getFeedItems().isEmpty()) {
				if ("title".equals(name) && feed.getTitle() == null) {
					feed.setTitle(readText(parser));
				} else if (("pubDate".equals(name) || "lastBuildDate".equals(name) || "updated".equals(name))
						&& feed.getPubDate() == null) {
					feed.setPubDate(LIUtils.parseRSSDate(readText(parser)));
				}
			}
		}
		return feed;
	}

	/**
	 * Reads one item / entry, the parser standing on its start tag. Without a guid (or id) the
	 * link, else the title, identifies the item.
	 */
	private static LIFeedItem parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		LIFeedItem item = new LIFeedItem();
		item.setMediaGroups(new ArrayList<LIFeedMediaGroup>());
		// Depth of the item's start tag. The loop ends at the end tag on that same depth.
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			// Only direct children are handled. Deeper elements are passed over unless a branch
			// below consumed them with readText or readNode.
			if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
				continue;
			}
			String name = parser.getName();
			// Media elements are checked first, so media:content never reaches the branch below
			// that reads Atom content.
			if (MEDIA_NS.equals(parser.getNamespace())) {
				if ("thumbnail".equals(name)) {
					// the item's own thumbnail, before those of its media groups
					item.setThumbnail(parser.getAttributeValue(null, "url"));
				} else if ("group".equals(name) || "content".equals(name)) {
					item.getMediaGroups().add(getMediaGroup(readNode(parser)));
				}
			} else if ("title".equals(name)) {
				item.setTitle(readText(parser));
			} else if ("link".equals(name)) {
				String href = parser.getAttributeValue(null, "href");
				String rel = parser.getAttributeValue(null, "rel");
				// An RSS link holds its URL as text; an Atom link carries href and rel.
				if (href == null) {
					item.setLinkURL(readText(parser));
				} else if ("enclosure".equals(rel)) {
					setEnclosure(item, href, parser.getAttributeValue(null, "type"));
				} else if (rel == null || "alternate".equals(rel)) {
					item.setLinkURL(href);
				}
			} else if ("description".equals(name) || "summary".equals(name)) {
				// RSS description and Atom summary both become the description.
				item.setDescription(readText(parser));
			} else if ("encoded".equals(name) || "content".equals(name)) {
				// content:encoded (local name "encoded") and Atom content are both taken as the
				// full text.
				item.setContent(readText(parser));
			} else if ("pubDate".equals(name) || "published".equals(name) || "date".equals(name)
					|| ("updated".equals(name) && item.getPubDateString() == null)) {
				// pubDate, published and date always overwrite the date; updated only fills a
				// missing one. Example: an Atom entry with updated followed by published ends with
				// published, and one with only updated uses updated.
				item.setPubDateString(readText(parser));
				item.setPubDate(LIUtils.parseRSSDate(item.getPubDateString()));
			} else if ("category".equals(name) && item.getCategory() == null) {
				// Atom category gives its value in term, while RSS category has it as text. Only
				// the first category is kept.
				String term = parser.getAttributeValue(null, "term");
				item.setCategory(term != null ? term : readText(parser));
			} else if ("creator".equals(name)) {
				// creator overwrites any author read earlier, while author only fills an empty
				// creator.
				item.setCreator(readText(parser));
			} else if ("author".equals(name) && item.getCreator() == null) {
				LIXMLNode author = readNode(parser);
				// An Atom author has a name child, whose value is used; an RSS author is plain
				// text, taken as the node's own text.
				item.setCreator(author.getChildWithName("name") != null ? author.getChildWithName("name").getValue() : author.getValue());
			} else if ("guid".equals(name) || "id".equals(name)) {
				item.setGuid(readText(parser));
			} else if ("enclosure".equals(name)) {
				setEnclosure(item, parser.getAttributeValue(null, "url"), parser.getAttributeValue(null, "type"));
			} else if ("customItem".equals(name)) {
				item.setCustomItem(readNode(parser));
			}
		}
		// An empty guid element also counts as missing. Example: no guid and a link of "" make the
		// title the guid.
		if (!LIUtils.hasValue(item.getGuid())) {
			item.setGuid(LIUtils.hasValue(item.getLinkURL()) ? item.getLinkURL() : item.getTitle());
		}
		return item;
	}

	/**
	 * An image enclosure is the item's image; any other is its enclosure (video, audio).
	 */
	private static void setEnclosure(LIFeedItem item, String url, String type) {
		// A missing type counts as non-image, so the URL becomes the enclosure.
		if (type != null && type.startsWith("image/")) {
			item.setImage(url);
		} else {
			item.setEnclosureURL(url);
		}
	}

	/**
	 * A media:group (its first media:content and its media:thumbnail) or a media:content (and a
	 * media:thumbnail inside it). Without a medium attribute the medium is the MIME type's first
	 * part ("video/mp4" gives "video").
	 */
	private static LIFeedMediaGroup getMediaGroup(LIXMLNode node) {
		LIFeedMediaGroup group = new LIFeedMediaGroup();
		LIXMLNode content = "group".equals(node.getName()) ? node.getChildWithName("content")
				: "content".equals(node.getName()) ? node : null;
		LIXMLNode thumbnail = node.getChildWithName("thumbnail");
		// A group's own thumbnail takes precedence over one inside its content.
		if (thumbnail == null && content != null) {
			thumbnail = content.getChildWithName("thumbnail");
		}
		if (content != null) {
			group.setContentURL(content.getAttribute("url"));
			String medium = content.getAttribute("medium");
			String type = content.getAttribute("type");
			if (!LIUtils.hasValue(medium) && type != null && type.contains("/")) {
				// Example: type "audio/mpeg" with no medium gives "audio". A type without "/"
				// leaves the medium as it was read.
				medium = type.substring(0, type.indexOf('/'));
			}
			group.setContentMedium(medium);
			// A non-numeric duration leaves the duration at 0.
			try {
				if (content.getAttribute("duration") != null) {
					group.setContentDuration(Float.parseFloat(content.getAttribute("duration")));
				}
			} catch (NumberFormatException e) {
				// no duration
			}
		}
		if (thumbnail != null) {
			group.setThumbnailURL(thumbnail.getAttribute("url"));
		}
		return group;
	}

	/**
	 * The text inside the current element (nested elements' text included), trimmed.
	 */
	private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder text = new StringBuilder();
		int depth = parser.getDepth();
		// The depth check lets the end tags of nested elements pass, so a title of "A " followed
		// by a nested element with text "B" yields "A B".
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// Leaves the parser on the element's end tag, which the caller's loop relies on.
		return text.toString().trim();
	}

	/**
	 * The current element as an LIXMLNode tree (local names, attributes, trimmed own text).
	 */
	private static LIXMLNode readNode(XmlPullParser parser) throws XmlPullParserException, IOException {
		LIXMLNode node = new LIXMLNode(parser.getName());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			node.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		// Each recursive call consumes its own end tag, so the first END_TAG seen here belongs to
		// this element.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				node.addChild(readNode(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// Holds only this element's own text; the text of its children is kept in the child nodes.
		node.setValue(text.toString().trim());
		return node;
	}
}
