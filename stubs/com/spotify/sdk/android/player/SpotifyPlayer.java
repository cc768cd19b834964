/*
 * Stand-in for the Spotify player SDK's SpotifyPlayer (com.spotify.sdk.android.player), which is
 * not served and whose streaming service can't be had. Signed out until login is given a token
 * (the one in its Config is tried once it is initialized): a non-empty token signs it in, none
 * fails the login. Signed in, playUri hands a URL (http, https, file or content) on to
 * android.media.MediaPlayer and reports play, pause and end of track as PlayerEvents; any other
 * URI, such as a spotify: one, and any playback failure are reported as errors through the
 * operation callback and the notification callbacks. All callbacks run on the main looper.
 */
package com.spotify.sdk.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpotifyPlayer implements Player {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final List<NotificationCallback> notificationCallbacks = new CopyOnWriteArrayList<>();
    private final List<ConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<>();
    private String token;
    private boolean loggedIn;
    private Connectivity connectivity = Connectivity.OFFLINE;
    private MediaPlayer mediaPlayer;
    private boolean prepared;

    SpotifyPlayer(Config config) {
        this.context = config.context.getApplicationContext() != null ? config.context.getApplicationContext() : config.context;
        this.token = config.oauthToken;
    }

    /**
     * The observer's onError is never called here, whereas the SDK reports a failed start through
     * it.
     */
    void initialize(final InitializationObserver observer) {
        main.post(() -> {
            observer.onInitialized(this);
            login(token);
        });
    }

    public boolean login(final String oauthToken) {
        token = oauthToken;
        main.post(() -> {
            loggedIn = oauthToken != null && !oauthToken.isEmpty();
            for (ConnectionStateCallback callback : connectionStateCallbacks) {
                if (loggedIn) {
                    callback.onLoggedIn();
                } else {
                    callback.onLoginFailed(Error.kSpErrorLoginBadCredentials);
                }
            }
        });
        return true;
    }

    /**
     * The status is stored but never read here, and the callback always succeeds; the SDK's player
     * uses it to know whether it has a network.
     */
    public void setConnectivityStatus(final OperationCallback callback, Connectivity connectivity) {
        this.connectivity = connectivity;
        main.post(callback::onSuccess);
    }

    public void addNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.add(callback);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionStateCallbacks.add(callback);
    }

    /**
     * index is ignored here; the SDK uses it to start at that track of a playlist or album URI,
     * which this stub can't play anyway.
     */
    @Override
    public void playUri(final OperationCallback callback, String uri, int index, final int positionInMs) {
        if (!loggedIn) {
            fail(callback, Error.kSpErrorNotLoggedIn);
            return;
        }
        String scheme = uri != null ? Uri.parse(uri).getScheme() : null;
        if (!"http".equals(scheme) && !"https".equals(scheme) && !"file".equals(scheme) && !"content".equals(scheme)) {
            fail(callback, Error.kSpErrorUnsupported);
            return;
        }
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        final OperationCallback[] pending = {callback};
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (positionInMs > 0) {
                mp.seekTo(positionInMs);
            }
            mp.start();
            if (pending[0] != null) {
                pending[0].onSuccess();
                pending[0] = null;
            }
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
        });
        player.setOnCompletionListener(mp -> notifyEvent(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone));
        player.setOnErrorListener((mp, what, extra) -> {
            if (mediaPlayer == mp) {
                releaseMediaPlayer();
            }
            fail(pending[0], Error.kSpErrorFailed);
            pending[0] = null;
            return true;
        });
        try {
            player.setDataSource(context, Uri.parse(uri));
            player.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            fail(callback, Error.kSpErrorFailed);
        }
    }

    @Override
    public void pause(OperationCallback callback) {
        if (!prepared) {
            fail(callback, Error.kSpErrorFailed);
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPause);
        }
        main.post(callback::onSuccess);
    }

    @Override
    public void resume(OperationCallback callback) {
        if (!prepared) {
            fail(callback, Error.kSpErrorFailed);
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
        }
        main.post(callback::onSuccess);
    }

    @Override
    public void seekToPosition(OperationCallback callback, int positionInMs) {
        if (!prepared) {
            fail(callback, Error.kSpErrorFailed);
            return;
        }
        mediaPlayer.seekTo(positionInMs);
        main.post(callback::onSuccess);
    }

    @Override
    public PlaybackState getPlaybackState() {
        return new PlaybackState(prepared && mediaPlayer.isPlaying(), prepared ? mediaPlayer.getCurrentPosition() : 0);
    }

    @Override
    public Metadata getMetadata() {
        return new Metadata(prepared ? new Metadata.Track(mediaPlayer.getDuration()) : null);
    }

    void release() {
        releaseMediaPlayer();
        notificationCallbacks.clear();
        connectionStateCallbacks.clear();
        loggedIn = false;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void fail(final OperationCallback callback, final Error error) {
        main.post(() -> {
            if (callback != null) {
                callback.onError(error);
            }
            for (NotificationCallback notificationCallback : notificationCallbacks) {
                notificationCallback.onPlaybackError(error);
            }
        });
    }

    private void notifyEvent(final PlayerEvent event) {
        main.post(() -> {
            for (NotificationCallback callback : notificationCallbacks) {
                callback.onPlaybackEvent(event);
            }
        });
    }

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }
}
