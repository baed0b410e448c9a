/*
 * Robolectric tests for the Umeng Manager read every Umeng record back as an INFO line logged
 * under the "Umeng" tag. Each test builds a LauncherActivity, drains the main looper, then calls
 * InitApp with the application before Init with the activity, so the first record in every test is
 * the init line.
 */
package com.branovex.framework.umeng;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.branovex.framework.launcher.LauncherActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengManagerTest {

    private LauncherActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Manager.InitApp(activity.getApplication());
        Manager.Init(activity);
    }

    /** The Umeng records (INFO lines), oldest first. */
    private static List<String> rec() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Umeng")) {
            if (i.type == Log.INFO) out.add(i.msg);
        }
        return out;
    }

    @Test
    public void initAppInitsUmengAndPagesAreRecorded() {
        // A resume and pause pair yields page_start and then page_end, both naming the activity
        // class, after the init record.
        Manager.onResume();
        Manager.onPause();
        String page = "{\"page\":\"" + LauncherActivity.class.getName() + "\"}";
        assertEquals(List.of("init {\"appKey\":\"YOUR_UMENG_APP_KEY\",\"channel\":\"Google\",\"deviceType\":1}",
                "page_start " + page, "page_end " + page), rec());
    }

    @Test
    public void trackSendsEventsWithStringValues() {
        // Parameter values are sent as strings, so count 2 becomes "2". With hasParam false the
        // other keys are dropped and the event carries {}. subList(1, …) skips the init line.
        Manager.Track("{\"eventName\":\"buy\",\"hasParam\":true,\"count\":2}");
        Manager.Track("{\"eventName\":\"buy\",\"hasParam\":false,\"count\":2}");
        List<String> r = rec();
        assertEquals(List.of("event buy {\"count\":\"2\"}", "event buy {}"), r.subList(1, r.size()));
    }

    @Test
    public void trackWithoutNameOrHasParamSendsNothing() {
        // An event needs a non-empty eventName and an explicit hasParam. Each of these three calls
        // lacks one of them, so only the init record remains.
        Manager.Track("{\"hasParam\":false}");
        Manager.Track("{\"eventName\":\"\",\"hasParam\":false}");
        Manager.Track("{\"eventName\":\"buy\"}");
        assertEquals(1, rec().size());
    }
}
