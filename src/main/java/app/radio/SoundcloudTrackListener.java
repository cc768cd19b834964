/*
 * Turns the result of a SoundCloud track request into playback for an AudioPlayerFragment.
 * Failures and empty results go to the fragment's error listener as numeric codes; otherwise the
 * track list starts playing.
 */
package app.radio;

import com.bridania.master.radio.AudioPlayerFragment;
import com.bridania.master.radio.Track;
import com.bridania.master.soundcloud.SoundcloudApiClient;

import java.util.ArrayList;

public class SoundcloudTrackListener implements SoundcloudApiClient.OnSoundcloudListener {
    public final AudioPlayerFragment fragment;

    public SoundcloudTrackListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        fragment.errorListener.onError(403);
    }

    @Override
    public void onFinished(ArrayList<Track> tracks) {
        // An empty result reports 401, while a failed request reports 403 through onError.
        if (tracks.size() == 0) {
            fragment.errorListener.onError(401);
        } else {
            AudioPlayerFragment.startTrackList(fragment, tracks, true);
        }
    }
}
