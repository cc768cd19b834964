/*
 * Shows DeveloperViewLogsFragment in the content frame, with the drawer disabled and a fixed
 * title.
 */
package com.bridania.master.developer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The testers' screen, opened from the settings logo: the log of the presence rules that fired.
 */
public class DeveloperViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setTitle(getString(R.string.developer_view_title));

        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // this would swap in a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, Fragment.instantiate(this, DeveloperViewLogsFragment.class.getName()))
                    .commit();
        }
    }
}
