/*
 * Hosts the live chat push tag settings screen: onCreate turns the navigation drawer off, sets the
 * screen title and puts a new settings fragment in the content frame, while onResume records an
 * analytics screen view.
 */
package com.bridania.master.push.citizen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class LiveChatPushTagSelectionActivity extends BaseActivity {

	public static final String TAG = LiveChatPushTagSelectionActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDrawerAllEnabled(false);
		setTitle(getString(R.string.livechat_notifications));

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame,
				Fragment.instantiate(this, LiveChatPushTagSelectionFragment.class.getName()));
		transaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// This runs on every resume, so coming back to this screen from another activity counts as
		// a new view.
		AnalyticsManagerVersion4.trackScreenView(this, LiveChatPushTagSelectionActivity.class);
	}
}
