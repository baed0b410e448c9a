package com.google.android.gms.games;

import android.content.Context;

/**
 * Stand-in for the Play Games SDK entry point. There is nothing to set up: the clients read the
 * device's Google accounts each time they are asked.
 */
public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
