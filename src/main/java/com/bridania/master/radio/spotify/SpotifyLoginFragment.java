/*
 * Shows login and sign-up buttons. Login hands the host activity to SpotifyUtils, so the result
 * returns to that activity rather than this fragment; sign-up opens the configured URL in whatever
 * app handles it.
 */
package com.bridania.master.radio.spotify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Asks the user to sign in to Spotify before the player opens. The login answers the host activity
 * under SpotifyUtils.LOGIN_REQUEST_CODE. A sign-up link shows when the feed gives one.
 */
public class SpotifyLoginFragment extends BaseFragment {

    /**
     * Public no-argument constructor, so the framework can recreate the fragment.
     */
    public SpotifyLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spotify_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden when no URL is configured, so the sign-up branch of onClick never runs with an
        // empty URL.
        if (TextUtils.isEmpty(PreferencesFactory.getGlobalPreferences().getSpotifySignupUrl())) {
            view.findViewById(R.id.spotify_signup_button).setVisibility(View.GONE);
        }
        // Routes both buttons to onClick; other ids fall through to the base class.
        registerForClickListener(R.id.spotify_login_button, R.id.spotify_signup_button);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.spotify_login_button) {
            SpotifyUtils.loginToSpotify(getActivity());
        } else if (view.getId() == R.id.spotify_signup_button) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PreferencesFactory.getGlobalPreferences().getSpotifySignupUrl())));
        } else {
            super.onClick(view);
        }
    }
}
