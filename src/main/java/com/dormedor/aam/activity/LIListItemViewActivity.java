/*
 * Shows a swipeable pager of list items taken from the application object, one page per item. Each
 * page is drawn by filling an HTML template with that item's fields and loading the result into
 * the page's WebView. LoadTemplateTask does the filling through replaceHTMLInTemplate on a worker
 * thread, then loads the page and clears the loading flag on the UI thread. The options menu
 * offers share, previous/next and a favourite toggle. Favourite changes run on their own threads
 * behind a popup that hides itself on a timer. The shared state is itemSelected, _itemList and the
 * item field, which the template steps read in turn.
 */
package com.dormedor.aam.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.activity.preference.LIPreferencesActivity;
import com.dormedor.aam.adapter.LIPagerAdapter;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.youtube.LIYoutubeItem;
import com.dormedor.aam.services.manager.LIFavoriteManager;
import com.dormedor.aam.services.manager.LIReachabilityManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LIListItemViewActivity extends LIHTMLViewActivity {

	public static final String TYPE = ".activity.LIListItemViewActivity";
	private boolean _upDownButtonEnabled;
	private boolean _slideShowGestureEnabled;
	private String _htmlTemplate;
	protected List<LIListItem> _itemList;
	/**
	 * The item being rendered, set by replaceHTMLInTemplate and read by the style and body steps;
	 * because it is shared, loadTemplate is synchronized so two page tasks cannot interleave their
	 * fills.
	 */
	protected LIListItem item;
	/**
	 * Guards loadingItem, which is set by lockLoadingItem and cleared by
	 * LoadTemplateTask.onPostExecute once a page has been handed to its WebView.
	 */
	private Object loadingItemLock = new Object();
	private boolean loadingItem;
	private String baseHref;

	/**
	 * The markers are regular expressions, with $ and braces escaped, because they are passed to
	 * replaceAll; the _NOT_REGEX twins hold the literal text so contains() can skip a regex pass
	 * when the marker is absent.
	 */
	protected static final String BASE_HREF = "\\$\\{BASE_HREF\\}";
	protected static final String STYLE_MARK = "\\$\\{STYLE\\}";
	/**
	 * "%@" is swapped for a class name with replaceFirst, e.g. TITLE_CLASS gives
	 * ".title{display:none;}".
	 */
	protected static final String STYLE_HIDDEN_CLASS = ".%@{display:none;}";
	protected static final String STYLE_SHOW_CLASS = ".%@{display:block;}";
	protected static final String TITLE_MARK = "\\$\\{TITLE\\}";
	protected static final String TITLE_ESCAPED_MARK = "\\$\\{TITLE_ESCAPED\\}";
	protected static final String SUBTITLE_MARK = "\\$\\{SUBTITLE\\}";
	protected static final String SUBTITLE_ESCAPED_MARK = "\\$\\{SUBTITLE_ESCAPED\\}";
	protected static final String THUMBNAIL_MARK = "\\$\\{THUMBNAIL\\}";
	protected static final String THUMBNAIL_MARK_NOT_REGEX = "${THUMBNAIL}";
	protected static final String THUMBNAIL_ESCAPED_MARK = "\\$\\{THUMBNAIL_ESCAPED\\}";
	protected static final String IMAGE_MARK = "\\$\\{IMAGE\\}";
	protected static final String IMAGE_MARK_NOT_REGEX = "${IMAGE}";
	protected static final String IMAGE_ESCAPED_MARK = "\\$\\{IMAGE_ESCAPED\\}";
	protected static final String LEAD_MARK = "\\$\\{LEAD\\}";
	protected static final String LEAD_MARK_NOT_REGEX = "${LEAD}";
	protected static final String LEAD_ESCAPED_MARK = "\\$\\{LEAD_ESCAPED\\}";
	protected static final String LEAD_ESCAPED_MARK_NOT_REGEX = "${LEAD_ESCAPED}";

	/**
	 * Each field has a pair of classes: the plain one wraps content shown when the field has a
	 * value, and the not- one wraps a fallback shown when it is empty.
	 */
	protected static final String IMAGE_CLASS = "image";
	protected static final String IMAGE_NOT_CLASS = "not-image";
	protected static final String SUBTITLE_CLASS = "subtitle";
	protected static final String SUBTITLE_NOT_CLASS = "not-subtitle";
	protected static final String THUMBNAIL_CLASS = "thumbnail";
	protected static final String THUMBNAIL_NOT_CLASS = "not-thumbnail";
	protected static final String TITLE_CLASS = "title";
	protected static final String TITLE_NOT_CLASS = "not-title";
	protected static final String LEAD_CLASS = "lead";
	protected static final String LEAD_NOT_CLASS = "not-lead";

	// Favorites
	private String favoritesName;
	/**
	 * Read from the "favMaxItems" extra; Bundle.getInt yields 0 when the key is absent.
	 */
	private int favoritesMaxItems;
	private Handler mHandler = new Handler();
	private Dialog favDialog;
	private ImageView favView;
	/**
	 * Milliseconds the favourite popup stays up before hideFavDialog closes it.
	 */
	private static final int DIALOG_TIMER = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry an extras bundle, since loadIntentExtras dereferences it
		// directly.
		loadIntentExtras();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// By this point the item list and itemSelected are expected to be loaded and the adapter
		// set, so the dot count and the starting page can be applied.
		loadDots();
		initDialog();
		viewPager.setCurrentItem(itemSelected);
	}

	@Override
	protected void setViewPagerAdapter() {
		loadItems();
		// An empty list still gets one page; getItem returns null for it, so its template is
		// loaded without any item values filled in.
		pagerAdapter = new LIPagerAdapter(this, (_itemList.size() > 0 ? _itemList.size() : 1));
		pagerAdapter.setPagerHandler(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(getOnPageChangeListener());
	}

	@Override
	public void downloadHTML(View view, int position) {
		// Each page render runs as its own task so template loading stays off the UI thread.
		new LoadTemplateTask(view).execute(position);
	}

	/**
	 * Returns an empty string when no template name is set, so the WebView receives an empty
	 * document.
	 */
	protected synchronized String loadTemplate(int position) {
		String htmlTemplate = "";
		if (LIUtils.hasValue(getHtmlTemplate())) {
			Log.d("AAM", "loading template...");
			htmlTemplate = LIResourceManager.getContentFile(this, getHtmlTemplate());
			Log.d("AAM", "template loaded!");
			htmlTemplate = replaceHTMLInTemplate(htmlTemplate, position);
			Log.d("AAM", "template is complete!");
		}
		return htmlTemplate;
	}

	@Override
	public void initView(View view) {
		super.initView(view);
	}

	private void loadIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		favoritesName = bundle.getString("favFeedName");
		favoritesMaxItems = bundle.getInt("favMaxItems");
	}

	protected void loadItems() {

		itemSelected = ((LIApplication) this.getApplication()).getItemPosition();
		// Arrays.asList gives a fixed-size list over the application's array; an absent array
		// yields an empty list, so later size checks need no null test.
		_itemList = (((LIApplication) this.getApplication()).getItemArray() != null) ? Arrays.asList(((LIApplication) this
				.getApplication()).getItemArray()) : new ArrayList<LIListItem>();
	}

	private void loadDots() {
		// When the dots are visible the pager's bottom margin grows by 25 dip so the dots do not
		// cover it; on a screen with density 2.0 that is 50 px.
		_viewDots.initDots((_itemList != null ? _itemList.size() : 0), itemSelected);
		if (_viewDots.getVisibility() == View.VISIBLE) {
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources()
					.getDisplayMetrics());
			((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).bottomMargin += margin;
		} else {
			((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).bottomMargin = 0;
		}
	}

	@Override
	protected void initExtrasToHide() {
		super.initExtrasToHide();
		// Dots are registered as an extra only when visible at this point, so showExtras and
		// hideExtras later toggle them only in that case.
		if (_viewDots.getVisibility() == View.VISIBLE) {
			getExtrasToHide().add(_viewDots);
		}
	}

	public String getFavoritesName() {
		return favoritesName;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Each item is removed by its id before being added again, so repeated menu preparation
		// never duplicates entries; ids 15, 13, 12 and 20 are the ones onOptionsItemSelected
		// dispatches on.
		if (isShareByEmailEnabled() || isShareByFacebookEnabled() || isShareByTwitterEnabled()) {
			menu.removeItem(15);
			MenuItem item = menu.add(Menu.NONE, 15, menu.size(), R.string.share);
			item.setIcon(android.R.drawable.ic_menu_share);
			item.setEnabled(true);
		}
		if (isUpDownButtonEnabled() && _itemList != null) {
			menu.removeItem(13);
			MenuItem item = menu.add(Menu.NONE, 13, menu.size(), R.string.previous);
			item.setIcon(R.drawable.ic_menu_back);
			// With five items, previous is enabled for positions 1 to 4 and next for positions 0
			// to 3.
			item.setEnabled(itemSelected > 0);

			menu.removeItem(12);
			item = menu.add(Menu.NONE, 12, menu.size(), R.string.next);
			item.setIcon(R.drawable.ic_menu_forward);
			item.setEnabled(itemSelected < (_itemList.size() - 1));
		}
		// The favourite entry appears only when a favourites name was passed and the current item
		// is a feed item. Its title reflects stored state: downloading (disabled), remove, or add.
		if (LIUtils.hasValue(favoritesName) && getItem(itemSelected) instanceof LIFeedItem) {
			menu.removeItem(20);
			LIFeedItem feedItem = (LIFeedItem) _itemList.get(itemSelected);
			LIFeedItem favItem = LIFavoriteManager.getFavoriteFeedItem(this, feedItem, getFavoritesName());
			MenuItem item;
			boolean enabled = true;
			if (favItem != null) {
				if (favItem.getStatus() == LIFeedItem.Status.DOWNLOADING) {
					item = menu.add(Menu.NONE, 20, menu.size(), R.string.downloading_fav);
					enabled = false;
				} else {
					item = menu.add(Menu.NONE, 20, menu.size(), R.string.remove_fav);
				}
			} else {
				item = menu.add(Menu.NONE, 20, menu.size(), R.string.add_fav);
			}
			item.setAlphabeticShortcut('f');
			item.setIcon(R.drawable.ic_menu_star);
			item.setEnabled(enabled);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 13, 12 and 15 are consumed here; every other id, including the favourite toggle,
		// also goes to the superclass.
		boolean ret = true;
		if (item.getItemId() == 13) {
			previous();
		} else if (item.getItemId() == 12) {
			next();
		} else if (item.getItemId() == 15) {
			share();
		} else {
			if (item.getItemId() == 20) {
				// Add versus remove is chosen by comparing the item's current title with the
				// add_fav string, so the title is flipped after each action to keep that test
				// correct.
				if (item.getTitle().equals(getString(R.string.add_fav))) {
					addFavoriteFeedItem();
					item.setTitle(R.string.remove_fav);
				} else {
					removeFavoriteFeedItem();
					item.setTitle(R.string.add_fav);
				}
			}
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	protected void share() {
		// A feed item is shared only if it has a link; any other non-null item is treated as a
		// YouTube item and its link is shared.
		if (getItem(itemSelected) instanceof LIFeedItem) {
			LIFeedItem item = (LIFeedItem) _itemList.get(itemSelected);
			if (item != null && LIUtils.hasValue(item.getLinkURL())) {
				LIUtils.share(this, item.getLinkURL());
			}
		} else if (getItem(itemSelected) != null) {
			LIUtils.share(this, ((LIYoutubeItem) _itemList.get(itemSelected)).getLinkURL());
		}
	}

	/**
	 * A share link on an item's page shares the item that page shows, as the menu's Share does.
	 */
	@Override
	protected boolean handleIAMShareRequest(Uri uri) {
		share();
		return true;
	}

	/**
	 * No bounds check is made here; movement relies on the menu enabling previous and next only
	 * where a neighbouring item exists.
	 */
	private void previous() {
		itemSelected--;
		viewPager.setCurrentItem(itemSelected);
	}

	private void next() {
		itemSelected++;
		viewPager.setCurrentItem(itemSelected);
	}

	protected String replaceHTMLInTemplate(String template, int position) {
		// Steps run in a fixed order: CSS first, then field values, then embedded video blocks.
		// Each step's duration in milliseconds is logged, and item is set first because the next
		// two steps read it.
		long start;
		item = getItem(position);
		start = new Date().getTime();
		template = replaceStyleHTMLInTemplate(template, position);
		Log.d("AAM", "replaceStyleHTMLInTemplate complete! " + (new Date().getTime() - start));
		start = new Date().getTime();
		template = replaceBodyHTMLInTemplate(template, position);
		Log.d("AAM", "replaceBodyHTMLInTemplate complete! " + (new Date().getTime() - start));
		start = new Date().getTime();
		template = handleYoutubeObjects(template);
		Log.d("AAM", "handleYoutubeObjects complete! " + (new Date().getTime() - start));
		start = new Date().getTime();
		template = handleYoutubeIFrames(template);
		Log.d("AAM", "handleYoutubeIFrames complete! " + (new Date().getTime() - start));
		return template;
	}

	protected LIListItem getItem(int position) {
		// Yields null for any position outside the list, including the single placeholder page of
		// an empty list.
		return (_itemList != null && position >= 0 && position < _itemList.size()) ? _itemList.get(position) : null;
	}

	protected String replaceStyleHTMLInTemplate(String template, int position) {
		String regExpStyles = "";
		// For each empty field, CSS is added that hides the plain class and shows the not- class.
		// With no subtitle and no lead, ${STYLE} becomes the subtitle pair followed by the lead
		// pair. When every field has a value, ${STYLE} is left in the template as is.
		if (item != null) {
			// Se comprueban los valores y se ocultan los campos que no tengan valor
			if (!LIUtils.hasValue(item.getTitle())) {
				regExpStyles += STYLE_HIDDEN_CLASS.replaceFirst("%@", TITLE_CLASS);
				regExpStyles += STYLE_SHOW_CLASS.replaceFirst("%@", TITLE_NOT_CLASS);
			}
			if (!LIUtils.hasValue(item.getSubtitle())) {
				regExpStyles += STYLE_HIDDEN_CLASS.replaceFirst("%@", SUBTITLE_CLASS);
				regExpStyles += STYLE_SHOW_CLASS.replaceFirst("%@", SUBTITLE_NOT_CLASS);
			}
			if (!LIUtils.hasValue(item.getThumbnail())) {
				regExpStyles += STYLE_HIDDEN_CLASS.replaceFirst("%@", THUMBNAIL_CLASS);
				regExpStyles += STYLE_SHOW_CLASS.replaceFirst("%@", THUMBNAIL_NOT_CLASS);
			}
			if (!LIUtils.hasValue(item.getImage())) {
				regExpStyles += STYLE_HIDDEN_CLASS.replaceFirst("%@", IMAGE_CLASS);
				regExpStyles += STYLE_SHOW_CLASS.replaceFirst("%@", IMAGE_NOT_CLASS);
			}
			if (!LIUtils.hasValue(item.getLead())) {
				regExpStyles += STYLE_HIDDEN_CLASS.replaceFirst("%@", LEAD_CLASS);
				regExpStyles += STYLE_SHOW_CLASS.replaceFirst("%@", LEAD_NOT_CLASS);
			}

			/* Quitamos del html los campos que no tengan valor */
			if (LIUtils.hasValue(regExpStyles)) {
				// regExpStyles is built only from the constants above, so it carries no $ or
				// backslash that replaceAll would treat as group syntax.
				template = template.replaceAll(STYLE_MARK, regExpStyles);
			}

		}

		return template;
	}

	protected String replaceBodyHTMLInTemplate(String template, int position) {
		if (item != null) {
			if (LIUtils.hasValue(getBaseHref())) {
				template = template.replaceAll(BASE_HREF, getBaseHref());
			}
			if (LIUtils.hasValue(item.getTitle())) {
				// quoteReplacement keeps any $ or backslash in item text literal instead of being
				// read as a group reference.
				template = template.replaceAll(TITLE_MARK, Matcher.quoteReplacement(item.getTitle()));
			}
			if (LIUtils.hasValue(item.getSubtitle())) {
				template = template.replaceAll(SUBTITLE_MARK, Matcher.quoteReplacement(item.getSubtitle()));
			}
			if (LIUtils.hasValue(item.getThumbnail())) {
				if (template.contains(THUMBNAIL_MARK_NOT_REGEX)) {
					template = template.replaceAll(THUMBNAIL_MARK, Matcher.quoteReplacement(getThumbnail(item)));
				}
			}
			template = replaceImage(item, template);
			if (LIUtils.hasValue(item.getLead())) {
				if (template.contains(LEAD_MARK_NOT_REGEX)) {
					template = template.replaceAll(LEAD_MARK, Matcher.quoteReplacement(item.getLead()));
				}
			}

			// The escaped markers take form-encoded values (spaces become +) for use inside URLs.
			// They end with their own closing brace, so the earlier ${TITLE} pass never consumed
			// ${TITLE_ESCAPED}.
			if (LIUtils.hasValue(item.getTitle())) {
				template = template.replaceAll(TITLE_ESCAPED_MARK, URLEncoder.encode(item.getTitle()));
			}
			if (LIUtils.hasValue(item.getSubtitle())) {
				template = template.replaceAll(SUBTITLE_ESCAPED_MARK, URLEncoder.encode(item.getSubtitle()));
			}
			if (LIUtils.hasValue(item.getThumbnail())) {
				template = template.replaceAll(THUMBNAIL_ESCAPED_MARK, URLEncoder.encode(item.getThumbnail()));
			}
			if (LIUtils.hasValue(item.getImage())) {
				template = template.replaceAll(IMAGE_ESCAPED_MARK, URLEncoder.encode(item.getImage()));
			}
			if (LIUtils.hasValue(item.getLead())) {
				if (template.contains(LEAD_ESCAPED_MARK_NOT_REGEX)) {
					template = template.replaceAll(LEAD_ESCAPED_MARK, URLEncoder.encode(item.getLead()));
				}
			}
		}

		return template;
	}

	/**
	 * Kept as a separate overridable step so subclasses can change how the image marker is filled.
	 */
	protected String replaceImage(LIListItem item, String template) {
		if (LIUtils.hasValue(item.getImage())) {
			if (template.contains(IMAGE_MARK_NOT_REGEX)) {
				template = template.replaceAll(IMAGE_MARK, Matcher.quoteReplacement(getImage(item)));
			}
		}
		return template;
	}

	/**
	 * Asset URLs pass through unchanged; other values are resolved by
	 * LIResourceManager.getUriFile, and the raw value is kept when that returns null.
	 */
	protected String getImage(LIListItem item) {
		String res = item.getImage();
		if (!item.getImage().contains("file:///android_asset/")) {
			Uri uriImage = LIResourceManager.getUriFile(this, item.getImage());
			res = uriImage != null ? uriImage.toString() : res;
		}
		return res;
	}

	/**
	 * Same resolution as getImage, applied to the thumbnail.
	 */
	protected String getThumbnail(LIListItem item) {
		String res = item.getThumbnail();
		if (!item.getThumbnail().contains("file:///android_asset/")) {
			Uri uriImage = LIResourceManager.getUriFile(this, item.getThumbnail());
			res = uriImage != null ? uriImage.toString() : res;
		}
		return res;
	}

	private String handleYoutubeObjects(String template) {
		// The lazy match stops at the first closing tag, and since "." excludes line breaks here,
		// an element spread over several lines is not matched.
		Pattern patternObject = Pattern.compile("<object.*?</object>");
		StringBuffer sTemplate = new StringBuffer(template);
		Matcher matcherObject = patternObject.matcher(sTemplate);
		String youtubeTemplate;
		while (matcherObject.find()) {
			youtubeTemplate = getYoutubeTemplate(matcherObject.group());
			if (LIUtils.hasValue(youtubeTemplate)) {
				// A block with a YouTube id is swapped for the player markup, and the matcher is
				// rebuilt because the offsets changed; the search restarts from the top. The new
				// markup holds no <object, so the loop ends. A block without an id is left and the
				// search moves past it.
				sTemplate = sTemplate.replace(matcherObject.start(), matcherObject.end(), youtubeTemplate);
				matcherObject = patternObject.matcher(sTemplate);
			}
		}
		return sTemplate.toString();
	}

	private String handleYoutubeIFrames(String template) {
		// Same replacement loop as handleYoutubeObjects, applied to iframe elements.
		Pattern patternIFrame = Pattern.compile("<iframe.*?</iframe>");
		StringBuffer sTemplate = new StringBuffer(template);
		Matcher matcherIFrame = patternIFrame.matcher(sTemplate);
		String youtubeTemplate;
		while (matcherIFrame.find()) {
			youtubeTemplate = getYoutubeTemplate(matcherIFrame.group());
			if (LIUtils.hasValue(youtubeTemplate)) {
				sTemplate = sTemplate.replace(matcherIFrame.start(), matcherIFrame.end(), youtubeTemplate);
				matcherIFrame = patternIFrame.matcher(sTemplate);
			}
		}
		return sTemplate.toString();
	}

	protected String getYoutubeTemplate(String group) {
		// Every ${YOUTUBE_ID} is filled, giving a thumbnail from img.youtube.com and play links
		// using the vnd.youtube scheme.
		final String youtubeTemplate = "<div style='float:left;background-color:#000;background-image:none;padding-bottom:0.5em;position:relative;width:100%;margin-bottom:1em;'><a href='vnd.youtube:${YOUTUBE_ID}'><img width='320' src='http://img.youtube.com/vi/${YOUTUBE_ID}/0.jpg'></a><div style='bottom:15%;position:absolute;'><a href='vnd.youtube:${YOUTUBE_ID}'><img width='320' src='file:///android_asset/img/youtube_play.png' alt='play'/></a></div></div>";
		String ret = "";
		String youtubeId = findYoutubeId(group);
		if (LIUtils.hasValue(youtubeId)) {
			// Returns an empty string when no id is found, which tells the callers to keep the
			// original block.
			ret = youtubeTemplate.replaceAll("\\$\\{YOUTUBE_ID\\}", youtubeId);
		}
		return ret;
	}

	private String findYoutubeId(String group) {
		Pattern pattern = Pattern.compile("[\"|'|.]+http://www.youtube\\.com/(?:v/|embed/)([a-zA-Z0-9_\\-]+)[\"|'|.]*");
		Matcher matcher = pattern.matcher(group);

		if (matcher.find() && matcher.groupCount() >= 1) {
			return matcher.group(1);
		} else {
			return "";
		}
	}

	public boolean isUpDownButtonEnabled() {
		return _upDownButtonEnabled;
	}

	public void setUpDownButtonEnabled(boolean upDownButtonEnabled) {
		_upDownButtonEnabled = upDownButtonEnabled;
	}

	public boolean isSlideShowGestureEnabled() {
		return _slideShowGestureEnabled;
	}

	public void setSlideShowGestureEnabled(boolean slideShowGestureEnabled) {
		_slideShowGestureEnabled = slideShowGestureEnabled;
	}

	public String getHtmlTemplate() {
		return _htmlTemplate;
	}

	public void setHtmlTemplate(String htmlTemplate) {
		_htmlTemplate = htmlTemplate;
	}

	public void setShowDots(boolean showDots) {
		// Does nothing while _viewDots is null.
		if (_viewDots != null) {
			if (showDots) {
				_viewDots.setVisibility(View.VISIBLE);
			} else {
				_viewDots.setVisibility(View.GONE);
			}
		}
	}

	public void setDotsBackground(int drawable) {
		if (_viewDots != null) {
			_viewDots.setDotsBackground(drawable);
		}
	}

	public void setDotsGradientBackground(boolean gradient) {
		if (_viewDots != null) {
			_viewDots.setDotsGradientBackground(gradient);
		}
	}

	@Override
	protected void showExtras() {
		super.showExtras();
		// The dots follow the other extras only if initExtrasToHide registered them.
		if (getExtrasToHide().contains(_viewDots)) {
			setShowDots(true);
		}
	}

	@Override
	protected void hideExtras() {
		super.hideExtras();
		if (getExtrasToHide().contains(_viewDots)) {
			setShowDots(false);
		}
	}

	// FAVORITES

	private void addFavoriteFeedItem() {
		// The cast assumes a feed item, which holds because the menu offers the favourite entry
		// only for feed items.
		final LIFeedItem item = (LIFeedItem) _itemList.get(itemSelected);

		if (!LIFavoriteManager.existsFavoriteFeedItem(this, item, getFavoritesName())) {
			if (LIFavoriteManager.existsFreeSpace(this, getFavoritesName(), favoritesMaxItems)) {
				// The mobile-data question is shown only for items with a video, on a network that
				// is not Wi-Fi, and when the user has not answered before. Both answers record
				// that the user was asked and store whether downloads are allowed, then the add
				// proceeds either way.
				if (LIUtils.hasValue(item.getVideo()) && LIReachabilityManager.isNetworkAvailable(this)
						&& !LIReachabilityManager.isWifiConnection() && !LIPreferencesActivity.isNotifyDownload3G(this)) {
					// Ask whether videos may be downloaded over the mobile network
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.videoDialog3G)).setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.videoDialog3G_btnYES), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									LIPreferencesActivity.setNotifyDownload3G(LIListItemViewActivity.this,
											true);
									LIPreferencesActivity.setAllowDownload3G(LIListItemViewActivity.this,
											true);
									dialog.cancel();
									showFavDialogAdd();
									new Thread(addFeedItemToFavorites).start();
								}
							}).setNegativeButton(getResources().getString(R.string.videoDialog3G_btnNO), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									LIPreferencesActivity.setNotifyDownload3G(LIListItemViewActivity.this,
											true);
									LIPreferencesActivity.setAllowDownload3G(LIListItemViewActivity.this,
											false);
									dialog.cancel();
									showFavDialogAdd();
									new Thread(addFeedItemToFavorites).start();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					showFavDialogAdd();
					new Thread(addFeedItemToFavorites).start();
				}
			} else {
				// When no free slot remains, a dismissible alert reports the limit, formatted with
				// favoritesMaxItems.
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle(getResources().getString(R.string.max_fav_reached_title));
				alert.setMessage(String.format(getResources().getString(R.string.max_fav_reached_message),
						favoritesMaxItems));
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
		}
	}

	private void removeFavoriteFeedItem() {
		showFavDialogRemove();
		new Thread(removeFeedItemToFavorites).start();
	}

	private Runnable addFeedItemToFavorites = new Runnable() {
		@Override
		public void run() {
			// Sets the refresh flag so the favourites list reloads. The item is read by
			// itemSelected when the thread runs, not when the button was pressed.
			LIFavoritesViewActivity.doRefresh = true;
			LIFavoriteManager.addToFavorites(LIListItemViewActivity.this, (LIFeedItem) _itemList.get(itemSelected),
					getFavoritesName());
		}
	};

	private Runnable removeFeedItemToFavorites = new Runnable() {
		@Override
		public void run() {
			LIFavoritesViewActivity.doRefresh = true;
			LIFavoriteManager.removeFavoriteFeedItem(LIListItemViewActivity.this,
					(LIFeedItem) _itemList.get(itemSelected), getFavoritesName());
		}
	};

	/**
	 * The popup exists only when a favourites name was given; showFavDialogAdd and
	 * showFavDialogRemove rely on that, since the favourite menu entry has the same condition.
	 */
	private void initDialog() {
		if (LIUtils.hasValue(getFavoritesName())) {
			favDialog = new Dialog(this, R.style.li_custom_dialog_fav);
			RelativeLayout dialogLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.li_dialog_fav, null);
			favView = (ImageView) dialogLayout.findViewById(R.id.fav_image_view);
			favDialog.setContentView(dialogLayout);
		}
	}

	private Runnable hideFavDialog = new Runnable() {
		@Override
		public void run() {
			// Drops any other pending hide, so two quick shows close the popup at the first timer.
			mHandler.removeCallbacks(hideFavDialog);
			favDialog.hide();
		}
	};

	private void showFavDialogAdd() {
		favView.setImageResource(R.drawable.popup_preferits);
		favDialog.show();
		// mHandler was created along with the activity, so the hide runs on that handler's looper
		// 3000 ms later.
		mHandler.postDelayed(hideFavDialog, DIALOG_TIMER);
	}

	private void showFavDialogRemove() {
		favView.setImageResource(R.drawable.popup_preferits_esborrat);
		favDialog.show();
		mHandler.postDelayed(hideFavDialog, DIALOG_TIMER);
	}

	public void lockLoadingItem() {
		synchronized (loadingItemLock) {
			setLoadingItem(true);
		}
	}

	public void unlockLoadingItem() {
		synchronized (loadingItemLock) {
			setLoadingItem(false);
		}
	}

	public boolean isLoadingItem() {
		synchronized (loadingItemLock) {
			return loadingItem;
		}
	}

	/**
	 * Every read and write of loadingItem goes through loadingItemLock, so a worker thread and the
	 * UI thread see the same value.
	 */
	public void setLoadingItem(boolean loadingItem) {
		synchronized (loadingItemLock) {
			this.loadingItem = loadingItem;
		}
	}

	private class LoadTemplateTask extends AsyncTask<Integer, Void, String> implements
			DialogInterface.OnCancelListener {

		private WebView webview;
		private TextView progress;

		public LoadTemplateTask(View view) {
			// Expects the page view to be a RelativeLayout whose child 1 is the WebView and whose
			// child 0 is a RelativeLayout with the progress TextView at index 1; any other layout
			// fails these casts.
			webview = (WebView) ((RelativeLayout) view).getChildAt(1);
			progress = (TextView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1);
		}

		@Override
		protected void onPreExecute() {
			Log.d("AAM", "load template task has started!");
			progress.setText("2 %");
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Runs on the worker thread and touches no views; it only builds the HTML string.
			return loadTemplate(params[0]);
		}

		@Override
		protected void onPostExecute(String htmlTemplate) {
			progress.setText("8 %");
			// The asset base URL lets relative paths and asset images such as the play overlay
			// resolve. The loading flag is cleared once the load has been started.
			webview.loadDataWithBaseURL("file:///android_asset/", htmlTemplate, "text/html", "utf-8", "");
			unlockLoadingItem();
			Log.d("AAM", "load template task has finished!");
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling a dialog this task is registered with cancels the task and may interrupt
			// its background work.
			cancel(true);
		}

	};

	public void setBaseHref(String baseHref) {
		this.baseHref = baseHref;
	}

	public String getBaseHref() {
		return baseHref;
	}

	@Override
	public void loadView(View view, int position) {
		// Every page the adapter asks for is rendered through downloadHTML.
		downloadHTML(view, position);
	}

}
