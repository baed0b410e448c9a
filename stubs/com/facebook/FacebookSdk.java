package com.facebook;

/**
 * Stand-in for the Facebook SDK's entry point. There is nothing to initialize: the setters and
 * fullyInitialize do nothing, and the version getters return the version strings of this
 * stand-in itself, not of any real SDK or Graph API.
 */
public final class FacebookSdk {

    private static final String SDK_VERSION = "1.0-stand-in";
    private static final String GRAPH_API_VERSION = "v1.0-stand-in";

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getGraphApiVersion() {
        return GRAPH_API_VERSION;
    }
}
