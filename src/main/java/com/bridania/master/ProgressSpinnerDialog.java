/*
 * Shows a bare spinning progress bar in a title-less dialog with a transparent background, and the
 * dialog can't be dismissed by back or by touching outside it.
 */
package com.bridania.master;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that shows only a spinning progress indicator while work runs. The user
 * cannot dismiss it; the caller does when the work ends.
 */
public class ProgressSpinnerDialog extends DialogFragment {

    public ProgressSpinnerDialog() {
        // Set in the constructor so that every instance starts non-cancelable, including one the
        // fragment manager recreates through this no-argument constructor.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(requireContext()));
        if (dialog.getWindow() != null) {
            // Without this, the dialog's default window frame would show as a box around the
            // spinner; getWindow can be null, hence the guard.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
