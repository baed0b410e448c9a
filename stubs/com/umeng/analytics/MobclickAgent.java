package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's analytics agent, whose servers cannot be reached here. It writes one line
 * per recorded thing to the log under the tag "Umeng" (level INFO): onResume gives
 * {@code page_start {"page":"<activity class name>"}}, onPause {@code page_end {...}}, and
 * onEvent {@code event <event id> {<attributes>}} ({} without attributes). A page start or end
 * with no context records nothing (a warning line instead); events are recorded whether or not
 * UMConfigure.init has run. The page collection mode is only kept.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    private static final String TAG = "Umeng";

    private static PageMode sPageMode;

    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
    }

    public static void onResume(Context context) {
        recordPage("page_start", context);
    }

    public static void onPause(Context context) {
        recordPage("page_end", context);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        JSONObject json = attributes == null ? new JSONObject() : new JSONObject(attributes);
        Log.i(TAG, "event " + eventId + " " + json);
    }

    private static void recordPage(String kind, Context context) {
        if (context == null) {
            Log.w(TAG, kind + ": no context, nothing recorded");
            return;
        }
        Log.i(TAG, kind + " {\"page\":" + JSONObject.quote(context.getClass().getName()) + "}");
    }
}
