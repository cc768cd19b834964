package com.bridania.master.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The settings screen of the menu. It hosts SettingsFragment and hands it the intent's extras as
 * its arguments, so an intent with SettingsFragment.ARG_AUTOLOGIN_TYPE runs the Facebook login or
 * logout once and closes the screen.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, Fragment.instantiate(this, SettingsFragment.class.getName(), args))
                    .commit();
        }
    }
}
