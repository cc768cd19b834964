/*
 * Handles a Spotify playlist result for an AudioPlayerFragment and sends auth failures and other
 * errors to the fragment's listeners. When full tracks are disabled it keeps only playable tracks
 * and caps each at 30 seconds. It then shuffles the list if shuffle is on and loads it.
 */
package app.radio;

import com.bridania.master.radio.AudioPlayerFragment;
import com.bridania.master.radio.Playlist;
import com.bridania.master.radio.Track;
import com.bridania.master.radio.spotify.SpotifyApiClient;

import java.util.ArrayList;
import java.util.Collections;

public class SpotifyPlaylistListener implements SpotifyApiClient.OnSpotifyPlaylistListener {
    public final AudioPlayerFragment fragment;

    public SpotifyPlaylistListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int error) {
        // A 401 from the client goes to the Spotify auth listener; every other code is reported to
        // the error listener as 403.
        if (error == 401) {
            fragment.spotifyAuthListener.onSpotifyAuthFailed();
        } else {
            fragment.errorListener.onError(403);
        }
    }

    @Override
    public void onFinished(Playlist playlist) {
        if (playlist.trackList.size() == 0) {
            fragment.errorListener.onError(401);
        } else {
            if (!fragment.fullTracksEnabled) {
                ArrayList<Track> list = new ArrayList<>();
                for (Track t : playlist.trackList) {
                    // Tracks whose stream URL is the literal text "null" are left out of the
                    // filtered list.
                    if (!t.streamUrl.equals("null")) {
                        if (!fragment.fullTracksEnabled) {
                            t.duration = 30000L; // limit playback to 30 seconds
                        }
                        list.add(t);
                    }
                }

                // The filtered list replaces the playlist's own list, so the playlist object
                // passed in is changed.
                playlist.trackList = list;

                if (playlist.trackList.size() == 0) {
                    // 402 means every track was filtered out, unlike 401 for a playlist that
                    // arrived empty.
                    fragment.errorListener.onError(402);
                    return;
                }
            }

            // Shuffling happens after filtering, so only the kept tracks are reordered, in place
            // in the playlist.
            if (fragment.isShuffleEnabled()) {
                Collections.shuffle(playlist.trackList);
            }

            fragment.loadTrackList(playlist.trackList, true);
        }
    }
}
