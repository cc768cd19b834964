/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook), whose login host can't be had. The
 * app starts signed out: there is no current token until setCurrentAccessToken is given one (only
 * tests do that; LoginManager.logOut clears it).
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;

    /**
     * Accepts any token, app ID or user ID, even null or empty, where the SDK rejects those.
     */
    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, AccessTokenSource accessTokenSource,
                       Date expirationTime, Date lastRefreshTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions != null ? new HashSet<>(permissions) : new HashSet<>());
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions != null ? new HashSet<>(declinedPermissions) : new HashSet<>());
        this.source = accessTokenSource != null ? accessTokenSource : AccessTokenSource.NONE;
        this.expires = expirationTime;
        this.lastRefresh = lastRefreshTime != null ? lastRefreshTime : new Date();
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Held only in memory; the SDK also caches the token and broadcasts the change.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
