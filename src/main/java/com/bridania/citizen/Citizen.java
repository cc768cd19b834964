/*
 * Keeps one citizen session per install in the private "citizen" preferences and talks to the
 * citizen server through CitizenApiClient. initialize must store the app credentials first;
 * userBody then sends them with the device id to the anonymous or Facebook sign-up, and login
 * stores the returned token, expiration, user id and permissions. Getters read the preferences on
 * every call, so they always reflect the last write, and logout clears only the session keys.
 * Every preference access goes through AppContextHolder.context, which must be set before any
 * method here runs.
 */
package com.bridania.citizen;

import android.content.SharedPreferences;

import com.bridania.citizen.api.client.CitizenApiClient;
import com.bridania.citizen.models.TokenResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.citizen.prefs.AppContextHolder;

/**
 * The citizen session of this install: the app's citizen credentials, the user token the citizen
 * server issues (anonymous or through Facebook) and the permissions it grants. The session is kept
 * in the "citizen" preferences, so it outlives the process.
 */
public class Citizen {

    public static final String DEFAULT_SERVER_URL = "https://api.citizen.example/";

    public interface OnCompleteListener {
        void onComplete();

        void onError(String errorMessage);
    }

    /**
     * Created lazily; it holds no state of its own, since everything lives in the preferences.
     */
    public static Citizen instance;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized Citizen getInstance() {
        if (instance == null) {
            instance = new Citizen();
        }
        return instance;
    }

    public SharedPreferences prefs() {
        // Mode 0 keeps the file private to the app; this fails if AppContextHolder.context has not
        // been set.
        return AppContextHolder.context.getSharedPreferences("citizen", 0);
    }

    /**
     * The citizen server, a setting so that a run can point it at another host.
     */
    public String getServerUrl() {
        // Read on every CitizenApiClient lookup, so a new value takes effect with the next
        // request.
        return prefs().getString("server_url", DEFAULT_SERVER_URL);
    }

    public void setServerUrl(String url) {
        prefs().edit().putString("server_url", url).apply();
    }

    /**
     * The GraphQL server of the permission groups, a setting so that a run can point it at another
     * host; defaultUrl when unset.
     */
    public String getGraphQlUrl(String defaultUrl) {
        return prefs().getString("graphql_url", defaultUrl);
    }

    public void setGraphQlUrl(String url) {
        prefs().edit().putString("graphql_url", url).apply();
    }

    /**
     * Keeps the app's citizen credentials; without them no session can be made.
     */
    public void initialize(String appId, String osFest, String osToken, OnCompleteListener listener) {
        // osFest may be null; only the app id and the app token are required.
        if (appId == null || osToken == null) {
            listener.onError("No citizen app configured");
            return;
        }
        // Stored under app_id, platform and app_token, which userBody and the client's
        // applicationtoken header read later.
        prefs().edit().putString("app_id", appId).putString("platform", osFest).putString("app_token", osToken).apply();
        listener.onComplete();
    }

    public String getCitizenAppId() {
        return prefs().getString("app_id", null);
    }

    public String getCitizenAppToken() {
        return prefs().getString("app_token", null);
    }

    public String getUserToken() {
        return prefs().getString("user_token", null);
    }

    public String getCitizenUserId() {
        return prefs().getString("user_id", null);
    }

    public long getExpiration() {
        // 0 when no session has been saved or after logout.
        return prefs().getLong("expiration", 0);
    }

    public boolean isUserAnonymous() {
        // Defaults to true, so an install without a session counts as anonymous.
        return prefs().getBoolean("anonymous", true);
    }

    /**
     * The device id the citizen server knows this install by, made once.
     */
    public String getDeviceId() {
        String deviceId = prefs().getString("device_id", null);
        // The first call creates a random UUID and stores it; later calls return the same one for
        // as long as the app's data is kept.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs().edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public List<String> getCachedUserPermissions() {
        String permissions = prefs().getString("permissions", "");
        // Stored comma-joined: "a,b" reads back as a list of a and b, and a missing entry as an
        // empty list; the list is new and mutable on each call.
        return permissions.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(permissions.split(",")));
    }

    public void saveTokenResponse(TokenResponse response) {
        SharedPreferences.Editor editor = prefs().edit()
                .putString("user_token", response.token)
                .putLong("expiration", response.expiration)
                .putBoolean("anonymous", response.anonymous);
        // A reply without a user id keeps the one stored before.
        if (response.userId != null) {
            editor.putString("user_id", response.userId);
        }
        // Likewise, null permissions leave the cached list as it was.
        if (response.permissions != null) {
            editor.putString("permissions", android.text.TextUtils.join(",", response.permissions));
        }
        // All fields go out in one apply, so a reader never sees a new token paired with an old
        // expiration.
        editor.apply();
    }

    /**
     * Keeps the user's permissions as the GraphQL server last gave them.
     */
    public void saveUserPermissions(List<String> permissions) {
        prefs().edit().putString("permissions", android.text.TextUtils.join(",", permissions)).apply();
    }

    public Map<String, String> userBody() {
        // appId and platform come from initialize and are null if it never ran with valid
        // credentials.
        Map<String, String> body = new HashMap<>();
        body.put("appId", getCitizenAppId());
        body.put("platform", prefs().getString("platform", null));
        body.put("deviceId", getDeviceId());
        return body;
    }

    public void createAnonymousUser(OnCompleteListener listener) {
        login(CitizenApiClient.getCitizenApiClientService().createAnonymousUser(userBody()), listener);
    }

    public void loginWithFacebook(String facebookToken, OnCompleteListener listener) {
        Map<String, String> body = userBody();
        body.put("facebookToken", facebookToken);
        login(CitizenApiClient.getCitizenApiClientService().loginWithFacebook(body), listener);
    }

    public void login(Single<TokenResponse> request, final OnCompleteListener listener) {
        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // listeners may touch views.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Saved before the listener runs, so onComplete can already read the new
                    // token.
                    saveTokenResponse(response);
                    listener.onComplete();
                }, throwable -> listener.onError(throwable.getMessage()));
    }

    public void postPushToken(String pushToken, PushTokenType type, final OnCompleteListener listener) {
        Map<String, String> body = new HashMap<>();
        body.put("token", pushToken);
        body.put("type", type.name());
        // Authorized with the stored user token, so a session must exist first; type is sent by
        // its enum name, for example GCM.
        CitizenApiClient.getCitizenApiClientService().postPushToken(getUserToken(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onComplete, throwable -> listener.onError(throwable.getMessage()));
    }

    /**
     * Ends the session; the app credentials and the device id stay.
     */
    public void logout() {
        // Once removed, anonymous and expiration read back as their defaults, true and 0.
        prefs().edit().remove("user_token").remove("user_id").remove("expiration").remove("anonymous").remove("permissions").apply();
    }
}
