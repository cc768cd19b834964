/*
 * Runs the age-gate onboarding step. The login button takes the trimmed username, shows progress,
 * disables itself and passes the fragment and its views to CitizenManager.loginIfNeeded through an
 * AgeGateCitizenListener. joinPermissionsGroup3 takes that same set of arguments. It chains the
 * GraphQL group join and the permissions read off the main thread, stores the permissions and
 * calls the host's onClickNext. Every failure path ends in showErrorDialog, which undoes the busy
 * state. The running chain's subscription is kept in disposable so that onDestroyView can cancel
 * it.
 */
package com.bridania.master.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.MeQuery;
import com.bridania.citizen.api.graphql.UserPermissionsClient;
import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.view.FestButton;

import app.splash.features.permissions.AgeGateCitizenListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The age gate, an onboarding step: the user enters the username the festival's age check gave
 * them. The app signs in to the citizen server when needed, joins the user to the permission group
 * of that name over GraphQL and keeps the permissions the user then has; onboarding then moves on.
 * A failure shows an error and lets the user try again.
 */
public class AgeGateLandingFragment extends BaseFragment {

    public EditText usernameBox;
    public ProgressBar progressBar;
    public FestButton loginButton;
    /**
     * Set by joinPermissionsGroup3 and disposed in onDestroyView, which stops the chain's
     * callbacks from touching views after the fragment's view is gone.
     */
    public Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.age_gate_landing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameBox = view.findViewById(R.id.age_gate_username);
        progressBar = view.findViewById(R.id.progress_bar);
        loginButton = view.findViewById(R.id.age_gate_login_button);
        registerForClickListener(R.id.age_gate_login_button);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.age_gate_login_button) {
            String username = usernameBox.getText().toString().trim();
            // A blank or whitespace-only entry is ignored without any message, and the button
            // stays enabled.
            if (username.isEmpty()) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // Only showErrorDialog turns the button back on. On success it stays disabled, because
            // onboarding moves on.
            loginButton.setEnabled(false);
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The listener holds the fragment, the username and the views, so the work can finish
            // later and still update this screen.
            CitizenManager.loginIfNeeded(new AgeGateCitizenListener(this, username, progressBar, inputManager, loginButton));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Signed in: joins the group named by the username, then reads and keeps the user's
     * permissions, and moves on.
     */
    public static void joinPermissionsGroup3(final AgeGateLandingFragment fragment, String username, final ProgressBar progressBar,
                                             InputMethodManager inputManager, final FestButton loginButton) {
        inputManager.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
        // Both network calls run on Schedulers.io(), and the success and error callbacks run on
        // the main thread, where the views and the dialog are touched.
        fragment.disposable = UserPermissionsClient.joinPermissionsGroup(username)
                .flatMap(joined -> {
                    // A GraphQL error, missing data or success == false becomes an exception. That
                    // skips the permissions read and lands in the error callback.
                    if (joined.hasErrors() || joined.data() == null || joined.data().joinPermissionGroup() == null
                            || !joined.data().joinPermissionGroup().success()) {
                        throw new IllegalStateException("joinPermissionGroup refused");
                    }
                    // The permissions read starts only after the join succeeded, and its response
                    // is the value handed to subscribe.
                    return UserPermissionsClient.getUserPermissions();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(me -> {
                    MeQuery.Me user = me.data() == null ? null : me.data().me();
                    // A reply without a user or without permissions counts as a failure even when
                    // it carries no error.
                    if (user == null || user.permissions() == null) {
                        showErrorDialog(fragment);
                        return;
                    }
                    // Permissions are stored before onboarding advances, so the next step already
                    // sees them.
                    Citizen.getInstance().saveUserPermissions(user.permissions());
                    progressBar.setVisibility(View.GONE);
                    fragment.castActivity(OnboardingListener.class).onClickNext();
                }, error -> showErrorDialog(fragment));
    }

    public static void showErrorDialog(AgeGateLandingFragment fragment) {
        // A detached fragment has no activity to build the dialog on, so the method returns
        // without resetting the views.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        // Re-enabling the button lets the user try again with the same or another username.
        fragment.loginButton.setEnabled(true);
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.age_gate_error_title)
                .setMessage(R.string.age_gate_error_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
