/*
 * Hosts SettingsFragment in the content frame, giving it a copy of the launching intent's extras
 * as arguments, and passes a finished Spotify login back to it.
 */
package com.bridania.master.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;

/**
 * The settings screen of the menu. It hosts SettingsFragment and hands it the intent's extras as
 * its arguments, so an intent with SettingsFragment.ARG_AUTOLOGIN_TYPE runs the Facebook login or
 * logout once and closes the screen.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs only on first creation. After a recreation the fragment manager restores the
        // fragment that is already in the frame, and replacing it here would throw away its state.
        if (savedInstanceState == null) {
            // The fragment gets a copy rather than the intent's own bundle. An intent with no
            // extras gives empty arguments.
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, Fragment.instantiate(this, SettingsFragment.class.getName(), args))
                    .commit();
        }
    }

    /**
     * The Spotify login that the settings row starts answers here; the row then shows the account.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SpotifyUtils.LOGIN_REQUEST_CODE) {
            SpotifyUtils.setSpotifyToken(requestCode, resultCode, intent, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                @Override
                public void onFinished() {
                    // The fragment is looked up when the login finishes, not captured earlier, so
                    // the update reaches whichever fragment is in the frame at that moment. An
                    // error leaves the row as it was.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    if (fragment instanceof SettingsFragment) {
                        ((SettingsFragment) fragment).updateSpotifyButton();
                    }
                }

                @Override
                public void onError(int errorCode) {
                }
            });
        }
    }
}
