package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Umeng's common setup, whose servers cannot be reached here. init writes
 * {@code init {"appKey":"...","channel":"...","deviceType":1}} to the log under the tag "Umeng"
 * (level INFO) and marks the init status: getInitStatus gives 1 once init has run in this
 * process (JVM), 0 before. The log, encryption and process-event switches are only kept.
 * MobclickAgent records events whether or not init has run.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "Umeng";

    private static int sInitStatus;
    private static boolean sLogEnabled;
    private static boolean sEncryptEnabled;
    private static boolean sProcessEvent;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", appKey);
            json.put("channel", channel);
            json.put("deviceType", deviceType);
        } catch (JSONException e) {
            Log.w(TAG, "init: " + e.getMessage());
        }
        sInitStatus = 1;
        Log.i(TAG, "init " + json);
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        sEncryptEnabled = enabled;
    }

    public static void setProcessEvent(boolean enabled) {
        sProcessEvent = enabled;
    }

    public static int getInitStatus() {
        return sInitStatus;
    }
}
