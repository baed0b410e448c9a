/*
 * Forwards log text from Java to Unity by sending it to the game object named SDKInterfaceServer,
 * with the method name Debug, Info, Warning or Error chosen by which static method is called. Each
 * level has a plain-text overload and a format overload that builds the text with String.format
 * first.
 */
package com.branovex.framework.launcher;

import com.unity3d.player.UnityPlayer;

public class LogToUnity {

    public static void Debug(String text) {
        UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Debug", text);
    }

    /**
     * A format error, such as too few arguments for the specifiers, throws from String.format, so
     * no message reaches Unity.
     */
    public static void Debug(String format, Object... args) {
        String text = String.format(format, args);
        UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Debug", text);
    }

    public static void Info(String text) {
        UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Info", text);
    }

    public static void Info(String format, Object... args) {
        String text = String.format(format, args);
        UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Info", text);
    }

    public static void Warning(String text) {
        UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Warning", text);
    }

    public static void Warning(String format, Object... args) {
        String text = String.format(format, args);
        UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Warning", text);
    }

    public static void Error(String text) {
        UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Error", text);
    }

    public static void Error(String format, Object... args) {
        String text = String.format(format, args);
        UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Error", text);
    }
}
