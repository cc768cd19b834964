/*
 * Stand-in for the Facebook SDK's FacebookException (com.facebook), whose hosts can't be had. A
 * failed Facebook operation.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
