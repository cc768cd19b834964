/*
 * Runs on the IntentService worker thread. It asks InstanceID for a token for the stored sender id
 * and saves that token. It then saves the current version code beside it and calls
 * GCMUtils.registerDeviceWithServer. Any exception in that chain is caught and logged, and the
 * saved values stay as far as the chain got.
 */
package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets this install's GCM token, stores it with the app version it was made for, and sends the
 * device to the festival server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        GCMPreferences prefs = PreferencesFactory.getGCMPreferences();
        try {
            String token = InstanceID.getInstance(this).getToken(prefs.getGCMSender(), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            prefs.setGCMRegistrationId(token);
            // Saved only after the token, so a failed token fetch leaves the previous version in
            // place.
            prefs.setPreviousAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            GCMUtils.registerDeviceWithServer();
        } catch (Exception e) {
            // No token this time: the next start asks again.
            e.printStackTrace();
        }
    }
}
