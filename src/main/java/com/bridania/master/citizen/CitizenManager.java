/*
 * Static wrapper around the Citizen singleton. It covers initialization, token and id lookups,
 * anonymous or Facebook login, cached permission checks, push token posting and logout. Citizen's
 * callbacks are relayed to this class's own listener interfaces, and error messages are dropped
 * along the way. loginIfNeeded and postPushToken both branch on getUserToken, so what they do
 * depends on the state Citizen holds at call time.
 */
package com.bridania.master.citizen;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.PushTokenType;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.preferences.PreferencesFactory;

import app.fest.core.citizen.AnonymousLoginCallback;

import java.util.List;

public class CitizenManager {


	public static final String TAG = "CitizenManager";
    public static final String SETTINGS_SUPPORT_ENABLED = "SETTINGS_SUPPORT_ENABLED";
    public static final String SETTINGS_FEEDBACK_ENABLED = "SETTINGS_FEEDBACK_ENABLED";
    public static final String USER_INDENTIFIER_PERMISSION = "USER_IDENTIFIER_DATA_ENABLED";
	public static final String USER_DATA_PERMISSION = "USER_DATA_ENABLED";
	public static final String PUSH_NOTIFICATIONS_PERMISSION = "PUSH_NOTIFICATIONS_ENABLED";
	public static final String FACEBOOK_PERMISSION = "FACEBOOK_ENABLED";
	public static final String LOCATION_PERMISSION = "LOCATION_TRACKING_ENABLED";

	/**
	 * onFinish fires for both success and error, so the caller continues either way and cannot
	 * tell the two outcomes apart.
	 */
	public static void initialize(String appId, String osFest, String osToken, final OnFinishListener onFinishListener) {

		Citizen.getInstance().initialize(appId, osFest, osToken, new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {

                onFinishListener.onFinish();

            }

            @Override
            public void onError(String errorMessage) {

                onFinishListener.onFinish();

            }
        });

	}

	public static String getUserToken() {

		return Citizen.getInstance().getUserToken();

	}

	public static String getCitizenUserId() {

		return Citizen.getInstance().getCitizenUserId();

	}

	public static String getDeviceId() {

		return Citizen.getInstance().getDeviceId();

	}

	/**
	 * There are three cases. With no token, an anonymous user is created. With a token, a Facebook
	 * access token and an anonymous user, the account is upgraded through Facebook login. In every
	 * other case the listener completes at once with no remote call.
	 */
	public static void loginIfNeeded(final OnCompleteListener listener) {

		//if current user token is null, create a new anonymous user
        if (getUserToken() == null) {

			Citizen.getInstance().createAnonymousUser(new AnonymousLoginCallback(new OnCompleteListener() {

				@Override
				public void onComplete() {

                    listener.onComplete();

				}

				@Override
				public void onError() {

                    listener.onError();

				}

			}));
		} else if (FacebookUtil.getAccessToken() != null && isUserAnonymous()) {

			loginWithFacebook(FacebookUtil.getAccessToken(), new com.bridania.master.citizen.CitizenManager.OnCompleteListener() {
				@Override
				public void onComplete() {
					listener.onComplete();
				}

				@Override
				public void onError() {

					listener.onError();

				}
			});
		} else {

            listener.onComplete();

        }

	}
	
	public static long getExpirationTime() {

        return Citizen.getInstance().getExpiration();

	}

	/**
	 * The error text from Citizen is discarded; listeners only learn that the login failed.
	 */
	public static void loginWithFacebook(final String facebookToken, final OnCompleteListener listener) {

		Citizen.getInstance().loginWithFacebook(facebookToken, new Citizen.OnCompleteListener() {
			@Override
			public void onComplete() {

				listener.onComplete();

			}

			@Override
			public void onError(String errorMessage) {

				listener.onError();

			}

		});

	}

	public static boolean isUserAnonymous() {

		return Citizen.getInstance().isUserAnonymous();

	}

	/**
	 * Scans the cached list for an exact, case-sensitive match. An empty list returns false.
	 */
	public static boolean hasCitizenPermission(String permission) {
		List<String> permissions = Citizen.getInstance().getCachedUserPermissions();
		for (int i = 0; i < permissions.size(); i++) {
			if (permissions.get(i).equals(permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts only when a user token exists and the push token is non-null and non-empty. If either
	 * check fails, nothing is sent and the stored flag is left unchanged.
	 */
	public static void postPushToken(String pushToken) {

		if (getUserToken() != null && pushToken != null && !pushToken.isEmpty()) {

			Citizen.getInstance().postPushToken(pushToken, PushTokenType.GCM, new Citizen.OnCompleteListener() {

				@Override
				public void onComplete() {

					// The preference flag records the last attempt's result: true on success,
					// false on error.
					PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(true);

				}

				@Override
				public void onError(String errorMessage) {
					PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(false);
				}
			});

		}

	}

	public static void logout() {

        Citizen.getInstance().logout();

	}

    public interface OnCompleteListener {

		void onComplete();
		void onError();

	}

    public interface OnFinishListener {

		void onFinish();

	}

}
