/*
 * Opens a story from the More menu's Opinion list and checks the HTML of the pager's first page.
 * It then checks the HTML of the second page once the pager has moved to it. The first body also
 * shows that an embedded YouTube iframe has become a thumbnail link with the same video id.
 */
package com.cx;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIFeedItemContentViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More > Opinion > a story: its content from an asset, the next one's from the server */
@RunWith(RobolectricTestRunner.class)
public class ContentViewTest extends CXScreen {

    @Test
    public void story() throws Exception {
        Activity opinion = menuRow("Opinion");
        Activity story = tap(opinion, opinion, 1);
        assertTrue(story instanceof LIFeedItemContentViewActivity);
        String html = html(story, 0);
        assertTrue(html, html.contains("<div class=\"content\"><p><b>Why the local team keeps winning.</b> A steady defence"));
        // the embedded YouTube player became a play link
        assertTrue(html, html.contains("<a href='vnd.youtube:cxdemo01'><img width='320' src='http://img.youtube.com/vi/cxdemo01/0.jpg'></a>")
                && !html.contains("<iframe"));
        ((ViewPager) story.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The pager is moved to index 1 first, so the second story's page exists when its HTML is
        // read.
        html = html(story, 1);
        assertTrue(html, html.contains("<div class=\"content\"><p><b>A tram for the whole city.</b> The new line is welcome"));
    }
}
