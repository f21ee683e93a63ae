/*
 * Opens the Video row of the More menu and checks that its VideoView gets the clip URI and that a
 * loading dialog shows the media message. It then calls the player's prepared and completion
 * listeners by hand, and expects the dialog to close, playback to start and the activity to
 * finish.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** More > Video: the media view. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewTest extends CXScreen {

    @Test
    public void videoPlaysAfterTheLoadingDialogAndTheScreenClosesAtItsEnd() throws Exception {
        Activity video = menuRow("Video");
        ShadowVideoView player = shadowOf(find(video.getWindow().getDecorView(), VideoView.class));
        assertEquals("http://localhost:8089/media/clip.mp4", player.getVideoURIString());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(video.getString(R.string.loading_media), shadowOf(loading).getMessage());
        // Robolectric's VideoView plays nothing: the host's part, prepared and completed, is played here
        player.getOnPreparedListener().onPrepared(null);
        // The prepared callback has to close the dialog and start the video before any completion
        // is simulated, so the order of these two calls matters.
        assertFalse(loading.isShowing());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }
}
