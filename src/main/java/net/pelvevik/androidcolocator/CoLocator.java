/*
 * Runs one process-wide connection, created by init and read through instance(). connect opens an
 * OkHttp web socket with a key header. Listener callbacks arrive on OkHttp threads and post their
 * work to the ScanController handler: an open cancels reconnects, shows the notification and
 * resends aliases; settings frames go to updateSettings; a close or failure hides the notification
 * and schedules a reconnect. Outgoing messages go through send.
 */
package net.pelvevik.androidcolocator;

import android.app.Application;
import android.app.Notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.reconnect.ScanController;
import net.pelvevik.androidcolocator.util.DebugLog;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The CoLocator client. It keeps a web socket to the CoLocator server open (wss:// unless the url
 * names its scheme), hands the beacon settings the server sends to the scanners and sends back
 * what they observe and the aliases the app sets. Each text frame is a JSON object with one
 * message: the server sends {"androidBeaconSettings":{...}}; the client sends {"iBeacon":{...}},
 * {"bluetooth":{...}}, {"eddystone":{...}} and {"alias":{"key":...,"value":...}}, byte strings in
 * base64. While connected the service notification is shown. A lost connection is retried with a
 * growing delay.
 */
public final class CoLocator {

    /**
     * The same id is used for notify on open and cancel on loss, so a loss removes the
     * notification an open showed.
     */
    public static final int NOTIFICATION_ID = 754;

    /**
     * Set once by init under the class lock; instance() returns null until then.
     */
    public static CoLocator instance;
    /**
     * Read at each socket open, so it must be set before a connection opens for the notification
     * to show; a later set takes effect on the next open.
     */
    public static Notification serviceNotification;

    public final Application application;
    public final String url;
    public final String key;
    public final OkHttpClient client = new OkHttpClient();
    /**
     * ByteString values are serialized as base64 JSON strings; every other type uses Gson's
     * defaults.
     */
    public final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ByteString.class, (JsonSerializer<ByteString>) (src, type, context) -> new JsonPrimitive(src.base64()))
            .create();
    /**
     * Keeps aliases in the order they were first set; setting a key again replaces its value but
     * keeps its place.
     */
    public final Map<String, String> aliases = new LinkedHashMap<>();
    public final ScanController scanController;
    /**
     * Replaced by every connect; lost compares against it so that events from an older socket are
     * ignored.
     */
    public WebSocket socket;

    public CoLocator(Application application, String url, String key) {
        this.application = application;
        this.url = url;
        this.key = key;
        // Its handler runs all Listener work, and its reconnectManager is what onOpen cancels and
        // lost schedules.
        this.scanController = new ScanController(application, this);
    }

    /**
     * The first call connects; later calls are ignored.
     */
    public static synchronized void init(Application application, String url, String key) {
        // Later calls with a different url or key are ignored rather than applied.
        if (instance == null) {
            instance = new CoLocator(application, url, key);
            instance.connect();
        }
    }

    public static CoLocator instance() {
        return instance;
    }

    public static void setDebugging(boolean debugging) {
        // A static switch read by DebugLog, shared by the whole process.
        DebugLog.enabled = debugging;
    }

    /**
     * The notification shown while the library runs: the text and icon on the given channel.
     */
    public static void setServiceNotificationInfo(Application application, String text, int icon, String channelId) {
        // Built once and kept. It is only shown on the next socket open, and on recent Android
        // versions the channel id must name an existing channel.
        serviceNotification = new NotificationCompat.Builder(application, channelId)
                .setSmallIcon(icon)
                .setContentText(text)
                .setOngoing(true)
                .build();
    }

    /**
     * Names this device to the server, now and on every reconnect.
     */
    public void setAlias(String aliasKey, String value) {
        aliases.put(aliasKey, value);
        // Stored before sending, so if there is no connection yet the alias still goes out on the
        // next open.
        sendAlias(aliasKey, value);
    }

    public void sendAlias(String aliasKey, String value) {
        JsonObject alias = new JsonObject();
        alias.addProperty("key", aliasKey);
        alias.addProperty("value", value);
        send("alias", alias);
    }

    public synchronized void connect() {
        // Cancelling makes the old socket report a failure; by the time lost checks it on the
        // handler, socket already holds the new one, so no extra reconnect is scheduled.
        if (socket != null) {
            socket.cancel();
        }
        Request request = new Request.Builder()
                .url(url.contains("://") ? url : "wss://" + url)
                .header("key", key)
                .build();
        // newWebSocket returns at once; the connection is made in the background and reported to
        // the Listener.
        socket = client.newWebSocket(request, new Listener());
    }

    /**
     * Sends one message; false when there is no connection.
     */
    public boolean send(String name, Object message) {
        JsonObject frame = new JsonObject();
        // Name "alias" with a key k and value v produces the frame
        // {"alias":{"key":"k","value":"v"}}.
        frame.add(name, gson.toJsonTree(message));
        // Read once into a local, so a concurrent connect cannot swap it between the null check
        // and the send. OkHttp's send returns false once the socket is closing, closed or its
        // outgoing buffer is full.
        WebSocket current = socket;
        return current != null && current.send(frame.toString());
    }

    /**
     * Socket events, handed to the main thread.
     */
    public final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Posted to the handler so that the scan controller and the notification are touched
            // from the handler's thread, not from OkHttp's.
            scanController.handler.post(() -> {
                scanController.reconnectManager.cancelReconnect();
                if (serviceNotification != null) {
                    NotificationManagerCompat.from(application).notify(NOTIFICATION_ID, serviceNotification);
                }
                // Every stored alias is sent again on each open, which also delivers any alias
                // whose first send failed while there was no connection.
                for (Map.Entry<String, String> alias : aliases.entrySet()) {
                    sendAlias(alias.getKey(), alias.getValue());
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            // Frames without an androidBeaconSettings member are ignored.
            if (message.has("androidBeaconSettings")) {
                // Decoded on the socket thread; only the finished settings object is posted to the
                // handler.
                final AndroidBeaconSettings settings = gson.fromJson(message.get("androidBeaconSettings"), AndroidBeaconSettings.class);
                scanController.handler.post(() -> scanController.updateSettings(settings));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close with the normal code 1000 to complete the handshake, then
            // treats the socket as lost at once instead of waiting for it to finish closing.
            webSocket.close(1000, null);
            lost(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            lost(webSocket);
        }

        public void lost(WebSocket webSocket) {
            scanController.handler.post(() -> {
                // Drops events from a socket that connect has already replaced, so a deliberate
                // reconnect does not start a second retry chain.
                if (webSocket != socket) {
                    return;
                }
                NotificationManagerCompat.from(application).cancel(NOTIFICATION_ID);
                // The retry timing is left to reconnectManager; the next successful open cancels
                // whatever is still pending.
                scanController.reconnectManager.scheduleReconnect();
            });
        }
    }
}
