/*
 * Stand-in for the old ExoPlayer API's DefaultDataSourceFactory
 * (com.google.android.exoplayer2.upstream), which is not served in the version the code is written
 * for. Holds the user agent the stand-in player sends when it loads a source.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    private final String userAgent;

    /**
     * Context and listener are ignored, and only the user agent is kept.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    /** The user agent (stand-in accessor for the player). */
    public String getUserAgent() {
        return userAgent;
    }
}
