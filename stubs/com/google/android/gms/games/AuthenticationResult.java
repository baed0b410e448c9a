package com.google.android.gms.games;

/**
 * Stand-in for the outcome of a Play Games authentication check: whether a player is signed in.
 */
public class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
