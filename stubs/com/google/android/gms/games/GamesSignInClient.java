package com.google.android.gms.games;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.games.gamessignin.AuthScope;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Play Games sign-in client. A player is signed in exactly when the device has a
 * Google account (see PlayGames). isAuthenticated and signIn report that state; signIn shows no
 * UI, so without an account it completes with a result that is not authenticated. A server auth
 * code, newly made for each request, is issued only to a signed-in player; otherwise the request
 * fails.
 */
public class GamesSignInClient {

    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        if (PlayGames.fails("isAuthenticated")) {
            return Task.forException(new IOException("network error"));
        }
        return Task.forResult(new AuthenticationResult(PlayGames.signedInAccount(context) != null));
    }

    public Task<AuthenticationResult> signIn() {
        if (PlayGames.fails("signIn")) {
            return Task.forException(new IOException("network error"));
        }
        return Task.forResult(new AuthenticationResult(PlayGames.signedInAccount(context) != null));
    }

    public Task<AuthResponse> requestServerSideAccess(String serverClientId, boolean forceRefreshToken,
                                                      List<AuthScope> scopes) {
        Account account = PlayGames.signedInAccount(context);
        if (account == null) {
            return Task.forException(new IllegalStateException("No player is signed in"));
        }
        return Task.forResult(new AuthResponse(UUID.randomUUID().toString()));
    }
}
