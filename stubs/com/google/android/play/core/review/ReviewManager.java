package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the in-app review manager. A review flow can be requested only when the Play Store
 * package (com.android.vending) is installed on the device; otherwise the request fails with a
 * ReviewException carrying PLAY_STORE_NOT_FOUND. Launching the flow shows no review UI and
 * completes successfully.
 */
public class ReviewManager {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Task.forException(new ReviewException(ReviewException.PLAY_STORE_NOT_FOUND));
        }
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forResult(null);
    }
}
