/*
 * Plain holder of one track's metadata that writes its six fields to a Parcel and reads them back
 * in the same order.
 */
package com.bridania.master.radio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable track of a SoundCloud or Spotify list. It is Parcelable so that a playlist can travel
 * to AudioPlayerService and back in intent extras.
 */
public class Track implements Parcelable {

    /** Length in milliseconds; playback stops there (30000 for Spotify previews). */
    public long duration;
    public String title;
    /** What the player plays: a stream URL, or a Spotify URI for full tracks. */
    public String streamUrl;
    public String albumArt;
    public String thumbnail;
    public String artist;

    public Track() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * to both in the same position, or every later field is read shifted.
     */
    public Track(Parcel in) {
        duration = in.readLong();
        title = in.readString();
        streamUrl = in.readString();
        albumArt = in.readString();
        thumbnail = in.readString();
        artist = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(duration);
        out.writeString(title);
        out.writeString(streamUrl);
        out.writeString(albumArt);
        out.writeString(thumbnail);
        out.writeString(artist);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special contents are flagged.
        return 0;
    }

    /**
     * Required by Parcelable so that getParcelableArrayList can rebuild tracks on the receiving
     * side.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
