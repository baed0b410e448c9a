package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Analytics, whose servers cannot be reached here. getInstance gives one
 * instance per app; when it makes one it writes {@code start {"package":"<package name>"}} to the
 * log under the tag "FirebaseAnalytics" (level INFO). Nothing else is recorded, as the project
 * calls nothing else.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private final Context app;

    private FirebaseAnalytics(Context app) {
        this.app = app;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.app != app) {
            sInstance = new FirebaseAnalytics(app);
            Log.i(TAG, "start {\"package\":" + JSONObject.quote(app.getPackageName()) + "}");
        }
        return sInstance;
    }
}
