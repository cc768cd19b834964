/*
 * Two device helpers: one fetches the advertising id through Google Play services, and the other
 * builds a user-agent string from build properties and the app's package name.
 */
package com.bridania.citizen;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.citizen.prefs.AppContextHolder;

public class Utils {
    public static String getAdvertisingId(Context context) throws Exception
    {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // The id is requested only when Play services reports SUCCESS. In any other state, or if
        // the lookup throws, the method returns null.
        if (statusCode == ConnectionResult.SUCCESS) {
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                return idInfo.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String createUserAgent() {
        // Spaces become underscores so each part stays one token. For example, manufacturer "Acme
        // Co" and model "X 2" give "Device/Acme_Co_X_2 Android/…". AppContextHolder.context must
        // be set before this method runs.
        String manufacturer = Build.MANUFACTURER.replace(" ", "_");
        String model = Build.MODEL.replace(" ", "_");
        String osVer = Build.VERSION.RELEASE;
        String bundle = AppContextHolder.context.getPackageName();
        final String ua = new StringBuilder()
                .append("Device").append("/").append(manufacturer).append("_").append(model).append(" ")
                .append("Android").append("/").append(osVer).append(" ")
                .append("Citizen").append("/").append("1.2.0").append(" ")
                .append("Bundle").append("/").append(bundle).toString();
        return ua;

    }

}
