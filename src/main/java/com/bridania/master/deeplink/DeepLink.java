/*
 * Parses a festapp URI into its numeric app id, taken from the host, and its first path segment as
 * the model name.
 */
package com.bridania.master.deeplink;

import android.net.Uri;

import com.bridania.master.api.FestApiModel;

/**
 * A link into the app: festapp://&lt;appId&gt;/&lt;model&gt;?id=&lt;id&gt;, where the model is a
 * table name of the festival server ("artist", "event", "stage", "mappin") or another screen name.
 */
public class DeepLink {

    public static final String SCHEME = "festapp";

    public final int appId;
    public final String model;

    /**
     * Throws IllegalArgumentException for a link of another scheme, without an app id or a model.
     */
    public DeepLink(Uri uri) {
        if (uri == null || !SCHEME.equals(uri.getScheme()) || uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("Not a deep link: " + uri);
        }
        // For a missing or non-numeric host, parseInt throws NumberFormatException, which is a
        // subclass of IllegalArgumentException.
        appId = Integer.parseInt(uri.getHost());
        model = uri.getPathSegments().get(0);
    }

    public int getAppId() {
        return appId;
    }

    /**
     * True when the link names a model the festival server can send (FestApiModel).
     */
    public boolean isFestModel() {
        return FestApiModel.getModel(model) != null;
    }

    public String getModel() {
        return model;
    }
}
