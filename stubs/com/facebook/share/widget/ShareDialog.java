package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's share dialog. The dialog is another screen: show starts an
 * Intent with the action ACTION_SHARE, the content kind ("link" or "photo") in
 * EXTRA_CONTENT_KIND and, for a link, its URL in EXTRA_CONTENT_URL, for a result on the activity.
 * The result that comes back through CallbackManager decides the outcome: RESULT_OK reports
 * onSuccess with the post id the screen returned in EXTRA_POST_ID, or a new id when it returned
 * none; any other result code reports onCancel. canShow: a link can always be shared, photos only
 * when the Facebook app (package "com.facebook.katana") is installed on the device, as seen by
 * the PackageManager of the app that made the latest ShareDialog.
 */
public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.share.SHARE_SCREEN";
    public static final String EXTRA_CONTENT_KIND = "com.facebook.share.CONTENT_KIND";
    public static final String EXTRA_CONTENT_URL = "com.facebook.share.CONTENT_URL";
    public static final String EXTRA_POST_ID = "com.facebook.share.POST_ID";

    private static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    private static final int SHARE_REQUEST_CODE = 0xFB11;

    private static Context appContext;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (ShareLinkContent.class.isAssignableFrom(contentType)) {
            return true;
        }
        if (SharePhotoContent.class.isAssignableFrom(contentType)) {
            return isFacebookAppInstalled();
        }
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                String postId = data != null ? data.getStringExtra(EXTRA_POST_ID) : null;
                if (postId == null) {
                    postId = UUID.randomUUID().toString();
                }
                callback.onSuccess(new Sharer.Result(postId));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            Uri url = ((ShareLinkContent) content).getContentUrl();
            intent.putExtra(EXTRA_CONTENT_KIND, "link");
            intent.putExtra(EXTRA_CONTENT_URL, url != null ? url.toString() : null);
        } else if (content instanceof SharePhotoContent) {
            intent.putExtra(EXTRA_CONTENT_KIND, "photo");
        }
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }

    private static boolean isFacebookAppInstalled() {
        if (appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(FACEBOOK_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
