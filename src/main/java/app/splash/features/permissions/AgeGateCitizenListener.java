/*
 * Bridges a citizen-manager request back to the age-gate landing fragment. It captures the
 * username and the login screen's widgets when created. On success it passes them all to the
 * fragment's permission-group join step, and on failure it only shows the fragment's error dialog.
 */
package app.splash.features.permissions;

import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.permissions.AgeGateLandingFragment;
import com.bridania.master.view.FestButton;

public class AgeGateCitizenListener implements CitizenManager.OnCompleteListener {
    public final AgeGateLandingFragment fragment;
    public final String username;
    public final ProgressBar progressBar;
    public final InputMethodManager inputManager;
    public final FestButton loginButton;

    public AgeGateCitizenListener(final AgeGateLandingFragment fragment,
                                  final String username,
                                  final ProgressBar progressBar,
                                  final InputMethodManager inputManager,
                                  final FestButton loginButton) {
        this.fragment = fragment;
        this.username = username;
        this.progressBar = progressBar;
        this.inputManager = inputManager;
        this.loginButton = loginButton;
    }

    @Override
    public void onComplete() {
        // Passes on the captured progress bar, keyboard manager and login button, so the join step
        // works on the same screen that started the request.
        AgeGateLandingFragment.joinPermissionsGroup3(fragment, username, progressBar, inputManager, loginButton);
    }

    @Override
    public void onError() {
        AgeGateLandingFragment.showErrorDialog(fragment);
    }
}
