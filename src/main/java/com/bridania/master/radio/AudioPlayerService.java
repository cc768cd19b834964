/*
 * Runs playback of a track list as a started service. The start_foreground action swaps in a fresh
 * engine, and that engine calls back onInitialized before any play, next, prev or play_track
 * action takes effect. Every playback change goes through playbackChanged, which broadcasts the
 * view state, refreshes the foreground notification and restarts a once-a-second ticker on the
 * main looper. The ticker reports the position and, once a track reaches its duration, advances
 * the index, which wraps at both ends. The fields player, initialized, playlist and trackIndex are
 * shared by all actions, and releasePlayer resets player and initialized together.
 */
package com.bridania.master.radio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.R;
import com.bridania.master.util.NotificationChannelUtils;

import java.util.ArrayList;

/**
 * Plays a SoundCloud or Spotify track list in the background, driven by the actions that
 * AudioBroadcastManager sends, and answers with local broadcasts. While a list is loaded it runs in
 * the foreground with a notification that opens the player screen. A track stops at its duration
 * (30 seconds for Spotify previews) and the next one starts; the list wraps around.
 */
public class AudioPlayerService extends Service implements AudioPlayerListener {

    /**
     * Reuses AudioPlayer.SOUNDCLOUD_NOTIFICATION_ID for the foreground notification; the same
     * number is also the request code of the notification's PendingIntent.
     */
    public static final int NOTIFICATION_ID = AudioPlayer.SOUNDCLOUD_NOTIFICATION_ID;

    /**
     * Null until start_foreground and again after releasePlayer; whenever it is null at the end of
     * a command, onStartCommand stops the service.
     */
    public FestAudioPlayer player;
    /**
     * Set only by the engine's onInitialized callback. Every action that plays or seeks is ignored
     * until then, and releasePlayer clears it.
     */
    public boolean initialized;
    /**
     * Player kind from the start intent. The value 0 together with is_premium_user selects
     * SpotifyAudioPlayer, and the value is echoed in view updates and initialization checks.
     */
    public int type;
    public String data;
    /**
     * Replaced as a whole on each start_foreground; it is never null afterwards, because a missing
     * extra becomes an empty list.
     */
    public ArrayList<Track> playlist = new ArrayList<>();
    /**
     * Index into playlist. playTrack keeps it within 0 to size-1, and start_foreground resets it
     * to 0.
     */
    public int trackIndex;

