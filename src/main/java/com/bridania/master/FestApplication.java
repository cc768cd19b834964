/*
 * Runs once per process before any activity and sets up, in this order, the shared context
 * holders, analytics, the model core and the citizen credentials.
 */
package com.bridania.master;

import android.app.Application;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

import app.citizen.prefs.AppContextHolder;

/**
 * Sets up what the whole process shares before any screen runs: the application context, the
 * analytics, the model core and the citizen credentials of the active app.
 */
public class FestApplication extends Application {

    public static final String CITIZEN_PLATFORM = "android";

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHelper.setApplicationContext(this);
        // Must be set before initializeCitizen, because the citizen session reads its preferences
        // through this context.
        AppContextHolder.context = this;
        AnalyticsManagerVersion4.initAnalytics(this);
        ModelCore.initialize(new MasterModelLoader());
        initializeCitizen();
    }

    /**
     * The citizen credentials from the active app's stored CitizenAppId and CitizenAppToken.
     */
    public static void initializeCitizen() {
        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        // The credentials come from the active app's preferences and the completion result is
        // ignored; being static, this can be called again outside onCreate.
        CitizenManager.initialize(appPrefs.getCitizenAppId(), CITIZEN_PLATFORM, appPrefs.getCitizenAppToken(), () -> { });
    }
}
