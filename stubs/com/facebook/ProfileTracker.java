/*
 * Stand-in for the Facebook SDK's ProfileTracker (com.facebook), whose Graph host can't be had.
 * Tracks from construction until stopTracking, and is told each change of
 * Profile.setCurrentProfile.
 */
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> TRACKING = new CopyOnWriteArrayList<>();

    public ProfileTracker() {
        TRACKING.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : TRACKING) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
