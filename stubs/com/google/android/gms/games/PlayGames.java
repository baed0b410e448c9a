package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Games client factory. The signed-in player is the first Google account
 * (type "com.google") in the device's AccountManager; with no such account nobody is signed in.
 * A test can make named client calls fail as on a network error with failCalls.
 */
public final class PlayGames {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final Set<String> failingCalls = new HashSet<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity.getApplicationContext());
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity.getApplicationContext());
    }

    /** The device's first Google account, or null when there is none. */
    static Account signedInAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    /** The named calls (such as "signIn" or "getCurrentPlayer") fail from now on; none clears them. */
    public static void failCalls(String... calls) {
        failingCalls.clear();
        failingCalls.addAll(Arrays.asList(calls));
    }

    static boolean fails(String call) {
        return failingCalls.contains(call);
    }
}
