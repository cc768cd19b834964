/*
 * Stand-in for the Spotify player SDK's PlayerEvent (com.spotify.sdk.android.player), which is not
 * served. The playback events the stand-in player reports.
 */
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyAudioDeliveryDone,
    kSpPlaybackNotifyLostPermission
}
