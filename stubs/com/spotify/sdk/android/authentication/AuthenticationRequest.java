/*
 * Stand-in for the Spotify auth library's AuthenticationRequest
 * (com.spotify.sdk.android.authentication), which is not served. What to ask the Spotify accounts
 * service for: client id, response type, redirect URI and scopes. toUri() is the accounts
 * service's authorize address for it.
 */
package com.spotify.sdk.android.authentication;

import android.net.Uri;
import android.text.TextUtils;

public class AuthenticationRequest {

    public static final String ACCOUNTS_SCHEME = "https";
    public static final String ACCOUNTS_AUTHORITY = "accounts.spotify.com";
    public static final String ACCOUNTS_PATH = "authorize";

    private final String clientId;
    private final AuthenticationResponse.Type responseType;
    private final String redirectUri;
    private final String[] scopes;

    private AuthenticationRequest(String clientId, AuthenticationResponse.Type responseType, String redirectUri, String[] scopes) {
        this.clientId = clientId;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
        this.scopes = scopes;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public Uri toUri() {
        Uri.Builder builder = new Uri.Builder().scheme(ACCOUNTS_SCHEME).authority(ACCOUNTS_AUTHORITY).appendPath(ACCOUNTS_PATH)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("response_type", responseType.toString())
                .appendQueryParameter("redirect_uri", redirectUri);
        if (scopes != null) {
            builder.appendQueryParameter("scope", TextUtils.join(" ", scopes));
        }
        return builder.build();
    }

    public static class Builder {
        private final String clientId;
        private final AuthenticationResponse.Type responseType;
        private final String redirectUri;
        private String[] scopes;

        /**
         * Unlike the Spotify library, which throws IllegalArgumentException for a null client id
         * or response type or a null or empty redirect URI, this stub stores whatever it is given.
         */
        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(clientId, responseType, redirectUri, scopes);
        }
    }
}
