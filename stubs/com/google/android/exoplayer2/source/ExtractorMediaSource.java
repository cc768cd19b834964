/*
 * Stand-in for the old ExoPlayer API's ExtractorMediaSource (com.google.android.exoplayer2.source),
 * which is not served in the version the code is written for. A media file or stream at a Uri, read
 * through a data source factory; the stand-in SimpleExoPlayer takes its Uri and user agent, and
 * tells its event listener (through the given Handler, if any) when loading fails.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /**
     * The extractors factory is ignored, since MediaPlayer picks the container format, while
     * ExoPlayer's source uses it to pick an extractor for the stream.
     */
    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** The Uri to play (stand-in accessor for SimpleExoPlayer). */
    public Uri getUri() {
        return uri;
    }

    /** The data source's user agent (stand-in accessor for SimpleExoPlayer). */
    public String getUserAgent() {
        return dataSourceFactory != null ? dataSourceFactory.getUserAgent() : null;
    }

    /** Tells the event listener that loading failed (stand-in hook for SimpleExoPlayer). */
    public void onLoadError(final IOException error) {
        if (eventListener == null) {
            return;
        }
        if (eventHandler != null) {
            eventHandler.post(() -> eventListener.onLoadError(error));
        } else {
            eventListener.onLoadError(error);
        }
    }

    public interface EventListener {
        void onLoadError(IOException error);
    }
}
