/*
 * Handles the negative button of the on-site Bluetooth dialog by turning the on-site toggle off
 * and saving the tag selection at once.
 */
package app.splash.ui.push;

import android.content.DialogInterface;

import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.view.FestToggle;

/**
 * Declining Bluetooth in the on-site dialog saves the selection without on-site mode, since that
 * needs Bluetooth.
 */
public class BluetoothCancelListener implements DialogInterface.OnClickListener {
    public final PushTagSelectionFragment fragment;

    public BluetoothCancelListener(PushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((FestToggle) fragment.onSiteToggle).setChecked(false);
        // The toggle is switched off first, so the save runs with the toggle already off;
        // onSiteToggle must be a FestToggle or the cast fails.
        fragment.saveSelection(true);
    }
}
