/*
 * Drives the app's first start under Robolectric: the normal path to the tab screen, with its tabs
 * and the first tab's sectioned feed, and what Back does on the language dialog and during the
 * splash. The first test reaches the tab screen through toTabScreen. The other two start the
 * launcher and click the dialog entry at index 2 themselves. Each test then inspects the adapter
 * rows or the intent the splash recorded.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.adapter.LISection;
import com.dormedor.aam.adapter.LISectionedAdapter;
import com.dormedor.aam.model.list.LIListItem;

import java.time.Duration;
import java.util.Locale;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** CX starts: splash, language, tab screen with the first tab's feed from the CX server. */
@RunWith(RobolectricTestRunner.class)
public class CXStartTest extends CXScreen {

    @Test
    public void start() throws Exception {
        // Passing 2 must leave the default locale's language as en, which the next line checks.
        LIMainActivity main = toTabScreen(2);
        assertEquals("en", Locale.getDefault().getLanguage());
        StringBuilder tabs = new StringBuilder();
        // Each tab's title view text is joined with a trailing '|', so the expected string ends in
        // a bar and a missing, extra or reordered tab changes it.
        for (int i = 0; i < main.getTabWidget().getTabCount(); i++) {
            tabs.append(((TextView) main.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append('|');
        }
        // the tabs of the server's newer app.xml (remote config update)
        assertEquals("News|Photos|Favorites|Sections|More|", tabs.toString());
        // the news feed's first page, a section per category, the uncategorised item last (the
        // end of a section asks for the next page, whose items join their sections)
        LISectionedAdapter rows = firstTab(main).getAdapter();
        // Sections are written as [caption] and items as their titles, so one string mirrors the
        // row order of the whole list.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            shown.append(row instanceof LISection ? "[" + ((LISection) row).getCaption() + "]" : ((LIListItem) row).getTitle()).append('|');
        }
        // startsWith, contains and endsWith are used instead of one equals because later items may
        // still be joining their sections at this point. Each assertion passes the whole string as
        // its message, so a failure shows every row.
        assertTrue(shown.toString(), shown.toString().startsWith("[Local]|City council approves the new tram line|"
                + "[Sports]|Local team wins the derby|"));
        assertTrue(shown.toString(), shown.toString().contains("[Culture]|Jazz festival opens on Friday|"));
        assertTrue(shown.toString(), shown.toString().endsWith("[Other]|Sunny weekend ahead|"));
    }

    /** Back on the first run's language dialog leaves it up: the choice still goes on to the tab screen */
    @Test
    public void backOnLanguageDialog() throws Exception {
        Activity splash = Launcher.start();
        // On the first run the language dialog is the only dialog raised, so the latest dialog is
        // that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back must leave the dialog showing; the choice made on it afterwards still has to lead
        // on.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(2);
        // peekNextStartedActivity leaves the recorded intent in place, so the assertion below can
        // still take it with getNextStartedActivity.
        Launcher.run(5000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LIMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back during the splash closes it: no tab screen opens when its time is up */
    @Test
    public void backDuringSplash() throws Exception {
        Activity splash = Launcher.start();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // Back must mark the splash as finishing before its time is up.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // finish only marks the activity here, so the test runs onDestroy itself, as a real
        // teardown would.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(splash);
        // Main-looper time runs on past the splash's delay; no start of another activity may have
        // been recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
