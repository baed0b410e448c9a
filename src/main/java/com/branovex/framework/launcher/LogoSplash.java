/*
 * Draws a two-layer splash over the Unity player and removes it later. showSplash adds a full-size
 * white background view, then a white logo image scaled to 45% on top of it. The two views and the
 * player are kept in static fields. hideSplash reads those fields on the UI thread, removes each
 * view and clears its field, so a repeated hide does nothing. showSplash must run before
 * hideSplash for anything to be removed.
 */
package com.branovex.framework.launcher;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

public class LogoSplash {
    private static ImageView sLogoView = null;
    private static UnityPlayer sUnityPlayer = null;
    private static ImageView sLogoBackGroundView = null;

    public static void showSplash(final Activity activity, final UnityPlayer mUnityPlayer) {
        sLogoBackGroundView = new ImageView(activity);
        sLogoBackGroundView.setBackgroundColor(Color.WHITE);
        sLogoBackGroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        mUnityPlayer.addView(sLogoBackGroundView);

        sLogoView = new ImageView(activity);
        sLogoView.setBackgroundColor(Color.WHITE);
        sLogoView.setImageResource(R.drawable.logo);
        sLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        sLogoView.setScaleX(0.45f);
        sLogoView.setScaleY(0.45f);
        mUnityPlayer.addView(sLogoView);
        sUnityPlayer = mUnityPlayer;
    }

    public static void hideSplash(){
        try {
            // If no current Unity activity is set, the removal is never scheduled and the splash
            // stays on screen.
            if (UnityPlayer.currentActivity != null)
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (sLogoView != null && sUnityPlayer != null) {
                                sUnityPlayer.removeView(sLogoView);
                                sLogoView = null;
                            }
                            if (sLogoBackGroundView != null && sUnityPlayer != null){
                                sUnityPlayer.removeView(sLogoBackGroundView);
                                sLogoBackGroundView = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
