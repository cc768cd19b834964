/*
 * Keeps one application context in a static field for code that has no context of its own. It is
 * null until setApplicationContext runs.
 */
package com.bridania.master.util;

import android.content.Context;

/**
 * Holds the application context for the classes that have no context of their own. The Application
 * class sets it first thing at start.
 */
public class ContextHelper {

    public static Context applicationContext;

    public static void setApplicationContext(Context context) {
        // Storing the application context instead of the given one keeps an activity from being
        // held for the life of the process.
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
