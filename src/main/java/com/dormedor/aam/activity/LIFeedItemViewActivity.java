/*
 * Fills an HTML template with the selected feed item's data. replaceStyleHTMLInTemplate first
 * builds CSS rules that hide each section whose field is empty and show its "not-" twin.
 * replaceBodyHTMLInTemplate then swaps each ${...} mark for the item's value, HTML-encoded, raw or
 * URL-encoded depending on the mark. Both passes read the inherited item and end by handing the
 * string to the parent's version. The content field is set in the style pass and read in the body
 * pass, so the style pass must run first for ${CONTENT} to be filled. handleIAMRequest answers the
 * handleMedia link by opening a viewer over the item's image media groups.
 */
package com.dormedor.aam.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.feed.LIFeedMediaGroup;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LIFeedItemViewActivity shows a Feed Item (see {@link LIFeedItem}) taking {@link LIFeedItem} data and the HTML template. 
 * @see LIListItemViewActivity
 */
public class LIFeedItemViewActivity extends LIListItemViewActivity {
	
	public static final String TYPE = ".activity.LIFeedItemViewActivity";
	
	/**
	 * Handle IAM calls
	 */
	@Override
	protected boolean handleIAMRequest(Uri uri){
		// Stays null when the selected entry is not a feed item; a handleMedia request then
		// returns at once without opening anything.
		LIFeedItem feedItem = null;
		
		if(getItem(itemSelected) instanceof LIFeedItem){
			feedItem = (LIFeedItem)getItem(itemSelected);
		}
		
		// The host is compared ignoring case, so "handleMedia" and "HANDLEMEDIA" both match; every
		// other host falls through to the parent.
		if(HTML_FUNC_HANDLE_MEDIA.equalsIgnoreCase(uri.getHost())){
			List<LIListItem> images = new ArrayList<LIListItem>();
			// Returning true here still marks the request as handled, so the parent never sees a
			// handleMedia request, even one it could not serve.
			if(feedItem==null || feedItem.getMediaGroups()==null){
				return true;
			}
			for(LIFeedMediaGroup media: feedItem.getMediaGroups()){
				// Only groups whose medium is exactly "image" are kept, and each new list item
				// carries just the image URL. Example: groups image, video, image give two items.
				// The match is case-sensitive here, unlike showSlideShow.
				if(LIUtils.hasValue(media.getContentMedium()) && media.getContentMedium().equals("image")){
					LIListItem imgItem = new LIListItem();
					imgItem.setImage(media.getContentURL());
					images.add(imgItem);
				}
			}
			
			if(!images.isEmpty()){
				// The "name" query parameter goes through as the first argument, and the viewer
				// starts at index 0; with no image groups nothing opens, but true is still
				// returned.
				openViewActivity(uri.getQueryParameter("name"), null, null, images.toArray(new LIListItem[images.size()]), 0);
			}
			
			return true;
		}
		
		return super.handleIAMRequest(uri);
	}
	
	/**
	 * Marks to find and replace
	 */
	protected static final String DESCRIPTION_CLASS = "description";
	protected static final String DESCRIPTION_NOT_CLASS = "not-description";
	/**
	 * Each mark has a regex form, with $ and braces escaped for replaceAll, and some have a
	 * literal "_NOT_REGEX" form. The literal form is used with contains() to skip the regex pass
	 * when the template lacks the mark.
	 */
	private static final String DESCRIPTION_MARK = "\\$\\{DESCRIPTION\\}";
	private static final String DESCRIPTION_MARK_NOT_REGEX = "${DESCRIPTION}";
	private static final String DESCRIPTION_ESCAPED_MARK = "\\$\\{DESCR_ESCAPED\\}";
	private static final String DESCRIPTION_ESCAPED_MARK_NOT_REGEX = "${DESCR_ESCAPED}";
	
