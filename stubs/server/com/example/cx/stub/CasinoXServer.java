package com.example.cx.stub;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Replacement for CasinoX's servers, on okhttp's MockWebServer at localhost:8090 (the port the app's
 * resources name). Every mirror is a path prefix of it: "" (the main domain), "/cdn" (the update
 * CDN), "/forged" (signs with a key of its own, not the app's), "/unsigned" (answers no signature).
 * <ul>
 * <li>{mirror}/signature/?x=R: {"x": base64(SHA1withRSA(R))}, signed with mirrors_key.pk8, whose
 * certificate is the app's assets/mirrors_key.pub</li>
 * <li>/track_install/, /track_google_registration_token/: recorded; {"success": trackingSucceeds}</li>
 * <li>/apk/package.json: {"CasinoX": {"versionCode": versionCode}}; /apk/*.apk: CasinoX-release.apk
 * (signed with the key of release.crt, the app's own signing certificate) or, with apkSignedLikeApp
 * false, CasinoX-other.apk (another key); both: manifest of com.cx 1.0.17 packed by aapt, signed by
 * jarsigner</li>
 * <li>/ws/{install uuid}: WebSocket; push() sends it {"title","value"} messages</li>
 * <li>anything else: the site's page (index, first-launch page)</li>
 * </ul>
 */
public class CasinoXServer extends Dispatcher {
    public static final int PORT = 8090;
    public static final String DOMAIN = "http://localhost:" + PORT;

    public final BlockingQueue<RecordedRequest> installs = new LinkedBlockingQueue<>();
    public final BlockingQueue<RecordedRequest> tokens = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> signatureChecks = new LinkedBlockingQueue<>();
    public volatile boolean trackingSucceeds = true;
    public volatile int versionCode = 16;
    public volatile boolean apkSignedLikeApp = true;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private final PrivateKey key;
    private final PrivateKey forgedKey;

    public CasinoXServer() throws Exception {
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(data("mirrors_key.pk8")));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        forgedKey = generator.generateKeyPair().getPrivate();
        server.setDispatcher(this);
    }

    public void start() throws IOException {
        server.start(PORT);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Sends a message on the install's WebSocket, waiting up to 10 s for the app to open it. */
    public boolean push(String installUuid, String message) throws InterruptedException {
        for (int i = 0; i < 200 && !sockets.containsKey(installUuid); i++) {
            Thread.sleep(50);
        }
        WebSocket socket = sockets.get(installUuid);
        return socket != null && socket.send(message);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        try {
            int signatureAt = path.indexOf("/signature/?x=");
            if (signatureAt >= 0) {
                String mirror = path.substring(0, signatureAt);
                signatureChecks.add(mirror);
                if (mirror.equals("/unsigned")) {
                    return json("{}");
                }
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(mirror.equals("/forged") ? forgedKey : key);
                signer.update(request.getRequestUrl().queryParameter("x").getBytes("UTF-8"));
                return json("{\"x\": \"" + Base64.getEncoder().encodeToString(signer.sign()) + "\"}");
            }
            if (path.endsWith("/track_install/") || path.endsWith("/track_google_registration_token/")) {
                (path.endsWith("/track_install/") ? installs : tokens).add(request);
                return json("{\"success\": " + trackingSucceeds + "}");
            }
            if (path.endsWith("/apk/package.json")) {
                return json("{\"CasinoX\": {\"versionCode\": \"" + versionCode + "\"}}");
            }
            if (path.contains("/apk/") && path.endsWith(".apk")) {
                return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                        .setBody(new Buffer().write(data(apkSignedLikeApp ? "CasinoX-release.apk" : "CasinoX-other.apk")));
            }
            if (path.startsWith("/ws/")) {
                final String uuid = path.substring(4);
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        sockets.put(uuid, webSocket);
                    }
                });
            }
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h1>CasinoX</h1><p>" + path + "</p></body></html>");
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static byte[] data(String name) throws IOException {
        try (InputStream in = CasinoXServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
