package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play services availability check. It asks the device's PackageManager whether
 * the Play services package (com.google.android.gms) is installed: SUCCESS if it is, else
 * SERVICE_MISSING. It cannot install anything, so makeGooglePlayServicesAvailable succeeds only
 * when Play services are already there, and the error dialog is a plain AlertDialog naming the
 * error.
 */
public class GoogleApiAvailability {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** A complete task: successful when Play services are available, else failed. */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        int status = isGooglePlayServicesAvailable(activity);
        if (status == ConnectionResult.SUCCESS) {
            return Task.forResult(null);
        }
        return Task.forException(
                new IllegalStateException("Google Play services unavailable: " + errorName(status)));
    }

    /** Only a missing Play services package is something the user can fix (by installing it). */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    /**
     * A plain dialog whose message names the error. requestCode is accepted but not used: the
     * dialog starts no activity.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error: " + errorName(errorCode))
                .create();
    }

    private static String errorName(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
