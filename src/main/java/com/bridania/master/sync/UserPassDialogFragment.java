/*
 * Asks for a sync username and password, saves both to the active app's preferences and reports
 * back to the target fragment through onActivityResult. The login button is enabled only while
 * both fields hold text; two TextWatchers keep the field lengths in usernameLength and
 * passwordLength and call updateLoginButton after each edit. The caller must set a target fragment
 * before showing this dialog.
 */
package com.bridania.master.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class UserPassDialogFragment  extends DialogFragment {

    public static final String TAG = "UserPassDialogFragment";
    /**
     * Passed to the target as the result code, not the request code.
     */
    public static final int REQUEST_CODE = 729;

    public Button loginButton;
    public int usernameLength;
    public int passwordLength;

    @Override
    public Dialog onCreateDialog(Bundle args) {
        // No parent, because the AlertDialog hosts the view through setView.
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.my_schedule_login, null);

        final EditText usernameBox = (EditText) v.findViewById(R.id.username_box);
        final EditText passwordBox = (EditText) v.findViewById(R.id.password_box);

        String title = getString(R.string.schedule_login_title,
                PreferencesFactory.getGlobalPreferences().getFestivalName());
        String confirm = getString(R.string.facebook_login_button_dialog);
        String cancel = getString(R.string.sync_cancel_button_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title).setView(v)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String username = usernameBox.getText().toString();
                        String password = passwordBox.getText().toString();
                        // AlertDialog still closes after this listener returns, so empty input
                        // closes the dialog without saving anything.
                        if (username.isEmpty() || password.isEmpty()) {
                            return;
                        }
                        PreferencesFactory.getActiveAppPreferences().setSyncUsername(username);
                        PreferencesFactory.getActiveAppPreferences().setSyncPassword(password);

                        // hide keyboard
                        InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(usernameBox.getWindowToken(), 0);

                        // report the result to the target fragment
                        Intent data = new Intent();
                        // The Intent is empty; the target reads the saved credentials from
                        // preferences.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, data);
                        dismiss();
                    }
                })
                .setNegativeButton(cancel, null);

        AlertDialog dialog = builder.create();
        // The dialog is shown here because getButton returns null until it has been shown.
        dialog.show();

        loginButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Starts disabled because both fields begin empty; the watchers enable it later.
        loginButton.setEnabled(false);

        usernameBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // NO-OP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // NO-OP
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Storing the length lets updateLoginButton decide without reading the other box.
                usernameLength = s.length();
                updateLoginButton();
            }
        });

        passwordBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // NO-OP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // NO-OP
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordLength = s.length();
                updateLoginButton();
            }
        });

        return dialog;
    }

    public void updateLoginButton() {
        // E.g. a three-letter username with an empty password leaves the button disabled; one
        // character in each enables it.
        if (usernameLength > 0 && passwordLength > 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

}
