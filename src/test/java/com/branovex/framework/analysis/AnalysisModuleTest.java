/*
 * Checks AnalysisModule's static calls under Robolectric by reading back log lines. Records logged
 * at INFO under the "ThinkingData" and "FirebaseAnalytics" tags have the form kind, name, then
 * JSON properties. Errors appear under "Analysis", and calls to Unity are read through
 * UnityMessages. Before each test LauncherActivity is fully started, so start-up records such as
 * AppInit and the init message already exist. For that reason tests count or take the newest
 * record rather than assuming an empty log.
 */
package com.branovex.framework.analysis;

import static android.app.ActivityManager.RunningAppProcessInfo.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.branovex.framework.UnityMessages;
import com.branovex.framework.launcher.LauncherActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalysisModuleTest {

    private LauncherActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume; idle then runs work posted
        // to the main looper, so its Unity messages are logged before a test reads them.
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /** The ThinkingData records (INFO) starting with prefix, oldest first. */
    private static List<String> rec(String tag, String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            // Only INFO items count, so an error logged under the same tag is never taken for a
            // record.
            if (i.type == Log.INFO && i.msg.startsWith(prefix)) out.add(i.msg);
        }
        return out;
    }

    /** The properties of the newest record starting with prefix. */
    private static JSONObject last(String prefix) throws Exception {
        List<String> r = rec("ThinkingData", prefix);
        // Throws when nothing matches, because r.get(-1) fails. For prefix "track lv " and message
        // "track lv {\"lv\":3}", the JSON parsed is {"lv":3}.
        return new JSONObject(r.get(r.size() - 1).substring(prefix.length()));
    }

    private static ActivityManager.RunningAppProcessInfo proc(String name, int importance) {
        // Only the process name and importance are varied by the tests; the pid is fixed at 1.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, 1, null);
        p.importance = importance;
        return p;
    }

    @Test
    public void initializeTellsUnityAtOnceAndStartsTheSdks() {
        // List.of("") requires exactly one init message with an empty body, already sent during
        // start().
        assertEquals(List.of(""), UnityMessages.of("onAnalysisInitSuccess"));
        assertEquals(1, rec("FirebaseAnalytics", "start {\"package\":\"" + activity.getPackageName()).size());
        // Auto-tracking is switched on once, for these six event types in this order.
        assertEquals(List.of("auto_track {\"types\":[\"APP_INSTALL\",\"APP_START\",\"APP_END\",\"APP_VIEW_SCREEN\",\"APP_CLICK\",\"APP_CRASH\"]}"),
                rec("ThinkingData", "auto_track "));
    }

    @Test
    public void trackRecordsTheEventWithOrWithoutParams() throws Exception {
        // With hasParam true, the JSON's other keys become event properties, while eventName and
        // hasParam themselves are left out.
        AnalysisModule.Track("{\"eventName\":\"lv\",\"hasParam\":true,\"lv\":3}");
        JSONObject p = last("track lv ");
        assertEquals(3, p.getInt("lv"));
        assertFalse(p.has("hasParam") || p.has("eventName"));
        // With hasParam false the event is still recorded but without lv, making two "track lv "
        // records.
        AnalysisModule.Track("{\"eventName\":\"lv\",\"hasParam\":false,\"lv\":4}");
        assertEquals(2, rec("ThinkingData", "track lv ").size());
        assertFalse(last("track lv ").has("lv"));
    }

    @Test
    public void trackWithoutHasParamOrNameIsOnlyLogged() throws Exception {
        // Counted first, since start-up has already recorded track lines.
        int before = rec("ThinkingData", "track ").size();
        // Neither an event lacking hasParam nor one with an empty name adds a track record; an
        // ERROR "EventName :lv" must appear under the Analysis tag.
        AnalysisModule.Track("{\"eventName\":\"lv\",\"lv\":3}");
        AnalysisModule.Track("{\"eventName\":\"\",\"hasParam\":false}");
        assertEquals(before, rec("ThinkingData", "track ").size());
        boolean logged = false;
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Analysis")) {
            logged |= i.type == Log.ERROR && i.msg.equals("EventName :lv");
        }
        assertTrue(logged);
    }

    @Test
    public void userPropertyCallsSendUserRecords() throws Exception {
        AnalysisModule.TrackOnce("{\"first\":\"d1\"}");
        AnalysisModule.TrackSet("{\"vip\":2}");
        AnalysisModule.TrackAdd("{\"coins\":5}");
        // The trailing space in each prefix keeps "user_set " from matching "user_setOnce ..."
        // lines.
        assertEquals("d1", last("user_setOnce ").getString("first"));
        assertEquals(2, last("user_set ").getInt("vip"));
        assertEquals(5, last("user_add ").getInt("coins"));
    }

    @Test
    public void loginTagsLaterEventsAndLogoutClears() throws Exception {
        // Login adds #account_id to events tracked afterwards, and Logout removes it again.
        AnalysisModule.Login("a1");
        AnalysisModule.Track("{\"eventName\":\"e\",\"hasParam\":false}");
        assertEquals("a1", last("track e ").getString("#account_id"));
        AnalysisModule.Logout();
        AnalysisModule.Track("{\"eventName\":\"e\",\"hasParam\":false}");
        assertFalse(last("track e ").has("#account_id"));
    }

    @Test
    public void superPropertiesJoinLaterEvents() throws Exception {
        // Static and dynamic super properties both merge into the later event next to its own lv.
        AnalysisModule.TrackSuperProperties("{\"server\":\"s1\"}");
        AnalysisModule.TrackDynamicSuperProperties("{\"scene\":\"home\"}");
        AnalysisModule.Track("{\"eventName\":\"lv\",\"hasParam\":true,\"lv\":3}");
        JSONObject p = last("track lv ");
        assertEquals("s1", p.getString("server"));
        assertEquals("home", p.getString("scene"));
        assertEquals(3, p.getInt("lv"));
    }

    @Test
    public void idsAreTheSdksDeviceId() throws Exception {
        // One non-empty id comes back from both getters and from repeated calls, and it is the
        // #distinct_id of the AppInit event recorded at start-up.
        String id = AnalysisModule.getDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, AnalysisModule.getDistinctId());
        assertEquals(id, AnalysisModule.getDeviceId());
        assertEquals(id, last("track AppInit ").getString("#distinct_id"));
    }

    @Test
    public void calibrateTimeShiftsLaterEvents() throws Exception {
        long t = 1_000_000_000_000L;
        AnalysisModule.calibrateTime(t);
        AnalysisModule.Track("{\"eventName\":\"lv\",\"hasParam\":true,\"lv\":3}");
        // The event's #time must fall within 60 000 ms of the calibrated value, not of the machine
        // clock.
        assertTrue(Math.abs(last("track lv ").getLong("#time") - t) < 60_000);
    }

    @Test
    public void isForegroundNeedsAVisiblePackageProcess() {
        // With the default process list the running activity counts as foreground.
        assertTrue(AnalysisModule.isForeground(activity));
        String pkg = activity.getPackageName();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The package's ":push" process at visible importance is enough for true, even though the
        // foreground process has another name.
        shadowOf(am).setProcesses(List.of(proc("other", IMPORTANCE_FOREGROUND), proc(pkg + ":push", IMPORTANCE_VISIBLE)));
        assertTrue(AnalysisModule.isForeground(activity));
        // The package's own process at background importance gives false.
        shadowOf(am).setProcesses(List.of(proc(pkg, IMPORTANCE_BACKGROUND)));
        assertFalse(AnalysisModule.isForeground(activity));
    }
}
