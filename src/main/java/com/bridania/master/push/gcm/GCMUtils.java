/*
 * Manages this device's Google Cloud Messaging registration: reading the stored registration id,
 * checking Play services, and reporting the device to the app's server.
 * checkAndRegisterGCMIfNeeded starts RegistrationIntentService when no usable id is stored. When
 * an id is stored, it re-sends the registration only if the active app's retry flag is set.
 * registerDeviceWithServer runs its HTTP POST on the calling thread and keeps that retry flag in
 * step with the result; the two AsyncTask classes exist to run it on a background thread.
 */
package com.bridania.master.push.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;


import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMUtils {
    public static final String TAG = "GCM Push";

    public static class PostRegistrationTask extends AsyncTask<Object, Object, Object> {

        @Override
        public Object doInBackground(Object... params) {
            registerDeviceWithServer();

            return null;
        }
    }

    /**
     * Returns "" when it had to start the registration service, because getRegistrationId found no
     * id usable for the current app version.
     */
    public static String checkAndRegisterGCMIfNeeded(Context context) {
        final String regid = getRegistrationId();

        if (!regid.isEmpty()) {
            if (PreferencesFactory.getActiveAppPreferences().getRetryPushRegistration()) {
                Utils.executeSafely(new RegistrationTask());
            }
        } else {
            Intent iid_intent = new Intent(context, RegistrationIntentService.class);
            context.startService(iid_intent);
        }

        return regid;
    }

    /**
     * Sends the tag ids, enabled state, token, device id, service name, master app id and language
     * as a JSON text body to the server's registrationDevice endpoint. Returns true only on status
     * 200, which clears the retry flag, and any other status sets the flag. JSON, encoding and
     * network exceptions return false and leave the flag untouched.
     */
    public static boolean registerDeviceWithServer() {
        JSONObject jsonData = new JSONObject();
        // Register Devices

        JSONArray tagIds = PushTag.getAllRegisteredTagsAsJSONArray(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        final String source = "gcm";

        try {
            jsonData.put("TagIds", tagIds);
            jsonData.put("Enabled", PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled());
            // The token comes from getRegistrationId, so an id stored under an older app version
            // is sent as "".
            jsonData.put("DeviceToken", getRegistrationId());
            jsonData.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
            jsonData.put("Service", source);
            jsonData.put("AppId", PreferencesFactory.getGlobalPreferences().getMasterAppId());
            jsonData.put("Lang", LanguageUtils.getBestMatchLanguage());
        } catch (JSONException e) {
            return false;
        }

        String url_registration = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Fest.svc/registrationDevice";

        HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
        HttpPost myConnection = new HttpPost(url_registration);

        myConnection.addHeader("Content-Type", "text/plain");

        StringEntity se;
        try {
            String p = jsonData.toString();
            se = new StringEntity(p, "UTF-8");
            myConnection.setEntity(se);

        } catch (UnsupportedEncodingException e) {
            return false;
        }

        try {
            HttpResponse response = client.execute(myConnection);
            if (response.getStatusLine().getStatusCode() == 200) {
                // No error.
                PreferencesFactory.getActiveAppPreferences().putRetryPushRegistration(false);

                return true;
            } else {
                PreferencesFactory.getActiveAppPreferences().putRetryPushRegistration(true);
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike PostRegistrationTask, this task catches any exception from the registration and
     * returns its boolean result instead of null.
     */
    public static class RegistrationTask extends AsyncTask<Object, Object, Object> {

        @Override
        public Object doInBackground(Object... params) {
            boolean didPostRegister = false;
            try {
                didPostRegister = registerDeviceWithServer();
            } catch (Exception e) {
            }

            return didPostRegister;
        }
    }

    /**
     * Returns false for any non-success code. Only a user-recoverable error also shows Play
     * services' error dialog, which is posted to the UI thread so this can be called from any
     * thread.
     */
    public static boolean checkGooglePlayServices(final Activity activity) {
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        if (errorCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 9000).show();
                    }
                });
            }

            return false;
        }

        return true;
    }

    public static String getRegistrationId() {
        // -1 marks an id stored with no app version recorded; such an id is accepted whatever the
        // current version is.
        final int noPreviousAppVersion = -1;

        GCMPreferences gcmPreferences = PreferencesFactory.getGCMPreferences();

        final String registrationId = gcmPreferences.getGCMRegistrationId();

        if (registrationId.isEmpty()) {
            return "";
        }

        final int registeredVersion = gcmPreferences.getPreviousAppVersion();

        int currentVersion;

        try {
            currentVersion = ContextHelper.getApplicationContext().getPackageManager().getPackageInfo(ContextHelper.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }

        // An id stored under another version code counts as missing. For example, stored 12 with
        // current 13 returns "", and checkAndRegisterGCMIfNeeded then starts a new registration.
        if (registeredVersion != noPreviousAppVersion && registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    /**
     * Fetches a fresh token from InstanceID for the stored sender, a call that blocks, and
     * compares it with the stored id. If fetching fails, the fresh value stays "", so the result
     * is true whenever a usable id is stored and false when none is.
     */
    public static boolean hasGCMTokenChanged(Context context) {
        String currentId = getRegistrationId();

        GCMPreferences prefs = PreferencesFactory.getGCMPreferences();

        String refreshedId = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(context);
            refreshedId = instanceID.getToken(prefs.getGCMSender(),  "GCM", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return !currentId.equals(refreshedId);
    }

    public static void postRegistration() {
        Utils.executeSafely(new PostRegistrationTask());
    }
}
