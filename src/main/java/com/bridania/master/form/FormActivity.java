/*
 * Hosts FormFragment in the base layout's content frame.
 */
package com.bridania.master.form;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Shows the sign-up form as a screen of its own.
 */
public class FormActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation: after a restore, the fragment manager brings back the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, FormFragment.newInstance(), FormFragment.FORM_FRAGMENT_TAG)
                    .commit();
        }
    }
}
