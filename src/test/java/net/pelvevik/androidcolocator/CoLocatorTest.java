/*
 * Runs the CoLocator library under Robolectric against a MockWebServer that upgrades every request
 * to a WebSocket, counts connections and queues each text the device sends. Each test calls start
 * with a settings JSON, which the server pushes to the device as it connects, and start then waits
 * for the shadow scanner's first active scan. seeBeacons feeds built iBeacon results to the
 * library's scan callbacks, and next reads the message that follows. The looper's clock is stepped
 * by hand while the socket runs on real threads, so the tests mix looper steps with real sleeps
 * and polling.
 */
package net.pelvevik.androidcolocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.bridania.master.colocator.CoLocatorManager;
import com.bridania.master.preferences.PreferencesFactory;

import net.pelvevik.androidcolocator.reconnect.ReconnectManager;
import net.pelvevik.androidcolocator.util.ReconnectAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CoLocatorTest {

    /**
     * The region UUID's 16 bytes as hex, matching the dashed UUID in the first test's settings;
     * seeBeacons writes them into each advert.
     */
    static final String UUID_HEX = "F7826DA64FA24E988024BC5B71E0893E";

    Application app;
    MockWebServer server;
    /** What the CoLocator server receives, and how often a device connected. */
    final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    final AtomicInteger connections = new AtomicInteger();
    /**
     * Sent, wrapped in androidBeaconSettings, to each new connection, and nothing is sent while it
     * is null; it is read on the server's thread, so start sets it before init connects.
     */
    String settings;

    @Before
    public void setUp() throws Exception {
        // Clears the library's static instance so this test's init does not reuse an earlier
        // test's.
        CoLocator.instance = null;
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        connections.incrementAndGet();
                        if (settings != null) {
                            webSocket.send("{\"androidBeaconSettings\":" + settings + "}");
                        }
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        received.add(text);
                    }
                });
            }
        });
        server.start();
        PreferencesFactory.getActiveAppPreferences().setCoLocatorUrl("ws://" + server.getHostName() + ":" + server.getPort() + "/socket");
    }

    @After
    public void tearDown() throws Exception {
        CoLocator.instance().socket.cancel();
        server.shutdown();
    }

    /** Starts the library as the app does and waits for the server's settings to reach the scanner. */
    void start(String settings) throws Exception {
        this.settings = settings;
        CoLocatorManager.init(app, "fest");
        // One connection shows init reached the server, and an active scan shows the pushed
        // settings were applied.
        waitUntil(() -> connections.get() == 1 && !scanner().getActiveScans().isEmpty());
    }

    ShadowBluetoothLeScanner scanner() {
        BluetoothLeScanner scanner = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        return shadowOf(scanner);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 10 ms for up to 10 s of wall time, idling the main looper between checks so
     * posted work runs; the closing assert fails the test if the condition still doesn't hold.
     */
    static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }

    /** A batch of iBeacon adverts of the settings' UUID, major 1, with these minors and signals. */
    void seeBeacons(int[] minors, int[] rssis) {
        // Only the low byte of each minor is written and each address ends in one digit of i, so
        // minors must be 0 to 255, a batch at most 10 results, and rssis at least as long as
        // minors.
        ScanResult[] results = new ScanResult[minors.length];
        for (int i = 0; i < minors.length; i++) {
            byte[] advert = new byte[30];
            byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15};
            System.arraycopy(head, 0, advert, 0, head.length);
            for (int b = 0; b < 16; b++) {
                advert[9 + b] = (byte) Integer.parseInt(UUID_HEX.substring(b * 2, b * 2 + 2), 16);
            }
            // Major and minor take bytes 25–26 and 27–28, big-endian, with the high bytes left
            // zero.
            advert[26] = 1;
            advert[28] = (byte) minors[i];
            advert[29] = (byte) 0xC5;
            // parseFromBytes is hidden from apps, so it is reached by reflection.
            ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                    ReflectionHelpers.ClassParameter.from(byte[].class, advert));
            results[i] = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:0" + i), record,
                    rssis[i], SystemClock.elapsedRealtimeNanos());
        }
        for (ScanCallback callback : scanner().getScanCallbacks()) {
            callback.onBatchScanResults(Arrays.asList(results));
        }
        // Runs what the callbacks posted to the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    JSONObject next() throws Exception {
        // With nothing received in 5 s, poll gives null and the JSONObject constructor throws,
        // failing the test.
        return new JSONObject(received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void serverSettingsStartTheScanAndBeaconsAndAliasesAreSent() throws Exception {
        start("{\"ranging\":{\"maxRunTime\":10000,\"minOffTime\":1000,\"iBeaconScan\":true,\"regions\":"
                + "[{\"UUID\":\"f7826da6-4fa2-4e98-8024-bc5b71e0893e\",\"major\":1}]}}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(CoLocator.NOTIFICATION_ID));

        seeBeacons(new int[]{2}, new int[]{-58});
        JSONObject beacon = next().getJSONObject("iBeacon");
        assertEquals(1, beacon.getInt("major"));
        assertEquals(2, beacon.getInt("minor"));
        assertEquals(-58, beacon.getInt("rssi"));
        assertEquals("94Jtpk+iTpiAJLxbceCJPg==", beacon.getString("uuid"));

        CoLocator.instance().setAlias("snsEndpoint", "arn:device:1");
        assertEquals("arn:device:1", next().getJSONObject("alias").getString("value"));
    }

    @Test
    public void windowsSendTheStrongestAndScansKeepTheirCycle() throws Exception {
        start("{\"ranging\":{\"maxRunTime\":2000,\"minOffTime\":1000,\"iBeaconScan\":true,\"regions\":[],"
                + "\"filter\":{\"maxObservations\":1,\"windowSize\":500}}}");
        // Minor 3 is strongest at −50 (minor 2 is seen at −80 and −70), so with maxObservations 1
        // it alone is sent when the 500 ms window closes.
        seeBeacons(new int[]{2, 3, 2}, new int[]{-80, -50, -70});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, next().getJSONObject("iBeacon").getInt("minor"));
        // A real sleep, with the looper clock still, gives the socket time to deliver any second
        // message from that window.
        Thread.sleep(200);
        assertTrue(received.isEmpty());

        // 500 + 1500 ms of looper time since the scan began reaches maxRunTime 2000, so the scan
        // has stopped; 1000 ms more covers minOffTime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(scanner().getActiveScans().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, scanner().getActiveScans().size());
        seeBeacons(new int[]{4}, new int[]{-60});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(4, next().getJSONObject("iBeacon").getInt("minor"));
    }

    @Test
    public void reconnectsBackOffThenGiveUpAfterADay() throws Exception {
        start("{\"ranging\":{\"maxRunTime\":600000,\"minOffTime\":1000,\"iBeaconScan\":true,\"regions\":[]}}");
        ReconnectManager reconnect = CoLocator.instance().scanController.reconnectManager;
        // Each scheduleReconnect multiplies the delay by 1.2 and drops the fraction: 1728 × 1.2 =
        // 2073.6 gives 2073. The delay is read before each call, so the last call waits 2073 ms.
        for (int delay : new int[]{1000, 1200, 1440, 1728, 2073}) {
            assertEquals(delay, reconnect.backoffDelayMs);
            reconnect.scheduleReconnect();
        }
        // waits of 2 s and more are left to the alarm manager
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The looper clock hasn't moved since that call, so the alarm is due exactly 2073 ms from
        // now.
        assertEquals(SystemClock.elapsedRealtime() + 2073, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // 1000 ms on, the first restart connects again, and the connection starts the backoff afresh
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitUntil(() -> connections.get() == 2 && reconnect.backoffDelayMs == 1000);

        // 25 × 3600 × 1000 = 90,000,000 ms, an hour past a day since the first failure.
        reconnect.firstFailureTime = System.currentTimeMillis() - 25 * 3600 * 1000L;
        // Delivered straight to the receiver, the alarm's intent finds more than a day of
        // failures, and no scan is left running.
        reconnect.receiver.onReceive(app, new Intent(ReconnectAction.ACTION_RECONNECT.toString()));
        assertTrue(scanner().getActiveScans().isEmpty());
    }
}
