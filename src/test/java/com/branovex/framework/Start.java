package com.branovex.framework;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.branovex.framework.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program in its host. Robolectric plays the Android device: it creates
 * LauncherApplication from the manifest, then this takes LauncherActivity through its lifecycle
 * and prints the log, where every message sent to Unity and to the stand-ins shows. It is not part
 * of the test suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        controller.pause().stop().destroy();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
    }
}
