/*
 * Fills an HTML template for one YouTube list item before handing it to the parent view activity.
 * replaceStyleHTMLInTemplate adds CSS rules that hide the pubdate, description or content blocks
 * the item lacks and show their "not-" fallback blocks instead. replaceBodyHTMLInTemplate swaps
 * the ${...} placeholders for the item's id, date, description and content, both raw and
 * URL-encoded. Both methods pass the result on to the superclass version, so placeholders handled
 * there stay in the template.
 */
package com.dormedor.aam.activity;

import com.dormedor.aam.model.list.youtube.LIYoutubeItem;
import com.dormedor.aam.util.LIUtils;

import java.net.URLEncoder;
import java.util.regex.Matcher;

public class LIYoutubeItemViewActivity extends LIListItemViewActivity {

	public static final String TYPE							= ".activity.LIYoutubeItemViewActivity";
    
	private static final String PUBDATE_NOT_CLASS			= "not-meta-info pubdate";
	private static final String PUBDATE_CLASS				= "meta-info pubdate";
	private static final String DESCRIPTION_NOT_CLASS		= "not-rojo description";
	private static final String DESCRIPTION_CLASS			= "rojo description";
	private static final String CONTENT_NOT_CLASS			= "not-content";
	private static final String CONTENT_CLASS				= "content";
	/**
	 * The "%@" token is swapped for a class name with replaceFirst, giving one CSS rule per call.
	 */
	private static final String STYLE_HIDDEN_CLASS			= ".%@{display:none;}";
	private static final String STYLE_SHOW_CLASS			= ".%@{display:block;}";
	/**
	 * These are regular expressions for replaceAll, so "$", "{" and "}" are escaped to match the
	 * literal text "${NAME}".
	 */
	private static final String ID_MARK						= "\\$\\{YOUTUBE_ID\\}";
	private static final String ID_ESCAPED_MARK				= "\\$\\{YOUTUBE_ID_ESCAPED\\}";
	private static final String PUBDATE_MARK				= "\\$\\{PUBDATE\\}";
    private static final String PUBDATE_ESCAPED_MARK		= "\\$\\{PUBDATE_ESCAPED\\}";
	private static final String DESCRIPTION_MARK			= "\\$\\{DESCRIPTION\\}";
	private static final String DESCRIPTION_ESCAPED_MARK	= "\\$\\{DESCRIPTION_ESCAPED\\}";
    private static final String CONTENT_MARK				= "\\$\\{CONTENT\\}";
    private static final String CONTENT_ESCAPED_MARK		= "\\$\\{CONTENT_ESCAPED\\}";
    private static final String STYLE_MARK					= "\\$\\{STYLE\\}";
	
	@Override
	protected String replaceStyleHTMLInTemplate(String template, int position) {
		// The cast requires the item at this position to be an LIYoutubeItem, or a
		// ClassCastException is thrown.
		LIYoutubeItem youtubeItem = (LIYoutubeItem) getItem(position);
		String ret = null;
		String classCss = "";
		ret = template;
		// Example: with no pubdate, classCss becomes ".meta-info
		// pubdate{display:none;}.not-meta-info pubdate{display:block;}".
		if (!LIUtils.hasValue(youtubeItem.getPubDate())) {
			String div = PUBDATE_CLASS;
			classCss += STYLE_HIDDEN_CLASS.replaceFirst("%@", div);
			div = PUBDATE_NOT_CLASS;
			classCss += STYLE_SHOW_CLASS.replaceFirst("%@", div);
		}
		
		if (!LIUtils.hasValue(youtubeItem.getDescription())) {
			String div = DESCRIPTION_CLASS;
			classCss += STYLE_HIDDEN_CLASS.replaceFirst("%@", div);
			div = DESCRIPTION_NOT_CLASS;
			classCss += STYLE_SHOW_CLASS.replaceFirst("%@", div);
		}
		
		if (!LIUtils.hasValue(youtubeItem.getContent())) {
			String div = CONTENT_CLASS;
			classCss += STYLE_HIDDEN_CLASS.replaceFirst("%@", div);
			div = CONTENT_NOT_CLASS;
			classCss += STYLE_SHOW_CLASS.replaceFirst("%@", div);
		}
		
		// The rules go in just before ${STYLE}, and the mark is kept so the superclass can still
		// replace it. When every field has a value, nothing is inserted.
		if(LIUtils.hasValue(classCss)){
			ret = ret.replaceAll(STYLE_MARK, classCss+STYLE_MARK);
		}
		
		return super.replaceStyleHTMLInTemplate(ret, position);
	}
	
	@Override
	protected String replaceBodyHTMLInTemplate(String template, int position) {
		LIYoutubeItem youtubeItem = (LIYoutubeItem) getItem(position);
		String ret = null;
		ret = template;
		// Placeholders whose field has no value are left in the template for the superclass to
		// handle.
		if(LIUtils.hasValue(youtubeItem.getId())){
			ret = ret.replaceAll(ID_MARK, youtubeItem.getId());
			ret = ret.replaceAll(ID_ESCAPED_MARK, URLEncoder.encode(youtubeItem.getId()));
		}
		if(LIUtils.hasValue(youtubeItem.getPubDate())){
			ret = ret.replaceAll(PUBDATE_MARK, youtubeItem.getPubDate().toLocaleString());
			ret = ret.replaceAll(PUBDATE_ESCAPED_MARK, URLEncoder.encode(youtubeItem.getPubDate().toLocaleString()));
		}
		if(LIUtils.hasValue(youtubeItem.getDescription())){
			// quoteReplacement makes "$" and "\" in the text come out literally instead of being
			// read as group references by replaceAll.
			ret = ret.replaceAll(DESCRIPTION_MARK, Matcher.quoteReplacement(youtubeItem.getDescription()));
			ret = ret.replaceAll(DESCRIPTION_ESCAPED_MARK, URLEncoder.encode(youtubeItem.getDescription()));
		}
		if(LIUtils.hasValue(youtubeItem.getContent())){
			ret = ret.replaceAll(CONTENT_MARK, Matcher.quoteReplacement(youtubeItem.getContent()));
			ret = ret.replaceAll(CONTENT_ESCAPED_MARK, URLEncoder.encode(youtubeItem.getContent()));
		}
		
		return super.replaceBodyHTMLInTemplate(ret, position);
	}
}
