/*
 * Player screen that talks to the playback service only through AudioBroadcastManager. onStart
 * asks whether the service is already set up. onInitializationCheck then either reuses the
 * service's playlist or loads tracks from SoundCloud or Spotify through listeners built on this
 * fragment. loadTrackList fills the list and, when asked, sends it to the service, and the
 * service's onInitialized answer starts playback. Buttons and the seek bar only send commands;
 * later callbacks refresh the title, art, seek bar and checked row.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.util.ImageLoader;

import app.radio.SoundcloudTrackListener;
import app.radio.SpotifyPlaylistListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The player screen for a SoundCloud user (type 1) or a Spotify link (type 0): loads the tracks,
 * hands them to AudioPlayerService through AudioBroadcastManager and shows what it plays. When the
 * service already plays this list, the screen only shows it. Load failures go to the host's
 * OnErrorListener, an expired Spotify token to its SpotifyAuthFailedListener.
 */
public class AudioPlayerFragment extends BaseFragment implements AudioBroadcastManager.AudioBroadcastManagerListener {

    /**
     * Argument keys, read back in onCreate.
     */
    public static final String TYPE = "type";
    public static final String DATA = "data";

    /**
     * Set from the host activity in onAttach and swapped for empty lambdas in onDetach.
     */
    public OnErrorListener errorListener;
    public SpotifyAuthFailedListener spotifyAuthListener;
    /** Spotify premium users play full tracks; everyone else gets 30-second previews. */
    public boolean fullTracksEnabled;
    /**
     * Flipped by the shuffle button and read by startTrackList whenever a list is loaded.
     */
    public boolean shuffleEnabled;
    /**
     * Any value other than 1 loads from Spotify. Only 0 enables full tracks and shows the Spotify
     * logo.
     */
    public int type;
    /**
     * The SoundCloud user or Spotify link given to the API clients. It is also compared with the
     * service's data to decide whether the service already plays this list.
     */
    public String data;

    public AudioBroadcastManager broadcastManager;
    /**
     * The adapter is built over this list, so it is cleared and refilled in place and never
     * replaced.
     */
    public final ArrayList<Track> tracks = new ArrayList<>();
    public ArrayAdapter<Track> trackAdapter;
    public TextView songTitleView, artistNameView;
    public ImageView albumArtView, playButton, shuffleButton;
    public SeekBar seekBar;
    public ListView trackListView;

