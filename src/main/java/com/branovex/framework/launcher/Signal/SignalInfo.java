/*
 * Plain holder for one connection snapshot: whether the link is Wi-Fi, whether it is connected,
 * and an integer signal strength, each read and written through its own getter and setter.
 */
package com.branovex.framework.launcher.Signal;

public class SignalInfo {

    private boolean isWifi;
    private boolean isConnected;
    private int signalStrength;
    public boolean isWifi() {
        return isWifi;
    }
    public void setWifi(boolean wifi) {
        isWifi = wifi;
    }
    public boolean isConnected() {
        return isConnected;
    }
    public void setConnected(boolean connected) {
        isConnected = connected;
    }
    public int getSignalStrength() {
        return signalStrength;
    }
    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

}
