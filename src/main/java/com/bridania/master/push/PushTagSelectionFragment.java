/*
 * Lets the user choose which push notification tags to receive, turn push on or off, and
 * optionally turn on on-site (proximity) mode, both in onboarding and in settings. onViewCreated
 * reads the arguments, inflates one of two headers, wires the click ids and asks ModelCore for a
 * data set, passing this fragment as the loader. load builds the tag list into the shared
 * tagDataSet, and onReady attaches the adapter to it. Clicks change tags and toggles in place,
 * refreshTags keeps the master toggle in step, and saveSelection stores the choices, starts or
 * stops proximity, sends analytics and advances through onboardingListener.
 */
package com.bridania.master.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;

import androidx.fragment.app.FragmentActivity;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;

import app.splash.ui.push.BluetoothCancelListener;
import app.splash.ui.push.BluetoothSettingsListener;
import app.splash.ui.push.PushTagClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own DataSet loader, so ModelCore calls back into load, reload and onReady on this
 * instance.
 */
public class PushTagSelectionFragment extends BaseFragment implements DataSet.DataSetLoader {

    public static final String TAG = PushTagSelectionFragment.class.getSimpleName();

    /**
     * Read in onViewCreated with a default of false. newInstance never puts it in the arguments,
     * so its instances keep onSiteMode false unless the key is added.
     */
    public static final String ARG_USE_ONSITE = "on_site_mode";
    /**
     * When the argument is absent, the default is whether the host activity is an
     * OnboardingActivity.
     */
    public static final String ARG_SHOW_ONBOARDING = "show_onboarding_header";

    public FrameLayout progressBar;
    public FestToggle pushToggle;
    public View onSiteToggle;
    public LinearLayout headerContainer;
    public ViewGroup headerView;
    public ListView listView;
    /**
     * A fresh instance is made in onViewCreated, filled by load and reassigned in onReady. Click
     * handlers change the PushTag objects in its tagList directly, so the adapter sees those
     * changes.
     */
    public UrbanAirshipTagDataSet tagDataSet;
    public DataSet.DataSetLoader dataSetLoader;
    public BaseAdapter adapter;
    public boolean onSiteMode;
    public OnboardingListener onboardingListener;

    public boolean showOnboardingHeader;
    public boolean toggled = false;

