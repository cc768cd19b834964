/*
 * Stand-in for ExoPlayer's Metadata (com.google.android.exoplayer2.metadata), which is not served
 * in the version the code is written for. The entries of one metadata event of a stream.
 */
package com.google.android.exoplayer2.metadata;

public final class Metadata {

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }

    /**
     * Not Parcelable here, unlike ExoPlayer's Metadata.Entry.
     */
    public interface Entry {
    }
}
