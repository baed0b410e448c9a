package com.google.android.gms.common;

/**
 * Stand-in for Play services' status codes: the two states the availability stand-in reports.
 */
public final class ConnectionResult {

    /** Play services are installed and usable. */
    public static final int SUCCESS = 0;
    /** Play services are not installed on the device. */
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
