/*
 * Declares notch-screen operations on an activity: checking for a notch, delivering the notch
 * areas as rectangles through a callback, and setting display in the notch. Nested callback
 * interfaces and a result holder carry these answers back.
 */
package com.branovex.framework.notchscreensdk;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

public interface INotchScreen {

    boolean hasNotch(Activity activity);

    void getNotchRect(Activity activity, NotchSizeCallback callback);

    void setDisplayInNotch(Activity activity);

    public interface HasNotchCallback {
        public void onResult(boolean hasNotch);
    }

    public interface NotchSizeCallback {
        public void onResult(List<Rect> rects);
    }

    public interface NotchScreenCallback {
        public void onResult(NotchScreenInfo info);
    }

    public class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects;
    }

}
