/*
 * Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier),
 * which needs Play services on a device. Answers an advertising id made once per install (a random
 * UUID kept in SharedPreferences) with ad tracking not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS = "com.google.android.gms.ads.identifier";

    private AdvertisingIdClient() {
    }

    /**
     * Play services throws IllegalStateException when this is called on the main thread, while
     * this stub runs on any thread, and its id belongs to this app only.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("adid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("adid", id).commit();
            }
            return new Info(id, false);
        }
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
