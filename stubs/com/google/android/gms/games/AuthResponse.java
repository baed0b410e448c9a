package com.google.android.gms.games;

/**
 * Stand-in for the answer to a server-side access request: the one-time auth code issued for the
 * signed-in player.
 */
public class AuthResponse {

    private final String authCode;

    AuthResponse(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
