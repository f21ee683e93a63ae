/*
 * Tests the News tab's paged, sectioned feed list: how rows bind and headers pin on a short
 * screen, and what a tap hands to the item view. It also covers how paging stops, the four ways
 * that reload the first page, and the loading row and timeout toast when a page never answers.
 * Both tests open the tab with toTabScreen(2) and firstTab, then poll adapter counts, the pager
 * and views with Launcher.run, because pages and images arrive asynchronously. The second test
 * swaps the shared server's dispatcher and restores a CXServer in finally.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cx.adapter.CXListAdapter;
import com.cx.stub.CXServer;
import com.dormedor.aam.LIApplication;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.adapter.LISectionedAdapter;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.manager.LIResourceManager;

import java.time.Duration;

import launch.Launcher;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The news tab's feed list, its pages, refreshes and errors. */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest extends CXScreen {

    /**
     * Rows through CXListAdapter with their thumbnails, under their section headers; on a small
     * screen the featured header pins the caption of the section scrolled under the top. A tap
     * opens the item view with all items at the item's place.
     */
    @Test
    @Config(qualifiers = "h260dp")
    public void tapOpensItemView() throws Exception {
        // The h260dp qualifier gives a short screen, so small scrolls move sections under the top
        // and the featured header has something to pin.
        LIFeedViewActivity news = firstTab(toTabScreen(2));
        ListView list = find(news.getWindow().getDecorView(), ListView.class);
        // Each section wraps its own adapter; the first must be the app's CXListAdapter.
        assertTrue(news.getAdapter().getLISections().get(0).getAdapter() instanceof CXListAdapter);
        // the tram row (refresh row, [Local], tram) shows its image group's 32 px thumbnail, once
        // page 2 has joined (its rows may be bound to other views)
        Launcher.run(5000, () -> news.getAdapter().getCount() == 10);
        // Child 2 is the tram: child 0 is the refresh row and child 1 the [Local] header.
        ImageView thumbnail = (ImageView) list.getChildAt(2).findViewById(R.id.list_item_thumbnail);
        Launcher.run(5000, () -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 32);
        assertEquals(32, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertTrue(list.getChildAt(1).isShown());
        // at rest the refresh row has no height: [Local] sits right under the title bar
        assertEquals(list.getDividerHeight(), list.getChildAt(1).getTop());
        // While the first section is at the top nothing is pinned, so the featured header stays
        // hidden.
        assertFalse(news.getHeaderView().isShown());
        for (String caption : new String[] {"Sports", "Culture"}) {
            // Scrolls 40 px at a time, up to 8 steps (320 px), letting 100 ms pass after each,
            // until the pinned caption reads Sports and later Culture.
            for (int i = 0; i < 8 && !caption.equals(pinned(news)); i++) {
                list.scrollListBy(40);
                Launcher.run(100, () -> false);
            }
            assertEquals(caption, pinned(news));
        }

        // ListView positions count the refresh row: 0 refresh, 1 [Local], 2 tram, 3 [Sports], 4
        // the derby.
        list.performItemClick(null, 4, 4); // [Sports], the derby
        Activity item = Launcher.follow(news);
        assertEquals("Local team wins the derby", item.getTitle());
        // The application holds the six items without their section headers. The stored position
        // must point at the one whose title the view shows.
        LIListItem[] items = ((LIApplication) item.getApplication()).getItemArray();
        assertEquals(6, items.length);
        assertEquals(items[((LIApplication) item.getApplication()).getItemPosition()].getTitle(), item.getTitle());
        // The intent names the favorites feed and its limit of 5, the cap FavoritesTest runs into.
        assertEquals("favorites", item.getIntent().getStringExtra("favFeedName"));
        assertEquals(5, item.getIntent().getIntExtra("favMaxItems", 0));
    }

    /**
     * Pages until one has no results; the refresh menu, a pull, a move up to the top and the
     * auto-refresh interval each load the first page again; the loading row takes room only while a
     * page loads, and a timeout shows the timeout message.
     */
    @Test
    public void pagesAndRefreshes() throws Exception {
        LIFeedViewActivity news = firstTab(toTabScreen(2));
        LISectionedAdapter rows = news.getAdapter();
        // page 2 joins its items to their sections; page 3 is not found, so paging ends
        Launcher.run(5000, () -> news.getPager().getPage() == 3 && rows.getCount() == 10);
        assertEquals("Jazz festival opens on Friday|Museum extends its opening hours|", titles(rows, 6, 8));
        assertFalse(news.getPager().lockLoadingResults());
        // Adapter row 5 is the [Culture] header; headers report not enabled, so they take no
        // clicks.
        assertFalse(rows.isEnabled(5)); // [Culture]
        // The first page is kept under its own URL with four items; the rest of the list came from
        // page 2.
        assertEquals(4, LIResourceManager.getFeed(news, "http://localhost:8089/feeds/news.xml?page=1&lang=en").getFeedItems().size());

        ListView list = find(news.getWindow().getDecorView(), ListView.class);
        // Each way records row 1 and waits for a different object there, which shows the first
        // page was loaded again and not just redrawn. The rows must still come back as the same
        // ten.
        for (int way = 0; way < 4; way++) {
            Object shown = rows.getItem(1);
            if (way == 0) {
                // 11 is the refresh menu item.
                menu(news, 11);
            } else if (way == 1) {
                // A down, a 290 px drag and an up, all at one instant, make a pull. The refresh
                // view must show while the reload runs.
                long t = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
                assertTrue(news.getRefresh().isRefreshing() && news.getRefresh().getRefreshContentView().isShown());
            } else if (way == 2) {
                // 400 px down, then 800 px up, brings the list back past the top, the move that
                // reloads.
                list.scrollListBy(400);
                Launcher.run(200, () -> false);
                list.scrollListBy(-800);
            } else {
                // Two minutes of main-looper time let the auto-refresh interval run out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
            }
            // Compared by reference: a reloaded page gives a new row object even when the title is
            // the same.
            Launcher.run(5000, () -> rows.getItem(1) != shown && rows.getCount() == 10 && !news.getRefresh().isRefreshing());
            assertNotSame("way " + way, shown, rows.getItem(1));
            assertEquals("way " + way, titles(rows, 0, 10), "Local|City council approves the new tram line|Sports|Local team wins the derby|"
                    + "Cycling race changes its route|Culture|Jazz festival opens on Friday|Museum extends its opening hours|Other|Sunny weekend ahead|");
        }

        // at rest nothing follows the last row
        list.scrollListBy(1000);
        // After the list is scrolled to its end, the loading row must be hidden before the last
        // item's position is measured.
        Launcher.run(5000, () -> !news.getPager().getLoadingView().isShown());
        // getCount includes the refresh row and the loading row, so count - 2 is the last item,
        // Sunny weekend ahead. Subtracting the first visible position turns it into a child index.
        View last = list.getChildAt(list.getCount() - 2 - list.getFirstVisiblePosition()); // Sunny weekend ahead
        // The last item's bottom sits one divider above the list's bottom, so no empty row follows
        // it.
        assertEquals(list.getHeight() - list.getDividerHeight(), last.getBottom());

        // page 2 gets no answer: the loading row shows until the timeout
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Page 2 requests get NO_RESPONSE, which holds the socket open with no answer;
                // every other path goes to a new CXServer.
                return request.getPath().contains("page=2") ? new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) : new CXServer().dispatch(request);
            }
        });
        try {
            // A 200 ms socket timeout ends the wait quickly.
            news.setHttpTimeoutSocket(200); // app.xml's 10 s, shorter
            // A refresh loads page 1, and the end of page 1 asks for page 2, which never answers.
            menu(news, 11);
            TextView loading = (TextView) news.getPager().getLoadingView();
            // The loading row has height only while a page loads, so a visible row with height
            // above 0 shows that page 2 is pending.
            Launcher.run(5000, () -> loading.isShown() && loading.getHeight() > 0);
            assertTrue(loading.getHeight() > 0 && loading.getText().length() > 0);
            Launcher.run(5000, () -> ShadowToast.getLatestToast() != null);
            assertEquals("The server took too long to answer", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so later tests sharing the server get the normal
            // answers.
            server.setDispatcher(new CXServer());
        }
    }

    /** The caption of the featured header, when it shows one */
    private static String pinned(LIFeedViewActivity news) {
        TextView caption = news.getHeaderView().findViewById(R.id.list_item_header_title);
        // Returns null when the featured header holds no caption view.
        return caption != null ? caption.getText().toString() : null;
    }

    private static String titles(LISectionedAdapter rows, int from, int to) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < to; i++) {
            Object row = rows.getItem(i);
            // Every row is either an item or a section; any other type fails the cast.
            s.append(row instanceof LIListItem ? ((LIListItem) row).getTitle() : ((com.dormedor.aam.adapter.LISection) row).getCaption()).append('|');
        }
        return s.toString();
    }
}