	protected static final String PUBDATE_CLASS = "pubdate";
	protected static final String PUBDATE_NOT_CLASS = "not-pubdate";
	private static final String PUBDATE_MARK = "\\$\\{PUBDATE\\}";
	/**
	 * Group 1 lazily captures the format up to the first ")}". Example: "${PUBDATE:(dd/MM/yyyy)}"
	 * yields "dd/MM/yyyy".
	 */
	private static final String PUBDATE_DATEFORMAT_MARK = "\\$\\{PUBDATE:\\((.*?)\\)\\}";
	private static final String PUBDATE_ESCAPED_MARK = "\\$\\{PUBDATE_ESCAPED\\}";
	
	protected static final String CATEGORY_CLASS = "category";
	protected static final String CATEGORY_NOT_CLASS = "not-category";
	private static final String CATEGORY_MARK = "\\$\\{CATEGORY\\}";
	private static final String CATEGORY_ESCAPED_MARK = "\\$\\{CATEGORY_ESCAPED\\}";
	
	protected static final String LINKURL_CLASS = "linkurl";
	protected static final String LINKURL_NOT_CLASS = "not-linkurl";
	private static final String LINKURL_MARK = "\\$\\{LINKURL\\}";
	private static final String LINKURL_ESCAPED_MARK = "\\$\\{LINKURL_ESCAPED\\}";
	
	private static final String CREATOR_MARK = "\\$\\{CREATOR\\}";
	
	protected static final String GUID_CLASS = "guid";
	protected static final String GUID_NOT_CLASS = "not-guid";
	private static final String GUID_MARK = "\\$\\{GUID\\}";
	private static final String GUID_ESCAPED_MARK = "\\$\\{GUID_ESCAPED\\}";
	
	protected static final String CONTENT_CLASS = "content";
	protected static final String CONTENT_NOT_CLASS = "not-content";
	private static final String CONTENT_MARK = "\\$\\{CONTENT\\}";
	private static final String CONTENT_MARK_NOT_REGEX = "${CONTENT}";
	private static final String CONTENT_ESCAPED_MARK = "\\$\\{CONTENT_ESCAPED\\}";
	private static final String CONTENT_ESCAPED_MARK_NOT_REGEX = "${CONTENT_ESCAPED}";
	/**
	 * Set by replaceStyleHTMLInTemplate and read later by replaceBodyHTMLInTemplate, so it
	 * reflects whichever item the style pass last saw.
	 */
	private String content;
	
	private static final String HTML_FUNC_HANDLE_MEDIA = "handleMedia";
	
	protected static final String CUSTOM_ITEM_CLASS = "customitem";
	protected static final String CUSTOM_ITEM_NOT_CLASS = "not-customitem";
	/**
	 * Group 1 holds either a bare child name or "name:field", where field holds a Date[...] or
	 * Column[...] spec. Example: "${CUSTOM_ITEM:(when:Date[yyyy-MM-dd;dd/MM])}" gives
	 * "when:Date[yyyy-MM-dd;dd/MM]".
	 */
	private static final String CUSTOM_ITEM_MARK = "\\$\\{CUSTOM_ITEM:\\((.*?)\\)\\}";
	/**
	 * Both of these use a greedy capture, so the captured text runs to the last "]" in the field.
	 */
	private static final String CUSTOMITEM_DATE_MARK = "Date\\[(.*)\\]";
	private static final String CUSTOMITEM_COLUMNS_MARK = "Column\\[(.*)\\]";
	
	protected static final String VIDEO_CLASS = "video";
	protected static final String VIDEO_NOT_CLASS = "not-video";
	private static final String VIDEO_MARK = "\\$\\{VIDEO\\}";
	private static final String VIDEO_MARK_NOT_REGEX = "${VIDEO}";
	private static final String VIDEO_ESCAPED_MARK = "\\$\\{VIDEO_ESCAPED\\}";
	
	protected static final String AUDIO_CLASS = "audio";
	protected static final String AUDIO_NOT_CLASS = "not-audio";
	private static final String AUDIO_MARK = "\\$\\{AUDIO\\}";
	private static final String AUDIO_MARK_NOT_REGEX = "${AUDIO}";
	private static final String AUDIO_ESCAPED_MARK = "\\$\\{AUDIO_ESCAPED\\}";
	
