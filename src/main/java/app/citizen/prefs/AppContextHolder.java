/*
 * Holds the application context that the citizen session reads its preferences through.
 */
package app.citizen.prefs;

import android.content.Context;

/**
 * The citizen library's own holder of the application context, set by the Application class at start.
 */
public class AppContextHolder {

    public static Context context;
}
