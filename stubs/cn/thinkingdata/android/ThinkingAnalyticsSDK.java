package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for ThinkingData's analytics SDK, whose servers cannot be reached here. Each recorded
 * thing is one line in the log under the tag "ThinkingData" (level INFO): the kind (track,
 * user_add, user_setOnce, user_set, login, logout, auto_track), then for track a space and the
 * event name, then a space and the properties as a JSON object, e.g.
 * {@code track lv {"lv":3,"#account_id":"a1","#distinct_id":"...","#time":1700000000000,"#zone_offset":8}}.
 * Every line but auto_track ends with "#account_id" (only while logged in), "#distinct_id",
 * "#time" (the event time in epoch millis) and "#zone_offset" (hours east of UTC of the given
 * time zone at that time, the device's default zone when none is given).
 * <p>
 * The device id is a random UUID made once and kept in the app's SharedPreferences
 * ("thinkingdata", key "device_id"); the distinct id is the device id. login sets the account id
 * that later lines carry, logout clears it. A track line's properties are the super properties,
 * then the dynamic ones (asked at each track), then the event's own (later keys win); user
 * lines carry only their own. calibrateTime(ms) shifts every later time, given or taken now, by
 * (ms minus now at the call). While enableTracking(false) holds, nothing is written.
 * enableAutoTrack only writes one auto_track line naming the types; no lifecycle event is made.
 * sharedInstance gives one instance per app id; a config from another app (a new Robolectric
 * test) starts afresh, dropping the old instances and the calibration.
 */
public class ThinkingAnalyticsSDK {

    public enum ThinkingdataNetworkType {
        NETWORKTYPE_ALL
    }

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private static final String TAG = "ThinkingData";
    private static final String PREFS_NAME = "thinkingdata";
    private static final String KEY_DEVICE_ID = "device_id";

    private static Context sApp;
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    private static long sTimeOffset;

    private final Context context;
    private ThinkingdataNetworkType networkType;
    private boolean trackingEnabled = true;
    private String accountId;
    private final JSONObject superProperties = new JSONObject();
    private DynamicSuperPropertiesTracker dynamicTracker;

    private ThinkingAnalyticsSDK(Context context) {
        this.context = context;
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (sApp != config.context) {
            sApp = config.context;
            sInstances.clear();
            sTimeOffset = 0;
        }
        ThinkingAnalyticsSDK instance = sInstances.get(config.appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config.context);
            sInstances.put(config.appId, instance);
        }
        return instance;
    }

    public static void calibrateTime(long timestampMillis) {
        sTimeOffset = timestampMillis - System.currentTimeMillis();
    }

    public void setNetworkType(ThinkingdataNetworkType type) {
        networkType = type;
    }

    public void enableTracking(boolean enabled) {
        trackingEnabled = enabled;
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        JSONArray names = new JSONArray();
        for (AutoTrackEventType type : types) {
            names.put(type.name());
        }
        JSONObject json = new JSONObject();
        try {
            json.put("types", names);
        } catch (JSONException e) {
            Log.w(TAG, "auto_track: " + e.getMessage());
        }
        write("auto_track", json);
    }

    public String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public String getDistinctId() {
        return getDeviceId();
    }

    public void login(String accountId) {
        this.accountId = accountId;
        record("login", new JSONObject(), null, null);
    }

    public void logout() {
        accountId = null;
        record("logout", new JSONObject(), null, null);
    }

    public void track(String eventName) {
        track(eventName, null, null, null);
    }

    public void track(String eventName, JSONObject properties, Date time, TimeZone timeZone) {
        JSONObject json = new JSONObject();
        merge(json, superProperties);
        if (dynamicTracker != null) {
            merge(json, dynamicTracker.getDynamicSuperProperties());
        }
        merge(json, properties);
        record("track " + eventName, json, time, timeZone);
    }

    public void user_add(JSONObject properties, Date time) {
        recordUser("user_add", properties, time);
    }

    public void user_setOnce(JSONObject properties, Date time) {
        recordUser("user_setOnce", properties, time);
    }

    public void user_set(JSONObject properties, Date time) {
        recordUser("user_set", properties, time);
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        dynamicTracker = tracker;
    }

    private void recordUser(String kind, JSONObject properties, Date time) {
        JSONObject json = new JSONObject();
        merge(json, properties);
        record(kind, json, time, null);
    }

    /** Adds the ids and the (calibrated) time to json, then writes it. */
    private void record(String head, JSONObject json, Date time, TimeZone timeZone) {
        long millis = (time != null ? time.getTime() : System.currentTimeMillis()) + sTimeOffset;
        TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
        try {
            json.put("#account_id", accountId);
            json.put("#distinct_id", getDistinctId());
            json.put("#time", millis);
            json.put("#zone_offset", zone.getOffset(millis) / 3600000.0);
        } catch (JSONException e) {
            Log.w(TAG, head + ": " + e.getMessage());
        }
        write(head, json);
    }

    private void write(String head, JSONObject json) {
        if (trackingEnabled) {
            Log.i(TAG, head + " " + json);
        }
    }

    /** Copies every key of from into to; from itself is left unchanged. */
    private static void merge(JSONObject to, JSONObject from) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException e) {
                Log.w(TAG, key + ": " + e.getMessage());
            }
        }
    }
}
