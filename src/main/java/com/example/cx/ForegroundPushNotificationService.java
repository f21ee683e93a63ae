/*
 * Keeps a WebSocket open while the service exists and turns each text message into a system
 * notification. onCreate reads the install UUID that AppMain stores, appends it to the ws_url
 * resource and connects. With no UUID stored, no socket is opened and ws stays null. Each message
 * must be JSON with title and value strings; it is shown with sound, lights and vibration, and
 * tapping it opens MainActivity.
 */
package com.example.cx;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundPushNotificationService extends Service {

    private static final String LOG_TAG = "Foreground push";
    /**
     * This public static flag is never changed in this class; whatever sets it must keep it in
     * step with the service's life.
     */
    public static boolean IS_SERVICE_RUNNING = false;
    private WebSocket ws;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ws != null) {
            ws.close(PushWebSocketListener.NORMAL_STATUS, null);
        }
    }

    /**
     * Builds a notification ID from the day of month and the time. Example: on the 7th at 14:03:09
     * the string "07140309" parses to 7140309; the largest possible value, "31235959", still fits
     * in an int.
     */
    public int createID() {
        Date now = new Date();
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss",  Locale.US).format(now));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String websocketUrl = getResources().getString(R.string.ws_url);
        String uuid = "";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Util.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        uuid = sharedPreferences.getString(Util.INSTALL_UUID, "");
        Log.d(LOG_TAG, uuid);
        // build a new client
        OkHttpClient client = new OkHttpClient();
        // if uuid isn't empty then fire new ws client
        if (!uuid.isEmpty()) {
            // request
            websocketUrl = websocketUrl.concat(uuid);
            Request request = new Request.Builder().url(websocketUrl).build();
            // new ws listener
            PushWebSocketListener listener = new PushWebSocketListener();
            // OkHttp runs the connection on its own threads, so listener callbacks arrive off the
            // main thread.
            ws = client.newWebSocket(request, listener);

            client.dispatcher().executorService().shutdown();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    private final class PushWebSocketListener extends WebSocketListener {
        /**
         * 1000 is the WebSocket status code for a normal closure; it is used in onDestroy and to
         * answer the server's close.
         */
        private static final int NORMAL_STATUS = 1000;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            super.onMessage(webSocket, message);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int mID = createID();
            // use mID as a hash value and use it's
            // again for posting a new notification
            // intent action that fires when tapping on the notification
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, updated in place, and each one opens MainActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                // Throws JSONException if the message is not an object or lacks title or value;
                // the catch then only logs and shows no notification.
                JSONObject data = new JSONObject(message);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                // parsed json
                String title = data.getString("title");
                String value = data.getString("value");
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(title);
                builder.setContentText(value);
                builder.setAutoCancel(true);
                builder.setContentIntent(contentIntent);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setLights(Color.BLUE, 500, 500);
                // Pattern in milliseconds: wait 500, vibrate 500, pause 500.
                builder.setVibrate(new long[]{500, 500, 500});

                mNotificationManager.notify(mID, builder.build());
            }  catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close frame with the normal code so the closing handshake
            // completes.
            webSocket.close(NORMAL_STATUS, null);
        }


        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Failures are only logged; nothing here reconnects the socket.
            Log.w(LOG_TAG, t);
        }
    }
}
