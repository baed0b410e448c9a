/*
 * Bridges the Android host and an analytics layer through static calls. initialize(Application)
 * stores the application, gets the Firebase Analytics instance, hands the application to Manager
 * and then at once sends onAnalysisInitSuccess to the Unity object SDKInterfaceServer through
 * checkDeviceId. Init(Activity) is called later to store the activity and pass it to Manager. The
 * tracking, identity and time methods pass their argument straight to Manager, so any parsing of
 * the string data happens there. isForeground stands alone and needs only a Context.
 */
package com.branovex.framework.analysis;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;

public class AnalysisModule {
    private static final String TAG = "Analysis";

    /**
     * Counts calls to checkDeviceId; startCheckDeviceId sets it back to zero.
     */
    private static int checkTimes;
    /**
     * Delay in milliseconds that startCheckDeviceId passes to postDelayed.
     */
    private static final int CHECK_DEVICE_ID_INTERVAL = 100;
    private static final int MAX_CHECK_TIMES = 300;
    /**
     * Created once, lazily, on the main looper, so the delayed check runs on the UI thread
     * whichever thread starts it.
     */
    private static Handler checkDeviceIdHandler;
    private static Runnable checkDeviceIdRunnable;
    private static Activity mainAct;

    /***Set Google Analysis***/
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Application mainApp;

    private static final String TA_SERVER_URL =  "https://receiver.ta.thinkingdata.cn";
    private static final String TA_APP_ID = "YOUR_TA_APP_ID";

    public static void initialize(Application app) {
        Log.d(TAG, " initialize deviceID start");
        mainApp =  app;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        Manager.InitApp(app);

        // Runs synchronously, so Unity is told analytics is ready as soon as Manager.InitApp
        // returns, before any Activity is set through Init.
        checkDeviceId();
    }

    public static void Init(Activity act) {
        mainAct = act;
        Manager.Init(act);
    }

    public static String getDeviceId() {
        Log.d(TAG, " getDeviceId  = ");
        return Manager.getDeviceId();
    }

    /**
     * The JSONException comes from Manager.Track and is passed up to the caller.
     */
    public static void Track(String strData) throws JSONException {
        Manager.Track(strData);
    }

    public static void TrackOnce(String strData) {
        Manager.TrackOnce(strData);
    }

    public static void TrackSet(String strData) {
        Manager.TrackSet(strData);
    }

    public static void TrackAdd(String strData) {
        Manager.TrackAdd(strData);
    }

    public static void TrackSuperProperties(String strData) {
        Manager.TrackSuperProperties(strData);
    }

    public static void TrackDynamicSuperProperties(String strData) {
        Manager.TrackDynamicSuperProperties(strData);
    }

    public static String getDistinctId() {
        return Manager.getDistinctId();
    }

    public static void calibrateTime(long time) {
        Manager.calibrateTime(time);
    }

    public static void Login(String distinctId) {
        Manager.Login(distinctId);
    }

    public static void Logout() {
        Manager.Logout();
    }

    /**
     * Returns the importance of the first running process whose name, with any ":suffix" removed,
     * equals the package name. For example, "com.example.app:push" is cut to "com.example.app".
     * The result is true for FOREGROUND or VISIBLE, and false when no process matches.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lst = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : lst) {
            String processName = appProcess.processName;
            //去掉结尾的:push
            String goodName = processName;
            int colonIndex = processName.indexOf(":");
            if(colonIndex != -1) {
                goodName = processName.substring(0, colonIndex);
            }
            if (goodName.equals(context.getPackageName())){
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return false;
    }

    /**
     * Posts one delayed run of checkDeviceId 100 ms later. The runnable does not post itself
     * again, so each start causes exactly one delayed check.
     */
    private static void startCheckDeviceId() {
        checkTimes = 0;
        if (checkDeviceIdHandler == null)checkDeviceIdHandler = new Handler(Looper.getMainLooper());
        if (checkDeviceIdRunnable == null){
            checkDeviceIdRunnable = new Runnable() {
                @Override
                public void run() {
                    checkDeviceId();
                }
            };
        }
        checkDeviceIdHandler.postDelayed(checkDeviceIdRunnable, CHECK_DEVICE_ID_INTERVAL);
    }

    private static void checkDeviceId() {
        // The payload is an empty string; Unity sees only that the event arrived.
        UnityPlayer.UnitySendMessage("SDKInterfaceServer", "onAnalysisInitSuccess", "");
        checkTimes++;
    }

    private static void setTDAnalyticsConfig(){
    }
}
