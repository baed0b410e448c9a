/*
 * Hosts the Unity player and connects it to the SDK modules and to device queries. onCreate draws
 * the logo splash over the player. It then initialises the Google, Facebook, notch-screen and
 * analysis modules in that order, logging how long each takes, and finally scans the OBB
 * directories and reports what it finds through trackActionLog. The public methods return plain
 * values or JSON strings; getNotchInfo instead delivers its result later through
 * UnityPlayer.UnitySendMessage. Most failures are caught and turned into log entries, negative
 * codes or empty results rather than thrown.
 */
package com.branovex.framework.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.branovex.framework.analysis.AnalysisModule;
import com.branovex.framework.facebook.FacebookModule;
import com.branovex.framework.google.GoogleModule;
import com.branovex.framework.launcher.Signal.SimUtil;
import com.branovex.framework.launcher.Signal.WifiStateInterface;
import com.branovex.framework.launcher.Signal.WifiStateUtil;
import com.branovex.framework.notchscreensdk.INotchScreen;
import com.branovex.framework.notchscreensdk.NotchScreenManager;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends UnityPlayerActivity {

    private static final String TAG = "PixieIslandLauncher";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The splash is added before the try block, so it appears even if a module init below
        // throws, and it stays until hideSplash is called.
        LogoSplash.showSplash(this, mUnityPlayer);

        try{
            long startInitTime = System.currentTimeMillis();
            // Reports an AppInit event whose costTime is only the few milliseconds since
            // startInitTime, tagged showLogoSplash.
            trackApplicationOnCreateTime(startInitTime, "showLogoSplash");

            // Each init is timed by resetting startModuleInitTime before it. An exception in any
            // init skips all later inits, the OBB scan and the Play Store lookup, and is logged
            // once by the catch below.
            GoogleModule.Init(this);
            long initGoogleTime = System.currentTimeMillis() - startInitTime;
            Log.i(TAG,  "GoogleModule Activity Init Time :" + initGoogleTime);

            long startModuleInitTime = System.currentTimeMillis();
            FacebookModule.Init(this);
            long initFacebookTime = System.currentTimeMillis() - startModuleInitTime;
            Log.i(TAG,  "FacebookModule Activity Init Time :" + initFacebookTime);

            startModuleInitTime = System.currentTimeMillis();
            NotchScreenManager.getInstance().setDisplayInNotch(this);
            long initNotchScreenTime = System.currentTimeMillis() - startModuleInitTime;
            Log.i(TAG,  "NotchScreen Activity Init Time :" + initNotchScreenTime);

            startModuleInitTime = System.currentTimeMillis();
            AnalysisModule.Init(this);
            long initAnalysisTime = System.currentTimeMillis() - startModuleInitTime;
            Log.i(TAG,  "AnalysisModule Activity Init Time :" + initAnalysisTime);

            // Receives the start time of the analysis init, so costTime for InitSDKComplete covers
            // only the time since that init began.
            trackApplicationOnCreateTime(startModuleInitTime, "InitSDKComplete");

            // The scan is run for its log entries alone; nothing after it depends on its outcome.
            searchObbFile();

            Log.e(TAG,  "adjust____" + getIntent().getData());
            getPlayStoreVersion(this);
        } catch (Exception exception) {
            Log.e(TAG, exception.toString());
            trackActionLog(TAG, exception.toString(), "Error");
        }
    }

    public void OnReview(){
        GoogleModule.OnReview();
    }

    /**
     * Looks up the installed package com.android.vending and returns its versionName. It returns
     * the literal "Not Installed" when the package manager cannot find that package; other
     * exceptions are not caught here.
     */
    public String getPlayStoreVersion(Context context) {
        String market = "com.android.vending";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(market, 0);
            String value = pi.versionName;
            Log.e(TAG,  "goole play " + value);
            return value;
        }catch(PackageManager.NameNotFoundException e) {
            return "Not Installed";
        }
    }

    /**
     * Builds an AppInit event and hands it to AnalysisModule.Track as a JSON string. costTime is
     * the elapsed milliseconds cast to int, so a start 1500 ms ago gives 1500. sendTime is the
     * local time formatted down to milliseconds. Any failure is printed and logged rather than
     * thrown, so onCreate continues.
     */
    private void trackApplicationOnCreateTime(Long initStartTime, String information){
        try{
            long initTime = System.currentTimeMillis() - initStartTime;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventName", "AppInit");
            jsonObject.put("costTime", (int)initTime);
            jsonObject.put("initClassName", "LauncherActivity");
            jsonObject.put("extraInfo", information);
            jsonObject.put("hasParam", true);

            Date now = new Date();
            SimpleDateFormat formatter  = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
            String ctime = formatter.format(now);
            jsonObject.put("sendTime", ctime);

            AnalysisModule.Track(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Passes action, detail and type unchanged to LauncherApplication.trackActionLog.
     */
    private void trackActionLog(String action, String detail, String type){
        LauncherApplication.trackActionLog(action, detail, type);
    }

    /**
     * Forwards activity results to the SDK modules.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first, then offers the same result to both modules. Each module receives
        // every request code, including REQUEST_APP_SETTINGS from resetPermitting.
        super.onActivityResult(requestCode, resultCode, data);

        //forward
        GoogleModule.onActivityResult(requestCode, resultCode, data);
        FacebookModule.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Only the Google module is told about destruction, and only after super.onDestroy
        // returns.
        GoogleModule.onDestroy();
    }

    public void hideSplash(){
        // The views are removed asynchronously on the UI thread; see LogoSplash.hideSplash.
        LogoSplash.hideSplash();
    }

    public void registerWifiStatusCallBack(WifiStateInterface listener){
        // Registration is left entirely to WifiStateUtil; this activity keeps no reference to the
        // listener.
        WifiStateUtil.registerWifiCallBack(listener);
    }

    /**
     * Resolves a country code by trying the SIM country, then the network country, then the
     * country of the first locale in the app configuration. For example, with no SIM and no
     * network, both telephony lookups come back empty and a locale country such as US is returned.
     * If every source fails the result stays empty, or null when the network lookup returned null
     * and the locale lookup threw.
     */
    public String getCountry() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String country = "";
        if(tm != null) {
            country = tm.getSimCountryIso();
            if ((country == null) || country.isEmpty()) {
                country = tm.getNetworkCountryIso();
            }
        }

        // This branch is also reached when the telephony service is missing, because country is
        // still the empty string at that point.
        if (country == null || country.isEmpty()) {
            try {
                country = getApplicationContext().getResources().getConfiguration().getLocales().get(0).getCountry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return country;
    }

    /**
     * Shares through a platform chosen by id, and only Facebook does anything. Ids that fromId
     * does not recognise become Test and are rejected with a log entry. Google falls into the
     * default branch and is silently ignored.
     */
    public void SharePlantForm(int thirdPlatformId, String subject, String text, String url) {
        ThirdPlatform thirdPlatform = ThirdPlatform.fromId(thirdPlatformId);
        if(thirdPlatform == ThirdPlatform.Test || thirdPlatform == ThirdPlatform.Visitor) {
            Log.e(TAG, "ThirdPlatform ' ' must not be Test or Visitor.  " + thirdPlatform.toString());
            return;
        }

        switch (thirdPlatform){
            case Facebook:
                FacebookModule.SharePlantForm(subject, text, url);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the system chooser with an empty title for plain-text sharing; the helper it calls
     * skips the start if the intent is null.
     */
    public void ShareToNativePlantForm(String content) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        safedk_LauncherActivity_startActivity_cf584928d335018b1f2455c465f95330(this, Intent.createChooser(intent, ""));

    }

    /**
     * Shows a dialog with a title and message and no buttons set here, so it closes only through
     * the default cancel behaviour.
     */
    public void AlertContent(String title, String message){
        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.create().show();
    }

    /**
     * Request code sent with the settings intent; the result returns through onActivityResult and
     * is forwarded to both modules.
     */
    private static final int REQUEST_APP_SETTINGS = 1;
    /**
     * Opens the system details page for this app's package, where its permissions can be changed.
     */
    private void resetPermitting() {
        // open system setting
        safedk_LauncherActivity_startActivityForResult_7a22c47e73b5b40f74d5c006d46a1e2d(this,
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName())), REQUEST_APP_SETTINGS);
    }

    /**
     * Returns the byte count reported for the main OBB file of the current version code, or a
     * negative code. The codes are -1 for no package info, -2 for a missing file, -3 when opening
     * fails, -4 on an I/O error, -5 for no OBB directory and -6 for any other exception. Each
     * outcome is also logged. A NameNotFoundException from getPackageInfo is caught by the outer
     * handler and comes back as -6 rather than being thrown.
     */
    public int getObbFileSize(String mainFileName) throws PackageManager.NameNotFoundException {
        try{
            File obbDir = getApplicationContext().getObbDir();
            if(obbDir != null){
                String obbPath = obbDir.getPath();
                String pkgName = getPackageName();
                PackageInfo info = getPackageManager().getPackageInfo(pkgName, 0);
                if(info != null) {
                    // Builds the expansion-file name from the version code and package; for
                    // example, directory /d, versionCode 12 and package p give /d/main.12.p.obb.
                    String fname = obbPath + "/main." + info.versionCode + "." + getPackageName() + ".obb";
                    File f = new File(fname);
                    if(f.exists()) {
                        try (FileInputStream fileInputStream = new FileInputStream(f)) {
                            // The size comes from available() on a freshly opened stream, returned
                            // as an int, rather than from File.length().
                            int bytesAvailable = fileInputStream.available();
                            trackActionLog("obb is ok", String.valueOf(bytesAvailable), "Log");
                            return bytesAvailable;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            trackActionLog("obb file not found -3", e.toString(), "Error");
                            return -3;
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackActionLog("obb file io exception", e.toString(), "Error");
                            return -4;
                        }
                    } else {
                        trackActionLog("obb is not found -2", fname, "Error");
                        return -2;
                    }
                } else {
                    trackActionLog("can't get package info -1", pkgName, "Error");
                    return -1;
                }
            } else {
                trackActionLog("obb path is not found -5", "" , "Error");
                return -5;
            }
        } catch (Exception e) {
            trackActionLog("getObbFileSize error -6", e.toString(), "Error");
            return -6;
        }
    }

    /**
     * Checks every directory from getObbDirs for the same main-file name that getObbFileSize uses.
     * It logs the same messages and codes but returns nothing. The scan continues past open or
     * read failures in one directory, but any other exception, such as a failed package lookup,
     * ends it at the outer catch. A null entry is logged with its index.
     */
    public void searchObbFile(){
        try{
            File[] paths = getApplicationContext().getObbDirs();
            // If getObbDirs returns null, reading its length throws, and the outer catch logs code
            // -6 once.
            trackActionLog("find all obb paths", String.valueOf(paths.length), "Log");
            for (int i = 0; i < paths.length; i ++){
                File obbDir = paths[i];
                if(obbDir != null){
                    String obbPath = obbDir.getPath();

                    trackActionLog("find obb paths", obbPath, "Log");
                    String pkgName = getPackageName();
                    PackageInfo info = getPackageManager().getPackageInfo(pkgName, 0);
                    if(info != null) {
                        String fname = obbPath + "/main." + info.versionCode + "." + getPackageName() + ".obb";
                        File f = new File(fname);
                        if(f.exists()) {
                            try (FileInputStream fileInputStream = new FileInputStream(f)) {
                                int bytesAvailable = fileInputStream.available();
                                trackActionLog("obb is ok", String.valueOf(bytesAvailable), "Log");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                trackActionLog("obb file not found -3", e.toString(), "Error");
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackActionLog("obb file io exception", e.toString(), "Error");
                            }
                        } else {
                            trackActionLog("obb is not found -2", fname, "Error");
                        }
                    } else {
                        trackActionLog("can't get package info -1", pkgName, "Error");
                    }
                } else {
                    trackActionLog("obb path is not found -5", "" + i , "Error");
                }
            }
        } catch (Exception e) {
            trackActionLog("getObbFilePath error -6", e.toString(), "Error");
        }
    }

    /**
     * Sends the token to the chosen platform's login: Google gets a silent login and Facebook a
     * regular one. Unknown ids become Test through fromId and are rejected along with Test and
     * Visitor.
     */
    public void login(int thirdPlatformId, String token) {
        ThirdPlatform thirdPlatform = ThirdPlatform.fromId(thirdPlatformId);

        if(thirdPlatform == ThirdPlatform.Test || thirdPlatform == ThirdPlatform.Visitor) {
            Log.e(TAG, "ThirdPlatform ' ' must not be Test or Visitor.  " + thirdPlatform.toString());
            return;
        }

        switch (thirdPlatform){
            case Google:
                GoogleModule.SilentLogin(token);
                break;
            case Facebook:
                FacebookModule.Login(token);
                break;
            default:
                break;
        }
    }


    /**
     * Asks the notch manager for its data and answers asynchronously by sending
     * OnGetNotchInfoResult to the SDKInterfaceServer object. The JSON carries hasNotch, plus the
     * left, right, top and bottom of the first notch rectangle only, when a notch with at least
     * one rectangle is reported. For example:
     * {"hasNotch":true,"left":400,"right":680,"top":0,"bottom":80}.
     */
    public void getNotchInfo(){
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if(!notchScreenInfo.hasNotch){
                        jsonObject.putOpt("hasNotch", false);
                    } else {
                        jsonObject.putOpt("hasNotch", true);
                        if(notchScreenInfo.notchRects.size() > 0){
                            // get first rect
                            Rect rect = notchScreenInfo.notchRects.get(0);
                            jsonObject.put("left", rect.left);
                            jsonObject.put("right", rect.right);
                            jsonObject.put("top", rect.top);
                            jsonObject.put("bottom", rect.bottom);
                        }
                    }
                    UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnGetNotchInfoResult", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Prefixes the IMEI with a_imei_, so an IMEI of 123 gives a_imei_123. A null or empty IMEI
     * yields an empty string, not the bare prefix.
     */
    public String getCustomDeviceId(){
        StringBuilder sb = new StringBuilder();
        sb.append("a_imei_");
        String imei = getIMEI();
        if(imei != null && !imei.equals("")){
            sb.append(imei);
            return sb.toString();
        }
        return "";
    }

    /**
     * Returns a JSON string describing connectivity; when not connected it is {}. When connected
     * it holds IsConnected true, IsWifi, and SignalStrength taken from WifiStateUtil for Wi-Fi or
     * from SimUtil otherwise. An exception part way through keeps the keys already added, so
     * callers should treat every key as optional.
     */
    public String getSignalStrength(){
        JSONObject jsonObject = new JSONObject();
        try {
            if(isNetConnected()){
                jsonObject.put("IsConnected", true);

                boolean isWifi = WifiStateUtil.isConnectedWifi(this);
                jsonObject.put("IsWifi", isWifi);
                if(isWifi){
                    jsonObject.put("SignalStrength", WifiStateUtil.getSignalLevel( ));
                } else {
                    jsonObject.put("SignalStrength", SimUtil.getSimLevel( ));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String res = jsonObject.toString();
        Log.d(TAG, res);
        return res;
    }

    /**
     * Gets this package's launch intent, adds CLEAR_TOP, finishes the activity, starts the intent
     * and then kills the current process. The relaunch therefore runs in a fresh process, and the
     * caller's process ends right after the start request.
     */
    public boolean restartApplication(int delay){
        Log.d(TAG, "restartApplication");
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        safedk_LauncherActivity_startActivity_cf584928d335018b1f2455c465f95330(this, intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }

    /**
     * Returns the device id from the telephony service, or an empty string on any exception such
     * as a missing permission or a null service; the id itself may still be null.
     */
    private String getIMEI(){
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * judge network is alive or not.
     */
    private boolean isNetConnected()
    {
        // Reports true only when the service exists, there is an active network, and that network
        // reports both isConnected and the state CONNECTED; every other path returns false.
        boolean isconnected = false;
        ConnectivityManager mConnectivityManager;

        mConnectivityManager = (ConnectivityManager)getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null)
        {
            return false;
        }

        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null)
        {
            return false;
        }

        if (mNetworkInfo.isConnected())
        {
            if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
            {
                isconnected = true;
            }
        }

        return isconnected;
    }

    /**
     * Writes a debug line through the imported Logger, then starts the activity for a result; a
     * null intent is ignored without error.
     */
    public static void safedk_LauncherActivity_startActivityForResult_7a22c47e73b5b40f74d5c006d46a1e2d(LauncherActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/branovex/framework/launcher/LauncherActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes a debug line, returns quietly if the intent is null, and otherwise starts it from the
     * given activity.
     */
    public static void safedk_LauncherActivity_startActivity_cf584928d335018b1f2455c465f95330(LauncherActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/branovex/framework/launcher/LauncherActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
