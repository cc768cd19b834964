/*
 * Stand-in for the Facebook SDK's HttpMethod (com.facebook), whose Graph host can't be had. The
 * HTTP method of a GraphRequest.
 */
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET; the SDK also has POST and DELETE.
     */
    GET
}
