/*
 * Builds a two-button failure dialog from the error type that newInstance stores in its arguments.
 * One login flag chooses the message, the positive button's label and the action sent back, so all
 * three always agree. The choice reaches the target fragment's onActivityResult with RESULT_OK.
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

/**
 * Tells the user the schedule sync failed. Error type 1 (the server wants a login) offers to log
 * in again (ACTION 1); any other type offers to retry the sync (ACTION 2). The choice goes to the
 * target fragment's onActivityResult; cancelling reports nothing.
 */
public class SyncRetryDialogFragment extends DialogFragment {

    public static final String TAG = "SyncRetryDialogFragment";
    public static final String ARG_ERROR_TYPE = "error_type";
    public static final String EXTRA_ACTION = "ACTION";
    /**
     * ERROR_LOGIN and ACTION_LOGIN share the value 1 but belong to different keys: the first is an
     * argument, the second a result extra.
     */
    public static final int ERROR_LOGIN = 1;
    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_RETRY = 2;

    /**
     * onCreateDialog reads the error type from the arguments bundle this factory sets.
     */
    public static SyncRetryDialogFragment newInstance(int errorType) {
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_TYPE, errorType);
        SyncRetryDialogFragment fragment = new SyncRetryDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any type other than ERROR_LOGIN gives the retry variant, including 0 when the key is
        // absent. The flag is final so the click listener can capture it.
        final boolean login = getArguments().getInt(ARG_ERROR_TYPE) == ERROR_LOGIN;

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.sync_failed_title)
                .setMessage(login ? R.string.sync_failed_login : R.string.sync_failed_retry)
                .setPositiveButton(login ? R.string.sync_login_button : R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_ACTION, login ? ACTION_LOGIN : ACTION_RETRY);
                        // The target fragment and request code must already be set. The receiver
                        // reads EXTRA_ACTION: 1 to log in, 2 to retry.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    }
                })
                .setNegativeButton(R.string.sync_cancel_button_dialog, null)
                .create();
    }
}
