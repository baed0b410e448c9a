package com.google.android.gms.games.gamessignin;

/**
 * Stand-in for the OAuth scopes a server-side access request can ask for. The sign-in stand-in
 * accepts them and does not check them.
 */
public enum AuthScope {
    OPEN_ID,
    EMAIL,
    PROFILE
}
