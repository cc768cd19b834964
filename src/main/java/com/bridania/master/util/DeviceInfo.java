/*
 * Collects the app id, package name, version and device model into a DeviceInfo snapshot and
 * formats them as a User-Agent header value; each call to getUserAgentValueString builds a fresh
 * snapshot.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bridania.master.preferences.PreferencesFactory;

public class DeviceInfo {

    public long       appId;
    public String     appVersion;
    public int        appVersionCode;
    public String     packageName;
    public String     androidDevice;
    public String     androidVersion;

    public static DeviceInfo getDeviceInfo () {
        Context context = ContextHelper.getApplicationContext();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        deviceInfo.packageName = ContextHelper.getApplicationContext().getPackageName();

        try {
            deviceInfo.appVersion = context.getPackageManager().getPackageInfo(deviceInfo.packageName, 0).versionName;
            deviceInfo.appVersionCode = context.getPackageManager().getPackageInfo(deviceInfo.packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            deviceInfo.appVersion = "";
            deviceInfo.appVersionCode = 0;
        }
        deviceInfo.androidDevice = Build.MODEL;
        deviceInfo.androidVersion = Build.VERSION.RELEASE;

        return deviceInfo;
    }

    public static String getUserAgentValueString () {
        DeviceInfo dI = getDeviceInfo();

        // Produces the form android/package/version (model; release), with the two device fields
        // inside the parentheses.
        return "android/" + dI.packageName + "/" + dI.appVersion + " (" + dI.androidDevice + "; " + dI.androidVersion + ")";
    }

    public static String getUserAgentKeyString () {
        return "User-Agent";
    }

}
