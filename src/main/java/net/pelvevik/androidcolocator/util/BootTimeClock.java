/*
 * Wraps System.currentTimeMillis, so stamps follow any wall-clock change made on the device.
 */
package net.pelvevik.androidcolocator.util;

import android.content.Context;

/**
 * The clock observations are stamped with.
 */
public final class BootTimeClock {

    /**
     * The current time in milliseconds since the epoch.
     */
    public static long bootTimeMillis(Context context) {
        return System.currentTimeMillis();
    }
}
