/*
 * Runs three independent conditions in parallel: a minimum countdown, the data package, and an
 * optional citizen login. Each one flips its own flag when done. Every completion path calls
 * checkReadyToLaunch, which re-reads all the flags and proceeds only when the required ones are
 * set. The launched flag makes the hand-off to the next screen happen once, and onDestroy cancels
 * the timer and drops the package receiver.
 */
package com.bridania.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.util.StartupTasks;

import app.splash.SplashCitizenListener;
import app.splash.SplashCountdownTimer;

/**
 * The launcher. It stays at least the feed's countdown (or DEFAULT_SPLASH_MILLIS), logs in to the
 * citizen server when the app has a citizen app, and on a first run downloads and imports the
 * package; then it opens onboarding when the settings ask for steps not yet done, else the main
 * screen.
 */
public class SplashAppActivity extends Activity {

    public static final long DEFAULT_SPLASH_MILLIS = 2000;

    /**
     * Holds the activity for the citizen listener.
     */
    public static class CitizenSetup {
        public SplashAppActivity activity;
    }

    /**
     * Readiness flags shared with the timer, the package receiver and the citizen listener;
     * checkReadyToLaunch never proceeds while timerFinished or dataReady is false.
     */
    public boolean timerFinished;
    public boolean citizenFinished;
    public boolean dataReady;
    public boolean launched;
    public SplashCountdownTimer countdownTimer;
    public PackageBroadcastManager packageBroadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        if (appPrefs.getShowSplashView()) {
            setContentView(R.layout.splash_activity);
            ((TextView) findViewById(R.id.splash_title)).setText(PreferencesFactory.getGlobalPreferences().getFestivalName());
        }

        // A countdown of zero or less falls back to the default: a stored 0 gives 2000 ms, while
        // 3500 stays 3500 ms.
        long countdown = appPrefs.getCountdown() > 0 ? appPrefs.getCountdown() : DEFAULT_SPLASH_MILLIS;
        countdownTimer = new SplashCountdownTimer(this, countdown, countdown);
        countdownTimer.start();

        // On later runs the data is already stored, so only the timer and possibly the login
        // remain to wait for.
        dataReady = appPrefs.isFirstRunDone();
        if (!dataReady) {
            downloadPackage();
        }

        // This runs even on a first run; if the token is still null then, citizenFinished becomes
        // true now and is recomputed after the import.
        loginCitizen();
    }

    /**
     * Logs in to the citizen server when the app has a citizen app.
     */
    public void loginCitizen() {
        // Recomputed on each call, so a token that first appears after the import turns a finished
        // state back into a pending login.
        citizenFinished = PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() == null;
        if (!citizenFinished) {
            CitizenSetup setup = new CitizenSetup();
            setup.activity = this;
            CitizenManager.loginIfNeeded(new SplashCitizenListener(setup));
        }
    }

    /**
     * First run: the package of the active app; the end is heard through PackageBroadcastManager.
     */
    public void downloadPackage() {
        // The receiver is created and registered only once; a retry from the failure dialog only
        // enqueues the work again.
        if (packageBroadcastManager == null) {
            packageBroadcastManager = new PackageBroadcastManager(this, () -> {
                // Success is judged by re-reading the stored first-run flag rather than by
                // anything the broadcast carries.
                dataReady = PreferencesFactory.getActiveAppPreferences().isFirstRunDone();
                if (dataReady) {
                    // the import has just stored the citizen app id and token
                    FestApplication.initializeCitizen();
                    loginCitizen();
                    checkReadyToLaunch();
                } else if (!isFinishing()) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.splash_download_failed)
                            .setPositiveButton(R.string.retry, (dialog, which) -> downloadPackage())
                            .setCancelable(false)
                            .show();
                }
            });
            packageBroadcastManager.register();
        }
        Intent intent = new Intent(this, PackageService.class);
        intent.putExtra(PackageService.EXTRA_APP_ID, PreferencesFactory.getGlobalPreferences().getActiveAppId());
        PackageService.enqueueWork(this, intent);
    }

    /**
     * Entry point for the citizen listener: it marks the login as done whatever its outcome, then
     * re-checks readiness.
     */
    public static void onCitizenFinished(SplashAppActivity activity) {
        activity.citizenFinished = true;
        activity.checkReadyToLaunch();
    }

    /**
     * Launches once the minimum time is up and the data is in; with RequiresLogin, or before
     * onboarding (the age gate asks the citizen server), it also waits for the citizen login.
     */
    public void checkReadyToLaunch() {
        // Reached from several completion paths in any order, so each guard must hold before going
        // on; launched stops a second launch.
        if (launched || !timerFinished || !dataReady) {
            return;
        }
        // Onboarding counts only when it is not yet completed and there is at least one step to
        // show.
        boolean onboarding = !PreferencesFactory.getGlobalPreferences().isOnboardingCompleted()
                && !LaunchManager.getOnboardingSteps(this).isEmpty();
        // Without RequiresLogin and without onboarding, the launch does not wait for the citizen
        // login at all.
        if ((PreferencesFactory.getActiveAppPreferences().requiresLogin() || onboarding) && !citizenFinished) {
            return;
        }
        // Set before the start tasks and startActivity so that any later completion returns at the
        // first guard.
        launched = true;
        new StartupTasks();
        ProximityManager.startIfEnabled(getApplication());

        startActivity(new Intent(this, onboarding ? OnboardingActivity.class : FestTabActivity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the timer from touching a destroyed activity; the receiver exists only
        // if a download was started.
        countdownTimer.cancel();
        if (packageBroadcastManager != null) {
            packageBroadcastManager.unRegisterReceiver();
        }
        super.onDestroy();
    }
}
