/*
 * Holds one static check that decides whether the settings alert is shown.
 */
package com.bridania.master.settings;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;

/**
 * The settings' alert: raised while the user has on-site mode on and something it needs is off
 * (Bluetooth, the location permissions, location services). The settings screen then offers the
 * health check.
 */
public class SettingsIndicatorFragment extends Fragment {

    public static boolean shouldShowSettingsAlertIndicator(Context context) {
        if (!PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()
                || !PreferencesFactory.getGlobalPreferences().getUserHasPresenceEnabled()) {
            return false;
        }
        // The alert shows only when both switches above are on and at least one requirement is
        // missing. For example, with Bluetooth on and all permissions granted but location
        // services off, the result is true. With either switch off, the result is false whatever
        // else is missing.
        return !Utils.hasBluetoothOn()
                || !PermissionsManager.areLocationPermissionsGranted(context)
                || !PermissionsManager.isBackgroundLocationPermissionGranted(context)
                || !PermissionsManager.isLocationServicesEnabled(context);
    }
}
