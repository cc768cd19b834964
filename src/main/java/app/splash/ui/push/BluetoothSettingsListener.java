/*
 * Handles the positive button of the on-site Bluetooth dialog by sending the user to the system
 * Bluetooth settings screen.
 */
package app.splash.ui.push;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.bridania.master.push.PushTagSelectionFragment;

/**
 * "Enable" in the on-site Bluetooth dialog opens the Bluetooth settings; back on the screen, Save
 * goes on with Bluetooth on.
 */
public class BluetoothSettingsListener implements DialogInterface.OnClickListener {
    public final PushTagSelectionFragment fragment;

    public BluetoothSettingsListener(PushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the settings screen is opened here; the toggle and the tag selection are left as
        // they are until the user acts again.
        fragment.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
