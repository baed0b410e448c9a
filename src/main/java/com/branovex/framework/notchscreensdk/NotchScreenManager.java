/*
 * Answers notch queries from the display cutout in the decor view's root window insets, through
 * one shared instance. hasNotch and getNotchRect each read the cutout afresh on every call.
 * getNotchInfo combines the two into one NotchScreenInfo handed to its callback. setDisplayInNotch
 * changes only the window's cutout layout mode and does not affect what the queries report.
 */
package com.branovex.framework.notchscreensdk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * INotchScreen on the platform's display-cutout API.
 */
public class NotchScreenManager implements INotchScreen {

    private static final NotchScreenManager instance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return instance;
    }

    @Override
    public boolean hasNotch(Activity activity) {
        DisplayCutout cutout = getDisplayCutout(activity);
        // A cutout whose list of bounding rectangles is empty counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    @Override
    public void getNotchRect(Activity activity, NotchSizeCallback callback) {
        DisplayCutout cutout = getDisplayCutout(activity);
        // Without insets or a cutout, the callback still runs with an empty list, so the caller
        // gets an answer in either case.
        List<Rect> rects = cutout == null ? new ArrayList<Rect>() : cutout.getBoundingRects();
        callback.onResult(rects);
    }

    /**
     * Lets the window lay out into the cutout on the short edges.
     */
    @Override
    public void setDisplayInNotch(Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The edited params take effect only once they are written back with setAttributes.
        activity.getWindow().setAttributes(attributes);
    }

    public void getNotchInfo(Activity activity, final NotchScreenCallback callback) {
        final NotchScreenInfo info = new NotchScreenInfo();
        info.hasNotch = hasNotch(activity);
        // getNotchRect calls the callback before returning, so info already holds hasNotch and
        // gets its rects before callback.onResult sees it.
        getNotchRect(activity, new NotchSizeCallback() {
            @Override
            public void onResult(List<Rect> rects) {
                info.notchRects = rects;
                callback.onResult(info);
            }
        });
    }

    /**
     * Null while the window is not attached, or when it has no cutout.
     */
    private static DisplayCutout getDisplayCutout(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // With no insets, hasNotch returns false and getNotchRect hands over an empty list.
        return insets == null ? null : insets.getDisplayCutout();
    }
}
