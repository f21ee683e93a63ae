/*
 * Tests the item view opened from a list: the HTML built from the template for a news item and a
 * result item, the pager with its dots, the options menu, and how the page's WebViewClient routes
 * each kind of link. Items are opened with tap, and each pager page is read with html and page.
 * Menu actions run by preparing a RoboMenu and passing its items to onOptionsItemSelected. Link
 * checks call shouldOverrideUrlLoading directly and then read the started intent, the current tab
 * or the latest dialog.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIHTMLViewActivity;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.util.LIProgressDialog;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** A news item's detail from the News tab: template, pages, dots, menu; its links */
@RunWith(RobolectricTestRunner.class)
public class ItemViewTest extends CXScreen {

    @Test
    public void newsItem() throws Exception {
        LIMainActivity main = toTabScreen(2);
        // both pages of the feed (the end of the first asks for the second)
        Launcher.run(5000, () -> firstTab(main).getAdapter().getCount() == 10);
        // List position 2 is the tram row.
        Activity item = tap(firstTab(main), main, 2);
        String html = html(item, 0);
        assertTrue(html, html.contains("<div class=\"category\">Local</div>\n<h1 class=\"title\">City council approves the new tram line</h1>"));
        // Day and hour match any two digits; the month, year, minutes and author are fixed.
        assertTrue(html, html.matches("(?s).*<div class=\"pubdate\">\\d\\d/12/2026 \\d\\d:30 Anna Puig</div>.*"));
        // no content of its own: its description shows once, as its content
        String text = "Works start in spring and the line opens in two years.";
        // indexOf equal to lastIndexOf means the text appears exactly once, so the description is
        // not repeated beside its use as content.
        assertTrue(html, html.contains("<div class=\"content\">" + text + "</div>") && html.indexOf(text) == html.lastIndexOf(text));
        // For an item with no video the template's CSS hides the video block and shows the other
        // one, and the category stays visible.
        assertTrue(html, html.contains(".video{display:none;}.not-video{display:block;}") && !html.contains(".category{display:none;}"));
        // the page shows when the web view has loaded it
        WebView web = page(item, 0);
        // The page stays GONE until progress reaches 100.
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());

        // swiped to the next item: its page and dot
        ViewPager pager = item.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        html = html(item, 1);
        // The derby is a video item, so its page shows the play label with the video's length.
        assertTrue(html, html.contains("Local team wins the derby</h1>") && html.contains("▶ Video 1:35"));
        ViewGroup dots = item.findViewById(R.id.html_view_dots_container);
        // There is one dot per item, six in all, and the current dot, index 1, has the colour
        // 0xFFFFFFFF.
        assertEquals(6, dots.getChildCount());
        assertEquals(0xFFFFFFFF, ((GradientDrawable) dots.getChildAt(1).getBackground()).getColor().getDefaultColor());

