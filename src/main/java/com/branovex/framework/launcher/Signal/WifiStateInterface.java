/*
 * Callback through which a listener is told of a Wi-Fi state change as a single boolean.
 */
package com.branovex.framework.launcher.Signal;

public interface WifiStateInterface {
    void onWifiStatusChanged(boolean isConnect);
}
