/*
 * RxJava error Consumer for a Spotify user info request: it ignores whatever it receives and tells
 * the listener of failure with code 403.
 */
package app.radio.spotify;

import com.bridania.master.radio.spotify.SpotifyApiClient;

import io.reactivex.functions.Consumer;

public final class SpotifyUserInfoErrorConsumer implements Consumer {
    private final SpotifyApiClient.OnGetSpotifyUserInfoListener listener;

    @Override
    public final void accept(Object t) {
        this.listener.onError(403);
    }

    public SpotifyUserInfoErrorConsumer(SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {
        this.listener = listener;
    }
}
