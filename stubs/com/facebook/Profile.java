/*
 * Stand-in for the Facebook SDK's Profile (com.facebook), whose Graph host can't be had. The
 * signed-in user's public profile; there is none until setCurrentProfile is given one (only tests
 * do that; LoginManager.logOut clears it). A change is told to the running ProfileTrackers on the
 * main looper.
 */
package com.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Held only in memory; the SDK also caches the profile on the device.
     */
    public static void setCurrentProfile(final Profile profile) {
        final Profile old;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
        }
        if (old != profile) {
            new Handler(Looper.getMainLooper()).post(() -> ProfileTracker.notifyChanged(old, profile));
        }
    }

    public String getId() {
        return id;
    }
}
