/*
 * Stand-in for the old ExoPlayer API's SimpleExoPlayer (com.google.android.exoplayer2), which is
 * not served in the version the code is written for. Hands playback on to android.media.MediaPlayer:
 * prepare(source) loads the source's Uri (with the data source's user agent), playback starts once
 * it is prepared while playWhenReady is set, setPlayWhenReady starts or pauses it, stop ends it. A
 * source that fails to load is reported to its ExtractorMediaSource.EventListener, if it has one.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SimpleExoPlayer {

    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private boolean prepared;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void prepare(MediaSource mediaSource) {
        release();
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) {
                mp.start();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mediaPlayer == mp) {
                release();
            }
            source.onLoadError(new IOException("playback failed (" + what + ", " + extra + ")"));
            return true;
        });
        try {
            Map<String, String> headers = new HashMap<>();
            if (source.getUserAgent() != null) {
                headers.put("User-Agent", source.getUserAgent());
            }
            player.setDataSource(context, source.getUri(), headers);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + source.getUri(), e);
            release();
            source.onLoadError(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    public void stop() {
        release();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
