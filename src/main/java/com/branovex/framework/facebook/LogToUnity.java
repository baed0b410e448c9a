/*
 * Forwards log lines to Unity by sending each message to the SDKInterfaceServer object. The Unity
 * method called is Debug, Info, Warning or Error, matching the level. Each level has a plain
 * overload and a format overload that builds the text with String.format.
 */
package com.branovex.framework.facebook;

import com.unity3d.player.UnityPlayer;

public class LogToUnity {

	public static void Debug(String message) {
		UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Debug", message);
	}

	/**
	 * A call with a single string picks the plain overload, because Java prefers the non-varargs
	 * match. A format that does not fit its args throws IllegalFormatException before anything is
	 * sent.
	 */
	public static void Debug(String format, Object ... args) {
		UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Debug",
									 String.format(format, args));
	}
	
	public static void Info(String message) {
		UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Info", message);
	}
	
	public static void Info(String format, Object ... args) {
		UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Info",
				String.format(format, args));
	}


	public static void Warning(String message) {
		UnityPlayer.UnitySendMessage("SDKInterfaceServer",
									 "Warning", message);
	}

	public static void Warning(String format, Object ... args) {
		UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Warning",
									 String.format(format, args));
	}

	public static void Error(String message) {
		UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Error", message);
	}
	
	public static void Error(String format, Object ... args) {
		UnityPlayer.UnitySendMessage("SDKInterfaceServer", "Error",
									 String.format(format, args));
	}
}
