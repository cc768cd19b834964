/*
 * Stand-in for the old ExoPlayer API's Util (com.google.android.exoplayer2.util), which is not
 * served in the version the code is written for. Builds the user agent
 * "<application>/<version name> (Linux;Android <release>) ExoPlayerLib".
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // ExoPlayer appends its library version after ExoPlayerLib, while this stub sends the bare
        // word.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }
}
