/*
 * Holds the id, name and url of the application behind a shared item, filled either from a JSON
 * object or field by field. It also builds the share action name by appending ":share" to the
 * namespace read from the active social preferences.
 */
package com.bridania.master.facebook.sharing;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;

public class FacebookApplication {

    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_URL = "app_url";

    public String id;
    public String name;
    public String url;

    public static String getApplicationNamespace() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareAppNamespace();
    }

    public static String getApplicationNamespaceShare() {
        return getApplicationNamespace() + ":share";
    }

    public FacebookApplication() {}

    public FacebookApplication(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // Keys are read in order and the exception is dropped, so a missing name leaves
                // name and url null while id is kept.
                id = jsonObject.getString("id");
                name = jsonObject.getString("name");
                url = jsonObject.getString("url");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String toString() {
        return null;
    }
}