    /**
     * Values go into the arguments Bundle, which onCreate reads back after the fragment is
     * recreated.
     */
    public static AudioPlayerFragment newInstance(int type, String data) {
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putString(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shuffles the list first when shuffle is on, then loads it.
     */
    public static void startTrackList(AudioPlayerFragment fragment, ArrayList<Track> trackList, boolean initializePlayer) {
        // Shuffles the caller's list in place before loadTrackList copies it into tracks.
        if (fragment.isShuffleEnabled()) {
            Collections.shuffle(trackList);
        }
        fragment.loadTrackList(trackList, initializePlayer);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        errorListener = castActivity(OnErrorListener.class);
        spotifyAuthListener = castActivity(SpotifyAuthFailedListener.class);
    }

    @Override
    public void onDetach() {
        // Answers that arrive after the screen is gone change nothing.
        errorListener = errorCode -> { };
        spotifyAuthListener = () -> { };
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt(TYPE);
        data = getArguments().getString(DATA);
        // Full tracks need both a Spotify source and the premium flag in the user preferences;
        // SoundCloud never gets them.
        fullTracksEnabled = type == 0 && PreferencesFactory.getFestUserPreferences().isSpotifyPremium();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        songTitleView = view.findViewById(R.id.player_song_title);
        artistNameView = view.findViewById(R.id.player_artist_name);
        albumArtView = view.findViewById(R.id.player_album_art);
        playButton = view.findViewById(R.id.player_play);
        shuffleButton = view.findViewById(R.id.player_shuffle);
        seekBar = view.findViewById(R.id.player_seek_bar);
        trackListView = view.findViewById(R.id.player_track_list);

        ((ImageView) view.findViewById(R.id.player_logo)).setImageResource(type == 0 ? R.drawable.spotify_nav_ic : R.drawable.soundcloud_nav_ic);

        // The row layout has two text views; the override puts the title in text1 and the artist
        // in text2.
        trackAdapter = new ArrayAdapter<Track>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, tracks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).artist);
                return row;
            }
        };
        trackListView.setAdapter(trackAdapter);
        trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The row position is sent as the track index. It lines up with the service
                // because tracks holds the same order the service was given or reported.
                broadcastManager.playTrack(position);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress calls in onUpdateView also fire this callback with fromUser false;
                // without this check they would be sent back to the service as seeks.
                if (fromUser) {
                    broadcastManager.userChangePosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        registerForClickListener(R.id.down, R.id.player_play, R.id.player_prev, R.id.player_next, R.id.player_shuffle);

        // Built last in onViewCreated, and onStart, the first code that uses it, runs after
        // onViewCreated.
        broadcastManager = new AudioBroadcastManager(getActivity(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        broadcastManager.registerReceiver();
        // Runs on every start, including a return from the background, so the list is reused or
        // reloaded each time.
        broadcastManager.checkIfInitialized();
    }

    @Override
    public void onStop() {
        // Undoes the registerReceiver call made in onStart.
        broadcastManager.unRegisterReceiver();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.down) {
            getActivity().onBackPressed();
        } else if (id == R.id.player_play) {
            broadcastManager.play();
        } else if (id == R.id.player_prev) {
            broadcastManager.playPrevious();
        } else if (id == R.id.player_next) {
            broadcastManager.playNext();
        } else if (id == R.id.player_shuffle) {
            // Turning shuffle on restarts the list in a new order.
            shuffleEnabled = !shuffleEnabled;
            shuffleButton.setSelected(shuffleEnabled);
            // Turning shuffle off keeps the current order, and an empty list has nothing to
            // restart.
            if (shuffleEnabled && !tracks.isEmpty()) {
                // Passes a copy because loadTrackList clears tracks before adding the list back.
                // Passing tracks itself would leave it empty.
                startTrackList(this, new ArrayList<>(tracks), true);
            }
        } else {
            super.onClick(view);
        }
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public void loadTracks() {
        if (type == 1) {
            // A type of 1 treats data as the SoundCloud user; anything else treats it as the
            // Spotify link and fetches full tracks or previews per fullTracksEnabled.
            SoundcloudApiClient.getUserTracks(getContext(), data, new SoundcloudTrackListener(this));
        } else {
            SpotifyApiClient.getPlaylist(data, fullTracksEnabled, new SpotifyPlaylistListener(this));
        }
    }

    /**
     * Shows the tracks; with initializePlayer the service loads them and starts playing.
     */
    public void loadTrackList(List<Track> trackList, boolean initializePlayer) {
        // Results that arrive once the fragment is no longer added to its activity are dropped.
        if (!isAdded()) {
            return;
        }
        tracks.clear();
        tracks.addAll(trackList);
        trackAdapter.notifyDataSetChanged();
        if (initializePlayer) {
            // The service gets its own copy, so later changes to tracks do not reach it.
            broadcastManager.initializePlayer(fullTracksEnabled, type, data, new ArrayList<>(tracks));
        }
    }

    @Override
    public void onInitializationCheck(boolean isPlayerInitialized, int playerType, String playerData, ArrayList<Track> playlist) {
        // Reuse needs a set-up service with the same type and equal data. For example, a
        // SoundCloud screen opened while a Spotify list plays loads its own tracks.
        if (isPlayerInitialized && playerType == type && data != null && data.equals(playerData) && playlist != null) {
            // false, because the service already has this list: only the screen is filled, and
            // then the service is asked for its current state.
            loadTrackList(playlist, false);
            broadcastManager.requestUpdatePlayerView();
        } else {
            loadTracks();
        }
    }

    @Override
    public void onUpdateView(int selectedTrackIndex, String playerData, int playerType, String songTitle, String artistName,
                             String albumArtUrl, long length, int position, boolean isPlaying) {
        songTitleView.setText(songTitle);
        artistNameView.setText(artistName);
        ImageLoader.loadImage(getContext(), albumArtUrl, albumArtView);
        // length is cast to int, and the seek bar's max and progress share the service's unit.
        seekBar.setMax((int) length);
        seekBar.setProgress(position);
        playButton.setImageResource(isPlaying ? R.drawable.radio_stream_pause_btn : R.drawable.radio_stream_play_btn);
        trackListView.setItemChecked(selectedTrackIndex, true);
    }

    @Override
    public void onUpdateCurrentPosition(int currentPosition) {
        seekBar.setProgress(currentPosition);
    }

    @Override
    public void onLoginError() {
        // Goes to the host, or to the empty listener after detach.
        spotifyAuthListener.onSpotifyAuthFailed();
    }

    @Override
    public void onPermissionError(String playerErrorCode) {
        // The service's error code text is shown as is.
        Toast.makeText(getContext(), playerErrorCode, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitialized() {
        // Once the service reports the list set up, play is sent right away, which completes the
        // initializePlayer path.
        broadcastManager.play();
    }

    @Override
    public void onResetComplete() {
    }

    @Override
    public void onDestroyed() {
        // Only the play button resets; title, art, seek bar and list keep their last values.
        playButton.setImageResource(R.drawable.radio_stream_play_btn);
    }

    /**
     * Implemented by the host activity and picked up in onAttach.
     */
    public interface SpotifyAuthFailedListener {
        void onSpotifyAuthFailed();
    }

    public interface OnErrorListener {
        void onError(int errorCode);
    }
}
