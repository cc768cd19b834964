/*
 * Stand-in for the Facebook SDK's GraphResponse (com.facebook), whose Graph host can't be had. The
 * outcome of a GraphRequest: a JSON body or an error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    public GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
