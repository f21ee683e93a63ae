/*
 * Runs a search twice. The first goes from the search view's bar: it waits for two result rows and
 * checks that the query was stored in the recent-suggestions provider. The second goes from the
 * options menu with a query containing an ampersand, which must arrive percent-encoded and end in
 * the No results dialog with an empty list. The SearchManager shadow supplies searchable metadata
 * so the system search dialog can open, and search() types into that dialog's SearchView.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.SearchView;

import com.cx.search.CXSearchProvider;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.model.list.LIListItem;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** A search from the search view's bar and from the menu, its recent suggestion and its results. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.Searchables.class)
public class SearchTest extends CXScreen {

    /**
     * The system's search service, which reads an activity's searchable from its manifest entry
     * (Robolectric's answers none, so no search dialog would open).
     */
    @Implements(SearchManager.class)
    public static class Searchables {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // GET_META_DATA makes the ActivityInfo carry the activity's searchable meta-data
            // entry.
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            // getActivityMetaData is hidden from the SDK, so it is invoked reflectively as a
            // static method, with a null receiver and user id 0.
            return (SearchableInfo) SearchableInfo.class.getMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class)
                    .invoke(null, app, info, 0);
        }
    }

    @Test
    public void searchBarAndMenu() throws Exception {
        Activity menu = more(toTabScreen(2));
        // Position 5 is Search: the header row shifts the menu's index 4 up by one.
        find(menu.getWindow().getDecorView(), ListView.class).performItemClick(null, 5, 5);
        Activity searchView = Launcher.follow(menu);
        searchView.findViewById(R.id.cx_search_input).performClick();
        LIFeedViewActivity results = search(searchView, "tram");
        Launcher.run(5000, () -> results.getAdapter().getCount() == 2);
        assertEquals("A tram for the whole city", ((LIListItem) results.getAdapter().getItem(1)).getTitle());
        // Queries the provider's suggestions table directly to confirm the submitted query was
        // saved as a recent suggestion.
        Cursor recent = searchView.getContentResolver().query(Uri.parse("content://" + CXSearchProvider.AUTHORITY + "/suggestions"),
                null, null, null, null);
        recent.moveToFirst();
        assertEquals("tram", recent.getString(recent.getColumnIndex(SearchManager.QUERY)));
        recent.close();

        // from the menu; the whole query reaches the server, and nothing has it
        menu(results, 10);
        LIFeedViewActivity none = search(results, "tram&bus");
        // & is encoded as %26 in the query string; left raw, it would split the query into q=tram
        // and a separate bus parameter.
        assertTrue(none.getSource(), none.getSource().endsWith("/search?q=tram%26bus"));
        Launcher.run(5000, () -> "No results".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        assertEquals("There is nothing to show.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(0, none.getAdapter().getCount());
    }

    /** Types the query in the search dialog and submits it: the results activity it starts */
    private static LIFeedViewActivity search(Activity from, String query) throws Exception {
        SearchView field = (SearchView) ShadowDialog.getLatestDialog().findViewById(
                from.getResources().getIdentifier("search_view", "id", "android"));
        // Passing true submits the query as well as setting it, which starts the results activity
        // that follow() then returns.
        field.setQuery(query, true);
        return (LIFeedViewActivity) Launcher.follow(from);
    }
}
