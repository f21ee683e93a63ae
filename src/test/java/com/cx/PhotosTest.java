/*
 * Drives the Photos tab against the server's four single-colour images. It waits until the grid's
 * thumbnails decode, checks their titles and colours, opens an item, and steps through the
 * slideshow by dispatching synthetic touch gestures. Each thumbnail or slide is identified by the
 * colour of its bitmap's top-left pixel. The slideshow's state is flattened into one string of
 * colour, caption and lit dot, so a single assertEquals checks all three.
 */
package com.cx;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.activity.LISlideshowViewActivity;
import com.dormedor.aam.view.LIDotsView;
import com.dormedor.aam.view.LIImageView;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** The Photos tab: gallery and the slideshow its tap opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotosTest.RealViewAnimator.class)
public class PhotosTest extends CXScreen {

    /** Robolectric's ViewAnimator shadow keeps a displayed child of its own, which ViewSwitcher.getNextView
     *  (the slide the slideshow fills) does not read: the real ViewAnimator runs instead */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {}

    /** The server's photos: one solid colour each */
    private static final int[] COLOURS = { 0xFFEF6C00, 0xFF4E342E, 0xFF283593, 0xFFAD1457 };
    /**
     * Each entry is Integer.toHexString of the matching COLOURS value plus a bar, in grid order:
     * 0xFFEF6C00 gives ffef6c00.
     */
    private static final String PHOTOS = "ffef6c00|ff4e342e|ff283593|ffad1457|";

    private static int colour(LIImageView image) {
        // A drawable that is not yet a BitmapDrawable gives 0, which matches no photo colour, so
        // the waits keep polling instead of throwing.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /** The colours of the grid's thumbnails */
    private static String thumbnails(GridView grid) {
        String shown = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown += Integer.toHexString(colour(find(grid.getChildAt(i), LIImageView.class))) + "|";
        }
        return shown;
    }

    /** The Photos tab with both feed pages' thumbnails loaded */
    private static GridView photos() throws Exception {
        LIMainActivity main = toTabScreen(2);
        main.getTabHost().setCurrentTab(1);
        GridView grid = find(main.getCurrentActivity().getWindow().getDecorView(), GridView.class);
        // Thumbnails arrive asynchronously from both feed pages, so the grid is returned only once
        // all four colours appear in order.
        Launcher.run(10000, () -> thumbnails(grid).equals(PHOTOS));
        return grid;
    }

    private static LISlideshowViewActivity slideshow(int position) throws Exception {
        GridView grid = photos();
        // The grid position is also the index into COLOURS, so the wait below knows which slide
        // comes first: position 1 waits for 0xFF4E342E.
        grid.performItemClick(grid.getChildAt(position), position, position);
        LISlideshowViewActivity show = (LISlideshowViewActivity) Launcher.follow((Activity) grid.getContext());
        Launcher.run(5000, () -> colour(image(show)) == COLOURS[position]);
        return show;
    }

    private static LIImageView image(LISlideshowViewActivity show) {
        // Only the ViewSwitcher's current child counts; its other child holds the slide being
        // swapped in or out.
        return find(find(show.getWindow().getDecorView(), ViewSwitcher.class).getCurrentView(), LIImageView.class);
    }

    /** What the slideshow shows: the image's colour, the caption (when visible) and the lit dot */
    private static String shown(LISlideshowViewActivity show) {
        View slide = find(show.getWindow().getDecorView(), ViewSwitcher.class).getCurrentView();
        TextView caption = slide.findViewById(R.id.slide_item_text);
        LIDotsView dots = find(show.getWindow().getDecorView(), LIDotsView.class);
        String lit = "";
        for (int i = 0; i < dots.getChildCount(); i++) {
            // A dot is lit when its GradientDrawable colour is opaque white; the indexes of all
            // lit dots are concatenated, so two lit dots would read as, for example, 12.
            if (((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor() == 0xFFFFFFFF) {
                lit += i;
            }
        }
        // A hidden caption or dot row becomes -, so after a tap the expected string reads colour -
        // -.
        return Integer.toHexString(colour(image(show))) + " " + (caption.isShown() ? caption.getText() : "-")
                + " " + (dots.isShown() ? lit : "-");
    }

    /** A fling (dx in pixels, left when negative), or a tap (0) */
    private static void swipe(LISlideshowViewActivity show, int dx) {
        long t = SystemClock.uptimeMillis();
        // The gesture runs from x 160 through the midpoint to 160 + dx over 80 ms at a fixed y of
        // 200; with dx 0 all three events land on one spot and read as a tap.
        show.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        show.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200, 0));
        show.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 160 + dx, 200, 0));
        // Waits until the image is no longer the white placeholder, so the next shown() call sees
        // the loaded photo.
        Launcher.run(5000, () -> colour(image(show)) != 0xFFFFFFFF); // the loading image
    }

    @Test
    public void galleryShowsBothPagesAndATapOpensTheItem() throws Exception {
        GridView grid = photos();
        String[] titles = { "Harbour at dawn", "Old town market", "Night tram test", "Winter lights" };
        assertEquals(4, grid.getCount());
        assertEquals(PHOTOS, thumbnails(grid));
        for (int i = 0; i < 4; i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.grid_item_title);
            assertEquals(titles[i], title.getText());
            assertEquals(0xFF263238, title.getCurrentTextColor());
        }
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("Night tram test", Launcher.follow((Activity) grid.getContext()).getTitle());
    }

    @Test
    public void slideshowSwipesWithItsDotsAndATapTogglesTheCaption() throws Exception {
        LISlideshowViewActivity show = slideshow(1);
        assertEquals("ff4e342e Saturday stalls in the main square. 1", shown(show));
        swipe(show, -200);
        assertEquals("ff283593 The first test run on the new line. 2", shown(show));
        swipe(show, 200);
        assertEquals("ff4e342e Saturday stalls in the main square. 1", shown(show));
        // A tap hides both the caption and the dots, and the next swipe leaves them hidden.
        swipe(show, 0);
        assertEquals("ff4e342e - -", shown(show));
        swipe(show, -200);
        assertEquals("ff283593 - -", shown(show));
    }

    /** No slide before the first nor after the last: the dots stay at the ends */
    @Test
    public void slideshowStopsAtBothEnds() throws Exception {
        LISlideshowViewActivity show = slideshow(0);
        swipe(show, 200);
        assertEquals("ffef6c00 Fishing boats back in port. 0", shown(show));
        for (int i = 0; i < 4; i++) {
            swipe(show, -200);
        }
        // no description: no caption (not the one its slide view showed before)
        assertEquals("ffad1457  3", shown(show));
    }
}
