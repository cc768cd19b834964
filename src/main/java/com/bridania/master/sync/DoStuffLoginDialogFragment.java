/*
 * Shows a three-button choice whose title names the festival from the global preferences. Each
 * login button calls sendResult, which packs the account type into an Intent and calls the target
 * fragment's onActivityResult directly with RESULT_OK. The caller must set a target fragment and
 * request code before showing the dialog, because getTargetFragment is used as is.
 */
package com.bridania.master.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Asks which account the schedule sync logs in with: Facebook (ACCOUNT_TYPE 2) or a username and
 * password (ACCOUNT_TYPE 3). The choice goes to the target fragment's onActivityResult under the
 * target request code; cancelling reports nothing.
 */
public class DoStuffLoginDialogFragment extends DialogFragment {

    public static final String TAG = "DoStuffLoginDialogFragment";
    public static final String EXTRA_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final int ACCOUNT_TYPE_FACEBOOK = 2;
    public static final int ACCOUNT_TYPE_USERPASS = 3;

    @Override
    public Dialog onCreateDialog(Bundle args) {
        // The festival name fills the placeholder of the title string.
        String title = getString(R.string.schedule_login_title,
                PreferencesFactory.getGlobalPreferences().getFestivalName());

        return new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setPositiveButton(R.string.sync_login_facebook, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(ACCOUNT_TYPE_FACEBOOK);
                    }
                })
                .setNeutralButton(R.string.sync_login_username_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(ACCOUNT_TYPE_USERPASS);
                    }
                })
                .setNegativeButton(R.string.sync_cancel_button_dialog, null)
                .create();
    }

    /**
     * The result goes straight to the target's onActivityResult, not through the activity, so the
     * receiver sees the request code it gave when setting the target.
     */
    public void sendResult(int accountType) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ACCOUNT_TYPE, accountType);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }
}
