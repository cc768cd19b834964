/*
 * Static debug switch plus a logger that finds its caller on the stack.
 */
package net.pelvevik.androidcolocator.util;

import android.util.Log;

/**
 * The library's debug log, on while CoLocator.setDebugging(true). Each line names the place in the
 * library that logged it.
 */
public final class DebugLog {

    public static boolean enabled;

    public static void log() {
        if (enabled) {
            // Index 0 is log itself, so index 1 is its caller; no Throwable is created while
            // logging is disabled.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d("CoLocator", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }
}
