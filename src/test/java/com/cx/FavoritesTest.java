/*
 * Runs the favorites cycle end to end. It starts from an empty Favorites tab, adds each news item
 * from the item view until the five-item limit refuses the sixth, removes one there and deletes
 * one by long press in the tab. The list from LIFavoriteManager is fetched once and read live
 * throughout, so its size and first element show each add, remove and delete as it lands. The
 * stored favorites file and the downloaded media are then checked as files in the external cache.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.manager.LIFavoriteManager;
import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LIResourceManager.LIResourceCacheType;

import java.util.List;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Favorites added and removed from the news item view, listed and deleted in the Favorites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends CXScreen {

    @Test
    public void addListRemove() throws Exception {
        // Clearing the resource manager starts with no favorites held in memory, so the empty
        // message must come from what is stored.
        LIResourceManager.clean(); // a new process: no favorites in memory
        // Favorites and their media are checked on external storage below, so it is reported as
        // mounted before the app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LIMainActivity main = toTabScreen(2);
        LIFeedViewActivity favorites = (LIFeedViewActivity) tab(main, 2);
        // The empty tab raises a dialog; the wait ends once the latest dialog carries that
        // message.
        Launcher.run(3000, () -> "You have no favorites yet.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        assertEquals("You have no favorites yet.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        LIFeedViewActivity news = (LIFeedViewActivity) tab(main, 0);
        // List position 2 is the tram: the refresh row comes first, then the [Local] header.
        find(news.getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2); // the tram, first of 6
        Activity item = Launcher.follow(news);
        // Fetched once; the size and order of this same list are read after every step.
        List<LIFeedItem> stored = LIFavoriteManager.getFavoriteFeed(item, "favorites").getFeedItems();
        // each item in turn: the derby's video asks about mobile data, the sixth finds the list full
        for (int i = 0; i < 6; i++) {
            // From the second pass on, 12 (Next) moves to the next item before 20 toggles it as a
            // favorite.
            if (i > 0) {
                menu(item, 12);
            }
            menu(item, 20);
            // Pass 1 is the derby, whose video asks about mobile data; pressing the positive
            // button lets the download go ahead.
            if (i == 1) {
                AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("This video is large. Download it over mobile data?", shadowOf(ask).getMessage());
                ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // The expected size is capped at 5: passes 0 to 4 expect 1 to 5. Pass 5, the sixth
            // item, still expects 5, and the Favorites full dialog is checked after the loop. The
            // wait also needs the newest favorite, first in the list, back at status NONE.
            int count = Math.min(i + 1, 5);
            Launcher.run(5000, () -> stored.size() == count && stored.get(0).getStatus() == LIFeedItem.Status.NONE);
            assertEquals(count, stored.size());
        }
        assertEquals("Favorites full", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        // The favorites file, named by its feed name, and an image and a clip, named by their
        // URLs, must all exist in the external cache.
        for (String file : new String[] {"favorites", "http://localhost:8089/img/news2.png", "http://localhost:8089/media/clip.mp4"}) {
            assertTrue(file, LIFileManager.getAppFile(item, file, LIResourceCacheType.EXTERNAL_CACHE).isFile());
        }
        // 13 (Previous) goes back from the sixth item to the fifth, the museum, and toggling it
        // removes it, leaving 4.
        menu(item, 13);
        menu(item, 20); // removes the museum again
        Launcher.run(5000, () -> stored.size() == 4);
        item.finish();

        // the tab reloads after the change, newest first; a long press deletes
        tab(main, 2);
        Launcher.run(5000, () -> favorites.getAdapter().getCount() == 4);
        assertEquals("Jazz festival opens on Friday", ((LIListItem) favorites.getAdapter().getItem(0)).getTitle());
        ListView list = find(favorites.getWindow().getDecorView(), ListView.class);
        // Child 1 is the newest favorite, Jazz festival; deleting it with the context menu's first
        // entry leaves Cycling race first in the stored list.
        list.showContextMenuForChild(list.getChildAt(1));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Launcher.run(5000, () -> stored.size() == 3);
        assertEquals(3, favorites.getAdapter().getCount());
        assertEquals("Cycling race changes its route", stored.get(0).getTitle());
    }
}
