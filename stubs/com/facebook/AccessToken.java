package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token. A token holds a token string, a user id, its
 * permissions and an expiry; it is expired once the expiry is not in the future. There is one
 * current token, kept in memory: nobody is logged in until a login screen returns RESULT_OK, and
 * LoginManager.logOut clears it. Because the current token is static and outlives a test, a test
 * starts fresh with setCurrentAccessToken(null).
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expirationTime;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expirationTime) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expirationTime = new Date(expirationTime.getTime());
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        return currentAccessToken != null && !currentAccessToken.isExpired();
    }

    public boolean isExpired() {
        return !new Date().before(expirationTime);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
