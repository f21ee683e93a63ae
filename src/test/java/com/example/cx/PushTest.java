/*
 * Tests ForegroundPushNotificationService's WebSocket. The first test launches the app, starts the
 * service from the intent MainActivity recorded, and pushes messages through the stub server to
 * check the resulting notification. The second test puts a bare MockWebServer on the stub's port
 * instead. It sees the socket open at /ws/ plus the install UUID and then close when the service
 * is destroyed.
 */
package com.example.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.example.cx.stub.CasinoXServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages on the install's WebSocket become notifications. */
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
        // This first message has no value field. The single notification asserted below shows that
        // it produced none.
        assertTrue(server.push(uuid, "{\"title\": \"no value\"}"));
        assertTrue(server.push(uuid, "{\"title\": \"Bonus\", \"value\": \"Your bonus is waiting\"}"));
        assertTrue(Host.until(() -> notifications.size() > 0));
        // After the first notification appears, another second passes, so a late notification from
        // the first message would also be counted.
        Host.settle();

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bonus is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's pending intent holds an intent for MainActivity, so tapping it opens
        // that activity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void socketIsClosedWhenTheServiceIsDestroyed() throws Exception {
        final CountDownLatch closed = new CountDownLatch(1);
        MockWebServer server = new MockWebServer(); // the WebSocket end alone, to see the close
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the client's close so the closing handshake completes. The latch records
                // that the client began closing.
                webSocket.close(code, null);
                closed.countDown();
            }
        }));
        // Listening on the stub server's port makes the service connect here.
        server.start(CasinoXServer.PORT);
        try {
            String uuid = Host.app().getInstallUUID();
            // The service is created without an intent and never started; the connection must
            // already exist after onCreate.
            ServiceController<ForegroundPushNotificationService> service =
                    Robolectric.buildService(ForegroundPushNotificationService.class).create();
            // takeRequest returns null after 10 s without a request, and getPath would then throw.
            assertEquals("/ws/" + uuid, server.takeRequest(10, TimeUnit.SECONDS).getPath());
            service.destroy();
            // Destroying the service must close the socket, which triggers onClosing on the server
            // side.
            assertTrue(closed.await(10, TimeUnit.SECONDS));
        } finally {
            server.shutdown();
        }
    }
}
