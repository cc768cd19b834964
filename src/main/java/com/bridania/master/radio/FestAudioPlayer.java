/*
 * Base of the playback engines the service drives. initializePlayer comes first and reports back
 * through the listener; then come play, playTrack, seeking and volume calls, and destroy comes
 * last.
 */
package com.bridania.master.radio;

import android.content.Context;

/**
 * A playback engine of AudioPlayerService: StandardAudioPlayer for stream URLs, SpotifyAudioPlayer
 * for Spotify URIs. The playing flag is the engine's own view of its state.
 */
public abstract class FestAudioPlayer {

    /**
     * Subclasses keep it current through setIsPlaying; the service reads it to decide whether the
     * position ticker keeps running.
     */
    public boolean isPlaying;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public abstract void initializePlayer(Context context, AudioPlayerListener listener);

    /** Plays the URI, or toggles pause and resume when it is already loaded. */
    public abstract void play(String uri);

    /** Starts the URI from the beginning. */
    public abstract void playTrack(String uri);

    public abstract void pause();

    public abstract void resume();

    public abstract int getCurrentPosition();

    public abstract long getPlayingTrackDuration();

    public abstract void updateTrackPosition(int position);

    public abstract void lowerVolume();

    public abstract void raiseVolume();

    public abstract void destroy();
}
