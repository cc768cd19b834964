/*
 * Drives the background player service through AudioBroadcastManager, with this test acting as the
 * listener for its answers. Every view update is stored in heard as one line, "index data type
 * title artist playing|paused", and reset and destroy events are stored as single words. last()
 * first runs the service's pending work through RadioTestData and then returns the newest line.
 * The test covers reset, initialization, play, the automatic advance when a track reaches its
 * duration, next and previous, pause, the initialization check and destroy.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import com.bridania.master.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The background player as DiscoverMultiActivityV3 drives it: commands through
 * AudioBroadcastManager, answers back to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest implements AudioBroadcastManager.AudioBroadcastManagerListener {

    AudioBroadcastManager manager;
    List<String> heard = new ArrayList<>();
    boolean initialized;
    /**
     * Stays -1 until an initialization check reports a loaded player; it then holds the playlist
     * size.
     */
    int checkedTracks = -1;

    @Before
    public void setUp() {
        TestData.freshProcess();
        RadioTestData.resetAudioPlayer();
        manager = new AudioBroadcastManager(RuntimeEnvironment.getApplication(), this);
        // Must be registered before any command, or the service's answers never reach this
        // listener.
        manager.registerReceiver();
    }

    @After
    public void tearDown() {
        manager.unRegisterReceiver();
        RadioTestData.resetAudioPlayer();
    }

    static Track track(String title, long duration) {
        Track track = new Track();
        track.title = title;
        track.artist = "The Lamps";
        track.duration = duration;
        track.streamUrl = "http://localhost:18089/" + title;
        // Each media file is 600 seconds long, longer than any track's duration, so a track stops
        // only because of the duration set on the Track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.streamUrl), new ShadowMediaPlayer.MediaInfo(600000, 0));
        return track;
    }

    String last() {
        // Answers only arrive after the service has run, so reading heard before this would return
        // a stale line.
        RadioTestData.runService();
        return heard.get(heard.size() - 1);
    }

    @Test
    public void playsTheListStepsThroughItAndCutsEachTrackAtItsDuration() {
        ArrayList<Track> tracks = new ArrayList<>();
        tracks.add(track("preview", 30000));
        tracks.add(track("full", 200000));
        manager.resetPlayer();
        assertEquals("reset", last());
        // false, type 1 and "thelamps" are echoed back in every view update, which is why each
        // heard line contains "thelamps 1".
        manager.initializePlayer(false, 1, "thelamps", tracks);
        RadioTestData.runService();
        assertTrue(initialized);

        manager.play();
        assertEquals("0 thelamps 1 preview The Lamps playing", last());
        Notification notification = shadowOf(RadioTestData.service.get()).getLastForegroundNotification();
        assertEquals("preview", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The first track stops at its 30 seconds and the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("1 thelamps 1 full The Lamps playing", last());

        // Next and previous wrap around the list; a tap on play pauses.
        manager.playNext();
        assertEquals("0 thelamps 1 preview The Lamps playing", last());
        manager.playPrevious();
        assertEquals("1 thelamps 1 full The Lamps playing", last());
        manager.playTrack(0);
        // playTrack(0) starts the first track, so this play acts as a toggle and pauses it.
        manager.play();
        assertEquals("0 thelamps 1 preview The Lamps paused", last());

        // A screen that opens later finds the list loaded.
        manager.checkIfInitialized();
        RadioTestData.runService();
        // A later screen gets the loaded list, here the two tracks.
        assertEquals(2, checkedTracks);

        manager.stopAndDestoryAudioPlayer();
        assertEquals("destroyed", last());
        manager.checkIfInitialized();
        RadioTestData.runService();
        // After destroy, the check reports the player as not initialized, which sets -1.
        assertEquals(-1, checkedTracks);
        assertFalse(RadioTestData.service.get().initialized);
    }

    @Override
    public void onInitializationCheck(boolean isPlayerInitialized, int playerType, String data, ArrayList<Track> playlist) {
        // Only the playlist size is kept, and -1 stands for "not initialized".
        checkedTracks = isPlayerInitialized ? playlist.size() : -1;
    }

    @Override
    public void onUpdateView(int selectedTrackIndex, String data, int playerType, String songTitle, String artistName, String albumArtUrl,
                             long length, int position, boolean isPlaying) {
        // Length, position and artwork URL are left out of the stored line, so the assertions
        // compare only index, source, title, artist and play state.
        heard.add(selectedTrackIndex + " " + data + " " + playerType + " " + songTitle + " " + artistName + " " + (isPlaying ? "playing" : "paused"));
    }

    @Override
    public void onUpdateCurrentPosition(int currentPosition) {
    }

    @Override
    public void onLoginError() {
    }

    @Override
    public void onPermissionError(String playerErrorCode) {
    }

    @Override
    public void onInitialized() {
        initialized = true;
    }

    @Override
    public void onResetComplete() {
        heard.add("reset");
    }

    @Override
    public void onDestroyed() {
        heard.add("destroyed");
    }
}
