/*
 * Drives the WebChromeClient of a launched MainActivity through one full-screen video and two
 * file-chooser rounds, checking views and callbacks after each step. Showing a custom view must
 * put it first in videoLayout, show that layout and hide the swiperefresh page, and hiding must
 * call the given callback, empty the layout and show the page again. The chooser rounds answer the
 * started intent through Robolectric's shadow, first with a picked URI, then with a cancel.
 */
package com.example.cx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's full-screen video and file upload. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest {
    @Test
    public void videoShownFullScreenAndPickedFileReturnedToThePage() throws Exception {
        MainActivity activity = Host.launch();
        WebChromeClient chrome = Host.web(activity).getWebChromeClient();
        View page = activity.findViewById(R.id.swiperefresh);
        ViewGroup videoLayout = activity.findViewById(R.id.videoLayout);
        View video = new View(activity);
        // An array, so that the hide callback's lambda can set a value the test reads afterwards;
        // a local boolean could not be changed from inside it.
        boolean[] hidden = {false};

        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, videoLayout.getChildAt(0));
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(0, videoLayout.getChildCount());
        assertEquals(View.VISIBLE, page.getVisibility());

        // Each chooser callback appends here in call order, so index 0 holds the picked round and
        // index 1 the cancelled one, which must be null.
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/1");
        assertTrue(chrome.onShowFileChooser(activity.webView, answers::add, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        chrome.onShowFileChooser(activity.webView, answers::add, null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(answers.get(1));
    }
}
