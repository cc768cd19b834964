/*
 * Stand-in for the Spotify auth library's AuthenticationResponse
 * (com.spotify.sdk.android.authentication), which is not served. The accounts service's answer at
 * the redirect URI: a code (?code=...), an error (?error=...), or nothing.
 */
package com.spotify.sdk.android.authentication;

import android.net.Uri;

public class AuthenticationResponse {

    /**
     * Only these three types exist here; the library's Type also has TOKEN, for a token in the
     * redirect's fragment, and UNKNOWN.
     */
    public enum Type {
        CODE("code"),
        ERROR("error"),
        EMPTY("empty");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final Type type;
    private final String code;
    private final String error;

    private AuthenticationResponse(Type type, String code, String error) {
        this.type = type;
        this.code = code;
        this.error = error;
    }

    public static AuthenticationResponse fromUri(Uri uri) {
        if (uri == null) {
            return new AuthenticationResponse(Type.EMPTY, null, null);
        }
        String error = uri.getQueryParameter("error");
        if (error != null) {
            return new AuthenticationResponse(Type.ERROR, null, error);
        }
        String code = uri.getQueryParameter("code");
        return new AuthenticationResponse(code != null ? Type.CODE : Type.EMPTY, code, null);
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
