/*
 * Shows the live radio's current title, artist and album with a play/pause button, an optional
 * history button and an optional share menu entry. Starting and stopping go through the shared
 * AudioPlayer singleton, and this fragment registers itself to receive song information. Metadata
 * enters through onMetaDataReceived, which filters out empty and loading values, and flows into
 * setSongInfo. setSongInfo drops repeats by hashing, sends analytics, refreshes the options menu,
 * updates the views on the UI thread and tells the host activity's Callback so it can post a
 * notification. The host activity must implement Callback.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;

import java.util.Arrays;
import java.util.Locale;

public class RadioFragment extends BaseFragment implements
        AudioPlayer.SongInformationReceiver, AudioPlayer.MetaDataCallback, View.OnClickListener,
        MultiRadioCallback {

    public final static String TAG = RadioFragment.class.getSimpleName();
    /**
     * Host activity, cast to Callback when the fragment attaches; togglePlayback and setSongInfo
     * call it without a null check.
     */
    public Callback callback;
    /**
     * Set when playback starts and used by onMetaDataReceived to ignore metadata equal to the
     * placeholder text.
     */
    public String loadingText;
    /**
     * Both names are cleared when playback stops; sharing needs both to be non-null.
     */
    public String artistName;
    public String songName;

    public SongViewHolder songViewHolder;

    /**
     * togglePlayback returns immediately while this is true.
     */
    public boolean toggleInProgress;

    /**
     * Controls whether onCreateOptionsMenu adds the share item, so the item appears only after a
     * song is known and sharing is enabled in the app preferences.
     */
    public final boolean isShareAvailable() {
        return songName != null && artistName != null && PreferencesFactory.getActiveAppPreferences().getRadioSharingEnabled();
    }

    @Override
    public Context getContext(){
        return getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Click ids other than history and play/pause fall through to the base fragment.
        if(viewId == R.id.radio_history) {
            callback.onClickHistory();
        }else if (viewId == R.id.radio_playpause) {//the play pause button was tapped
            togglePlayback();
        }else{
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is rebuilt through supportInvalidateOptionsMenu in setSongInfo and
        // togglePlayback, so the share item follows the current song state.
        if (isShareAvailable()) {
            inflater.inflate(R.menu.share_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.radio_fragment, container, false);
    }

    @Override
    public void onMetaDataReceived(final String title, final String artist, final String album) {

        // an empty title or the loading text keeps the song info already shown

        if (getActivity() == null)
            return;



        // The detached check above runs on the caller's thread; the filtering and update run on
        // the UI thread. Artist and album pass through unchanged, so callers such as onViewCreated
        // that send "" clear those fields.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                    if (!title.isEmpty() && !title.equals(loadingText)) {
                        setSongInfo(AudioPlayer.RadioHistorySongItem.make(title,artist,album),false);
                    }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The shared text is "song - artist", for example "Track - Band".
            sendIntent.putExtra(Intent.EXTRA_TEXT, songName + " - " + artistName);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The button reflects the player's state on return. The receiver is registered here only
        // while playing; otherwise togglePlayback registers it when playback starts.
        updatePlayPauseButton(isRadioPlaying());

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_radio_player), getString(R.string.live_radio));

        if (isRadioPlaying()) {
            AudioPlayer.getInstance(getActivity().getApplicationContext()).registerSongInformationReceiver(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup mainContent = (ViewGroup) view.findViewById(R.id.main_content_container);
        View v = view.findViewById(R.id.radio_history);

        // The history button is hidden when radio history is disabled in the app preferences.
        if(!PreferencesFactory.getActiveAppPreferences().getRadioHistoryEnabled()){
            v.setVisibility(View.GONE);
        }

        // The holder must exist before any setSongInfo or updatePlayPauseButton call, because both
        // read its views without a null check.
        songViewHolder = new SongViewHolder(mainContent);

        // Check if the title information should be populated now
        if (AudioPlayer.getInstance(getActivity().getApplicationContext()).isRadioPlaying() && PreferencesFactory.getGlobalPreferences().getRadioParseMode() == GlobalPreferences.RadioParseMode.NONE) {
            // In the NONE parse mode the player's raw current metadata becomes the title, and
            // artist and album are left empty.
            onMetaDataReceived(AudioPlayer.getInstance(getActivity().getApplicationContext()).getMostCurrentMetaData(), "", "");
        }
        registerForClickListener(new int[] { R.id.radio_history, R.id.radio_playpause });

    }

    @Override
    public void otherRadioStartedPlayback() {
        if (isRadioPlaying()) {
            togglePlayback();
        }
    }

    @Override
    public void scheduleNextCheck(Runnable checker){
        if(getView() != null){
            View mainContent = getView().findViewById(R.id.main_content_container);
            mainContent.postDelayed(checker,5000);
        }
    }

    public static boolean isFragmentRadioPlaying(final RadioFragment fragment){
        return fragment.isRadioPlaying();
    }

    public void setHolderSongInfo(String title, String artist, String album){
        songViewHolder.titleView.setText(title);
        // The artist is shown in upper case for the default locale, which is why setSongInfo
        // upper-cases the incoming artist before comparing.
        songViewHolder.artistView.setText(artist.toUpperCase(Locale.getDefault()));
        songViewHolder.albumView.setText(album);
    }

    /**
     * Set the song, artist, and album that should be displayed.
     *
     * @param songItem that contains song, artist, and album information
     * @param skipAnalytics should be set to {@code true} to disable analytic tracking of the song
     */
    @Override
    public void setSongInfo(final AudioPlayer.RadioHistorySongItem songItem, boolean skipAnalytics) {
        if(songItem != null){
            // newHash holds the text now on screen and oldHash holds the incoming item, with its
            // artist upper-cased the same way. For example, on-screen "Song", "BAND", "Album" and
            // an incoming "Song", "Band", "Album" give equal hashes. The method then returns early
            // and skips analytics, the menu refresh and the callback.
            int newHash = hashSongInfo(songViewHolder.titleView.getText().toString(),songViewHolder.artistView.getText().toString(),songViewHolder.albumView.getText().toString());
            int oldHash = hashSongInfo(songItem.song,songItem.artist == null ? null : songItem.artist.toUpperCase(Locale.getDefault()), songItem.album);
            if(newHash == oldHash){
                return;
            }
            artistName = songItem.artist;
            songName = songItem.song;

            // A play event is tracked unless the caller opts out or the artist is the literal
            // "Loading…".
            if(!skipAnalytics && !artistName.equals("Loading…")) {
                Bundle args = new Bundle();
                args.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_radio));
                args.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_song));
                args.putString(getString(R.string.analytics_param_key_songname), songName);
                args.putString(getString(R.string.analytics_param_key_artistname), artistName);
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_play), args);
            }
        }

        // A null songItem skips the comparison and analytics and still reaches this point, and the
        // UI update below then falls back to the player's latest metadata.
        if (getActivity() == null) {
            return;
        }
        // Any exception from the menu refresh is printed and ignored so the view update still
        // runs.
        try {
            getActivity().supportInvalidateOptionsMenu();
        }catch (Exception e){
            e.printStackTrace();
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With a non-empty song, the song is shown and the activity is told, but only
                // while the radio plays; otherwise the start prompt is shown with blank artist and
                // album.
                if (songItem != null && !songItem.song.isEmpty()) {

                    if (isFragmentRadioPlaying(RadioFragment.this)) {
                        setHolderSongInfo(songItem.song, songItem.artist, songItem.album);
                        callback.onPlayStarted(songItem.song, songItem.artist);
                    } else{
                        setHolderSongInfo(getString(R.string.radio_start),"","");
                    }

                } else {
                    // With no usable item, the player's most current metadata becomes the song,
                    // with empty artist and album.
                    AudioPlayer.RadioHistorySongItem mostRecent = AudioPlayer.RadioHistorySongItem.make(AudioPlayer.getInstance(getActivity().getApplicationContext()).getMostCurrentMetaData(), "", "");
                    if (isFragmentRadioPlaying(RadioFragment.this)) {
                        callback.onPlayStarted(mostRecent.song, "");
                        setHolderSongInfo(mostRecent.song, "", "");
                    }else{
                        setHolderSongInfo(getString(R.string.radio_start),"","");
                    }
                }
            }
        });
    }

    /**
     * Replaces nulls with "" in the argument array itself, so null and "" hash alike.
     * Arrays.hashCode depends on order, so ("a","b") and ("b","a") usually differ. setSongInfo
     * treats equal hashes as unchanged song info.
     */
    public static int hashSongInfo(String... songInfo){
        for(int i = 0; i < songInfo.length; i++){
            if(songInfo[i] == null){
                songInfo[i] = "";
            }
        }
        return Arrays.hashCode(songInfo);
    }

    public final void togglePlayback() {
        if (toggleInProgress) {
            return;
        }
        // The direction is chosen from the player's state before the toggle, because the toggle
        // flips that state.
        boolean playingBeforeClick = isRadioPlaying();
        if (playingBeforeClick) {
            // we were playing, so stop
            AudioPlayer.getInstance(getActivity()).toggleRadio(getActivity(), PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl(), this);
            // Clearing the names makes isShareAvailable false, so the menu rebuilt at the end
            // drops the share item.
            artistName = null;
            songName = null;
            updatePlayPauseButton(isRadioPlaying());
        } else {
            // wasn't playing, so start
            if (!Utils.hasNetwork(getActivity())) {
                // Without a network a dialog is shown and the method returns before starting
                // playback or rebuilding the menu.
                Utils.showNoNetworkDialog(getActivity());
                return;
            }

            AudioPlayer.getInstance(getActivity()).toggleRadio(getActivity(), PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl(), this);
            updatePlayPauseButton(isRadioPlaying());
            // loadingText must be set before the placeholder below so that onMetaDataReceived can
            // recognize and skip matching metadata.
            loadingText = getString(R.string.pull_to_refresh_refreshing_label);

            // The loading text fills all three fields as a placeholder until real metadata
            // arrives.
            setSongInfo(AudioPlayer.RadioHistorySongItem.make(loadingText,loadingText,loadingText),false);
            AudioPlayer.getInstance(getActivity().getApplicationContext()).registerSongInformationReceiver(this);
            // Passes the names as setSongInfo left them, normally the loading text, so the
            // notification appears right away.
            callback.onPlayStarted(songName, artistName);
        }

        getActivity().supportInvalidateOptionsMenu();
    }

    public final boolean isRadioPlaying(){
        // Every call goes through the AudioPlayer singleton and needs an attached activity.
        return AudioPlayer.getInstance(getActivity().getApplicationContext()).isRadioPlaying();
    }

    public final void updatePlayPauseButton(boolean isPlaying) {
        if (isPlaying) {
            songViewHolder.playPauseButton.setImageResource(R.drawable.radio_stream_pause_btn);
        } else {
            songViewHolder.playPauseButton.setImageResource(R.drawable.radio_stream_play_btn);
        }
    }

    public interface Callback {
        void onClickHistory();

        void onPlayStarted(String song, String artist);
    }

    public static class SongViewHolder {
        /**
         * The views are looked up once inside the given container and reused for every update.
         */
        public TextView titleView, artistView, albumView;
        public FestImageView playPauseButton;
        public View rootView;

        public SongViewHolder(View source) {
            rootView = source;

            // Views
            titleView = (TextView) rootView.findViewById(R.id.radio_title);
            artistView = (TextView) rootView.findViewById(R.id.radio_artist);
            albumView = (TextView) rootView.findViewById(R.id.radio_album);
            playPauseButton = (FestImageView) rootView.findViewById(R.id.radio_playpause);
        }
    }
}
