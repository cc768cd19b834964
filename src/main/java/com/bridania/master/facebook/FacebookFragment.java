/*
 * A headless fragment that owns the Facebook login flow for its host. getInstance finds or adds
 * the tagged instance. onCreate registers a login callback on a CallbackManager, and
 * onActivityResult forwards results to that manager so the callback fires. A successful Facebook
 * login is exchanged for a CitizenManager login, and the outcome goes to the
 * FacebookCallbackListener that loginWithCallback stored. A ProfileTracker requests the email when
 * a new profile appears and is stopped in onDestroy. logout clears sync credentials unless the
 * user signed in with a username and password, then signs out of both services and starts a new
 * CitizenManager login.
 */
package com.bridania.master.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class FacebookFragment extends Fragment {
    public static final String TAG = FacebookFragment.class.getSimpleName();

    public CallbackManager callbackManager;
    public FacebookCallbackListener callbackListener;
    public ProfileTracker profileTracker;

    /**
     * Looks up by TAG so repeated calls reuse the same fragment. The new fragment is added without
     * a container because it has no UI, and commit is not immediate, so it may not be attached yet
     * when it is returned.
     */
    public static FacebookFragment getInstance( FragmentManager fragmentManager ) {

        FacebookFragment fragment = (FacebookFragment) fragmentManager.findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = new FacebookFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    /**
     * user_friends is requested only when location or schedule sharing is enabled; public_profile
     * and email are requested in both branches.
     */
    public final List<String> getPermissions() {
        if (PreferencesFactory.getGlobalPreferences().isSharingLocationEnabled() || PreferencesFactory.getGlobalPreferences().isSharingScheduleEnabled()) {
            return Arrays.asList(
                "public_profile",
                "user_friends",
                "email"
            );
        } else {
            return Arrays.asList(
                "public_profile",
                "email"
            );
        }
    }

    /**
     * Returning null keeps the fragment without a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(this, getPermissions());
    }

    /**
     * Starts the login from the given fragment instead of this one.
     */
    public void login( Fragment fragment ) {
        LoginManager.getInstance().logInWithReadPermissions( fragment, getPermissions() );
    }

    /**
     * Stores the listener before login starts so the callback registered in onCreate can report to
     * it; the listener stays set for later logins.
     */
    public void loginWithCallback( FacebookCallbackListener callback ) {
        this.callbackListener = callback;
        login();
    }

    public void logout() {
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        // When the sync login came from a username and password, the stored credentials are kept.
        if (!appPreferences.isSyncLoggedInWithUserPass()) {
            appPreferences.setSyncLoggedIn(false);
            appPreferences.setSyncUsername(null);
            appPreferences.setSyncPassword(null);
        }

        LoginManager.getInstance().logOut();
        CitizenManager.logout();
        // Both listener methods are empty, so nothing waits on the result of this new login.
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager has to see the result for the login callback to fire. Analytics is recorded
        // only when the manager handled the result and it was RESULT_OK. callbackManager is
        // created in onCreate, which runs before any activity result arrives.
        if (callbackManager.onActivityResult(requestCode, resultCode, data) && resultCode == Activity.RESULT_OK) {

            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            analyticsBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));
            String event = getString(R.string.analytics_event_on);

            AnalyticsManagerVersion4.trackEvent(getContext(), event, analyticsBundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess( LoginResult loginResult ) {
                // The Facebook access token is exchanged for an app session. The listener hears
                // the outcome only after that exchange finishes, not as soon as Facebook reports
                // success.
                CitizenManager.loginWithFacebook(loginResult.getAccessToken().getToken(), new CitizenManager.OnCompleteListener() {
                    @Override
                    public void onComplete() {

                        if (callbackListener != null) {
                            callbackListener.onFinished();
                        }

                    }

                    @Override
                    public void onError() {

                        if (callbackListener != null) {
                            callbackListener.onError();
                        }

                    }
                });
            }

            @Override
            public void onCancel() {
                if (callbackListener != null) {
                    callbackListener.onCanceled();
                }
            }

            @Override
            public void onError( FacebookException error ) {
                if (callbackListener != null) {
                    callbackListener.onError();
                }
            }
        });

        // Constructing a ProfileTracker starts tracking right away, so profile changes are picked
        // up from creation onward.
        profileTracker = new ProfileTracker() {
            @Override
            public void onCurrentProfileChanged( Profile oldProfile, Profile newProfile ) {
                if (newProfile != null) {
                    SettingsFragment.makeEmailGraphRequest( newProfile.getId() );
                }
            }
        };
    }

    @Override
    public void onDestroy() {

        // Stops listening for profile changes once the fragment is destroyed.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }

        super.onDestroy();
    }

    public interface FacebookCallbackListener {
        public void onFinished();
        public void onCanceled();
        public void onError();
    }
}
