/*
 * Wraps one ThinkingAnalyticsSDK instance behind static methods that take JSON strings. InitApp
 * must run first: it builds the config, stores the shared instance in mThinkingAnalyticsSDK and
 * turns on auto tracking. Every other method except calibrateTime calls through that field. Track
 * pulls out eventName and a hasParam flag and sends any remaining keys as event properties. The
 * user-property and super-property methods parse the string and pass the whole object to the SDK,
 * and they only print malformed input.
 */
package com.branovex.framework.analysis;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager {
    private static final String TAG = "Analysis";
    private static final String TA_APP_ID = "YOUR_TA_APP_ID";
    private static final String TA_SERVER_URL = "https://receiver.ta.thinkingdata.cn";

    private static Activity mainAct;
    private static Application mainApp;
    /**
     * Stays null until InitApp runs, so calling any method that uses it before then throws
     * NullPointerException.
     */
    private static ThinkingAnalyticsSDK mThinkingAnalyticsSDK;

    public static void InitApp(Application application) {
        mainApp = application;

        TDConfig config = TDConfig.getInstance(mainApp, TA_APP_ID, TA_SERVER_URL);
        // NORMAL mode, uploads on every network type, and tracking switched on are all set before
        // any event can be sent.
        config.setMode(TDConfig.ModeEnum.NORMAL);
        mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);
        mThinkingAnalyticsSDK.setNetworkType(ThinkingAnalyticsSDK.ThinkingdataNetworkType.NETWORKTYPE_ALL);
        mThinkingAnalyticsSDK.enableTracking(true);

        // These six automatic event types are gathered into one list and enabled in a single call.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> autoTrackEventTypeList = new ArrayList<>();
        autoTrackEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        autoTrackEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        autoTrackEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        autoTrackEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        autoTrackEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        autoTrackEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        mThinkingAnalyticsSDK.enableAutoTrack(autoTrackEventTypeList);

        Log.d(TAG, "deviceID = " + mThinkingAnalyticsSDK.getDeviceId());

    }


    public static void Init(Activity activity) {
        mainAct = activity;
    }

    public static void Login(String account)
    {
        // Hands the account string to the SDK's login; Logout calls the SDK's logout.
        mThinkingAnalyticsSDK.login(account);
    }

    public static void Logout()
    {
        mThinkingAnalyticsSDK.logout();
    }

    public static String getDistinctId() {
        return mThinkingAnalyticsSDK.getDistinctId();
    }

    public static String getDeviceId() {
        return mThinkingAnalyticsSDK.getDeviceId();
    }

    public static void calibrateTime(long time) {
        // Calls a static SDK method and never touches mThinkingAnalyticsSDK, so it also works
        // before InitApp.
        ThinkingAnalyticsSDK.calibrateTime(time);
    }

    public static void Track(String json) throws JSONException {

        Log.d(TAG, "Analysis Track :" + json);
        // Malformed JSON, or a missing eventName on the next line, throws JSONException out to the
        // caller, because both happen before the try.
        JSONObject jsonObject = new JSONObject(json);
        String eventName = jsonObject.getString("eventName");
        if (eventName != null && !eventName.equals("")) {
            try {
                // eventName is removed so that it is not also sent as a property.
                jsonObject.remove("eventName");
                // For example, {"eventName":"buy","hasParam":true,"price":5} becomes track("buy",
                // {"price":5}, now, default zone). With hasParam false, only the name is sent and
                // price is ignored.
                if (jsonObject.getBoolean("hasParam")) {
                    jsonObject.remove("hasParam");
                    mThinkingAnalyticsSDK.track(eventName, jsonObject, new Date(), TimeZone.getDefault());
                } else {
                    mThinkingAnalyticsSDK.track(eventName);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                Log.e(TAG, String.format("EventName :%s", eventName));
            }

        } else {
            // Reached only when eventName is present but empty.
            Log.e(TAG, "事件触发错误，事件name无法获取");

        }
    }

    public static void TrackAdd(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Sends the object to user_add, stamped with the current time. On malformed JSON
            // nothing is sent.
            mThinkingAnalyticsSDK.user_add(jsonObject, new Date());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void TrackOnce(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Same pattern as TrackAdd, but passes the object to user_setOnce.
            mThinkingAnalyticsSDK.user_setOnce(jsonObject, new Date());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void TrackSet(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Same pattern as TrackAdd, but passes the object to user_set.
            mThinkingAnalyticsSDK.user_set(jsonObject, new Date());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole object is merged into the super properties that join every later event. A
     * malformed string is only printed.
     */
    public static void TrackSuperProperties(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mThinkingAnalyticsSDK.setSuperProperties(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object is parsed once, and every later event is then asked for it and carries it. A
     * malformed string is only printed.
     */
    public static void TrackDynamicSuperProperties(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The lambda returns the same captured object each time, so the values are fixed when
            // this method parses them.
            mThinkingAnalyticsSDK.setDynamicSuperPropertiesTracker(() -> jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
