/*
 * Callbacks through which a playback engine reports that it is ready, that a track ended, or that
 * login or permission failed.
 */
package com.bridania.master.radio;

/**
 * What a FestAudioPlayer tells AudioPlayerService.
 */
public interface AudioPlayerListener {

    void onInitialized();

    void onSongEnd();

    void onLoginError();

    void onPermissionError(String message);
}
