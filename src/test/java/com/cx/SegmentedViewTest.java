/*
 * Opens More > Sections and reads each segment tab back into a label:colour,height,shape,tint
 * string, so both layouts are checked against one expected value. The first test also checks the
 * bar colour and that the second segment is current and loading. It then drains the mock server's
 * request queue and selects menu item 11, expecting the current segment's feed to be requested
 * again. The second test narrows the screen until the tabs sit inside a HorizontalScrollView.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LISegmentedViewActivity;

import java.util.concurrent.TimeUnit;

import launch.Launcher;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** More > Sections: the segmented view. */
@RunWith(RobolectricTestRunner.class)
public class SegmentedViewTest extends CXScreen {

    /** Both segments, labelled and styled as the Sections view says */
    private static final String STYLED = "News:ff0d47a1,32,segment_left,true|Opinion:ff0d47a1,32,segment_right,true|";

    /** Each segment as label:style (the label's colour, the segment's height, shape and tint) */
    private static String segments(LISegmentedViewActivity sections) {
        TabWidget tabs = sections.getTabWidget();
        String shown = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildTabViewAt(i);
            // Child 1 of each tab view is read as the label, so the text sits after another child
            // in the tab layout.
            TextView label = (TextView) tab.getChildAt(1);
            shown += label.getText() + ":" + Integer.toHexString(label.getCurrentTextColor()) + ","
                    + tab.getLayoutParams().height + ","
                    + tab.getResources().getResourceEntryName(shadowOf(tab.getBackground()).getCreatedFromResId()) + ","
                    + tab.getBackground().getColorFilter().equals(new PorterDuffColorFilter(0xFF90CAF9, PorterDuff.Mode.MULTIPLY)) + "|";
        }
        return shown;
    }

    @Test
    public void sectionsShowTheirViewsAsSegmentsOnTheCurrentOneAndRefreshIt() throws Exception {
        LISegmentedViewActivity sections = (LISegmentedViewActivity) menuRow("Sections");
        assertEquals(STYLED, segments(sections));
        assertSame(LinearLayout.class, sections.getTabWidget().getParent().getClass());
        assertEquals(0xFF90CAF9, ((ColorDrawable) sections.getTabWidget().getBackground()).getColor());
        assertEquals(1, sections.getTabHost().getCurrentTab());
        LIFeedViewActivity opinion = (LIFeedViewActivity) sections.getCurrentActivity();
        assertEquals("Opinion", opinion.getTitle());
        Launcher.run(10000, () -> opinion.getAdapter().getCount() > 0);
        // Empties the recorded-request queue, waiting up to 200 ms for each, so the loop below
        // sees only requests made after the menu selection.
        while (server.takeRequest(200, TimeUnit.MILLISECONDS) != null) {
            // requests so far
        }
        RoboMenu menu = new RoboMenu(sections);
        sections.onPrepareOptionsMenu(menu);
        // findItem(11) runs only after onPrepareOptionsMenu has filled the menu.
        sections.onOptionsItemSelected(menu.findItem(11));
        RecordedRequest request;
        // Other feeds may be requested too, so requests are skipped until the opinion feed
        // appears; a 10 s gap with no request fails the test.
        do {
            request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("the current segment not reloaded", request);
        } while (!request.getPath().equals("/feeds/opinion.xml"));
    }

    /** Labels too wide for the screen: the segments scroll; each keeps its style */
    @Test
    @Config(qualifiers = "w70dp")
    public void segmentsScrollWhenTheLabelsAreTooWide() throws Exception {
        LISegmentedViewActivity sections = (LISegmentedViewActivity) menuRow("Sections");
        assertSame(HorizontalScrollView.class, sections.getTabWidget().getParent().getClass());
        assertEquals(STYLED, segments(sections));
        assertEquals(1, sections.getTabHost().getCurrentTab());
    }
}
