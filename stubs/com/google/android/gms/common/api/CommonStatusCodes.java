/*
 * Stand-in for Google Play services' CommonStatusCodes (com.google.android.gms.common.api), which
 * comes with Play services. The status code a finished scan reports.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;

    protected CommonStatusCodes() {
    }
}
