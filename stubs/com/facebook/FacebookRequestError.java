/*
 * Stand-in for the Facebook SDK's FacebookRequestError (com.facebook), whose Graph host can't be
 * had. Why a Graph request failed: an error type and message.
 */
package com.facebook;

public final class FacebookRequestError {

    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(String errorType, String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
    }
}
