package com.google.android.gms.games;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Play Games players client. The current player is made from the device's Google
 * account (see PlayGames): its id is a stable number derived from the account name, and its display
 * name is the part of the account name before '@'. With no account the request fails.
 */
public class PlayersClient {

    private final Context context;

    PlayersClient(Context context) {
        this.context = context;
    }

    public Task<Player> getCurrentPlayer() {
        if (PlayGames.fails("getCurrentPlayer")) {
            return Task.forException(new IOException("network error"));
        }
        Account account = PlayGames.signedInAccount(context);
        if (account == null) {
            return Task.forException(new IllegalStateException("No player is signed in"));
        }
        long hash = UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits();
        String playerId = "g" + Long.toUnsignedString(hash);
        int at = account.name.indexOf('@');
        String displayName = at < 0 ? account.name : account.name.substring(0, at);
        return Task.forResult(new Player(playerId, displayName));
    }
}
