package com.google.android.gms.games;

/**
 * Stand-in for a Play Games player: an id and a display name, made by PlayersClient.
 */
public class Player {

    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
