/*
 * Exercises the More tab's menu. It checks the wrapped adapter and the order of the item titles,
 * and that tapping a row opens its view with the configured title and feed. It also checks that
 * the single-item Latest story row loads its feed, starts the first item's view and finishes
 * itself. Both tests start from tab index 2 and reach each activity started by a tap or call
 * through Launcher.follow.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cx.adapter.CXMenuListAdapter;
import com.dormedor.aam.LIApplication;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.model.list.LIListItem;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The More tab's menu list and its single-item feed row. */
@RunWith(RobolectricTestRunner.class)
public class MenuListTest extends CXScreen {

    /** The menu's items through CXMenuListAdapter; a tap opens the item's view with its title */
    @Test
    public void tapOpensView() throws Exception {
        Activity menu = more(toTabScreen(2));
        ListView list = find(menu.getWindow().getDecorView(), ListView.class);
        // The ListView wraps the menu adapter in a HeaderViewListAdapter because of its header
        // row, so click positions are one higher than adapter indexes: Opinion, at index 3 in the
        // wrapped adapter, is click position 4.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        assertTrue(rows.getWrappedAdapter() instanceof CXMenuListAdapter);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getWrappedAdapter().getCount(); i++) {
            titles.append(((LIListItem) rows.getWrappedAdapter().getItem(i)).getTitle()).append('|');
        }
        assertEquals("Results|Sections|Latest story|Opinion|Search|Video|About|", titles.toString());

        // a row naming Opinion with a source and title of its own leaves the config's Opinion as loaded
        ((LIViewActivity) menu).openViewActivity("Opinion", "http://localhost:8089/feeds/news.xml", "Latest");
        // The activity started by the explicit openViewActivity call is taken here, so that the
        // next follow returns the one the tap starts.
        Launcher.follow(menu);
        list.performItemClick(null, 4, 4); // the refresh row, then Opinion fourth
        LIFeedViewActivity opinion = (LIFeedViewActivity) Launcher.follow(menu);
        Launcher.run(5000, () -> opinion.getAdapter().getCount() == 2);
        assertEquals("Opinion", opinion.getTitle());
        assertEquals("A tram for the whole city", ((LIListItem) opinion.getAdapter().getItem(1)).getTitle());
    }

    /** Latest story loads the news feed, opens the view of its first item and closes itself */
    @Test
    public void singleItemFeedOpensFirstItem() throws Exception {
        Activity menu = more(toTabScreen(2));
        find(menu.getWindow().getDecorView(), ListView.class).performItemClick(null, 3, 3);
        Activity latest = Launcher.follow(menu);
        // Waiting on isFinishing gives the feed time to load; the item view is then read from what
        // the finished activity started.
        Launcher.run(5000, latest::isFinishing);
        assertTrue(latest.isFinishing());
        Activity item = Launcher.follow(latest);
        assertEquals("City council approves the new tram line", item.getTitle());
        assertEquals(1, ((LIApplication) item.getApplication()).getItemArray().length);
    }
}
