/*
 * Shows one of four error panels for the audio player, chosen by an error code and a player type
 * that newInstance stores in the fragment arguments. onViewCreated reads both values back, sets
 * the player logo, clears stored account preferences for one code and player type, hides every
 * panel, then reveals the one matching the code. Codes other than 400 to 404 leave all panels
 * hidden.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;

public class AudioErrorFragment extends Fragment {

    public static final String PLAYER_TYPE = "player_type";
    public static final String ERROR_CODE = "error_code";

    public LinearLayout noConnectionLayout;
    public LinearLayout noTracksLayout;
    public LinearLayout noPreviewTracksLayout;
    public LinearLayout genericErrorLayout;

    /**
     * Passing values through arguments rather than fields lets them survive when the framework
     * re-creates the fragment with its no-argument constructor.
     */
    public static AudioErrorFragment newInstance(int errorCode, int playerType) {

        AudioErrorFragment fragment = new AudioErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ERROR_CODE, errorCode);
        bundle.putInt(PLAYER_TYPE, playerType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_error_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(getActivity(), AudioErrorFragment.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the fragment was built through newInstance; without arguments getArguments
        // returns null, and a missing key would read as 0.
        int errorCode = getArguments().getInt(ERROR_CODE);
        int playerType = getArguments().getInt(PLAYER_TYPE);

        noConnectionLayout = view.findViewById(R.id.no_connection_layout);
        noTracksLayout = view.findViewById(R.id.no_tracks_layout);
        noPreviewTracksLayout = view.findViewById(R.id.no_preview_tracks_layout);
        genericErrorLayout = view.findViewById(R.id.generic_error_layout);

        ImageView downArrowButton = view.findViewById(R.id.down);
        downArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go back to the previous screen
                getActivity().onBackPressed();
            }
        });

        ImageView playerLogo = view.findViewById(R.id.player_logo);

        // player type 0 is Spotify
        if (playerType == 0) {
            playerLogo.setImageResource(R.drawable.spotify_nav_ic);

            // error 404 clears the saved Spotify account
            if(errorCode == 404) {
                // This runs on every view creation, so a configuration change such as rotation
                // repeats the reset, which is harmless because it only writes the same values
                // again.
                PreferencesFactory.getFestUserPreferences().setSpotifyToken(null);
                PreferencesFactory.getFestUserPreferences().setSpotifyPremium(false);
            }

        }
        else {
            // Any player type other than 0 gets this logo, including unexpected values.
            playerLogo.setImageResource(R.drawable.soundcloud_nav_ic);
        }

        // Hiding all four first ensures at most one panel is visible whatever the layout's default
        // visibilities are.
        noConnectionLayout.setVisibility(View.GONE);
        noTracksLayout.setVisibility(View.GONE);
        noPreviewTracksLayout.setVisibility(View.GONE);
        genericErrorLayout.setVisibility(View.GONE);

        switch (errorCode) {
            case 400: {
                noConnectionLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 401: {
                noTracksLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 402: {
                noPreviewTracksLayout.setVisibility(View.VISIBLE);
                break;
            }
            // For example, code 404 with player type 0 both clears the saved preferences above and
            // shows the generic panel, while 403 only shows the panel; a code such as 500 matches
            // no case and leaves the screen with no panel.
            case 403:
            case 404: {
                genericErrorLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
