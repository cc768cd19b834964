/*
 * Hosts the live story web view fragment after a login check. A spinner is shown until the login
 * finishes or fails, and the fragment is added in either case. Back presses go to the fragment's
 * web history first and then to the default handling.
 */
package com.bridania.master.livestory;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;

public class LiveStoryActivity extends BaseActivity {

    public LiveStoryWebViewFragment webViewFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livestory_activity);

		setTitle(getString(R.string.livestory_title));

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // Every launch runs the login check, including recreation, so the fragment is replaced
        // again after each one.
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                progressBar.setVisibility(View.GONE);
                showFragment(LiveStoryActivity.this);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                showFragment(LiveStoryActivity.this);
            }
        });
	}

	/**
	 * Static entry point used by the login callbacks to add the fragment.
	 */
	public static void showFragment (final LiveStoryActivity activity) {
		activity.addWebViewFragment();
	}
		
	@Override
    public void onBackPressed() {
        // The field stays null until a login callback adds the fragment, so an early back press
        // falls through to the default handling.
        if(webViewFragment == null || !webViewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
	
	public final void addWebViewFragment() 
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The login callback may arrive after the activity is gone, and then no transaction is
		// attempted.
		if (fragmentManager.isDestroyed()) {
			return;
		}
		// Each call creates a new fragment, and replace swaps out any one already in the
		// container.
		webViewFragment = new LiveStoryWebViewFragment();
		
		FragmentTransaction fmTransaction = fragmentManager.beginTransaction();
		fmTransaction.replace(R.id.container, webViewFragment);
		// Allowing state loss keeps a callback that arrives after the state is saved from
		// throwing.
		fmTransaction.commitAllowingStateLoss();
	}
}
