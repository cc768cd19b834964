/*
 * Implements FestAudioPlayer on Android's MediaPlayer. initializePlayer creates the player on the
 * music stream, clears the current URL, forwards completion to listener.onSongEnd and reports
 * onInitialized right away. startStream resets the player and prepares the URL asynchronously.
 * While preparing is true, pause and resume only change the playing flag, and onPrepared starts
 * audio only if the flag still says playing. play resumes or pauses the same URL and restarts the
 * stream for a different one.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class StandardAudioPlayer extends FestAudioPlayer {
    public MediaPlayer mediaPlayer;
    public String currentUrl = "";
    public AudioPlayerListener listener;
    /**
     * True between prepareAsync and onPrepared. Calling start or pause on MediaPlayer in that
     * state is not allowed, so pause and resume skip those calls.
     */
    private boolean preparing;

    @Override
    public void destroy() {
        this.listener = null;
        setIsPlaying(false);

        if (mediaPlayer != null) {
            // Stop, reset and release run in that order, and the field is nulled so later calls
            // see no player.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null && currentUrl != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getPlayingTrackDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0L;
    }

    @Override
    public void initializePlayer(final Context context, final AudioPlayerListener listener) {
        this.listener = listener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A null URL makes the next play call start a stream instead of toggling.
        currentUrl = null;

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (StandardAudioPlayer.this.listener != null) {
                    StandardAudioPlayer.this.listener.onSongEnd();
                }
            }
        });

        this.listener.onInitialized();
    }

    @Override
    public void lowerVolume() {
        // Sets both channels to 20% volume; raiseVolume restores full volume.
        mediaPlayer.setVolume(0.2f, 0.2f);
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            if (!preparing) {
                mediaPlayer.pause();
            }
            setIsPlaying(false);
        }
    }

    @Override
    public void play(String uri) {
        // Cases for play: no URL yet starts the stream. While playing, it pauses whatever URL is
        // given. While paused, it resumes the same URL or starts a new one; for example, paused on
        // "a", play("b") streams "b".
        if (currentUrl == null) {
            currentUrl = uri;
            startStream(uri);
        } else {
            if (isPlaying()) {
                pause();
            } else {
                if (currentUrl.equals(uri)) {
                    resume();
                } else {
                    currentUrl = uri;
                    startStream(uri);
                }
            }
        }
    }

    @Override
    public void playTrack(String uri) {
        currentUrl = uri;
        startStream(uri);
    }

    @Override
    public void raiseVolume() {
        mediaPlayer.setVolume(1f, 1f);
    }

    @Override
    public void resume() {
        if (!isPlaying()) {
            if (!preparing) {
                mediaPlayer.start();
            }
            setIsPlaying(true);
        }
    }

    public final void startStream(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            preparing = true;
            // The prepared listener is attached right after prepareAsync; it only clears the flag
            // and starts audio if playback is still wanted.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    StandardAudioPlayer.this.preparing = false;
                    // If pause ran while preparing, the flag is false here and the stream stays
                    // prepared but silent.
                    if (StandardAudioPlayer.this.isPlaying()) {
                        StandardAudioPlayer.this.mediaPlayer.start();
                    }
                }
            });
            setIsPlaying(true);
        } catch (Exception e) {
            // Any failure in setting up the stream clears both flags, so the player reads as
            // stopped.
            e.printStackTrace();
            preparing = false;
            setIsPlaying(false);
        }
    }

    @Override
    public void updateTrackPosition(int position) {
        // Seeks only while MediaPlayer itself reports playback, not merely the playing flag.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            this.mediaPlayer.seekTo(position);
        }
    }
}
