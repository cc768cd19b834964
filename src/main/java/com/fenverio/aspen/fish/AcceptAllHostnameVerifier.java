/*
 * Hands each hostname check straight to the platform's default HttpsURLConnection hostname
 * verifier and returns its verdict unchanged.
 */
package com.fenverio.aspen.fish;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AcceptAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String str, SSLSession sSLSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(str, sSLSession);
    }
}
