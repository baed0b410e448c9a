package com.branovex.framework.launcher;

import android.app.Application;
import android.util.Log;

import com.branovex.framework.analysis.AnalysisModule;
import com.branovex.framework.facebook.FacebookModule;

import org.json.JSONObject;

/**
 * Runs what must come before the activity, and reports action logs to analysis.
 */
public class LauncherApplication extends Application {

    private static final String TAG = "PixieIslandApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // FacebookModule.onCreate must run before FacebookModule.Init.
        FacebookModule.onCreate(this);
        AnalysisModule.initialize(this);
    }

    /**
     * Logs the action at the level its type names ("Error" or otherwise) and sends one
     * "ActionLog" analytics event. Any error is only logged.
     */
    public static void trackActionLog(String action, String detail, String type) {
        if ("Error".equals(type)) {
            Log.e(TAG, action + " : " + detail);
        } else {
            Log.i(TAG, action + " : " + detail);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventName", "ActionLog");
            jsonObject.put("action", action);
            jsonObject.put("detail", detail);
            jsonObject.put("type", type);
            jsonObject.put("hasParam", true);

            AnalysisModule.Track(jsonObject.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
