/*
 * Implements FestAudioPlayer on the Spotify Android SDK player and reports events to an
 * AudioPlayerListener. initializePlayer creates the SDK player once, using the access token and
 * client id from preferences. When the player is ready, it gets the current connectivity and this
 * object is registered for playback and connection callbacks, then the listener receives
 * onInitialized. play toggles pause and resume once a uri has been started, while playTrack always
 * starts the given uri. The playing flag kept through setIsPlaying is set straight away and does
 * not wait for the SDK's result callbacks.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.Error;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class SpotifyAudioPlayer extends FestAudioPlayer implements Player.NotificationCallback, ConnectionStateCallback {
    public static final int REQUEST_CODE = 1337;

    public AudioPlayerListener listener;
    public SpotifyPlayer spotifyPlayer;
    /**
     * An empty value means nothing has been started yet; play relies on this to choose between
     * starting a uri and toggling.
     */
    public String currentUri = "";
    public Context appContext;

    public final Connectivity getConnectivity(Context context) {
        // Maps the active network's type to the SDK's Connectivity value, or OFFLINE when there is
        // no connected network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return Connectivity.fromNetworkType(activeNetwork.getType());
        } else {
            return Connectivity.OFFLINE;
        }
    }

    @Override
    public void destroy() {
        // The listener is cleared first so that events arriving during teardown are not forwarded.
        // The player is released through Spotify.destroyPlayer with this object as its owner.
        this.listener = null;
        setIsPlaying(false);

        if (spotifyPlayer != null) {
            Spotify.destroyPlayer(this);
            spotifyPlayer = null;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (spotifyPlayer != null && spotifyPlayer.getPlaybackState() != null) {
            // The SDK's position in milliseconds is narrowed to int.
            return (int) spotifyPlayer.getPlaybackState().positionMs;
        }
        return 0;
    }

    @Override
    public long getPlayingTrackDuration() {
        if (spotifyPlayer != null && spotifyPlayer.getMetadata() != null && spotifyPlayer.getMetadata().currentTrack != null) {
            return spotifyPlayer.getMetadata().currentTrack.durationMs;
        }
        return 0L;
    }

    @Override
    public void initializePlayer(final Context context, final AudioPlayerListener listener) {
        this.appContext = context.getApplicationContext();

        this.listener = listener;

        final String SPOTIFY_ACCESS_TOKEN = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
        final String SPOTIFY_CLIENT_ID = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();

        // An existing player is only logged in again with the current token. Without a client id
        // no player is created and the listener never receives onInitialized.
        if (spotifyPlayer != null || SPOTIFY_CLIENT_ID == null) {
            if (spotifyPlayer != null) {
                spotifyPlayer.login(SPOTIFY_ACCESS_TOKEN);
            }
            return;
        }

        Config playerConfig = new Config(context, SPOTIFY_ACCESS_TOKEN, SPOTIFY_CLIENT_ID);

        spotifyPlayer = Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {
            @Override
            public void onInitialized(SpotifyPlayer player) {

                // The SDK gets the current network state once, at initialization; its success and
                // error results are ignored.
                spotifyPlayer.setConnectivityStatus(new com.spotify.sdk.android.player.Player.OperationCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Error error) {

                    }
                }, getConnectivity(context));
                spotifyPlayer.addNotificationCallback(SpotifyAudioPlayer.this);
                spotifyPlayer.addConnectionStateCallback(SpotifyAudioPlayer.this);
                // The listener is told only after both callbacks are registered, so no event can
                // be missed between the two steps.
                SpotifyAudioPlayer.this.listener.onInitialized();
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    @Override
    public void onLoginFailed(Error error) {
        // SDK login failures are passed to the listener as a login error.
        listener.onLoginError();
    }

    @Override
    public void lowerVolume() {
    }

    @Override
    public void onConnectionMessage(String message) {
    }

    @Override
    public void onLoggedIn() {
    }

    @Override
    public void onLoggedOut() {
    }

    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {

        // Events are compared by enum name. Delivery-done becomes onSongEnd and lost-permission
        // becomes a permission error with a localized message; all other events are ignored.
        if (playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone.name())) {
            if (listener != null) {
                listener.onSongEnd();
            }
        } else if (playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyLostPermission.name())) {
            if (listener != null) {
                listener.onPermissionError(appContext.getString(R.string.spotify_permission_error_message));
            }
        }
    }

    @Override
    public void onPlaybackError(Error error) {
    }

    @Override
    public void onTemporaryError() {
    }

    @Override
    public void pause() {
        if (this.spotifyPlayer == null) {
            return;
        }
        this.spotifyPlayer.pause(new Player.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Error error) {
            }
        });
        // The flag turns false at once, even if the SDK pause later fails.
        setIsPlaying(false);
    }

    @Override
    public void play(String uri) {
        // Once a uri has been started, play ignores its argument and only toggles. For example,
        // play("a") and then play("b") pauses "a" if it is playing, or resumes it. Only playTrack
        // switches to another uri.
        if (currentUri != null && !currentUri.equals("")) {
            if (isPlaying()) {
                pause();
            } else {
                resume();
            }
        } else {
            currentUri = uri;
            // Starts the uri at index 0 and position 0.
            this.spotifyPlayer.playUri(new Player.OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Error error) {
                }
            }, uri, 0, 0);
            setIsPlaying(true);
        }
    }

    @Override
    public void playTrack(String uri) {
        // Always replaces the current uri and starts it from the beginning. An SDK error resets
        // the playing flag.
        currentUri = uri;
        this.spotifyPlayer.playUri(new Player.OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Error error) {
                setIsPlaying(false);

            }
        }, uri, 0, 0);
        setIsPlaying(true);
    }

    @Override
    public void raiseVolume() {
    }

    @Override
    public void resume() {
        // Resumes only when not already flagged as playing, so repeated calls do not send
        // duplicate SDK requests.
        if (!isPlaying()) {
            this.spotifyPlayer.resume(new Player.OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Error error) {
                }
            });
            setIsPlaying(true);
        }
    }

    @Override
    public void updateTrackPosition(int position) {
        // Seeks only while the SDK reports active playback; otherwise the request is dropped.
        if (spotifyPlayer != null && spotifyPlayer.getPlaybackState() != null && spotifyPlayer.getPlaybackState().isPlaying) {
            this.spotifyPlayer.seekToPosition(new Player.OperationCallback() {
                                                  @Override
                                                  public void onSuccess() {
                                                  }

                                                  @Override
                                                  public void onError(Error error) {
                                                  }
                                              }
                    , position);
        }
    }
}
