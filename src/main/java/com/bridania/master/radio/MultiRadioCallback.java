/*
 * Lets a radio player be stopped when another one begins playback.
 */
package com.bridania.master.radio;

/**
 * Told when another radio starts playing, so this one stops.
 */
public interface MultiRadioCallback {

    void otherRadioStartedPlayback();
}
