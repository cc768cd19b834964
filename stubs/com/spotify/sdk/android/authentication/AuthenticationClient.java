/*
 * Stand-in for the Spotify auth library's AuthenticationClient
 * (com.spotify.sdk.android.authentication), which is not served. openLoginActivity starts the
 * stand-in LoginActivity for a result; getResponse reads that result.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

public final class AuthenticationClient {

    private AuthenticationClient() {
    }

    public static void openLoginActivity(Activity contextActivity, int requestCode, AuthenticationRequest request) {
        Intent intent = new Intent(contextActivity, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_REQUEST_URI, request.toUri().toString());
        intent.putExtra(LoginActivity.EXTRA_REDIRECT_URI, request.getRedirectUri());
        contextActivity.startActivityForResult(intent, requestCode);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return AuthenticationResponse.fromUri(null);
        }
        return AuthenticationResponse.fromUri(intent.getData());
    }
}
