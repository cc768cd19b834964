/*
 * Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm), which needs
 * Play services and Google's push servers. Only the token scope for InstanceID.getToken.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
