/*
 * Connects a screen to AudioPlayerService in both directions: commands go out as startService
 * intents that carry an action string and, for some commands, a Bundle of extras, while player
 * state comes back as local broadcasts whose action picks one listener callback. The single
 * receiver is built once in the constructor and reused; registerReceiver must be called before any
 * broadcast reaches the listener, and the registered flag stops a second call from adding it again
 * until unRegisterReceiver clears the flag. Extras keys have to match the sender exactly.
 */
package com.bridania.master.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class AudioBroadcastManager {

    /**
     * True only between registerReceiver and unRegisterReceiver; it is the guard that keeps the
     * eight filter registrations from being added twice.
     */
    public boolean registered;
    public Context context;
    public AudioBroadcastManagerListener listener;
    /**
     * One receiver instance serves every inbound action, so unregistering it stops all callbacks
     * at once.
     */
    public BroadcastReceiver receiver;

    public AudioBroadcastManager(Context context, AudioBroadcastManagerListener listener) {
        this.context = context;
        this.listener = listener;

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions that match no case are ignored, and every callback named in this switch
                // runs on the main thread because LocalBroadcastManager dispatches through the
                // main looper.
                switch (intent.getAction()) {
                    case "update_player_view":
                        handleUpdatePlayerView(intent.getExtras());
                        break;
                    case "initialization_check":
                        handleInitializationCheck(intent.getExtras());
                        break;
                    case "update_current_position":
                        Bundle updateCurrentPositionBundle = intent.getExtras();
                        // A missing "current_position" extra reads as 0 rather than failing, so
                        // the listener cannot tell an absent value from the start of the track.
                        AudioBroadcastManager.this.listener.onUpdateCurrentPosition(updateCurrentPositionBundle.getInt("current_position"));
                        break;
                    case "reset_complete":
                        AudioBroadcastManager.this.listener.onResetComplete();
                        break;
                    case "player_initialized":
                        AudioBroadcastManager.this.listener.onInitialized();
                        break;
                    case "player_destroyed":
                        AudioBroadcastManager.this.listener.onDestroyed();
                        break;
                    case "login_error":
                        AudioBroadcastManager.this.listener.onLoginError();
                        break;
                    case "permission_error":
                        Bundle audioErrorDisplayOptions = intent.getExtras();
                        // A missing "error_message" key yields null, which is passed to the
                        // listener unchanged.
                        String errorMessage = audioErrorDisplayOptions.getString("error_message");
                        AudioBroadcastManager.this.listener.onPermissionError(errorMessage);
                        break;
                }
            }
        };
    }

    /**
     * Unpacks the reply to checkIfInitialized; absent keys fall back to false, 0 or null, so an
     * incomplete reply looks like an uninitialized player with no playlist.
     */
    public final void handleInitializationCheck(Bundle updatePlayerViewData) {
        boolean isPlayerInitialized = updatePlayerViewData.getBoolean("is_player_initialized");
        // This reply uses the keys "player_type" and "player_data", unlike the "type" and "data"
        // keys read in handleUpdatePlayerView, so each must match its own sender.
        int playerType = updatePlayerViewData.getInt("player_type");
        String data = updatePlayerViewData.getString("player_data");
        // Null when the sender put no playlist in the bundle.
        ArrayList<Track> playlist = updatePlayerViewData.getParcelableArrayList("playlist");
        listener.onInitializationCheck(isPlayerInitialized, playerType, data, playlist);
    }

    /**
     * Reads the full now-playing state and forwards it in one callback, so the listener always
     * receives a consistent snapshot instead of field-by-field updates.
     */
    public final void handleUpdatePlayerView(Bundle updatePlayerViewData) {
        String songTitle = updatePlayerViewData.getString("song_title");
        String artistName = updatePlayerViewData.getString("artist_name");
        String albumArtUrl = updatePlayerViewData.getString("album_art_url");
        long trackDuration = updatePlayerViewData.getLong("track_duration");
        int trackPosition = updatePlayerViewData.getInt("current_position");
        boolean isPlaying = updatePlayerViewData.getBoolean("is_playing");
        // Same "track_index" key that playTrack sends, so an index sent out comes back under the
        // same name.
        int selectedTrackIndex = updatePlayerViewData.getInt("track_index");
        String data = updatePlayerViewData.getString("data");
        int playerType = updatePlayerViewData.getInt("type");

        // The argument order differs from the extraction order above: index, data and type come
        // first, which must match the interface signature.
        listener.onUpdateView(selectedTrackIndex, data, playerType, songTitle, artistName, albumArtUrl, trackDuration, trackPosition, isPlaying);
    }

    public void checkIfInitialized() {
        // The reply, if any, arrives asynchronously as an "initialization_check" broadcast, so the
        // receiver must already be registered for the result to reach handleInitializationCheck.
        Intent checkIfInitializedIntent = new Intent(context, AudioPlayerService.class);
        checkIfInitializedIntent.setAction("check_if_initialized");
        context.startService(checkIfInitializedIntent);
    }

    public void initializePlayer(boolean isSpotifyPremium, int spotifyPlayerType, String data, ArrayList<Track> playlist) {
        // Uses the application context, unlike the other commands, so the start request is not
        // tied to the lifetime of the calling screen's context.
        Intent startForegroundIntent = new Intent(context.getApplicationContext(), AudioPlayerService.class);
        startForegroundIntent.setAction("start_foreground");
        Bundle startForegroundIntentBundle = new Bundle();
        startForegroundIntentBundle.putBoolean("is_premium_user", isSpotifyPremium);
        // Sent under "type" and "data", the same keys the service echoes back in
        // "update_player_view" broadcasts.
        startForegroundIntentBundle.putInt("type", spotifyPlayerType);
        startForegroundIntentBundle.putString("data", data);
        startForegroundIntentBundle.putParcelableArrayList("playlist", playlist);
        startForegroundIntent.putExtras(startForegroundIntentBundle);
        context.startService(startForegroundIntent);
    }

    public void play() {
        Intent playIntent = new Intent(context, AudioPlayerService.class);
        playIntent.setAction("play");
        context.startService(playIntent);
    }

    public void playNext() {
        Intent next = new Intent(context, AudioPlayerService.class);
        next.setAction("next");
        context.startService(next);
    }

    public void playPrevious() {
        Intent prev = new Intent(context, AudioPlayerService.class);
        prev.setAction("prev");
        context.startService(prev);
    }

    /**
     * The index is passed through unchecked; any range check is left to the receiving service.
     */
    public void playTrack(int selectedTrackIndex) {
        Intent playSelectedTrackIntent = new Intent(context, AudioPlayerService.class);
        playSelectedTrackIntent.setAction("play_track");
        Bundle playSelectedTrackIntentBundle = new Bundle();
        playSelectedTrackIntentBundle.putInt("track_index", selectedTrackIndex);
        playSelectedTrackIntent.putExtras(playSelectedTrackIntentBundle);
        context.startService(playSelectedTrackIntent);
    }

    public void registerReceiver() {
        // Without this guard a second call would add the same receiver again for each action.
        if (!registered) {
            // Each action gets its own IntentFilter; the eight actions here mirror the eight cases
            // in onReceive, so adding a case there needs a filter here too.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("update_player_view"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("initialization_check"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("update_current_position"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("reset_complete"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("player_initialized"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("player_destroyed"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("login_error"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("permission_error"));
            registered = true;
        }
    }

    public void removeNotification() {
        Intent removeNotificationIntent = new Intent(context, AudioPlayerService.class);
        removeNotificationIntent.setAction("remove_notification");
        context.startService(removeNotificationIntent);
    }

    public void requestUpdatePlayerView() {
        Intent requestUpdatePlayerView = new Intent(context, AudioPlayerService.class);
        requestUpdatePlayerView.setAction("request_update_player_view");
        context.startService(requestUpdatePlayerView);
    }

    public void resetPlayer() {
        Intent resetPlayerIntent = new Intent(context, AudioPlayerService.class);
        resetPlayerIntent.setAction("reset_player");
        context.startService(resetPlayerIntent);
    }

    public void showNotification() {
        Intent showNotificationIntent = new Intent(context, AudioPlayerService.class);
        showNotificationIntent.setAction("show_notification");
        context.startService(showNotificationIntent);
    }

    public void stopAndDestoryAudioPlayer() {
        Intent stopForegroundIntent = new Intent(context, AudioPlayerService.class);
        stopForegroundIntent.setAction("stop_foreground");
        context.startService(stopForegroundIntent);
    }

    public void unRegisterReceiver() {
        // LocalBroadcastManager drops every filter registered for this receiver in one call, which
        // is why a single unregister undoes all eight registrations.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        registered = false;
    }

    public void userChangePosition(int newPosition) {
        Intent userChangePositionIntent = new Intent(context, AudioPlayerService.class);
        userChangePositionIntent.setAction("user_change_position");
        Bundle userChangePositionIntentBundle = new Bundle();
        // Reuses the "current_position" key that inbound position broadcasts use; the unit is
        // whatever the service expects.
        userChangePositionIntentBundle.putInt("current_position", newPosition);
        userChangePositionIntent.putExtras(userChangePositionIntentBundle);
        context.startService(userChangePositionIntent);
    }

    /**
     * Implemented by the screen that owns this manager; each method corresponds to one broadcast
     * action handled in onReceive.
     */
    public interface AudioBroadcastManagerListener {

        void onInitializationCheck(boolean isPlayerInitialized, int playerType, String data, ArrayList<Track> playlist);
        void onUpdateView(int selectedTrackIndex, String data, int playerType, String songTitle, String artistName, String albumArtUrl,
                          long length, int position, boolean isPlaying);
        void onUpdateCurrentPosition(int currentPosition);
        void onLoginError();
        void onPermissionError(String playerErrorCode);
        void onInitialized();
        void onResetComplete();
        void onDestroyed();
    }
}