	protected static final String MEDIA_CLASS = "media";
	protected static final String MEDIA_NOT_CLASS = "not-media";
	private static final String MEDIA_MARK = "\\$\\{MEDIA\\}";
	private static final String MEDIA_MARK_NOT_REGEX = "${MEDIA}";
	private static final String MEDIA_ESCAPED_MARK = "\\$\\{MEDIA_ESCAPED\\}";

	protected static final String DURATION_CLASS = "duration";
	protected static final String DURATION_NOT_CLASS = "not-duration";
	private static final String DURATION_MARK = "\\$\\{DURATION\\}";
	private static final String DURATION_ESCAPED_MARK = "\\$\\{DURATION_ESCAPED\\}";
	
	protected static final String SLIDESHOW_CLASS = "slideshow";
	protected static final String SLIDESHOW_NOT_CLASS = "not-slideshow";
	
	/**
	 * The mark is written back after the injected rules, so it stays in the output for the parent
	 * pass and any later rules.
	 */
	protected static final String STYLE_MARK = "\\$\\{STYLE\\}";
	
	
	/**
	 * Replace Style HTML Template for the Feed Item
	 */
	@Override
	protected String replaceStyleHTMLInTemplate(String htmlStr, int position){
		LIFeedItem feedItem = null;
		
		if(this.item!=null && this.item instanceof LIFeedItem){
			feedItem = (LIFeedItem)this.item;
		}
		
		String style = "";
		String ret = htmlStr;
		
		// Refreshed on every style pass; the body pass relies on this value. Content rules are
		// only written out when the item is a feed item, since the insertion happens inside that
		// branch.
		content = getContent();

		if(!LIUtils.hasValue(content)){
			// Each empty field appends a pair of rules. Example: empty content adds
			// ".content{display:none;}.not-content{display:block;}", hiding the section and
			// showing its fallback.
			style += ".%@{display:none;}".replaceFirst("%@", CONTENT_CLASS);
			style += ".%@{display:block;}".replaceFirst("%@", CONTENT_NOT_CLASS);
		}
		
		if(feedItem!=null){
			if(!LIUtils.hasValue(feedItem.getCategory())){
				style += ".%@{display:none;}".replaceFirst("%@", CATEGORY_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", CATEGORY_NOT_CLASS);
			}
			
			if(!LIUtils.hasValue(feedItem.getDescription())){
				style += ".%@{display:none;}".replaceFirst("%@", DESCRIPTION_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", DESCRIPTION_NOT_CLASS);
			}
			
			if(!LIUtils.hasValue(feedItem.getPubDate())){
				style += ".%@{display:none;}".replaceFirst("%@", PUBDATE_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", PUBDATE_NOT_CLASS);
			}
			
			if(!LIUtils.hasValue(feedItem.getLinkURL())){
				style += ".%@{display:none;}".replaceFirst("%@", LINKURL_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", LINKURL_NOT_CLASS);
			}
			
			if(!LIUtils.hasValue(feedItem.getGuid())){
				style += ".%@{display:none;}".replaceFirst("%@", GUID_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", GUID_NOT_CLASS);
			}
			
			// The video rule goes through the overridable videoStyle, so subclasses can change
			// when the video section is hidden.
			style = videoStyle(style);				
			
			if(!LIUtils.hasValue(feedItem.getAudio())){
				style += ".%@{display:none;}".replaceFirst("%@", AUDIO_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", AUDIO_NOT_CLASS);
			}
			
			if(!LIUtils.hasValue(feedItem.getMedia())){
				style += ".%@{display:none;}".replaceFirst("%@", MEDIA_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", MEDIA_NOT_CLASS);
			}
			
			if(!LIUtils.hasValue(feedItem.getDuration())){
				style += ".%@{display:none;}".replaceFirst("%@", DURATION_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", DURATION_NOT_CLASS);
			}
			
			// The slideshow is hidden unless there are at least two image groups; null groups
			// count as none.
			if(feedItem.getMediaGroups()==null || !showSlideShow(feedItem.getMediaGroups())){
				style += ".%@{display:none;}".replaceFirst("%@", SLIDESHOW_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", SLIDESHOW_NOT_CLASS);
			}
			
			// Only a null custom item hides this section; the body pass instead checks hasValue
			// before filling the marks.
			if(feedItem.getCustomItem()==null){
				style += ".%@{display:none;}".replaceFirst("%@", CUSTOM_ITEM_CLASS);
				style += ".%@{display:block;}".replaceFirst("%@", CUSTOM_ITEM_NOT_CLASS);
			}
			
			if(LIUtils.hasValue(style)){
				// In the replacement string, "\$" and "\{" turn into literal characters, so every
				// ${STYLE} becomes the rules followed by ${STYLE} again.
				ret = ret.replaceAll(STYLE_MARK, style + STYLE_MARK);
			}
		}
		
		return super.replaceStyleHTMLInTemplate(ret, position);
	}
	
	/**
	 * Add the styles that hide the video section if the item has no video
	 * @param baseStyle style to sum
	 * @return the resulting style
	 */
	protected String videoStyle(String baseStyle){
		// Returns baseStyle unchanged unless the item is a feed item with no video; then the
		// hide/show pair for video is appended.
		String style = baseStyle;
		
		LIFeedItem feedItem = null;
		
		if(this.item!=null && this.item instanceof LIFeedItem){
			feedItem = (LIFeedItem)this.item;
		}
		
		//Video
		if(feedItem!=null && !LIUtils.hasValue(feedItem.getVideo())){
			style += ".%@{display:none;}".replaceFirst("%@", VIDEO_CLASS);
			style += ".%@{display:block;}".replaceFirst("%@", VIDEO_NOT_CLASS);
		}
		
		return style;
	}
	
	/**
	 * Check if there is more than one image to show slide show
	 * @return true if there is a slide show, false in other way
	 */
	private boolean showSlideShow(List<LIFeedMediaGroup> mediaGroups){
		// Counts image groups ignoring case; a null medium never matches. Example: image, IMAGE,
		// video gives 2, so true; a single image gives false.
		int counter = 0;
		
		for(LIFeedMediaGroup mediaGroup: mediaGroups){
			if("image".equalsIgnoreCase(mediaGroup.getContentMedium())){
				counter++;
			}
		}
		
		return counter > 1;
	}
	
	/**
	 * Replace Body HTML Template for the Feed Item
	 */
	@Override
	protected String replaceBodyHTMLInTemplate(String htmlStr, int position){
		LIFeedItem feedItem = null;
		
		if(item!=null && item instanceof LIFeedItem){
			feedItem = (LIFeedItem)item;
		}
		
		String ret = htmlStr;
		
		if(feedItem!=null){
			//  ${CATEGORY}
			if(LIUtils.hasValue(feedItem.getCategory())){
				// The value is HTML-encoded and then passed through quoteReplacement, so any $ or
				// \ in it is inserted literally.
				ret = ret.replaceAll(CATEGORY_MARK, Matcher.quoteReplacement(TextUtils.htmlEncode(feedItem.getCategory())));
			}
			
			// ${DESCRIPTION}
			if(LIUtils.hasValue(feedItem.getDescription())){
				if(ret.contains(DESCRIPTION_MARK_NOT_REGEX)){
					// The description goes in raw, not HTML-encoded, so markup it carries is
					// rendered by the view.
					ret = ret.replaceAll(DESCRIPTION_MARK, Matcher.quoteReplacement(feedItem.getDescription()));
				}
			}
			
			// ${PUBDATE:(formateador)}
			if(LIUtils.hasValue(feedItem.getPubDate())){
				Pattern pattern = Pattern.compile(PUBDATE_DATEFORMAT_MARK);
				Matcher matcher = pattern.matcher(ret);
				
				//Buscamos tag
				if(matcher.find()){
					String grupo = matcher.group(1);
					// Every ${PUBDATE:(...)} mark is replaced using the format of the first one
					// found. Example: marks with (dd/MM) and (yyyy) both render in dd/MM.
					ret = matcher.replaceAll(LIUtils.stringFromDate(feedItem.getPubDate(), grupo));
				}
				// ${PUBDATE}
				ret = ret.replaceAll(PUBDATE_MARK, LIUtils.stringFromDate(feedItem.getPubDate()));
			}
			
			// ${LINKURL}
			if(LIUtils.hasValue(feedItem.getLinkURL())){
				ret = ret.replaceAll(LINKURL_MARK, Matcher.quoteReplacement(TextUtils.htmlEncode(feedItem.getLinkURL())));
			}
			
			// ${CREATOR}
			if(LIUtils.hasValue(feedItem.getCreator())){
				// Unlike the other marks, ${CREATOR} is always consumed: it is cleared when the
				// creator is empty rather than left in the template.
				ret = ret.replaceAll(CREATOR_MARK, Matcher.quoteReplacement(TextUtils.htmlEncode(feedItem.getCreator())));
			}
			else{
				ret = ret.replaceAll(CREATOR_MARK, "");
			}
			
			// ${GUID}
			if(LIUtils.hasValue(feedItem.getGuid())){
				ret = ret.replaceAll(GUID_MARK, Matcher.quoteReplacement(TextUtils.htmlEncode(feedItem.getGuid())));
			}
			
			//${VIDEO}
			if(LIUtils.hasValue(feedItem.getVideo())){
				if(ret.contains(VIDEO_MARK_NOT_REGEX)){
					// The value comes from getVideo, so a path that is not an asset may be swapped
					// for the URI returned by the resource manager.
					ret = ret.replaceAll(VIDEO_MARK, getVideo(feedItem));
				}
			}
			
			//${AUDIO}
			if(LIUtils.hasValue(feedItem.getAudio())){
				if(ret.contains(AUDIO_MARK_NOT_REGEX)){
					ret = ret.replaceAll(AUDIO_MARK, getAudio(feedItem));
				}
			}
			
			//${MEDIA}
			if(LIUtils.hasValue(feedItem.getMedia())){
				if(ret.contains(MEDIA_MARK_NOT_REGEX)){
					ret = ret.replaceAll(MEDIA_MARK, getMedia(feedItem));
				}
			}
			
			// ${DURATION}
			if(LIUtils.hasValue(feedItem.getDuration())){
				// Duration is formatted by getTimeString, and the escaped variant below uses the
				// same text without URL encoding.
				ret = ret.replaceAll(DURATION_MARK, LIUtils.getTimeString(feedItem.getDuration()));
			}
			
			//${CUSTOM_ITEM:(patron)}
			if(feedItem!=null && LIUtils.hasValue(feedItem.getCustomItem())){
				Pattern pattern = Pattern.compile(CUSTOM_ITEM_MARK);
				Matcher matcher = pattern.matcher(ret);
			
				// The matcher walks the template as it was before this loop, because each
				// replaceAll builds a new string. A spec that repeats is met again but finds its
				// marks already replaced.
				while(matcher.find()){
					String grupo = matcher.group(1);
					//Separa Valor de formateador
					String substring = "";
					// A colon splits the spec into child name and field spec; without one, the
					// whole spec is the child name.
					int index = grupo.indexOf(":");
					
					if(index!=-1){
						//Se busca el nodo que estamos buscando
						String name = grupo.substring(0, index);
						String field = grupo.substring(index + 1);
						
						//Formato si es fecha
						Pattern patternDate = Pattern.compile(CUSTOMITEM_DATE_MARK);
						Matcher matcherDate = patternDate.matcher(field);
						
						while(matcherDate.find()){
							String formato = matcherDate.group(1);
							
							//Formato de entrada y de salida separados por ';'
							String[] separar = formato.split(";");
							
							// With "in;out" the value is parsed with the input pattern and printed
							// with the output one. With a single pattern, parseRSSDate's own
							// parsing is used and the pattern only shapes the output. Example:
							// "Date[yyyy-MM-dd;dd/MM]" reads ISO-style and writes day/month.
							if(feedItem.getCustomItem().getChildWithName(name)!=null && LIUtils.hasValue(feedItem.getCustomItem().getChildWithName(name).getValue())){
								if(separar.length > 1){
									SimpleDateFormat sdfOld = new SimpleDateFormat(separar[0]);
									Date receivedDate = LIUtils.parseRSSDate(feedItem.getCustomItem().getChildWithName(name).getValue(), sdfOld);
									substring = LIUtils.stringFromDate(receivedDate, separar[1]);
								}
								else{
									Date receivedDate = LIUtils.parseRSSDate(feedItem.getCustomItem().getChildWithName(name).getValue());
									substring = LIUtils.stringFromDate(receivedDate, separar[0]);
								}
							}
						}
						
						Pattern patternColumns = Pattern.compile(CUSTOMITEM_COLUMNS_MARK);
						Matcher matcherColumns= patternColumns.matcher(field);
						
						while(matcherColumns.find()){
							LIXMLNode node = feedItem.getCustomItem().getChildWithName(name);
							
							if(node!=null){
								List<LIXMLNode> columns = node.getChildrenWithName("column");
								// Integer.parseInt throws NumberFormatException when the bracket
								// text is not a whole number, for example "Column[a]".
								int posicion = Integer.parseInt(matcherColumns.group(1));
								
								// The index must fall inside the child's "column" list; otherwise
								// substring keeps any value set by a Date spec in the same field.
								if(columns!=null && LIUtils.hasValueOr0(posicion) && posicion < columns.size()){
									substring = columns.get(posicion).getValue();
								}
							}
						}
						
					}
					else{
						if(feedItem.getCustomItem().getChildWithName(grupo)!=null){
							// The child's value is used as is, before HTML encoding below.
							substring = feedItem.getCustomItem().getChildWithName(grupo).getValue();
						}
						else{
							// With no such child, the exact mark is replaced by "", removing it
							// from the output. The pattern is rebuilt by putting the quoted spec
							// in place of ".*?", so only this spec's marks match.
							ret = ret.replaceAll(CUSTOM_ITEM_MARK.replace(".*?", Pattern.quote(grupo)), substring);
						}
					}
					
					if(LIUtils.hasValueOr0(substring)){
						// The same per-spec pattern is used here, so other custom marks stay
						// untouched until their own turn in the loop.
						String customMark = CUSTOM_ITEM_MARK.replace(".*?", Pattern.quote(grupo));
						ret = ret.replaceAll(customMark, Matcher.quoteReplacement(TextUtils.htmlEncode(substring)));
					}
				}
			}
			
			// ${CATEGORY_ESCAPED}
			if(LIUtils.hasValue(feedItem.getCategory())){
				// The one-argument URLEncoder.encode uses the platform default charset and turns
				// spaces into "+".
				ret = ret.replaceAll(CATEGORY_ESCAPED_MARK, URLEncoder.encode(feedItem.getCategory()));
			}
			
			// ${DESCR_ESCAPED}
			if(LIUtils.hasValue(feedItem.getDescription())){
				if(ret.contains(DESCRIPTION_ESCAPED_MARK_NOT_REGEX)){
					ret = ret.replaceAll(DESCRIPTION_ESCAPED_MARK, URLEncoder.encode(feedItem.getDescription()));
				}
			}
			
			// ${PUBDATE_ESCAPED}
			if(LIUtils.hasValue(feedItem.getPubDate())){
				// The escaped date uses Date.toLocaleString, not the stringFromDate format used
				// for ${PUBDATE}.
				ret = ret.replaceAll(PUBDATE_ESCAPED_MARK, URLEncoder.encode(feedItem.getPubDate().toLocaleString()));
			}
			
			// ${LINKURL_ESCAPED}
			if(LIUtils.hasValue(feedItem.getLinkURL())){
				ret = ret.replaceAll(LINKURL_ESCAPED_MARK, URLEncoder.encode(feedItem.getLinkURL()));
			}
			else{
				// An empty link leaves a single space rather than an empty string in place of the
				// mark.
				ret = ret.replaceAll(LINKURL_ESCAPED_MARK, " ");
			}
			
			// ${GUID_ESCAPED}
			if(LIUtils.hasValue(feedItem.getGuid())){
				ret = ret.replaceAll(GUID_ESCAPED_MARK, URLEncoder.encode(feedItem.getGuid()));
			}
			
			//${VIDEO_ESCAPED}
			if(LIUtils.hasValue(feedItem.getVideo())){
				ret = ret.replaceAll(VIDEO_ESCAPED_MARK, URLEncoder.encode(feedItem.getVideo()));
			}
			
			//${AUDIO_ESCAPED}
			if(LIUtils.hasValue(feedItem.getAudio())){
				ret = ret.replaceAll(AUDIO_ESCAPED_MARK, URLEncoder.encode(feedItem.getAudio()));
			}
			
			//${MEDIA_ESCAPED}
			if(LIUtils.hasValue(feedItem.getMedia())){
				ret = ret.replaceAll(MEDIA_ESCAPED_MARK, URLEncoder.encode(feedItem.getMedia()));
			}
			
			// ${DURATION_ESCAPED}
			if(LIUtils.hasValue(feedItem.getDuration())){
				ret = ret.replaceAll(DURATION_ESCAPED_MARK, LIUtils.getTimeString(feedItem.getDuration()));
			}
		}
		
		// ${CONTENT}
		if(LIUtils.hasValue(content)){
			if(ret.contains(CONTENT_MARK_NOT_REGEX)){
				ret = ret.replaceAll(CONTENT_MARK, Matcher.quoteReplacement(content));
			}
		}
		
		// ${CONTENT_ESCAPED}
		if(LIUtils.hasValue(content)){
			if(ret.contains(CONTENT_ESCAPED_MARK_NOT_REGEX)){
				ret = ret.replaceAll(CONTENT_ESCAPED_MARK, URLEncoder.encode(content));
			}
		}

		// The parent runs last, so it sees only marks this method left in place.
		return super.replaceBodyHTMLInTemplate(ret, position);
	}

	protected String getVideo(LIFeedItem feedItem){
		// Precondition: the video is non-null, as contains() is called on it. Asset URLs are kept
		// as they are; other paths become the URI from getUriFile, or stay unchanged when that
		// returns null.
		String video = feedItem.getVideo();
		if(!feedItem.getVideo().contains("file:///android_asset/")){
			Uri uri = LIResourceManager.getUriFile(this, feedItem.getVideo());
			if(uri != null){
				video = uri.toString();
			}
		}
		
		return video;
	}
	
	protected String getAudio(LIFeedItem feedItem){
		// Same rules as getVideo, applied to the audio value.
		String audio = feedItem.getAudio();
		if(!feedItem.getAudio().contains("file:///android_asset/")){
			Uri uri = LIResourceManager.getUriFile(this, feedItem.getAudio());
			if(uri != null){
				audio = uri.toString();
			}
		}
		
		return audio;
	}
	
	protected String getMedia(LIFeedItem feedItem){
		// Same rules as getVideo, applied to the media value.
		String media = feedItem.getMedia();
		if(!feedItem.getMedia().contains("file:///android_asset/")){
			Uri uri = LIResourceManager.getUriFile(this, feedItem.getMedia());
			if(uri != null){
				media = uri.toString();
			}
		}
		
		return media;
	}
	
	protected String getContent(){
		LIFeedItem feedItem = null;
		
		if(item != null && item instanceof LIFeedItem){
			feedItem = (LIFeedItem)item;
		}
		
		// Returns "" when the item is not a feed item, so the style pass hides the content section
		// in that case.
		return (feedItem != null) ? feedItem.getContent() : "";
	}
}
