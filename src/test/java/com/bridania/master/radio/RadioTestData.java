/*
 * Shared helpers for the radio tests: a mock server that answers from a caller-owned map, the
 * radio feed import, polling helpers, and a driver that hands recorded service intents to
 * AudioPlayerService. The static service controller and the AudioPlayer singleton outlive a single
 * test, so resetAudioPlayer clears both and is run in setUp and tearDown.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The radio and player tests' data: radio/feed.json (the radio's stream and info urls on the test
 * server, radio history enabled, two played songs, a Spotify client) and the server, which answers
 * the paths it is given, and 404 to others.
 */
public class RadioTestData {

    public static MockWebServer server(final Map<String, MockResponse> responses) throws IOException {
        MockWebServer server = TestData.festServer();
        // The dispatcher keeps the map itself, so puts the caller makes later apply to requests
        // made afterwards.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                for (Map.Entry<String, MockResponse> entry : responses.entrySet()) {
                    // Keys match as path prefixes, so a key /stream also answers /stream?x=1.
                    if (path.startsWith(entry.getKey())) {
                        return entry.getValue();
                    }
                }
                // Any path without a matching key gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        return server;
    }

    public static void importFeed() {
        // Loads radio/feed.json into the app database through the model core.
        ModelCore.getCore().updateCoreData(TestData.resource("radio/feed.json"), DatabaseFactory.getAppDatabase(), false);
    }

    /**
     * Runs posted work until the condition holds, giving background threads time.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each idling the main looper and then sleeping 10 ms, so a condition
        // that never holds gives up after about 3 seconds plus the idle time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The final check turns a timeout into an assertion failure.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Controller of the current service instance; static so that runService calls within one test
     * reuse it, and set back to null by resetAudioPlayer.
     */
    static ServiceController<AudioPlayerService> service;

    /**
     * Runs the AudioPlayerService commands that were sent since the last call, as the system
     * would: a service that stopped itself is destroyed and the next command makes a new one.
     */
    public static AudioPlayerService runService() {
        Intent intent;
        // Drains every start intent recorded since the last call; getNextStartedService removes
        // each one it returns.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // A service that called stopSelf is destroyed and a new one is created before the next
            // command.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null) {
                    service.destroy();
                }
                service = Robolectric.buildService(AudioPlayerService.class).create();
            }
            // Delivers the command with flags 0 and start id 1, then idles the main looper so work
            // it posted runs before the next intent.
            service.get().onStartCommand(intent, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when no command has been sent since the last reset.
        return service != null ? service.get() : null;
    }

    /** Like await, running the service's commands meanwhile. */
    public static void awaitWithService(BooleanSupplier condition) throws InterruptedException {
        // Commands are delivered on every poll, so intents sent while waiting are handled too.
        await(() -> {
            runService();
            return condition.getAsBoolean();
        });
    }

    /** The player is a process-wide singleton; each test starts it from scratch. */
    public static void resetAudioPlayer() {
        AudioPlayer player = AudioPlayer.instance;
        // The radio is stopped before the player's fields are cleared. Metadata and history are
        // then emptied, so the next test starts with no title and no played songs.
        player.stopRadio();
        player.exoPlayer = null;
        player.notificationManager = null;
        player.currentMetaData = "";
        player.history.clear();
        if (service != null) {
            service.destroy();
            service = null;
        }
    }
}