    /**
     * Can only turn the master toggle on, when at least one tag in tagList is registered; it never
     * turns it off. For example, with tags [A unregistered, B registered] the loop checks the
     * toggle at B and stops. It then tells the adapter to redraw the rows.
     */
    public final void refreshTags() {
        // The prefix is read again on every call. TextUtils.isEmpty treats both null and "" as "no
        // prefix".
        final String preffix = PreferencesFactory.getGlobalPreferences().getPushNotificationPreffix();
        final boolean usePreffix = !TextUtils.isEmpty(preffix);

        List<PushTag> allTags = PushTag.getAllRegisteredTagsAsList(PreferencesFactory.getGlobalPreferences().getMasterAppId());

        if (usePreffix) {
            tagDataSet.preffix = preffix;

            for (PushTag tag : allTags) {
                if (tag.getDisplayName().startsWith(preffix)) {
                }
            }
        } else {
            int registerSize = allTags.size();
            if (registerSize > 0) {
            }
        }

        // If no tag is registered, the toggle keeps whatever state it already had.
        for (PushTag tag : tagDataSet.tagList) {
            if (tag.isRegistered()) {
                pushToggle.setChecked(true);
                break;
            }
        }


        // The adapter stays null until onReady receives a non-empty list, so an earlier call from
        // onResume only updates the toggle.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the tag source first. With schedule tracking on, only non-ad-hoc tags in the user's
     * selected categories are used, with the category ids passed as one string. Otherwise all
     * non-ad-hoc tags of the master app are used. With a prefix, only tags whose display name
     * starts with it are kept: prefix "X_" keeps "X_News" and drops "News". In onboarding every
     * kept tag is marked registered, so all start selected.
     */
    @Override
    public DataSet load() {
        List<PushTag> tags;
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            tags = PushTag.getNotAdHocCategorizedTags(PreferencesFactory.getGlobalPreferences().getMasterAppId(), Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
        } else {
            tags = PushTag.getNotAdHocTags(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        }

        // Sized to the unfiltered count, which is an upper bound on what the filter keeps.
        ArrayList<PushTag> finalList = new ArrayList<>(tags.size());

        final String preffix = PreferencesFactory.getGlobalPreferences().getPushNotificationPreffix();
        final boolean usePreffix = !TextUtils.isEmpty(preffix);

        if (usePreffix) {
            tagDataSet.preffix = preffix;

            for (PushTag tag : tags) {
                if (tag.getDisplayName().startsWith(preffix)){
                    if (showOnboardingHeader) {
                        tag.setRegistered(true);
                    }
                    finalList.add(tag);
                }
            }
        } else {
            for (PushTag tag : tags) {
                if (showOnboardingHeader) {
                    tag.setRegistered(true);
                }
                finalList.add(tag);
            }
        }

        // Writes into the existing tagDataSet and returns that same object, so onReady gets back
        // the instance the fragment already holds.
        tagDataSet.usePreffix = usePreffix;
        tagDataSet.tagList = finalList;

        return tagDataSet;
    }

    @Override
    public void process(DataSet dataSet, Object data) {
    }

    /**
     * An inner class, so each instance is tied to the fragment that created it; the fields start
     * as no prefix and an empty list.
     */
    public class UrbanAirshipTagDataSet implements DataSet {
        public String preffix = "";
        public boolean usePreffix = false;
        public ArrayList<PushTag> tagList = new ArrayList<>();
    }

    /**
     * Only the onboarding flag is set here; on-site mode stays at its default.
     */
    public static PushTagSelectionFragment newInstance(final boolean showOnboardingHeader) {

        final Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_ONBOARDING, showOnboardingHeader);

        PushTagSelectionFragment instance = new PushTagSelectionFragment();
        instance.setArguments(args);
        return instance;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity, resolved as an OnboardingListener; every path of saveSelection that
        // finishes calls its onClickNext to move on.
        onboardingListener = castActivity(OnboardingListener.class);
    }

    /**
     * Routes clicks by view id; each id is one registered in onViewCreated.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.push_tag_save_btn) {
            saveSelection(true);
        } else if (v.getId() == R.id.push_tag_status_btn) {
            // The master toggle flips its own checked state and then copies the new state to every
            // tag. Turning it on registers all tags, and refreshTags then keeps it checked.
            toggled = !toggled;
            if (v instanceof FestToggle) {
                FestToggle toggle = (FestToggle) v;
                toggle.setChecked(!toggle.isChecked());

                for (PushTag tag : tagDataSet.tagList) {
                    tag.setRegistered(toggle.isChecked());
                }
                refreshTags();
            }
        } else if (v.getId() == R.id.gps_notification_status) {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } else if (v.getId() == R.id.push_tag_on_site_status_btn) {
            // Turning on-site mode on needs location permissions. If they are granted the toggle
            // flips now. If location services are off, a dialog is shown instead. Otherwise
            // permissions are requested with code 100, and onRequestPermissionsResult sets the
            // toggle. Turning it off needs no check.
            if (!( (FestToggle) onSiteToggle).isChecked()) {
                if (PermissionsManager.areLocationPermissionsGranted(getActivity())) {
                    flipToggle( (FestToggle) onSiteToggle);
                } else {
                    if (!PermissionsManager.isLocationServicesEnabled(getContext())) {
                        PermissionsManager.createLocationServicesDialog(getContext()).show();
                    } else {
                        requestPermissions(PermissionsManager.getRequestableLocationPermissions(getContext()), 100);
                    }
                }
            } else {
                flipToggle( (FestToggle) onSiteToggle);
            }
        } else if (v.getId() == R.id.onboarding_pushtag_disable_btn) {
            // Skip unchecks the master toggle before saving, so the value stored from pushToggle
            // is false.
            pushToggle.setChecked(false);
            saveSelection(false);
        } else if (v.getId() == R.id.onboarding_pushtag_accept_btn) {
            saveSelection(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_tag_selection_fragment, container, false);
    }

    @Override
    public void onReady(DataSet dataSet) {

        // The callback can arrive after the fragment has left its activity; it is ignored then.
        if (getActivity() == null) {
            return;
        }

        tagDataSet = (UrbanAirshipTagDataSet)dataSet;

        // The adapter is built once and only for a non-empty list. Later deliveries only replace
        // the tagDataSet field, and an empty first result leaves the list without an adapter.
        if (adapter == null && tagDataSet.tagList.size() > 0) {
            adapter = new PushTagAdapter(this, tagDataSet, new PushTagClickListener(this));
            listView.setAdapter(adapter);
            refreshTags();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing changes.
        if (grantResults.length > 0) {
            // 100 is the request code used for location permissions in onClick.
            if (requestCode == 100) {
                PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {
                    @Override
                    public void onAccepted() {
                        ((FestToggle) onSiteToggle).setChecked(true);
                    }

                    @Override
                    public void onCanceled() {
                        ((FestToggle) onSiteToggle).setChecked(false);
                    }

                    @Override
                    public void onDenied() {
                        ((FestToggle) onSiteToggle).setChecked(false);
                    }
                });
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the master toggle reflects registration when the user comes
        // back to this screen.
        refreshTags();

        AnalyticsManagerVersion4.trackScreenView(getActivity(), PushTagSelectionFragment.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both flags come from the arguments, each with its own default when the key is missing.
        onSiteMode = BundleChecker.getExtra(ARG_USE_ONSITE, false, getArguments());
        showOnboardingHeader = BundleChecker.getExtra(ARG_SHOW_ONBOARDING, getActivity() instanceof OnboardingActivity, getArguments());
        Button btnOffStatus;
        FragmentActivity activity = getActivity();

        // The settings header shows the on-site row only when the active app has the proximity
        // framework enabled.
        if (!showOnboardingHeader) {
            headerView = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.push_notifications_header, null, false);
            headerView.findViewById(R.id.push_tag_on_site_wrapper).setVisibility(PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled() ? View.VISIBLE : View.GONE);

        } else {
            headerView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.push_tag_selection_header, null, false);
        }

        headerContainer = (LinearLayout) view.findViewById(R.id.header);
        btnOffStatus = (Button) headerView.findViewById(R.id.gps_notification_status);
        listView = (ListView) view.findViewById(R.id.push_tag_list_view);
        headerContainer.addView(headerView);
        pushToggle = (FestToggle) view.findViewById(R.id.push_tag_status_btn);
        progressBar = (FrameLayout) view.findViewById(R.id.progress_bar);

        // The starting toggle state comes from the stored preference. refreshTags may later check
        // it when tags are registered.
        if (PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled()) {
            pushToggle.setChecked(true);
        } else {
            pushToggle.setChecked(false);
        }

        // An empty data set is set before the load request, so refreshTags and the click handlers
        // see an empty list rather than null.
        tagDataSet = new UrbanAirshipTagDataSet();

        dataSetLoader = this;

        // The on-site toggle is only looked up and wired in on-site mode; otherwise it stays null.
        // saveSelection and trackPermissionEvents cast it only when onSiteMode is true.
        if (onSiteMode) {
            onSiteToggle = headerView.findViewById(R.id.push_tag_on_site_status_btn);
            if (onSiteToggle != null) {
                registerForClickListener(R.id.push_tag_on_site_status_btn);
                ( (FestToggle) onSiteToggle).setChecked(ProximityManager.getInstance().isPresenceEnabled());
            }
        }

        // Only some header layouts contain this holder, hence the null check.
        View onboardingHolder = headerView.findViewById(R.id.push_tag_selection_header_onboarding_holder);
        if (onboardingHolder != null) {
            onboardingHolder.setVisibility(showOnboardingHeader ? View.VISIBLE : View.GONE);
        }

        registerForClickListener(R.id.push_tag_save_btn);
        registerForClickListener(R.id.push_tag_save_selection_btn);
        registerForClickListener(R.id.gps_notification_status);
        registerForClickListener(R.id.push_tag_select_all_container);
        registerForClickListener(R.id.push_tag_status_btn);

        registerForClickListener(R.id.onboarding_pushtag_accept_btn);
        registerForClickListener(R.id.onboarding_pushtag_disable_btn);

        // getView returns the inflated layout here. In onboarding the single save button is hidden
        // and the skip and accept pair is shown instead.
        final Button btnSave = (Button) getView().findViewById(R.id.push_tag_save_btn);
        final FestButton btnSkip = (FestButton) getView().findViewById(R.id.onboarding_pushtag_disable_btn);
        final Space space = (Space) getView().findViewById(R.id.buton_padding);
        final FestButton btnAccept = (FestButton) getView().findViewById(R.id.onboarding_pushtag_accept_btn);

        if (showOnboardingHeader) {
            btnSave.setVisibility(View.GONE);
            btnSkip.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            btnAccept.setVisibility(View.VISIBLE);
        } else {
            btnSave.setText(R.string.onboarding_settings_save);
        }

        // The result comes back through load and then onReady, keyed by TAG.
        if (getActivity() != null) {
            ModelCore.getCore().requestDataSet(TAG, dataSetLoader);
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        return load();
    }

    public final void flipToggle(FestToggle toggle){
        if (toggle != null){
            if (toggle.isChecked()){
                toggle.setChecked(false);
            } else {
                toggle.setChecked(true);
            }
        }
    }

    /**
     * Sends one event of type push notifications, named on or off by the master toggle, under the
     * permissions category. In on-site mode it sends a second event of type proximity
     * notifications, whose on or off name is chosen from the on-site toggle's state.
     */
    public final void trackPermissionEvents() {
        if (pushToggle.isChecked()){
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            analyticsBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_push_notifications));
            String onEventName = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), onEventName, analyticsBundle);
        } else {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            analyticsBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_push_notifications));
            String onEventName = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), onEventName, analyticsBundle);
        }

        if (onSiteMode){
            if (!((FestToggle) onSiteToggle).isChecked()){
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                analyticsBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_proximity_notifications));

                String onEventName = getString(R.string.analytics_event_on);
                AnalyticsManagerVersion4.trackEvent(getContext(), onEventName, analyticsBundle);
            } else {
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                analyticsBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_proximity_notifications));

                String offEventName = getString(R.string.analytics_event_off);
                AnalyticsManagerVersion4.trackEvent(getContext(), offEventName, analyticsBundle);
            }
        }
    }

    /**
     * onClickAccept is false only for the onboarding skip. The steps run in this order: make sure
     * GCM is registered and get the channel id, store the push preference, and on skip clear every
     * tag. Then post registration only when the channel id is not empty, and finally handle
     * proximity and advance.
     */
    public final void saveSelection(final boolean onClickAccept){
        if (getActivity() != null) {
            final String channelIDGCM = GCMUtils.checkAndRegisterGCMIfNeeded(getActivity());
            PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(pushToggle.isChecked());

            if (!onClickAccept) {
                for (PushTag tag : tagDataSet.tagList) {
                    tag.setRegistered(false);
                }
                refreshTags();

                // Stores false again after the tags are cleared, replacing the value taken from
                // pushToggle above.
                PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(false);
            }

            if (!channelIDGCM.isEmpty()) {
                GCMUtils.postRegistration();
            }

            ModelQueries.getAllRegisteredTags(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        }

        // Proximity starts only when on-site mode is on, its toggle is checked and the framework
        // is enabled. In on-site mode with any other combination, presence is turned off and
        // stopped. Outside on-site mode it only tracks analytics and advances.
        if (onSiteMode) {
            if ( ((FestToggle) onSiteToggle).isChecked() && PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                // With Bluetooth off, a dialog is shown with listeners that receive this fragment.
                // The check below runs again at once, so while Bluetooth stays off this method
                // neither starts proximity nor calls onClickNext.
                if (!Utils.hasBluetoothOn()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.onsite_bluetooth_message))
                            .setTitle(getString(R.string.onsite_bluetooth_enable));

                    builder.setNegativeButton(getString(R.string.onsite_bluetooth_enable_cancel), new BluetoothCancelListener(this));
                    builder.setPositiveButton(getString(R.string.onsite_bluetooth_enable_positive), new BluetoothSettingsListener(this));

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                if (Utils.hasBluetoothOn()) {
                    // With background location granted, a progress view is shown and proximity
                    // data is fetched. The callback then turns presence on and starts geofences.
                    // Beacons start only when beacon scanning is enabled and the rules contain
                    // beacons; otherwise scanning stops. It ends with analytics and advancing.
                    // Without that permission, the beacon manager is stopped and the method does
                    // not advance.
                    if (PermissionsManager.isBackgroundLocationPermissionGranted(getActivity().getApplicationContext())){
                        progressBar.setVisibility(View.VISIBLE);

                        ProximityManager.fetchData(() -> {
                            PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(true);
                            ProximityManager.getInstance().initializeGeofenceManager();

                            if (PreferencesFactory.getGlobalPreferences().isBeaconScanningEnabled() && Rule.hasBeacons()) {
                                ProximityManager.getInstance().initializeBeaconManager();
                            } else {
                                ProximityManager.getInstance().stopBeaconScanning();
                            }

                            trackPermissionEvents();
                            onboardingListener.onClickNext();
                        });

                    } else {
                        FestBeaconManager.getInstance().stop();
                    }
                }
            } else {
                PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(false);

                // The singleton is null-checked before presence is stopped.
                if (ProximityManager.getInstance() != null) {
                    ProximityManager.getInstance().stopPresence();
                }

                trackPermissionEvents();
                onboardingListener.onClickNext();
            }
        } else {
            trackPermissionEvents();
            onboardingListener.onClickNext();
        }
    }

    public interface OnTagItemClick {
        public void onClick();
    }
}
