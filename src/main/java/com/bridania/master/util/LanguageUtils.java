/*
 * Decides which language code the rest of the app asks for: the device language when the active
 * app has bundled files for it in the assets, otherwise English.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.bridania.master.preferences.PreferencesFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Picks the language code used for localized files (FileFetcher) and server requests.
 */
public class LanguageUtils {

    /**
     * Used when the app has no files in the device language.
     */
    public static final String DEFAULT_LANGUAGE = "en";

    /**
     * The device language (ISO 639 code, such as "es") when the app supports it, otherwise "en".
     * The app supports a language when it bundles files for it for the active app, which
     * FileFetcher keeps under assets/<assetsFolder>/<appId>/<language>/; that is also where
     * FileFetcher falls back to when a file cannot be downloaded.
     */
    public static String getBestMatchLanguage() {
        String language = Locale.getDefault().getLanguage();

        // English is returned without looking at the assets.
        if (DEFAULT_LANGUAGE.equals(language) || isLanguageBundled(language)) {
            return language;
        }

        return DEFAULT_LANGUAGE;
    }

    /**
     * True when any assets folder has a <appId>/<language> folder for the active app.
     */
    public static boolean isLanguageBundled(String language) {
        Context context = ContextHelper.getApplicationContext();
        // Without a context there are no assets to inspect, so the language counts as not bundled.
        if (context == null || language == null || language.isEmpty()) {
            return false;
        }

        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        AssetManager assets = context.getAssets();

        try {
            // assets.list("") gives the top-level entries of the assets, and each one is tried as
            // an assets folder.
            String[] assetsFolders = assets.list("");
            if (assetsFolders == null) {
                return false;
            }
            for (String assetsFolder : assetsFolders) {
                // Example: device language "es", active app 7 and a folder files/7/es in the
                // assets give true.
                String[] languages = assets.list(assetsFolder + "/" + appId);
                if (languages != null && Arrays.asList(languages).contains(language)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // A listing error is logged and the language counts as not bundled.
            e.printStackTrace();
        }

        return false;
    }
}
