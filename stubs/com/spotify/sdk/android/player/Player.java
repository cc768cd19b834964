/*
 * Stand-in for the Spotify player SDK's Player (com.spotify.sdk.android.player), which is not
 * served. The player's operations and the callbacks it reports through.
 */
package com.spotify.sdk.android.player;

public interface Player {

    void playUri(OperationCallback callback, String uri, int index, int positionInMs);

    void pause(OperationCallback callback);

    void resume(OperationCallback callback);

    void seekToPosition(OperationCallback callback, int positionInMs);

    PlaybackState getPlaybackState();

    Metadata getMetadata();

    interface OperationCallback {
        void onSuccess();

        void onError(Error error);
    }

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent playerEvent);

        void onPlaybackError(Error error);
    }
}
