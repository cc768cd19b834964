/*
 * Stand-in for the Facebook SDK's GraphRequest (com.facebook), whose Graph host can't be had. A
 * request for a Graph path with a method and parameters; there is nothing to execute it against,
 * so executeAndWait answers, and executeAsync's callback gets on the main looper, an error
 * response: that the user is not signed in when there is no access token, otherwise that the
 * Graph host can't be reached.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        // Builds the response on the calling thread; the SDK runs the request in the background.
        final GraphResponse response = executeAndWait();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }

    /** Runs the request on the calling thread and gives its response. */
    public GraphResponse executeAndWait() {
        // Nothing is sent: every response carries an error and no JSON, unlike the SDK, which
        // makes the HTTP request.
        FacebookRequestError error = accessToken == null
                ? new FacebookRequestError("OAuthException", "No access token: the user is not signed in to Facebook.")
                : new FacebookRequestError("ConnectionError", "The Graph host can't be reached: " + httpMethod + " /" + graphPath);
        return new GraphResponse(this, null, error);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
