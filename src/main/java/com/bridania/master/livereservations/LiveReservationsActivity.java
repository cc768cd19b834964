/*
 * Opens the live reservations web page in a Custom Tab and closes itself at once. Three optional
 * intent extras go to the view model, which turns them into a query suffix for a base URL read
 * from the active app preferences. On a fresh start a login check runs with a spinner, but the tab
 * is launched without waiting for it.
 */
package com.bridania.master.livereservations;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;

public class LiveReservationsActivity extends BaseActivity {

  public static final String LIVE_RESERVATIONS_CATEGORY = "liveorder_category";
  public static final String LIVE_RESERVATIONS_EVENT = "liveorder_event";
  public static final String LIVE_RESERVATIONS_APP_ID = "liveorder_app_id";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.live_reservations_activity);

    String category = getIntent().getStringExtra(LIVE_RESERVATIONS_CATEGORY);
    String event = getIntent().getStringExtra(LIVE_RESERVATIONS_EVENT);
    String appId = getIntent().getStringExtra(LIVE_RESERVATIONS_APP_ID);

    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    // The login check runs only on a fresh start; when the activity is recreated from saved state
    // the spinner is hidden straight away.
    if (savedInstanceState == null) {
      progressBar.setVisibility(View.VISIBLE);

      // Both outcomes hide the spinner, and neither holds back the URL launch below.
      CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
        @Override
        public void onComplete() {
          progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
          progressBar.setVisibility(View.GONE);
        }
      });
    } else {
        progressBar.setVisibility(View.GONE);
    }

    LiveReservationsViewModel viewModel = ViewModelProviders.of(this).get(LiveReservationsViewModel.class);

    // The suffix is appended as built, with no URL encoding of the extra values.
    String suffix = viewModel.createUrlArgs(category, event, appId);
    String url = PreferencesFactory.getActiveAppPreferences().getLiveReservationsUrl();

     if (suffix != null) {
       url = url + suffix;
     }

    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
            .enableUrlBarHiding()
            .setToolbarColor(getResources().getColor(R.color.main_fest_color))
            .build();

    customTabsIntent.launchUrl(this, Uri.parse(url));

    // Finishing right after the launch means this activity does not stay in the back stack behind
    // the tab.
    finish();

    // This still runs because finish only schedules the close.
    AnalyticsManagerVersion4.trackScreenView(this, LiveReservationsActivity.class);
  }
}
