package com.branovex.framework;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Reads back what the code sent to Unity, from the lines the UnityPlayer stand-in logged.
 */
public final class UnityMessages {

    private UnityMessages() {}

    /** The messages sent to SDKInterfaceServer's method, oldest first. */
    public static List<String> of(String method) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            String[] parts = item.msg.split("\t", 3);
            if (parts[0].equals("SDKInterfaceServer") && parts[1].equals(method)) {
                messages.add(parts[2]);
            }
        }
        return messages;
    }

    /** The newest message sent to the method; fails when there is none. */
    public static String last(String method) {
        List<String> messages = of(method);
        if (messages.isEmpty()) {
            throw new AssertionError("nothing sent to " + method);
        }
        return messages.get(messages.size() - 1);
    }
}
