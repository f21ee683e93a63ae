/*
 * Launches MainActivity twice in one application process and counts the shortcut-install
 * broadcasts. Only one may be sent, so whatever marks the shortcut as requested must persist
 * between launches.
 */
package com.example.cx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home-screen shortcut is requested once per install. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    @Test
    public void shortcutBroadcastSentOncePerInstall() throws Exception {
        Host.launch();
        Host.launch();
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                .collect(Collectors.toList());
        assertEquals(1, sent.size());
        assertEquals("CasinoX", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut's intent must target MainActivity so that it opens the app.
        Intent opens = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
