/*
 * Holder that the Spotify client fills with tracks; the list starts out empty, never null.
 */
package com.bridania.master.radio;

import java.util.ArrayList;

/**
 * The tracks of a Spotify playlist, artist or track link, in the order the Web API gives them.
 */
public class Playlist {

    public ArrayList<Track> trackList = new ArrayList<>();
}
