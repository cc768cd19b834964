/*
 * Stand-in for the old ExoPlayer API's SimpleExoPlayer (com.google.android.exoplayer2), which is
 * not served in the version the code is written for. Hands playback on to android.media.MediaPlayer:
 * prepare(source) loads the source's Uri (with the data source's user agent), playback starts once
 * it is prepared while playWhenReady is set, setPlayWhenReady starts or pauses it, stop ends it. A
 * source that fails to load is reported to its ExtractorMediaSource.EventListener, if it has one.
 * MediaPlayer does not report a stream's in-band ICY metadata, so for an http(s) source the titles
 * (StreamTitle) are read on a second connection and handed to the MetadataOutput.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleExoPlayer {

    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private boolean prepared;
    private MetadataOutput metadataOutput;
    private volatile Object icySession;

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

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
        // Any MediaSource other than ExtractorMediaSource fails here with a ClassCastException,
        // while ExoPlayer accepts any MediaSource.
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
            // A playback failure after loading is also reported only as the source's load error,
            // because this stub has no player listeners, while ExoPlayer tells its listeners
            // through onPlayerError.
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
            readIcyMetadata(source.getUri(), source.getUserAgent());
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + source.getUri(), e);
            release();
            source.onLoadError(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    public void stop() {
        release();
    }

    public void setMetadataOutput(MetadataOutput output) {
        this.metadataOutput = output;
    }

    private void readIcyMetadata(final Uri uri, final String userAgent) {
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final Object session = new Object();
        icySession = session;
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                int interval = connection.getHeaderFieldInt("icy-metaint", 0);
                DataInputStream in = new DataInputStream(connection.getInputStream());
                byte[] audio = new byte[Math.max(interval, 0)];
                byte[] block = new byte[255 * 16];
                while (interval > 0 && icySession == session) {
                    in.readFully(audio);
                    int length = in.readUnsignedByte() * 16;
                    in.readFully(block, 0, length);
                    Matcher matcher = STREAM_TITLE.matcher(new String(block, 0, length, StandardCharsets.UTF_8));
                    if (matcher.find()) {
                        final Metadata metadata = new Metadata(new IcyInfo(matcher.group(1)));
                        main.post(() -> {
                            if (metadataOutput != null && icySession == session) {
                                metadataOutput.onMetadata(metadata);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // The stream ended or playback stopped.
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    private void release() {
        icySession = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
