/*
 * Renders item views through a temporary template file and inspects the HTML each ViewPager page's
 * WebView received. open() writes the template, passes its path with share-by-email enabled to
 * openViewActivity from the More tab, and returns the activity that call starts. The tests then
 * page through the items to check placeholder substitution, URL escaping, the CSS that hides
 * missing fields, custom-item paths and date reformatting. They also check the share chooser's
 * link and that YouTube embeds become play links.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.webkit.WebView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.activity.LIYoutubeItemViewActivity;
import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.youtube.LIYoutubeItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The YouTube item view and the template rules. Nothing in the code makes an LIYoutubeItem, so its view is opened as
 * the framework call it is: openViewActivity with an item array, from the More tab's list, with
 * a template of the test's own (the view's htmlTemplate attribute).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest extends CXScreen {

    /**
     * GregorianCalendar counts months from 0, so the 11 here prints as 12 in the PUBDATE patterns
     * below.
     */
    static final Date DATE = new GregorianCalendar(2026, 11, 14, 9, 0).getTime();

    static Activity open(String view, String template, LIListItem... items) throws Exception {
        LIMainActivity main = toTabScreen(2);
        // The last tab's current activity is the LIViewActivity that openViewActivity is called
        // on.
        main.getTabHost().setCurrentTab(main.getTabWidget().getTabCount() - 1);
        // The template goes to a temporary file because htmlTemplate takes a file path; it is
        // written as UTF-8 bytes.
        File file = File.createTempFile("template", ".html");
        Files.write(file.toPath(), template.getBytes("UTF-8"));
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("htmlTemplate", file.getPath());
        attributes.put("shareByEmailEnabled", "true");
        ((LIViewActivity) main.getCurrentActivity()).openViewActivity(view, null, null, items, 0, attributes);
        return Launcher.follow(main);
    }

    @Test
    public void youtubeItem() throws Exception {
        LIYoutubeItem video = new LIYoutubeItem();
        video.setId("cxdemo01");
        video.setTitle("Derby highlights");
        video.setPubDate(DATE);
        video.setDescription("Both goals, $2 a view");
        video.setContent("The whole second half \\ 45'");
        video.setLinkURL("http://localhost:8089/pages/derby.html");
        LIYoutubeItem bare = new LIYoutubeItem();
        bare.setId("cxdemo02");
        LIYoutubeItem contentOnly = new LIYoutubeItem();
        contentOnly.setId("cxdemo03");
        contentOnly.setContent("Second half");
        Activity view = open("LIYoutubeItemViewActivity", "<style>${STYLE}</style>${TITLE}|${YOUTUBE_ID}|${PUBDATE}|${DESCRIPTION}|${CONTENT}"
                + "|${DESCRIPTION_ESCAPED}|${CONTENT_ESCAPED}", video, bare, contentOnly);
        assertTrue(view instanceof LIYoutubeItemViewActivity);
        // Plain fields are inserted raw, while the _ESCAPED variants are form-URL-encoded: a space
        // becomes +, a comma %2C, $ %24, a backslash %5C and an apostrophe %27.
        String html = html(view, 0);
        assertTrue(html, html.endsWith("</style>Derby highlights|cxdemo01|" + DATE.toLocaleString() + "|Both goals, $2 a view|The whole second half \\ 45'"
                + "|Both+goals%2C+%242+a+view|The+whole+second+half+%5C+45%27"));
        assertFalse(html, html.contains("pubdate{display:none;}") || html.contains("description{display:none;}"));
        Menu menu = new RoboMenu(view);
        view.onPrepareOptionsMenu(menu);
        // Item 15 is chosen after the menu is prepared; the chooser wraps the share intent, whose
        // text carries the item's link.
        view.onOptionsItemSelected(menu.findItem(15));
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals("http://localhost:8089/pages/derby.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        ((ViewPager) view.findViewById(R.id.view_pager)).setCurrentItem(1);
        html = html(view, 1);
        // An item with only an id gets CSS hiding each empty field, and its placeholders are left
        // as written.
        assertTrue(html, html.contains(".meta-info pubdate{display:none;}.not-meta-info pubdate{display:block;}.rojo description{display:none;}"
                + ".not-rojo description{display:block;}.content{display:none;}.not-content{display:block;}.title{display:none;}"));
        assertTrue(html, html.endsWith("</style>${TITLE}|cxdemo02|${PUBDATE}|${DESCRIPTION}|${CONTENT}|${DESCRIPTION_ESCAPED}|${CONTENT_ESCAPED}"));

        ((ViewPager) view.findViewById(R.id.view_pager)).setCurrentItem(2);
        html = html(view, 2);
        // With content but no description, only the description rule is added.
        assertTrue(html, html.contains(".rojo description{display:none;}") && !html.contains(".content{display:none;}"));
    }

    /**
     * Builds a custom-item tree: each node gets its value, and children are appended in argument
     * order, as the CUSTOM_ITEM paths below walk them.
     */
    static LIXMLNode node(String name, String value, LIXMLNode... children) {
        LIXMLNode node = new LIXMLNode(name);
        node.setValue(value);
        for (LIXMLNode child : children) {
            node.addChild(child);
        }
        return node;
    }

    /** Marks, date formats, custom items, fields without a value hidden, YouTube embeds to play links */
    @Test
    public void marks() throws Exception {
        LIFeedItem full = new LIFeedItem();
        full.setTitle("Tram & bus");
        full.setDescription("<b>Two lines</b>");
        full.setCategory("Local");
        full.setLinkURL("http://localhost/?a&b");
        full.setCreator("Anna");
        full.setPubDate(DATE);
        // The date node is parsed with the pattern before the semicolon and printed with the one
        // after, while the day node's single pattern serves only for output.
        full.setCustomItem(node("customItem", "", node("date", "2026/12/13"), node("day", "2026-12-14"),
                node("team", "CX City"), node("columns", "", node("column", "CX City"), node("column", "14"))));
        LIFeedItem bare = new LIFeedItem();
        bare.setTitle("Bare");
        Activity view = open("NewsItem", "${STYLE}\n${TITLE}|${TITLE_ESCAPED}|${DESCRIPTION}|${CATEGORY}|${LINKURL}|${LINKURL_ESCAPED}|${CREATOR}\n"
                + "${PUBDATE:(yyyy-MM-dd HH:mm)} ${CUSTOM_ITEM:(none)}|${CUSTOM_ITEM:(team)} ${CUSTOM_ITEM:(columns:Column[1])}\n${CUSTOM_ITEM:(date:Date[yyyy/MM/dd;dd.MM.yy])}\n${CUSTOM_ITEM:(day:Date[dd/MM/yyyy])}\n"
                + "${CUSTOM_ITEM:(team)}\n${CUSTOM_ITEM:(columns:Column[1])}|\n${CUSTOM_ITEM:(columns:Column[9])}|\n${CUSTOM_ITEM:(other)}|\n"
                + "<object><param name=\"movie\" value=\"http://www.youtube.com/v/abc_1-X\"></param></object>\n"
                + "<iframe src=\"http://www.youtube.com/embed/def2\"></iframe>\n<iframe src=\"http://localhost/map.html\"></iframe>", full, bare);
        String html = html(view, 0);
        // & stays raw in TITLE but becomes &amp; in LINKURL. Column[1] yields the second column
        // value, 14, so the index is zero-based, while Column[9] and a missing path give nothing.
        assertTrue(html, html.contains("\nTram & bus|Tram+%26+bus|<b>Two lines</b>|Local|http://localhost/?a&amp;b|http%3A%2F%2Flocalhost%2F%3Fa%26b|Anna\n"
                + "2026-12-14 09:00 |CX City 14\n13.12.26\n14/12/2026\nCX City\n14|\n|\n|\n"));
        assertTrue(html, html.contains(".video{display:none;}.not-video{display:block;}") && !html.contains("title{display:none;}")
                && !html.contains("description{display:none;}") && !html.contains("customitem{display:none;}"));
        // YouTube embeds in both object and iframe form become vnd.youtube links with a thumbnail
        // image, while a non-YouTube iframe passes through unchanged.
        assertTrue(html, html.contains("<a href='vnd.youtube:abc_1-X'><img width='320' src='http://img.youtube.com/vi/abc_1-X/0.jpg'></a>")
                && html.contains("<a href='vnd.youtube:def2'>") && !html.contains("<object")
                && html.contains("<iframe src=\"http://localhost/map.html\"></iframe>"));

        ((ViewPager) view.findViewById(R.id.view_pager)).setCurrentItem(1);
        html = html(view, 1);
        WebView web = page(view, 1);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "iam://handleMedia?name=Slideshow"));
        assertTrue(html, html.contains(".description{display:none;}.not-description{display:block;}.pubdate{display:none;}.not-pubdate{display:block;}")
                && html.contains(".customitem{display:none;}.not-customitem{display:block;}") && !html.contains(".title{display:none;}"));
        // For the bare item most missing placeholders stay as written, but LINKURL_ESCAPED renders
        // as a single space and CREATOR as nothing.
        assertTrue(html, html.contains("\nBare|Bare|${DESCRIPTION}|${CATEGORY}|${LINKURL}| |\n${PUBDATE:(yyyy-MM-dd HH:mm)} "));
    }
}
