/*
 * Stand-in for ExoPlayer's IcyInfo (com.google.android.exoplayer2.metadata.icy), which is not
 * served in the version the code is written for. The StreamTitle of a stream's in-band ICY
 * (SHOUTcast/Icecast) metadata.
 */
package com.google.android.exoplayer2.metadata.icy;

import com.google.android.exoplayer2.metadata.Metadata;

public final class IcyInfo implements Metadata.Entry {

    public final String title;

    /**
     * ExoPlayer's IcyInfo also carries the stream url.
     */
    public IcyInfo(String title) {
        this.title = title;
    }
}
