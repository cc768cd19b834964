/*
 * Reacts to the citizen setup finishing during the splash screen. On success it posts the push
 * registration id if preferences show it was not posted yet. After success or error it tells
 * SplashAppActivity that the citizen step is done for the holder's activity.
 */
package app.splash;

import com.bridania.master.SplashAppActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMUtils;

public class SplashCitizenListener implements CitizenManager.OnCompleteListener {
    public final SplashAppActivity.CitizenSetup splashActivityHolder;

    public SplashCitizenListener(SplashAppActivity.CitizenSetup splashActivityHolder) {
        this.splashActivityHolder = splashActivityHolder;
    }

    @Override
    public void onComplete() {
        // The preference check means the token is posted at most once across launches, as long as
        // that flag is kept up to date.
        if (!PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen()) {
            CitizenManager.postPushToken(GCMUtils.getRegistrationId());
        }
        SplashAppActivity.onCitizenFinished(splashActivityHolder.activity);
    }

    @Override
    public void onError() {
        // An error skips the push token post but still ends the citizen step.
        SplashAppActivity.onCitizenFinished(splashActivityHolder.activity);
    }
}
