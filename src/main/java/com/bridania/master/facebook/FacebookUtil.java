/*
 * Static helpers over the Facebook SDK's current session. Two getters return the access token
 * string or the profile id, or null when none exists. Two other methods run asynchronous Graph API
 * GET requests against a user id, each asking for a single field. Results arrive on the request
 * callback, which passes the value or an error to the caller's callback; every callback type
 * inherits onError from ErrorCallback.
 */
package com.bridania.master.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

    public static final String TAG = "FacebookUtil";

    public interface ErrorCallback {
        void onError(Exception e);
    }

    public interface RetrieveEmailCallback extends ErrorCallback{
        void onComplete(String email);
    }

    public interface RetrieveCoverImageUrlCallback extends ErrorCallback{
        void onComplete(String url);
    }

    public interface RetrieveAccountCallback extends ErrorCallback {
        void onComplete(FacebookAccount account);
    }

    public static String getAccessToken() {
        String accessToken = null;
        if (AccessToken.getCurrentAccessToken() != null) {
            accessToken = AccessToken.getCurrentAccessToken().getToken();
        }
        return accessToken;
    }

    public static String getFacebookId() {
        String facebookId = null;
        Profile profile = Profile.getCurrentProfile();

        if ( profile != null ) {
            facebookId = profile.getId();
        }

        return facebookId;
    }

    /**
     * Requests only the cover field. A user with no cover object yields an empty string rather
     * than an error, and an SDK error is wrapped in an Exception for onError.
     */
    public static void retrieveCoverImageUrl(String userId, final RetrieveCoverImageUrlCallback callback) {

        final GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), userId, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                String image = "";

                FacebookRequestError error = response.getError();
                if (error == null) {
                    try {
                        JSONObject jsonData = response.getJSONObject();
                        JSONObject cover = jsonData.optJSONObject("cover");

                        if ( cover != null ) {
                            // The cover object's source field holds the image URL; getString
                            // throws JSONException when it is absent.
                            image = cover.getString("source");
                        }

                        callback.onComplete(image);
                    } catch (JSONException e) {
                    }

                } else {
                    callback.onError(new Exception(error.toString()));
                }
            }
        });

        // The method and fields can be set after construction because nothing is sent until
        // executeAsync. Any exception during this setup goes to onError.
        try {
            Bundle parms = new Bundle();
            parms.putString("fields", "cover");
            request.setHttpMethod(HttpMethod.GET);
            request.setParameters(parms);
            request.executeAsync();
        } catch (Exception e) { callback.onError(e); }
    }

    /**
     * Has the same request shape as retrieveCoverImageUrl but for the email field. SDK errors
     * reach onError with the text prefixed by "Facebook Error: ".
     */
    public static void retrieveFacebookUserEmail(String userId, final RetrieveEmailCallback callback) {

        final GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), userId, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                FacebookRequestError error = response.getError();
                if (error == null) {
                    try {
                        JSONObject jsonData = response.getJSONObject();
                        // get() throws when the email field is absent, which reaches onError. A
                        // setup failure below is dropped.
                        Object email = jsonData.get("email");
                        String emailString = email.toString();

                        if (emailString != null) {
                            callback.onComplete(emailString);
                        }
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                } else {
                    String errorMessage = "Facebook Error: " + error.toString();
                    callback.onError(new Exception(errorMessage));
                }
            }
        });

        try {
            Bundle parms = new Bundle();
            parms.putString("fields", "email");
            request.setHttpMethod(HttpMethod.GET);
            request.setParameters(parms);
            request.executeAsync();
        } catch (Exception e) {
        }
    }
}
