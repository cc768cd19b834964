/*
 * runHealthChecks reads Bluetooth, the location permissions and location services, then writes
 * each result to its status view on the UI thread. onViewCreated finds the three status views and
 * registers the three buttons. onResume runs the checks every time the screen returns, so changes
 * made in the system screens show up on return. onClick sends each button to the system screen or
 * dialog that turns its setting on.
 */
package com.bridania.master.healthcheck;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;

import app.settings.health.HealthCheckRunnable;

/**
 * What on-site mode needs, each shown as on or off: Bluetooth, the location permissions (also in
 * the background) and location services, with a button to turn each on (the location permissions
 * in the app's system settings). The checks run again when the screen comes back, and while
 * Bluetooth is off a HealthCheckRunnable waits for it and then runs them again.
 */
public class SettingsHealthCheckFragment extends BaseFragment {

    /**
     * These are set in onViewCreated, so they are only usable while the view exists;
     * runHealthChecks checks getView before touching them.
     */
    public TextView bluetoothStatus;
    public TextView locationStatus;
    public TextView locationServicesStatus;

    /**
     * Runs the checks and shows their results; safe to call from any thread.
     */
    public static void runHealthChecks(final SettingsHealthCheckFragment fragment) {
        // A detached fragment has no activity, and the checks are then skipped.
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // The checks and the view updates are posted to the UI thread, so a background thread can
        // call this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed by the time the posted runnable runs; without it, the
                // status views cannot be written.
                if (fragment.getView() == null) {
                    return;
                }
                showStatus(fragment.bluetoothStatus, Utils.hasBluetoothOn());
                // Location shows on only when both the foreground permissions and the background
                // permission are granted.
                showStatus(fragment.locationStatus, PermissionsManager.areLocationPermissionsGranted(activity)
                        && PermissionsManager.isBackgroundLocationPermissionGranted(activity));
                showStatus(fragment.locationServicesStatus, PermissionsManager.isLocationServicesEnabled(activity));
            }
        });
    }

    public static void showStatus(TextView status, boolean on) {
        status.setText(on ? R.string.health_check_on : R.string.health_check_off);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_health_check_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bluetoothStatus = (TextView) view.findViewById(R.id.health_check_bluetooth_status);
        locationStatus = (TextView) view.findViewById(R.id.health_check_location_status);
        locationServicesStatus = (TextView) view.findViewById(R.id.health_check_location_services_status);
        // These three buttons are registered here; their taps arrive in this class's onClick.
        registerForClickListener(R.id.health_check_bluetooth_button, R.id.health_check_location_button, R.id.health_check_location_services_button);

        // The waiter thread is only started when Bluetooth is off when the view is created.
        if (!Utils.hasBluetoothOn()) {
            Thread waitForBluetooth = new Thread(new HealthCheckRunnable(this));
            // As a daemon thread, it does not keep the process alive.
            waitForBluetooth.setDaemon(true);
            waitForBluetooth.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        runHealthChecks(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.health_check_bluetooth_button) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else if (v.getId() == R.id.health_check_location_button) {
            // Permissions cannot be granted from a plain intent, so this opens the app's own
            // system settings page, addressed by a package URI.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null)));
        } else if (v.getId() == R.id.health_check_location_services_button) {
            PermissionsManager.createLocationServicesDialog(getContext()).show();
        } else {
            // Any other id falls through to the base fragment's click handling.
            super.onClick(v);
        }
    }
}