        Menu menu = new RoboMenu(item);
        // Menu ids used here: 13 Previous, 12 Next, 15 Share, 16 Font size.
        item.onPrepareOptionsMenu(menu);
        assertEquals("Previous|Next|Share|Font size", menu.findItem(13).getTitle() + "|" + menu.findItem(12).getTitle()
                + "|" + menu.findItem(15).getTitle() + "|" + menu.findItem(16).getTitle());
        item.onOptionsItemSelected(menu.findItem(15));
        // Share starts a chooser whose wrapped intent carries the current page's URL as its text.
        Intent chooser = shadowOf(item).getNextStartedActivity();
        assertEquals("http://localhost:8089/pages/derby.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // so does the page's Share link
        WebView derby = page(item, 1);
        assertTrue(shadowOf(derby).getWebViewClient().shouldOverrideUrlLoading(derby, "iam://shareByEmail"));
        chooser = shadowOf(item).getNextStartedActivity();
        assertEquals("http://localhost:8089/pages/derby.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        item.onOptionsItemSelected(menu.findItem(16));
        // After one Font size press, the page's text size is LARGER.
        assertEquals(WebSettings.TextSize.LARGER, page(item, 1).getSettings().getTextSize());
        item.onOptionsItemSelected(menu.findItem(12));
        // Next moves from 1 to 2; two Previous presses then go back to 0.
        assertEquals(2, pager.getCurrentItem());
        item.onOptionsItemSelected(menu.findItem(13));
        item.onOptionsItemSelected(menu.findItem(13));
        assertEquals(0, pager.getCurrentItem());

        // opened from the list without items (its favorites set): the menu prepares, with no favorite item, and Share shares nothing
        firstTab(main).openViewActivity("NewsItem");
        Activity empty = Launcher.follow(main);
        menu = new RoboMenu(empty);
        empty.onPrepareOptionsMenu(menu);
        assertEquals(null, menu.findItem(20));
        empty.onOptionsItemSelected(menu.findItem(15));
        assertEquals(null, shadowOf(empty).getNextStartedActivity());
    }

    /** A league table row's detail: its custom item (date and columns) in the template */
    @Test
    public void resultItem() throws Exception {
        Activity results = menuRow("Results");
        String html = html(tap(results, results, 1), 0);
        // The custom item's date and each of its columns fill the customitem block, each on its
        // own line.
        assertTrue(html, html.contains("<div class=\"customitem\">13/12/2026 ·\nCX City\n35</div>"));
    }

    /** iam:// links (tab, view, share, operation), YouTube play links, other links opened blank */
    @Test
    public void links() throws Exception {
        LIMainActivity main = toTabScreen(2);
        Activity item = tap(firstTab(main), main, 2);
        WebView web = page(item, 0);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "iam://tab?index=3"));
        assertEquals(3, main.getTabHost().getCurrentTab());
        assertTrue(client.shouldOverrideUrlLoading(web, "iam://view?name=Info&title=Help"));
        Intent next = shadowOf(item).getNextStartedActivity();
        // The view definition travels as a Serializable extra; its title is taken from the query.
        LIViewDefinition info = (LIViewDefinition) next.getSerializableExtra(".model.config.LIViewDefinition");
        assertEquals(LIHTMLViewActivity.class.getName() + " Help", next.getComponent().getClassName() + " " + info.getTitle());
        assertTrue(client.shouldOverrideUrlLoading(web, "iam://shareByEmail"));
        next = shadowOf(item).getNextStartedActivity();
        assertEquals("http://localhost:8089/pages/tram.html", ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(client.shouldOverrideUrlLoading(web, "iam://operation?dialog=show"));
        // dialog=show raises an LIProgressDialog.
        LIProgressDialog dialog = (LIProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // shown again before a hide: the earlier dialog goes, the hide takes the new one
        assertTrue(client.shouldOverrideUrlLoading(web, "iam://operation?dialog=show"));
        assertFalse(dialog.isShowing());
        dialog = (LIProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(client.shouldOverrideUrlLoading(web, "iam://operation?dialog=hide"));
        assertFalse(dialog.isShowing());
        assertFalse(client.shouldOverrideUrlLoading(web, "iam://operation?dialog=other"));
        assertFalse(client.shouldOverrideUrlLoading(web, "iam://unknown"));

        // the photos of the item shown, not of the next page made beside it
        assertTrue(client.shouldOverrideUrlLoading(web, "iam://handleMedia?name=Slideshow"));
        assertTrue(shadowOf(item).getNextStartedActivity().getComponent().getClassName().endsWith("LISlideshowViewActivity"));
        assertTrue(client.shouldOverrideUrlLoading(web, "vnd.youtube:cxdemo01"));
        // A vnd.youtube link becomes a view intent on the YouTube URL with the same id.
        assertEquals("http://www.youtube.com/v/cxdemo01", shadowOf(item).getNextStartedActivity().getDataString());
        // linkBehaviour="blank": an HTML view of the link
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:8089/pages/derby.html"));
        next = shadowOf(item).getNextStartedActivity();
        assertEquals("http://localhost:8089/pages/derby.html",
                ((LIViewDefinition) next.getSerializableExtra(".model.config.LIViewDefinition")).getSource());
        // Asset links return false and load in place.
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/about.html"));
        // button=exit finishes the item view.
        assertTrue(client.shouldOverrideUrlLoading(web, "iam://operation?button=exit"));
        assertTrue(item.isFinishing());
    }
}
