/*
 * Runs the account and settings screen. onViewCreated registers click targets and sets one-time
 * row visibility from preferences. onResume finds the Facebook, Spotify and sharing views,
 * relabels them, applies the auto-login argument and refreshes the toggles, and onClick routes
 * each tapped view id to a handler. Dialog fragments target this fragment with request codes 728,
 * 729 and 730, and onActivityResult uses those results to continue the schedule-sync login chain.
 * The disposables, packageBroadcastManager and view fields are set in onCreateView, onViewCreated
 * and onResume in that order, and later methods depend on them. The static facebookEmail links the
 * Facebook email request to the developer long-click gate.
 */
package com.bridania.master.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.LaunchManager;
import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.categories.multiple.MultiCategoryListActivity;
import com.bridania.master.categories.single.CategoryListActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.healthcheck.SettingsHealthCheckActivity;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionActivity;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.sync.DoStuffLoginDialogFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.sync.UserPassDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;
import com.bridania.master.web.WebActivity;

import app.settings.WeatherUnitDialogListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * onClick is the one handler for every id registered in onViewCreated; any id it does not match,
 * including the logo, is passed to BaseFragment's onClick.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Auto-login codes are read from ARG_AUTOLOGIN_TYPE in onResume, where an absent argument
     * yields -1, meaning no automatic action.
     */
    public static final int AUTOLOGIN_FACEBOOK = 1;

    /**
     * onResume writes this value back into the arguments after an automatic login or logout, so
     * the next resume finishes the activity instead of repeating the action.
     */
    public static final int AUTOLOGIN_RETURN = 0;

    public static final int AUTOLOGOUT_FACEBOOK = 3;

    public static final String ARG_AUTOLOGIN_TYPE = "AUTO_LOGIN_TYPE";

    public static final String TAG  = SettingsFragment.class.getSimpleName();

    /**
     * Static, so it is shared by all instances. setFacebookEmail fills it from the email request
     * callback, onClickFacebook nulls it on logout, and verifyBridaniaAccess reads it.
     */
    public static String     facebookEmail;
    public Button            facebookLoginButton;
    public View              facebookArea;
    public FacebookFragment  facebookFragment;
    /**
     * Created in onCreateView and disposed in onDestroy; syncSchedule adds its subscription here
     * so pending sync callbacks are cut when the fragment is destroyed.
     */
    public CompositeDisposable disposables;
    public int               autoLoginType;
    public String            errorMessage;
    /**
     * Callers show it before long operations; only the packageBroadcastManager listener built in
     * onViewCreated hides it again.
     */
    public FrameLayout       progressBar;
    /**
     * Both sync views come from onViewCreated and can be null if the layout has no such ids, which
     * is why onResume and updateScheduleSyncButton check them.
     */
    public View              scheduleSyncArea;
    public FestButton        scheduleSyncButton;
    /**
     * State for the developer long-click gate in verifyBridaniaAccess: how many long presses were
     * counted and when the counting window started.
     */
    public int               longClickCount   = 0;
    public long              lastLongClickTime         = 0;
    public View              locationShareArea;
    public View              scheduleShareArea;
    public FestToggle        locationShareToggle;
    public FestToggle        scheduleShareToggle;
    public String            emailSubjectPrefix;
    public String            emailSubjectSuffix;
    public TextView          versionText;
    public Button            spotifyLoginButton;
    /**
     * Built in onViewCreated, registered in onResume and unregistered in onPause, so its listener
     * only runs while the fragment is resumed.
     */
    public PackageBroadcastManager packageBroadcastManager;
    public View pushConfigArea;

    /**
     * Static forwarders to the instance methods; toggleLocationOf is the one the permission-result
     * callback uses to re-enter toggleLocation.
     */
    public static void deleteMapDataOf(SettingsFragment settingsFragment) {
        settingsFragment.deleteMapData();
    }

    public static void toggleLocationOf(SettingsFragment settingsFragment) {
        settingsFragment.toggleLocation();
    }

    public static void syncScheduleOf(SettingsFragment settingsFragment) {
        settingsFragment.syncSchedule();
    }

    /**
     * A null token does nothing. On success the email is stored in the static field; errors are
     * ignored, so facebookEmail keeps its previous value.
     */
    public static void makeEmailGraphRequest(String accessToken) {
        if(accessToken != null){
            FacebookUtil.retrieveFacebookUserEmail(
                accessToken,
                new FacebookUtil.RetrieveEmailCallback() {
                    @Override
                    public void onComplete(String email) {
                        SettingsFragment.setFacebookEmail(email);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
        }
    }

    /**
     * Wipes in a fixed order: API cache, Facebook session (the button and toggles are refreshed
     * only if a session existed), first-run flag, model cache, app database, proximity database
     * only when that framework is enabled, then map data. The settings download comes last so it
     * repopulates the emptied stores.
     */
    public final void resetAllData() {
        FestApiClient.getInstance().clearCache();

        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            facebookFragment.logout();
            updateFacebookButton();
            refreshToggles();
        }

        PreferencesFactory.getActiveAppPreferences().resetFirstRun();
        ModelCore.purgeCache();
        DatabaseFactory.getAppDatabase().dropAndCreateDatabase();

        if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
            DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();
        }

        deleteMapData();
        startSettingsDownload();
    }

    /**
     * Needs getView() to be non-null. The row shows exactly when the indicator fragment's static
     * check reports an alert.
     */
    public final void updateHealthCheckVisibility() {
        LinearLayout healthCheckArea = (LinearLayout)getView().findViewById(R.id.health_check_area);

        if (SettingsIndicatorFragment.shouldShowSettingsAlertIndicator(getContext())) {
            healthCheckArea.setVisibility(View.VISIBLE);
        } else{
            healthCheckArea.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner is shown first, postSyncData runs on a new thread and its result is handled on
     * the main thread. doFinally dismisses the spinner after either success or error.
     */
    public final void syncSchedule() {
        final ProgressSpinnerDialog progressSpinnerDialog = new ProgressSpinnerDialog();
        progressSpinnerDialog.show(getFragmentManager(), "ProgressSpinnerDialog");
        Disposable syncDisposeable = ScheduleUtils.postSyncData()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(() -> {
                progressSpinnerDialog.dismiss();
            }).subscribe(response -> {
                // Result 0 relabels the sync button; 2 opens a retry dialog of type 1; any other
                // value, or a stream error, opens type 2. For example, a result of 5 goes to
                // showSyncRetryDialog(2).
                int result = ScheduleUtils.handleSyncResponse(response);
                if (result == 0) {
                    updateScheduleSyncButton();
                } else if (result == 2){
                    showSyncRetryDialog(1);
                } else {
                    showSyncRetryDialog(2);
                }
            }, error -> {
                // Builds the same dialog as showSyncRetryDialog(2), targeted with request code
                // 730, so the user's choice returns through onActivityResult.
                SyncRetryDialogFragment frag = SyncRetryDialogFragment.newInstance(2);
                frag.setTargetFragment(this, 730);
                frag.show(getFragmentManager(), "SyncRetryDialogFragment");
            });
        // Registering the subscription ties it to the fragment's lifetime; onDestroy disposes it.
        disposables.add(syncDisposeable);
    }

    /**
     * Update facebook button text
     * TODO duplicate
     */
    public final void updateFacebookButton() {
        // Visibility comes from preferences, and the label then follows the login state: log-out
        // text when logged in, log-in text otherwise.
        updateFacebookVisibility();

        String logInButton = getString(R.string.settings_log_in_btn);
        String logOutButton = getString(R.string.settings_log_out_btn);

        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            facebookLoginButton.setText(logOutButton);
        } else {
            facebookLoginButton.setText(logInButton);
        }
        updateFacebookVisibility();
    }

    /**
     * Update facebook visibility
     */
    public final void updateFacebookVisibility() {

        // The visibility set here can be overridden in onResume, which hides the area in citizen
        // mode when FACEBOOK_ENABLED is not granted.
        String facebookId = PreferencesFactory
                .getActiveSocialPreferences()
                .getFacebookAppId();

        // if app id not set, dont show facebook
        if (facebookId == null || facebookId.isEmpty()) {
            facebookArea.setVisibility(View.GONE);
            return;
        }

        // show only if facebook login is enabled for the app
        boolean facebookVisiblity = PreferencesFactory
                .getActiveAppPreferences()
                .showFacebookLogin();

        if (facebookVisiblity) {
            facebookArea.setVisibility(View.VISIBLE);
        } else {
            facebookArea.setVisibility(View.GONE);
        }
    }

    /**
     * Sends call to package service to download app settings
     */
    public final void startSettingsDownload(){
        // The service receives the globally active app id and the downloadAppSettings flag as
        // extras. The work is queued through PackageService.enqueueWork, so this method returns at
        // once.
        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        Context context = getContext();
        Intent intent = new Intent(context, PackageService.class);
        intent.putExtra("APP_ID", appId);

        boolean showOnlyOnboardingMessage = Utils.downloadAppSettings();
        intent.putExtra("DOWNLOAD_SETTINGS_ONLY", showOnlyOnboardingMessage);
        PackageService.enqueueWork(getActivity(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes map to the dialogs that set this fragment as their target: 730 for the
        // sync retry dialog, 728 for the login-type dialog opened in toggleScheduleSync, and 729
        // for the user/pass dialog. Other codes are ignored.
        switch (requestCode) {
            case 730:
                // ACTION 1 restarts the login toggle and 2 retries the sync. An absent extra reads
                // as 0 and does nothing.
                switch (data.getIntExtra("ACTION", 0)) {
                    case 1:
                        toggleScheduleSync();
                        break;
                    case 2:
                        syncSchedule();
                        break;
                }
                break;

            case 728:
                // ACCOUNT_TYPE 2 logs in with Facebook and then syncs, and a login error opens
                // retry type 1. ACCOUNT_TYPE 3 opens the user/pass dialog, whose result comes back
                // as 729 and starts a sync.
                int result = data.getIntExtra("ACCOUNT_TYPE", 0);
                switch(result) {
                    case 2:
                        facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                            @Override
                            public void onFinished() {
                                syncSchedule();
                            }

                            @Override
                            public void onCanceled() {
                            }

                            @Override
                            public void onError() {
                                showSyncRetryDialog(1);
                            }
                        });
                        break;
                    case 3:
                        showUserPassDialog();
                        break;
                }
                break;

            case 729:
                // This closes the chain toggleScheduleSync → 728 → showUserPassDialog → 729 →
                // syncSchedule, whose failures loop back through 730.
                syncSchedule();
                break;

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if-else chain; the temperature, privacy and terms rows are
        // handled inline instead of in separate methods.
        int id = v.getId();
        if (id == R.id.settings_new_send_feedback) {
            onClickSendFeedback();
        } else if (id == R.id.settings_reset_track_button) {
            onClickResetTrack();
        } else if (id == R.id.settings_new_update_data) {
            onClickUpdate();
        } else if (id == R.id.settings_new_reset_update_data) {
            onClickResetData();
        } else if (id == R.id.settings_new_reset_map_data) {
            onClickResetMapData();
        } else if (id == R.id.settings_new_facebook_custom_login) {
            onClickFacebook();
        } else if (id == R.id.settings_push_button) {
            onClickPushConfig();
        } else if (id == R.id.settings_citizen_push_button) {
            onClickLiveChatPushSettings();
        } else if (id == R.id.settings_new_location_share_toggle) {
            onClickLocationShareToggle();
        } else if (id == R.id.settings_new_schedule_share_toggle) {
            onClickScheduleShareToggle();
        } else if (id == R.id.settings_schedule_syncing_button) {
            toggleScheduleSync();
        } else if (id == R.id.settings_spotify_login) {
            onClickSpotify();
        } else if (id == R.id.settings_tempature_button) {

            // Index 1 is celsius and 0 fahrenheit, matching the array order below. With celsius
            // stored, for example, the dialog opens with the second item checked.
            int checkedItem = PreferencesFactory.getGlobalPreferences().isWeatherCelsius() ? 1:0;
            CharSequence[] metric_options = new CharSequence[]{getResources().getString(R.string.weather_farenheit), getResources().getString(R.string.weather_celsius)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.weather_metric)
                    .setPositiveButton(R.string.general_ok, null)
                    .setCancelable(true)
                    .setSingleChoiceItems(metric_options, checkedItem, new WeatherUnitDialogListener(this));
            AlertDialog alert1 = builder.create();
            alert1.show();

        } else if (id == R.id.settings_app_survey) {
            onClickAppSurvey();
        } else if (id == R.id.settings_privacy_policy_view) {
            // Logs a click event under the privacy-policy category, then opens WebActivity with
            // the URL and text from global preferences. onViewCreated shows this row only when
            // both are non-null.
            Bundle params4 = new Bundle();
            params4.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_privacy_policy));
            String eventPrivacyPolicy = getString(R.string.analytics_event_click);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventPrivacyPolicy, params4);

            String privacyPolicyUrl = PreferencesFactory.getGlobalPreferences().getPrivacyPolicyUrl();
            String privacyPolicyText = PreferencesFactory.getGlobalPreferences().getPrivacyPolicyText();
            Intent intent = WebActivity.createIntent(getActivity(), privacyPolicyUrl, privacyPolicyText);
            startActivity(intent);
        } else if (id == R.id.settings_terms_conditions_view) {
            // Mirrors the privacy branch for terms and conditions, using its own analytics
            // category and preference values.
            Bundle params5 = new Bundle();
            params5.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_terms_and_conditions));
            String eventTermsAndConditions = getString(R.string.analytics_event_click);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventTermsAndConditions, params5);

            String termsConditionsUrl = PreferencesFactory.getGlobalPreferences().getTermsAndConditionsUrl();
            String termsConditionsText = PreferencesFactory.getGlobalPreferences().getTermsAndConditionsText();
            Intent intent2 = WebActivity.createIntent(getActivity(), termsConditionsUrl, termsConditionsText);
            startActivity(intent2);
        } else if (id == R.id.settings_health_check_button) {
            onClickHealthCheck();
        } else {
            super.onClick(v);
        }
    }

    public void onClickAppSurvey() {
        // The active app id is appended directly to the survey URL with no separator, so a base of
        // "S" and id 42 give "S42".
        String appSurveyUrl = PreferencesFactory.getGlobalPreferences().getAppSurveyUrl() + PreferencesFactory.getActiveAppPreferences().getAppId();
        Intent intent = WebActivity.createIntent(getActivity(), appSurveyUrl, null);
        startActivity(intent);
    }

    public void onClickFacebook() {
        // A null access token means logged out, so the tap logs in; otherwise it logs out and
        // clears the cached email, which also closes the developer gate in verifyBridaniaAccess.
        if (FacebookUtil.getAccessToken() == null) {
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));
            String facebookAccessOn = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), facebookAccessOn, params);
            // This branch does not relabel the button; onResume refreshes the label when the
            // screen returns.
            facebookFragment.login();
        } else {
            Bundle params2 = new Bundle();
            params2.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params2.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));
            String facebookAccessOff = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), facebookAccessOff, params2);
            facebookEmail = null;
            facebookFragment.logout();
            // Both labels are refreshed at once because logout changes the Facebook label, and the
            // sync button is relabelled as well.
            updateFacebookButton();
            updateScheduleSyncButton();
        }
    }

    public void onClickHealthCheck() {
        Intent activityLaunch = new Intent(getActivity(), SettingsHealthCheckActivity.class);
        startActivity(activityLaunch);
    }

    public void onClickLiveChatPushSettings(){
        Intent activityLaunch = new Intent(getActivity(), LiveChatPushTagSelectionActivity.class);
        startActivity(activityLaunch);
    }

    public void onClickLocationShareToggle() {
        // Without a Facebook session, the tap starts the Facebook login instead of changing
        // sharing.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            toggleLocation();
        } else {
            onClickFacebook();
        }
        Bundle params3 = new Bundle();
        params3.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
        params3.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_location_with_friends));
        String locationChange;
        // The event reads the sharing state after the attempt. If toggleLocation only requested
        // permission, the logged state is the unchanged one.
        if (LocationShareManager.isSharingLocation()) {
            locationChange = getString(R.string.analytics_event_on);
        } else {
            locationChange = getString(R.string.analytics_event_off);
        }
        AnalyticsManagerVersion4.trackEvent(getContext(), locationChange, params3);
    }

    public void onClickPushConfig() {
        // LaunchManager picks the tag-selection activity class, and the proximity flag travels as
        // on_site_mode.
        Intent intent = new Intent(getActivity(), LaunchManager.getPushTagSelectionActivityClass(getActivity()));
        intent.putExtra("on_site_mode", ProximityManager.hasProximityFrameworkEnabled());
        startActivity(intent);
    }

    /**
     * The No button does nothing. Confirming shows the progress bar and then runs the same wipe
     * sequence as resetAllData; the bar stays until the package broadcast reports onFinished.
     */
    public void onClickResetData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_reset_user_data));
        builder.setMessage(getString(R.string.settings_reset_data_message));
        builder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getString(R.string.settings_delete_user_data_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.VISIBLE);
                FestApiClient.getInstance().clearCache();

                if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    facebookFragment.logout();
                    updateFacebookButton();
                    refreshToggles();
                }

                PreferencesFactory.getActiveAppPreferences().resetFirstRun();
                ModelCore.purgeCache();
                DatabaseFactory.getAppDatabase().dropAndCreateDatabase();

                if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                    DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();
                }
                deleteMapData();

                startSettingsDownload();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The confirm button only runs deleteMapData, which works synchronously, so no progress bar is
     * shown.
     */
    public void onClickResetMapData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_reset_map));
        builder.setMessage(getString(R.string.settings_delete_map_data_check));
        builder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setPositiveButton(getString(R.string.settings_delete_map_data_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMapData();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * On confirm, an analytics event is logged and onboarding is marked incomplete. The category
     * picker then opens as the new task.
     */
    public void onClickResetTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_update_track));
        builder.setMessage(getString(R.string.settings_reset_track_message));
        builder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getString(R.string.settings_reset_track_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.VISIBLE);
                Bundle params = new Bundle();
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_tracks));
                String eventResetTrack = getString(R.string.analytics_event_resettrack);
                AnalyticsManagerVersion4.trackEvent(getContext(), eventResetTrack, params);
                PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(false);

                Intent intent = null;
                // The single-list picker is used unless multiple tracks are enabled.
                if (!PreferencesFactory.getActiveAppPreferences().getMultipleTracksEnabled()) {
                    intent = new Intent(getActivity(), CategoryListActivity.class);
                } else {
                    intent = new Intent(getActivity(), MultiCategoryListActivity.class);
                }

                // NEW_TASK with CLEAR_TASK removes the existing task, including this screen.
                // NO_HISTORY keeps the picker out of the back stack once the user leaves it.
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void onClickScheduleShareToggle() {
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            // With a session, the static sharing flag is flipped and the toggles are redrawn;
            // without one, the tap becomes a Facebook login.
            ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());
            refreshToggles();
        } else {
            onClickFacebook();
        }

        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
        params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_schedule_with_friends));

        String shareScheduleSwitch;
        // The analytics value reflects the state after the tap, for example "on" right after a
        // flip from off.
        if (ScheduleShareManager.getInstance().isSharingSchedule()) {
            shareScheduleSwitch = getString(R.string.analytics_event_on);
        } else {
            shareScheduleSwitch = getString(R.string.analytics_event_off);
        }
        AnalyticsManagerVersion4.trackEvent(getContext(), shareScheduleSwitch, params);
    }

    public void onClickSendFeedback() {

        //Create user detail string
        DeviceInfo di = DeviceInfo.getDeviceInfo();
        String appVersion = di.appVersion;
        String appPackage = di.packageName;
        String deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();

        //Extract Device details
        StringBuilder sb = new StringBuilder();
        // The body starts with two blank lines and a dashed separator, followed by one labelled
        // line each for Android version, device, device id, package and app version.
        sb.append("\n\n");
        sb.append("--------------------\n");
        sb.append("Android Version: ");
        sb.append(di.androidVersion);
        sb.append("\n");
        sb.append("Device: ");
        sb.append(di.androidDevice);
        sb.append("\n");
        sb.append("Device ID: ");
        sb.append(deviceId);
        sb.append("\n");
        sb.append("App: ");
        sb.append(appPackage);
        sb.append("\n");
        sb.append("App Version: ");
        sb.append(appVersion);
        String messageBody = sb.toString();

        try {
            emailSubjectPrefix = getString(R.string.homescreen_about_the);
            emailSubjectSuffix = getString(R.string.homescreen_android_app);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{PreferencesFactory.getGlobalPreferences().getFeedbackEmailAddress()});
            i.putExtra(Intent.EXTRA_SUBJECT, emailSubjectPrefix + " " + PreferencesFactory.getGlobalPreferences().getFestivalName() + " " + emailSubjectSuffix);
            i.putExtra(Intent.EXTRA_TEXT, messageBody);
            i.setType("plain/text");
            // Lists every activity that can handle the send intent, so one mail client can be
            // chosen explicitly.
            List<ResolveInfo> intents = getActivity().getPackageManager().queryIntentActivities(i, 0);
            ResolveInfo intent = null;
            // There is no break, so the last resolver whose package ends in ".gm" or whose class
            // name contains "gmail" wins. If none matches, the intent stays implicit and the
            // system chooses.
            for (ResolveInfo it : intents) {
                if (it.activityInfo.packageName.endsWith(".gm") || it.activityInfo.name.toLowerCase(Locale.US).contains("gmail")) {
                    intent = it;
                }
            }
            if (intent != null) {
                i.setClassName(intent.activityInfo.packageName, intent.activityInfo.name);
            }
            startActivity(i);
        } catch (Exception e) {
            errorMessage = getString(R.string.toast_app_not_found);
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

        }
    }

    public void onClickSpotify() {
        // A null token means logged out: login starts and is logged as "on", but the button is not
        // relabelled until onResume. Otherwise the token and premium flag are cleared, the button
        // is relabelled at once and "off" is logged.
        if (PreferencesFactory.getFestUserPreferences().getSpotifyToken() == null) {
            SpotifyUtils.loginToSpotify(getActivity());
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));
            String spotifyAccessOn = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), spotifyAccessOn, params);
        } else {
            PreferencesFactory.getFestUserPreferences().setSpotifyToken(null);
            PreferencesFactory.getFestUserPreferences().setSpotifyPremium(false);
            updateSpotifyButton();
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));
            String spotifyAccessOff = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), spotifyAccessOff, params);
        }
    }

    public void onClickUpdate() {
        // Lighter than a reset: the databases and map files are kept. Only the first-run flag and
        // API cache are cleared before a new settings download, and the bar is hidden by the
        // broadcast listener.
        progressBar.setVisibility(View.VISIBLE);
        PreferencesFactory.getActiveAppPreferences().resetFirstRun();
        FestApiClient.getInstance().clearCache();
        startSettingsDownload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment, container, false);
        // facebookFragment and disposables are created here, before onViewCreated and onResume,
        // because click handlers and syncSchedule use them.
        facebookFragment = FacebookFragment.getInstance(getFragmentManager());
        disposables = new CompositeDisposable();
        return v;
    }

    @Override
    public void onDestroy() {
        // Disposing cancels any sync still in flight, so its callbacks never touch dialogs or
        // views after destruction.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregistering here balances the register call in onResume.
        packageBroadcastManager.unRegisterReceiver();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as after a cancelled request, is skipped. Only code 123, the one
        // toggleLocation uses, is handled.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 123:
                    PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {
                        @Override
                        public void onAccepted() {
                            // On accept, toggleLocation runs again; the permission check now
                            // passes, so sharing actually toggles.
                            toggleLocationOf(SettingsFragment.this);
                        }

                        @Override
                        public void onDenied() {
                        }

                        @Override
                        public void onCanceled() {
                        }
                    });
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The button and area fields are looked up before the update methods below use them, and
        // they are reassigned on every resume.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), SettingsFragment.class);
        packageBroadcastManager.register();
        facebookLoginButton = (Button) getView().findViewById(R.id.settings_new_facebook_custom_login);
        facebookArea = getView().findViewById(R.id.settings_new_facebook_custom);
        spotifyLoginButton = (Button) getView().findViewById(R.id.settings_spotify_login);
        updateFacebookVisibility();
        updateFacebookButton();
        updateSpotifyButton();
        updateHealthCheckVisibility();

        Bundle args = getArguments();

        // Examples: launched with 1 while already logged in, the activity finishes. Launched with
        // 1 while logged out, nothing finishes; the argument is rewritten to 0 below and login
        // starts, so the resume after login sees 0 and finishes.
        autoLoginType = BundleChecker.getExtra(ARG_AUTOLOGIN_TYPE, -1, args);

        if (autoLoginType == AUTOLOGIN_FACEBOOK && PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            getActivity().finish();
        } else if (autoLoginType == SettingsFragment.AUTOLOGOUT_FACEBOOK && !PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            getActivity().finish();
        } else if (autoLoginType == SettingsFragment.AUTOLOGIN_RETURN) {
            getActivity().finish();
        }
        setTitle(getString(R.string.settings_account_settings));

        if (autoLoginType == AUTOLOGIN_FACEBOOK || autoLoginType == AUTOLOGOUT_FACEBOOK) {
            //do not do it again
            args.putInt(ARG_AUTOLOGIN_TYPE, AUTOLOGIN_RETURN);
            onClickFacebook();
        }
        // A non-null citizen token means citizen mode, where the FACEBOOK_ENABLED permission can
        // hide the area even when updateFacebookVisibility showed it.
        boolean onCitizen = PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null;

        if (onCitizen && !CitizenManager.hasCitizenPermission("FACEBOOK_ENABLED")) {
            facebookArea.setVisibility(View.GONE);
        }

        locationShareArea = getView().findViewById(R.id.settings_new_location_share);
        // The share rows appear only when their managers report the feature as available; the
        // toggles are looked up either way, since refreshToggles uses both.
        locationShareArea.setVisibility(LocationShareManager.isSharingLocationAvailable() ? View.VISIBLE : View.GONE);
        locationShareToggle = (FestToggle) getView().findViewById(R.id.settings_new_location_share_toggle);
        scheduleShareArea = getView().findViewById(R.id.settings_new_schedule_share);
        scheduleShareArea.setVisibility(ScheduleShareManager.getInstance().isSharingScheduleAvailable() ? View.VISIBLE : View.GONE);
        scheduleShareToggle = (FestToggle) getView().findViewById(R.id.settings_new_schedule_share_toggle);

        // The sync row follows the global sync flag on every resume.
        if (scheduleSyncArea != null) {
            if (PreferencesFactory.getGlobalPreferences().isSyncMyScheduleEnabled()) {
                scheduleSyncArea.setVisibility(View.VISIBLE);
            } else {
                scheduleSyncArea.setVisibility(View.GONE);
            }
        }
        pushConfigArea = getView().findViewById(R.id.settings_configure_push);

        // With citizen turned on, the push config options follow the citizen permissions.
        if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null) {
            if (!CitizenManager.hasCitizenPermission("PUSH_NOTIFICATIONS_ENABLED") &&
                    !CitizenManager.hasCitizenPermission("LOCATION_TRACKING_ENABLED")) {
                pushConfigArea.setVisibility(View.GONE);
            } else {
                pushConfigArea.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside citizen mode, the push config row depends only on whether push tags are
            // enabled.
            int configVisible = PreferencesFactory.getActiveAppPreferences().hasPushTagsEnabled() ?
                View.VISIBLE : View.GONE;
            pushConfigArea.setVisibility(configVisible);
        }

        // Without a Facebook session, both sharing flags are forced off before the toggles redraw,
        // so a toggle can never show sharing while logged out.
        if (!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            LocationShareManager.setSharingLocation(false);
            ScheduleShareManager.setSharingSchedule(false);
        }

        // The toggles are redrawn last so they reflect the forced flags above.
        refreshToggles();
        updateScheduleSyncButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The logo is registered for clicks although onClick has no branch for it, so its taps
        // reach super.onClick; its long press is wired separately below.
        registerForClickListener(new int[] { R.id.settings_new_bridania_logo });
        registerForClickListener(new int[] { R.id.settings_new_send_feedback });
        registerForClickListener(new int[] { R.id.settings_reset_track_button });
        registerForClickListener(new int[] { R.id.settings_new_update_data });
        registerForClickListener(new int[] { R.id.settings_new_reset_update_data });
        registerForClickListener(new int[] { R.id.settings_new_reset_map_data });
        registerForClickListener(new int[] { R.id.settings_new_facebook_custom_login });
        registerForClickListener(new int[] { R.id.settings_push_button });
        registerForClickListener(new int[] { R.id.settings_citizen_push_button });
        registerForClickListener(new int[] { R.id.settings_new_location_share_toggle });
        registerForClickListener(new int[] { R.id.settings_new_schedule_share_toggle });
        registerForClickListener(new int[] { R.id.settings_schedule_syncing_button });
        registerForClickListener(new int[] {R.id.settings_spotify_login});
        registerForClickListener(new int[] { R.id.settings_tempature_button });
        registerForClickListener(new int[] { R.id.settings_app_survey });
        registerForClickListener(new int[] { R.id.settings_terms_conditions_view });
        registerForClickListener(new int[] { R.id.settings_privacy_policy_view });
        registerForClickListener(new int[]{R.id.settings_health_check_button});

        updateHealthCheckVisibility();
        progressBar = (FrameLayout)view.findViewById(R.id.progress_bar);
        scheduleSyncArea = view.findViewById(R.id.settings_schedule_syncing);
        scheduleSyncButton = (FestButton)view.findViewById(R.id.settings_schedule_syncing_button);

        String versionName = DeviceInfo.getDeviceInfo().appVersion;
        int versionCode = DeviceInfo.getDeviceInfo().appVersionCode;
        versionText = (TextView)view.findViewById(R.id.version_number_settings);
        // Produces "<label>: <versionName> (<versionCode>)".
        versionText.setText(getResources().getString(R.string.version_settings) + ": " + versionName + " (" + versionCode + ")");

        String spotifyClientId = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        RelativeLayout spotifyArea = (RelativeLayout)view.findViewById(R.id.settings_spotify);

        // The Spotify row needs a non-empty client id; both null and "" hide it.
        if (spotifyClientId != null && !spotifyClientId.isEmpty()) {
            spotifyArea.setVisibility(View.VISIBLE);
        } else {
            spotifyArea.setVisibility(View.GONE);
        }

        String appSurveyUrl = PreferencesFactory.getGlobalPreferences().getAppSurveyUrl();
        RelativeLayout appSurveyArea = (RelativeLayout)view.findViewById(R.id.survey_area);
        // Only null hides the survey row; the citizen check near the end of this method can still
        // hide it, so that check must stay after this one.
        if (appSurveyUrl != null) {
            appSurveyArea.setVisibility(View.VISIBLE);
        } else {
            appSurveyArea.setVisibility(View.GONE);
        }

        RelativeLayout privacyPolicyAssembly = (RelativeLayout)view.findViewById(R.id.settings_privacy_policy);
        TextView privacyPolicyText = (TextView)view.findViewById(R.id.settings_privacy_policy_text);
        RelativeLayout termsConditionsAssembly = (RelativeLayout)view.findViewById(R.id.settings_terms_conditions);
        TextView termsConditionsText = (TextView)view.findViewById(R.id.settings_terms_conditions_text);
        // Each legal row needs both URL and text to be non-null, and its text is filled only when
        // the row is visible.
        if (PreferencesFactory.getGlobalPreferences().getPrivacyPolicyUrl() != null && PreferencesFactory.getGlobalPreferences().getPrivacyPolicyText() != null) {
            privacyPolicyAssembly.setVisibility(View.VISIBLE);
        } else {
            privacyPolicyAssembly.setVisibility(View.GONE);
        }
        if (privacyPolicyAssembly.getVisibility() != View.GONE) {
            privacyPolicyText.setText(PreferencesFactory.getGlobalPreferences().getPrivacyPolicyText());
        }
        if (PreferencesFactory.getGlobalPreferences().getTermsAndConditionsUrl() != null && PreferencesFactory.getGlobalPreferences().getTermsAndConditionsText() != null) {
            termsConditionsAssembly.setVisibility(View.VISIBLE);
        } else {
            termsConditionsAssembly.setVisibility(View.GONE);
        }
        if (termsConditionsAssembly.getVisibility() != View.GONE) {
            termsConditionsText.setText(PreferencesFactory.getGlobalPreferences().getTermsAndConditionsText());
        }

        View logoLayout = view.findViewById(R.id.settings_new_bridania_logo);
        logoLayout.setLongClickable(true);
        // Haptics are off, and the listener returns verifyBridaniaAccess's result, which is always
        // true. The long press is therefore consumed and no click follows it.
        logoLayout.setHapticFeedbackEnabled(false);
        logoLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return verifyBridaniaAccess();
            }
        });


        View resetMapLayout = view.findViewById(R.id.settings_new_reset_map);
        // The reset-map row follows the app's showResetMap preference.
        if (!PreferencesFactory.getActiveAppPreferences().showResetMap()) {
            resetMapLayout.setVisibility(View.GONE);
        } else {
            resetMapLayout.setVisibility(View.VISIBLE);
        }

        packageBroadcastManager = new PackageBroadcastManager(getContext(), new PackageBroadcastManager.PackageBroadcastListener() {
            @Override
            public void onFinished() {
                //return early if activity is closed.
                if(getActivity() == null){
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }
        });

        RelativeLayout resetTrackLayout = (RelativeLayout)view.findViewById(R.id.settings_reset_track);
        // The reset-track row is shown only when track scheduling is enabled for the app.
        boolean trackScheduleEnabled = PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled();
        if(trackScheduleEnabled) {
            resetTrackLayout.setVisibility(View.VISIBLE);
        } else {
            resetTrackLayout.setVisibility(View.GONE);
        }

        // In citizen mode, a missing SETTINGS_FEEDBACK_ENABLED permission hides the survey row
        // whatever the URL check decided.
        if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null && !CitizenManager.hasCitizenPermission("SETTINGS_FEEDBACK_ENABLED")) {
            appSurveyArea.setVisibility(View.GONE);
        }

        RelativeLayout appSupport = (RelativeLayout)view.findViewById(R.id.settings_app_support);

        // The support row is only ever hidden here; otherwise it keeps its layout visibility.
        if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null && !CitizenManager.hasCitizenPermission("SETTINGS_SUPPORT_ENABLED")) {
            appSupport.setVisibility(View.GONE);
        }

    }
    /**
     * The location toggle is checked only when the sharing flag is set and permissions are
     * granted, so a revoked permission shows off. Both toggle fields come from onResume, so this
     * method needs a prior resume.
     */
    public final void refreshToggles(){
        locationShareToggle.setChecked(LocationShareManager.isSharingLocation() && PermissionsManager.areLocationPermissionsGranted(getContext()));
        scheduleShareToggle.setChecked(ScheduleShareManager.isSharingSchedule());
    }


    /**
     * With permission, sharing toggles and the toggles redraw. Without it, permission is requested
     * with code 123, and onRequestPermissionsResult calls back here after acceptance.
     */
    public final void toggleLocation(){
        if(PermissionsManager.areLocationPermissionsGranted(getActivity())){
            LocationShareManager.toggleLocationSharing(getContext());
            refreshToggles();
        } else if (!PermissionsManager.areLocationPermissionsGranted(getActivity())) {
            requestPermissions(
                    PermissionsManager.getRequestableLocationPermissions(getContext()),
                    123);
        }
    }

    public void updateScheduleSyncButton() {
        // Does nothing if the layout has no sync button; otherwise the label follows
        // isSyncLoggedIn.
        if(scheduleSyncButton != null) {
            if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                scheduleSyncButton.setText(getString(R.string.general_log_out));
            } else {
                scheduleSyncButton.setText(getString(R.string.general_log_in));
            }
        }
    }

    public void updateSpotifyButton(){
        String logInButton = getString(R.string.settings_log_in_btn);
        String logOutButton = getString(R.string.settings_log_out_btn);

        // spotifyLoginButton is assigned in onResume, so this must run after that lookup. A null
        // token gives the log-in label.
        if(PreferencesFactory.getFestUserPreferences().getSpotifyToken() != null){
            spotifyLoginButton.setText(logOutButton);
        }else{
            spotifyLoginButton.setText(logInButton);
        }
    }

    public boolean verifyBridaniaAccess() {
        // Trace: the first press sets count 1 and saves the time. Presses before saved+10000 raise
        // the count, and the third checks the gate. A press outside that window restarts at count
        // 1 with a new time. The window starts at the first press only, since counted presses do
        // not move it.
        if (longClickCount < 1) {
            lastLongClickTime = TimeUtils.getCurrentTimeMillis();
            longClickCount++;
        } else if (lastLongClickTime != 0 && TimeUtils.getCurrentTimeMillis() < lastLongClickTime + 10000) {
            longClickCount++;
            if (longClickCount >= 3) {
                // The gate needs a cached email, a live Facebook session, one of three tester
                // markers and the fixed domain marker in that email. If it fails, the count keeps
                // rising and each further press in the window checks again.
                if (facebookEmail != null) {
                    if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()
                            && (facebookEmail.contains("tester1") || facebookEmail.contains("tester2") || facebookEmail.contains("tester3"))
                            && facebookEmail.contains("festapp.example")){
                        // On success the count resets, the developer screen opens and this
                        // activity finishes.
                        longClickCount = 0;
                        Intent intent = new Intent(getActivity(), DeveloperViewActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }
        } else {
            lastLongClickTime = TimeUtils.getCurrentTimeMillis();
            longClickCount = 1;
        }

        return true;
    }

    public static void setFacebookEmail(String fbEmail) {
        // Static setter used from the email request callback, where no fragment instance is at
        // hand.
        facebookEmail = fbEmail;
    }

    public final void toggleScheduleSync() {
        // When logged in, the sync session is cleared, username and password are nulled, and the
        // button is relabelled.
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(false);
            PreferencesFactory.getActiveAppPreferences().setSyncUsername(null);
            PreferencesFactory.getActiveAppPreferences().setSyncPassword(null);
            updateScheduleSyncButton();
        } else {
            // When logged out, a login analytics event is logged first, then the sync mode picks
            // the dialog.
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_sync));
            String eventSyncLogIn = getString(R.string.analytics_event_login);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventSyncLogIn, params);

            // NOVA mode asks for username and password directly (result 729). Other modes show the
            // login-type picker (result 728), which onActivityResult routes by ACCOUNT_TYPE.
            if(PreferencesFactory.getGlobalPreferences().getSyncMode() ==
                    GlobalPreferences.SyncMode.NOVA){
                showUserPassDialog();
            } else{
                DoStuffLoginDialogFragment doStuffLoginDialogFragment = new DoStuffLoginDialogFragment();
                doStuffLoginDialogFragment.setTargetFragment(this, 728);
                doStuffLoginDialogFragment.show(getFragmentManager(), "DoStuffLoginDialogFragment");
            }

        }
    }

    public final void showUserPassDialog() {
        // Returns early when already logged in, so a late 728 result cannot reopen the credentials
        // dialog.
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            return;
        }
        UserPassDialogFragment userPassDialogFragment = new UserPassDialogFragment();
        userPassDialogFragment.setTargetFragment(this, 729);
        userPassDialogFragment.show(getFragmentManager(), "UserPassDialogFragment");
    }

    public final void deleteMapData() {
        // Removes every SavedPin row, as the selection is null, then empties map_tiles, map_styles
        // and map_kmls under the app's files dir, each in a subfolder named by the active app id,
        // such as filesDir/map_tiles/42.
        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        DatabaseFactory.getAppDatabase(appId).delete("SavedPin", null);
        File tiles = new File(getContext().getFilesDir() + File.separator + "map_tiles" + File.separator + appId);
        if (tiles.exists()) {
            // Only direct children are deleted; the folders themselves stay, and the result of
            // each delete is ignored.
            for (String file : tiles.list()) {
                new File(tiles, file).delete();
            }
        }
        File styles = new File(getContext().getFilesDir() + File.separator + "map_styles" + File.separator + appId);
        if (styles.exists()) {
            for (String file : styles.list()) {
                new File(styles, file).delete();
            }
        }
        File kmls = new File(getContext().getFilesDir() + File.separator + "map_kmls" + File.separator + appId);
        if (kmls.exists()) {
            for (String file : kmls.list()) {
                new File(kmls, file).delete();
            }
        }
    }

    public final void showSyncRetryDialog(int type) {
        // The type passes straight into the dialog, and targeting 730 brings the user's ACTION
        // choice back to onActivityResult.
        SyncRetryDialogFragment frag = SyncRetryDialogFragment.newInstance(type);
        frag.setTargetFragment(this, 730);
        frag.show(getFragmentManager(), "SyncRetryDialogFragment");
    }

    public interface Callback {
        void onUserDataDeleted();
    }



}
