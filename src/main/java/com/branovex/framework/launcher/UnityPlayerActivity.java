/*
 * Makes a UnityPlayer the activity's whole content view, then ties the Signal helpers to the
 * lifecycle: WifiStateUtil is initialized and registered on create and released on destroy, while
 * SimUtil follows create, resume and pause.
 */
package com.branovex.framework.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.branovex.framework.launcher.Signal.SimUtil;
import com.branovex.framework.launcher.Signal.WifiStateUtil;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player as the content view, and starts and stops the Signal helpers with the
 * activity.
 */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);

        WifiStateUtil.Initialize(this);
        WifiStateUtil.registerReceive(this);
        SimUtil.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SimUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SimUtil.onPause();
    }

    @Override
    protected void onDestroy() {
        // The Wi-Fi helper is released before super.onDestroy runs, reversing the registration
        // made in onCreate.
        WifiStateUtil.OnDestroy(this);
        super.onDestroy();
    }
}
