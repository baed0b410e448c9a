/*
 * Reports Wi-Fi signal and connection state and forwards Wi-Fi enable and disable broadcasts to
 * one registered WifiStateInterface. Initialize stores the Wi-Fi manager that getSignalLevel
 * reads, registerWifiCallBack sets the callback, and registerReceive installs the broadcast
 * receiver. OnDestroy clears the manager and callback and unregisters the receiver. All state is
 * static, so only one callback and one receiver are held at a time.
 */
package com.branovex.framework.launcher.Signal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiStateUtil {
    private static WifiStateBroadcastReceive sReceive;
    private static WifiManager sWifiManager;
    private static WifiStateInterface sWifiStateInterface;

    public static void Initialize(Activity activity) {
        sWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static void OnDestroy(Activity activity) {
        sWifiManager = null;
        sWifiStateInterface = null;
        // Expects registerReceive to have run earlier on the same activity, since this unregisters
        // the stored receiver.
        unRegisterReceive(activity);
    }

    public static void registerWifiCallBack(WifiStateInterface stateInterface) {
        sWifiStateInterface = stateInterface;
    }

    public static int getSignalLevel() {
        // Before Initialize, or after OnDestroy, the level is 0.
        if (sWifiManager == null) {
            return 0;
        }

        WifiInfo info = sWifiManager.getConnectionInfo();
        if (info == null) {
            return 0;
        }

        // A null BSSID is treated as not associated with an access point and yields 0.
        if (info.getBSSID() == null) {
            return 0;
        }

        // RSSI is bucketed into 5 levels, 0 to 4, so 0 covers both the weakest signal and every
        // no-connection case above.
        return WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    public static boolean isConnectedWifi(Activity activity) {
        ConnectivityManager systemService = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (systemService == null) {
            return false;
        }

        // Asks for the Wi-Fi network entry specifically, so the result reflects Wi-Fi connectivity
        // whichever network is active.
        NetworkInfo networkInfo = systemService.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) {
            return false;
        }

        return networkInfo.isConnected();
    }

    public static void registerReceive(Activity activity) {
        // Each call creates a new receiver and overwrites sReceive, so only the latest one can be
        // unregistered later.
        sReceive = new WifiStateBroadcastReceive();
        activity.registerReceiver(sReceive, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    public static void unRegisterReceive(Activity activity) {
        activity.unregisterReceiver(sReceive);
    }

    static class WifiStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the enabled and disabled states reach the callback, which learns whether Wi-Fi
            // is switched on, not whether it is connected. A missing extra defaults to 0,
            // WIFI_STATE_DISABLING, and is ignored like the other transitional and unknown states.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                case WifiManager.WIFI_STATE_DISABLED:
                    if (sWifiStateInterface != null) {
                        sWifiStateInterface.onWifiStatusChanged(false);
                    }
                    break;

                case WifiManager.WIFI_STATE_ENABLED:
                    if (sWifiStateInterface != null) {
                        sWifiStateInterface.onWifiStatusChanged(true);
                    }
                    break;

                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_ENABLING:
                case WifiManager.WIFI_STATE_UNKNOWN:
                default:
                    break;
            }


        }
    }

}