    /**
     * Bound to the main looper, so the ticker and everything it triggers run on the same thread as
     * onStartCommand.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs once a second while playing; each run either ends the track or broadcasts the position
     * and schedules itself again.
     */
    public final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            int position = player.getCurrentPosition();
            // A duration of 0 or less means no limit is enforced. For example, a 30000 ms preview
            // polled at position 30012 ends here and the next track starts.
            if (currentTrack().duration > 0 && position >= currentTrack().duration) {
                onSongEnd();
                // onSongEnd goes through playTrack and playbackChanged, which repost the ticker if
                // the engine is playing, so this run must not schedule itself again.
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("current_position", position);
            send("update_current_position", bundle);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: callers talk to it through intents and local broadcasts, never by
        // binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields no action and empty extras, so no branch matches and the service
        // stops below if nothing is loaded.
        String action = intent != null ? intent.getAction() : null;
        Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();

        if ("start_foreground".equals(action)) {
            // Drops any previous engine and its pending ticker before the new list replaces the
            // old one.
            releasePlayer();
            type = extras.getInt("type");
            data = extras.getString("data");
            playlist = extras.getParcelableArrayList("playlist");
            if (playlist == null) {
                playlist = new ArrayList<>();
            }
            trackIndex = 0;
            // Only premium Spotify users play full tracks through Spotify; previews and SoundCloud
            // streams are plain URLs.
            player = type == 0 && extras.getBoolean("is_premium_user") ? new SpotifyAudioPlayer() : new StandardAudioPlayer();
            // Goes to the foreground before the engine initializes; the notification keeps the
            // generic title until the player is initialized and a track exists.
            showNotification();
            // The service is both the context and the listener; initialization ends in
            // onInitialized, which sends player_initialized.
            player.initializePlayer(this, this);
        } else if ("play".equals(action)) {
            // The current URI is passed each time; the engine treats an already loaded URI as a
            // pause or resume toggle, which is why the ticker state is re-evaluated afterwards.
            if (initialized && !playlist.isEmpty()) {
                player.play(currentTrack().streamUrl);
                playbackChanged();
            }
        } else if ("next".equals(action)) {
            // The index may step past either end of the list; playTrack wraps it.
            playTrack(trackIndex + 1);
        } else if ("prev".equals(action)) {
            playTrack(trackIndex - 1);
        } else if ("play_track".equals(action)) {
            playTrack(extras.getInt("track_index"));
        } else if ("check_if_initialized".equals(action)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_player_initialized", initialized);
            bundle.putInt("player_type", type);
            bundle.putString("player_data", data);
            bundle.putParcelableArrayList("playlist", playlist);
            send("initialization_check", bundle);
        } else if ("show_notification".equals(action)) {
            if (player != null) {
                showNotification();
            }
        } else if ("remove_notification".equals(action)) {
            // Removes the foreground state and its notification but keeps the engine and the
            // playlist.
            stopForeground(true);
        } else if ("reset_player".equals(action)) {
            // Clears the engine but keeps type, data and playlist, so a later check_if_initialized
            // still reports them, with is_player_initialized false.
            releasePlayer();
            send("reset_complete", new Bundle());
        } else if ("stop_foreground".equals(action)) {
            releasePlayer();
            stopForeground(true);
            send("player_destroyed", new Bundle());
        } else if ("user_change_position".equals(action)) {
            if (initialized) {
                player.updateTrackPosition(extras.getInt("current_position"));
            }
        } else if ("request_update_player_view".equals(action)) {
            if (initialized && !playlist.isEmpty()) {
                sendUpdateView();
            }
        }

        // Nothing loaded: nothing to keep the service for.
        if (player == null) {
            // stopSelf(startId) stops the service only if no newer start command has arrived since
            // this one.
            stopSelf(startId);
        }
        // Not sticky: if the process is killed, the system does not recreate the service just to
        // deliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so every caller checks playlist.isEmpty()
     * first or runs only after such a check.
     */
    public Track currentTrack() {
        return playlist.get(trackIndex);
    }

    /**
     * Starts the track at the index, wrapping around the ends of the list.
     */
    public void playTrack(int index) {
        if (!initialized || playlist.isEmpty()) {
            return;
        }
        // Floor modulo, so negative indexes wrap too. With 5 tracks, index -1 gives (-1 % 5 + 5) %
        // 5 = 4, and index 5 gives (0 + 5) % 5 = 0.
        trackIndex = (index % playlist.size() + playlist.size()) % playlist.size();
        // Unlike play, playTrack restarts from the beginning even when the URI is already loaded.
        player.playTrack(currentTrack().streamUrl);
        playbackChanged();
    }

    /**
     * Tells the screens, refreshes the notification and runs the position ticks while playing.
     */
    public void playbackChanged() {
        sendUpdateView();
        showNotification();
        // Removing first keeps at most one ticker pending; when the engine is paused, none stays
        // scheduled.
        handler.removeCallbacks(positionTicker);
        if (player.isPlaying()) {
            handler.postDelayed(positionTicker, 1000);
        }
    }

    public void sendUpdateView() {
        Track track = currentTrack();
        Bundle bundle = new Bundle();
        bundle.putString("song_title", track.title);
        bundle.putString("artist_name", track.artist);
        bundle.putString("album_art_url", track.albumArt);
        bundle.putLong("track_duration", track.duration);
        bundle.putInt("current_position", player.getCurrentPosition());
        bundle.putBoolean("is_playing", player.isPlaying());
        bundle.putInt("track_index", trackIndex);
        bundle.putString("data", data);
        bundle.putInt("type", type);
        send("update_player_view", bundle);
    }

    public void send(String action, Bundle extras) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtras(extras));
    }

    public void showNotification() {
        // The localized title serves as both channel id and channel name, and the channel is
        // created on every call before posting.
        String channelId = getString(R.string.audio_player_title);
        NotificationChannelUtils.createNotificationChannel(this, channelId, channelId, false, false, NotificationManager.IMPORTANCE_LOW);

        Intent playerIntent = new Intent(this, AudioPlayerActivity.class);
        playerIntent.putExtra("type", type);
        playerIntent.putExtra("data", data);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with this request
        // code, so the notification always opens the player with the current type and data. Newer
        // Android releases require an explicit mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, playerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.status_bar_ic)
                .setContentTitle(getString(R.string.audio_player_title))
                .setContentIntent(contentIntent);
        // The track's title and artist replace the generic title only once a current track can be
        // read.
        if (initialized && !playlist.isEmpty()) {
            builder.setContentTitle(currentTrack().title).setContentText(currentTrack().artist);
        }
        // Calling startForeground again with the same id updates the existing notification in
        // place.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    public void releasePlayer() {
        // Stops the ticker first, so it cannot run against a destroyed or null player.
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            player.destroy();
            player = null;
        }
        initialized = false;
    }

    @Override
    public void onInitialized() {
        // No track starts here; playback waits for a later play or play_track action.
        initialized = true;
        send("player_initialized", new Bundle());
    }

    @Override
    public void onSongEnd() {
        // Advances with wrap-around, so the list repeats after its last track.
        playTrack(trackIndex + 1);
    }

    @Override
    public void onLoginError() {
        send("login_error", new Bundle());
    }

    @Override
    public void onPermissionError(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("error_message", message);
        send("permission_error", bundle);
    }
}
