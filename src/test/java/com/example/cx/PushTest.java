package com.example.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.example.cx.stub.CasinoXServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** X4: push messages on the install's WebSocket become notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void pushedMessageBecomesANotificationThatOpensMainActivity() throws Exception {
        CasinoXServer server = host.start();
        MainActivity activity = Host.launch();
        Host.service(ForegroundPushNotificationService.class, shadowOf(activity).getNextStartedService());
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        String uuid = Host.app().getInstallUUID();
        assertTrue(server.push(uuid, "{\"title\": \"no value\"}"));
        assertTrue(server.push(uuid, "{\"title\": \"Bonus\", \"value\": \"Your bonus is waiting\"}"));
        assertTrue(Host.until(() -> notifications.size() > 0));
        Host.settle();

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bonus is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
