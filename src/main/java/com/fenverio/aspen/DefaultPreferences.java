/*
 * Static accessors over one SharedPreferences file, fetched again from the application context on
 * every call. The stored attendee code doubles as the registration flag, and serverUrl swaps a
 * url's scheme and host for a stored server when one is set.
 */
package com.fenverio.aspen;

import android.content.SharedPreferences;

import com.bridania.master.util.ContextHelper;

/**
 * The fan-scan attendee of this install: the QR code id the events server gives when the device is
 * registered, kept in the "aspen" preferences. Also the address of the events and check-in
 * servers, a setting so that a run can point them at another host.
 */
public class DefaultPreferences {

    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return ContextHelper.getApplicationContext().getSharedPreferences("aspen", 0);
    }

    public static boolean isRegistered() {
        // Registration is only the presence of a stored code; nothing else is checked.
        return getAttendeeQR() != null;
    }

    /**
     * Null until the device is registered.
     */
    public static String getAttendeeQR() {
        return prefs().getString("attendee_qr", null);
    }

    public static void setAttendeeQR(String qrCode) {
        prefs().edit().putString("attendee_qr", qrCode).apply();
    }

    /**
     * The url with its scheme and host replaced by the server setting when that is set, else as
     * given.
     */
    public static String serverUrl(String url) {
        String server = prefs().getString("server_url", null);
        // The pattern strips a leading http or https scheme and host, port included, up to the
        // first slash, and the server string goes in front: server S with a url whose path is
        // /api/x gives S followed by /api/x. A url without that prefix is appended whole.
        return server == null ? url : server + url.replaceFirst("^https?://[^/]+", "");
    }

    public static void setServerUrl(String server) {
        // Storing null through putString removes the key, which turns the override off again.
        prefs().edit().putString("server_url", server).apply();
    }
}
