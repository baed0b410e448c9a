package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view, which hosts the game and is not rebuilt here. It is
 * an empty FrameLayout, and UnitySendMessage delivers each message by writing it to the log under
 * the tag "UnitySendMessage" as "gameObject\tmethod\tmessage", so a run can read every message.
 */
public class UnityPlayer extends FrameLayout {

    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "\t" + method + "\t" + message);
    }
}
