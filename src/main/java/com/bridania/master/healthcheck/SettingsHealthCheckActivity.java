/*
 * Opens the health-check screen with no navigation drawer, under its title, and places
 * SettingsHealthCheckFragment in the content frame.
 */
package com.bridania.master.healthcheck;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts the health check, opened from its settings row.
 */
public class SettingsHealthCheckActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setTitle(getString(R.string.health_check_title));

        // The fragment is only added on a fresh start. After recreation the fragment manager
        // restores the one already there, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, Fragment.instantiate(this, SettingsHealthCheckFragment.class.getName()))
                    .commit();
        }
    }
}
