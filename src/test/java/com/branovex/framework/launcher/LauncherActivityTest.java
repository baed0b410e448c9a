/*
 * Robolectric tests drive a fully set-up LauncherActivity and check its behaviour through what it
 * leaves behind. That includes the view tree and the Android shadows for telephony, connectivity,
 * Wi-Fi, the package manager, alert dialogs, started intents and process kills. It also includes
 * lines logged under the PixieIslandLauncher and ThinkingData tags, and the messages recorded by
 * UnityMessages. Each test gets a new activity from start(), which also drains the main looper so
 * that work posted during creation has run before any assertion.
 */
package com.branovex.framework.launcher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageView;

import com.branovex.framework.UnityMessages;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private LauncherActivity activity;
    private UnityPlayer player;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs anything the activity posted to the main looper during setup, so later assertions
        // see start-up already finished.
        shadowOf(getMainLooper()).idle();
        // The UnityPlayer is taken as the first child of the content view, and tests then inspect
        // its own children.
        player = (UnityPlayer) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns the messages logged under tag that begin with prefix, in the order ShadowLog
     * recorded them. ThinkingData lines read "track <event> <json>", so a prefix such as "track
     * AppInit " selects a single event name.
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void startShowsSplashAndStartsModulesInOrder() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        assertSame(activity, UnityPlayer.currentActivity);
        // While the splash is up the player holds two children, with the splash logo at index 1.
        assertEquals(2, player.getChildCount());
        ImageView logo = (ImageView) player.getChildAt(1);
        assertNotNull(logo.getDrawable());
        assertTrue(logo.getDrawable().getIntrinsicWidth() > 0);

        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PixieIslandLauncher")) {
            if (item.msg.contains("Activity Init Time")) {
                // Keeps the text before the first space, which names the step that logged its init
                // time, so the list records the order in which the steps ran.
                steps.add(item.msg.substring(0, item.msg.indexOf(' ')));
            }
        }
        assertEquals(List.of("GoogleModule", "FacebookModule", "NotchScreen", "AnalysisModule"), steps);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // AppInit is recorded twice, first with extraInfo showLogoSplash and then with
        // InitSDKComplete. The JSON properties follow the event name on each line, so contains
        // checks for one key-value pair.
        List<String> appInit = logs("ThinkingData", "track AppInit ");
        assertEquals(2, appInit.size());
        assertTrue(appInit.get(0).contains("\"extraInfo\":\"showLogoSplash\""));
        assertTrue(appInit.get(1).contains("\"extraInfo\":\"InitSDKComplete\""));
        assertTrue(logs("ThinkingData", "track ActionLog ").get(0).contains("\"action\":\"find all obb paths\""));
        assertEquals(1, UnityMessages.of("onAnalysisInitSuccess").size());
    }

    @Test
    public void hideSplashRemovesTheSplash() {
        // Idling lets any work hideSplash queued on the main looper run before the count is
        // checked. Afterwards the player has no children at all.
        activity.hideSplash();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void getCountryTriesSimThenNetworkThenLocale() {
        // Each empty ISO string makes getCountry fall through to the next source: the SIM ("us"),
        // then the network ("fr"), then the country of the first configured locale.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("us");
        shadowOf(tm).setNetworkCountryIso("fr");
        assertEquals("us", activity.getCountry());
        shadowOf(tm).setSimCountryIso("");
        assertEquals("fr", activity.getCountry());
        shadowOf(tm).setNetworkCountryIso("");
        assertEquals(activity.getResources().getConfiguration().getLocales().get(0).getCountry(), activity.getCountry());
    }

    @Test
    public void getCustomDeviceIdPrefixesTheImei() {
        // The id stays empty both without READ_PHONE_STATE and with it but no IMEI. Only when both
        // are present is the IMEI returned, prefixed with a_imei_.
        assertEquals("", activity.getCustomDeviceId());
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", activity.getCustomDeviceId());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("a_imei_356938035643809", activity.getCustomDeviceId());
    }

    @Test
    public void getPlayStoreVersionReadsTheInstalledStore() {
        // Before com.android.vending is installed the literal "Not Installed" comes back;
        // afterwards that package's versionName does.
        assertEquals("Not Installed", activity.getPlayStoreVersion(activity));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionName = "41.2.19";
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertEquals("41.2.19", activity.getPlayStoreVersion(activity));
    }

    @Test
    public void getSignalStrengthTellsOfflineAndWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is an empty JSON object.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("{}", activity.getSignalStrength());

        // For Wi-Fi, both the active network and the TYPE_WIFI entry are set, and WifiManager
        // reports a BSSID with an RSSI of -50. The result is expected to mark the device as
        // connected and on Wi-Fi, with a level of 4.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(info).setRssi(-50);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        JSONObject signal = new JSONObject(activity.getSignalStrength());
        assertTrue(signal.getBoolean("IsConnected"));
        assertTrue(signal.getBoolean("IsWifi"));
        assertEquals(4, signal.getInt("SignalStrength"));
    }

    @Test
    public void registerWifiCallBackHearsEnabledAndDisabled() {
        // ENABLED reports true, DISABLED reports false and ENABLING reports nothing, so three
        // broadcasts produce exactly two callbacks. The looper is idled after each broadcast so
        // they are delivered in order.
        List<Boolean> heard = new ArrayList<>();
        activity.registerWifiStatusCallBack(heard::add);
        for (int state : new int[] {WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_DISABLED}) {
            activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void getObbFileSizeMeasuresTheMainObb() throws Exception {
        // -5 is expected while no external storage directory exists, and -2 once one exists but
        // the OBB file does not.
        assertEquals(-5, activity.getObbFileSize("main"));
        ShadowEnvironment.addExternalDir("emulated");
        assertEquals(-2, activity.getObbFileSize("main"));

        // The file is created as main.1.<package>.obb in the app's OBB directory. Writing 4321
        // zero bytes makes the returned size 4321, and the latest ActionLog line carries it as the
        // string "4321".
        File dir = activity.getApplicationContext().getObbDir();
        File obb = new File(dir, "main.1." + activity.getPackageName() + ".obb");
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(new byte[4321]);
        }
        assertEquals(4321, activity.getObbFileSize("main"));
        List<String> actionLogs = logs("ThinkingData", "track ActionLog ");
        assertTrue(actionLogs.get(actionLogs.size() - 1).contains("\"detail\":\"4321\""));
    }

    @Test
    public void alertContentShowsTitleAndMessage() {
        activity.AlertContent("Update", "A new version is ready");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("A new version is ready", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void shareToNativePlantFormOpensATextChooser() {
        activity.ShareToNativePlantForm("Come and play");
        // Sharing starts one chooser intent that wraps an ACTION_SEND of plain text, with the
        // given string as EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void restartApplicationStartsTheLauncherAndFinishes() {
        // restartApplication(0) returns true and relaunches LauncherActivity with
        // FLAG_ACTIVITY_CLEAR_TOP. It then finishes this activity and kills the current process,
        // which ShadowProcess only records, so the test keeps running.
        assertTrue(activity.restartApplication(0));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void getNotchInfoReportsNoNotch() {
        // The notch result goes to Unity as JSON under OnGetNotchInfoResult, and the Robolectric
        // display is expected to report no notch.
        activity.getNotchInfo();
        assertEquals("{\"hasNotch\":false}", UnityMessages.last("OnGetNotchInfoResult"));
    }

    @Test
    public void loginAndShareRejectTestVisitorAndUnknownIds() {
        // Each of the three ids is passed to both login and SharePlantForm, and every call logs
        // the same rejection line, giving 3 × 2 = 6. None of the calls sends a login result to
        // Unity or starts an activity.
        for (int id : new int[] {0, 999, 5}) {
            activity.login(id, "Normal");
            activity.SharePlantForm(id, "share-1", "aGVsbG8=", "https://example.com");
        }
        assertEquals(6, logs("PixieIslandLauncher", "ThirdPlatform ' ' must not be Test or Visitor.").size());
        assertTrue(UnityMessages.of("OnLoginResult").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logToUnitySendsEachLevel() {
        // The launcher, google and facebook LogToUnity classes format their arguments the way
        // String.format does (for example "d%d" with 1 gives "d1"). Each sends the result to Unity
        // under its level name, so every list holds one message per class, in call order.
        LogToUnity.Debug("d%d", 1);
        LogToUnity.Info("i");
        LogToUnity.Warning("w%s", "!");
        LogToUnity.Error("e");
        com.branovex.framework.google.LogToUnity.Debug("gd");
        com.branovex.framework.google.LogToUnity.Info("gi%d", 2);
        com.branovex.framework.google.LogToUnity.Warning("gw");
        com.branovex.framework.google.LogToUnity.Error("ge%s", "?");
        com.branovex.framework.facebook.LogToUnity.Debug("fd%d", 3);
        com.branovex.framework.facebook.LogToUnity.Info("fi");
        com.branovex.framework.facebook.LogToUnity.Warning("fw%s", "~");
        com.branovex.framework.facebook.LogToUnity.Error("fe");
        assertEquals(List.of("d1", "gd", "fd3"), UnityMessages.of("Debug"));
        assertEquals(List.of("i", "gi2", "fi"), UnityMessages.of("Info"));
        assertEquals(List.of("w!", "gw", "fw~"), UnityMessages.of("Warning"));
        assertEquals(List.of("e", "ge?", "fe"), UnityMessages.of("Error"));
    }
}
