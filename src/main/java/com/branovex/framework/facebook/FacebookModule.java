/*
 * Connects Unity to the Facebook SDK for login, event tracking and sharing through static state.
 * onCreate(Application) must run first: it creates the CallbackManager that the login callback
 * uses, and that the share dialog built by Init(Activity) uses too. onActivityResult feeds
 * activity results back into that manager. Login either reuses a live token or logs out and asks
 * the SDK for a saved login status. Its outcomes reach loginResult either directly or through the
 * callback set in onCreate, and loginResult fetches the profile and sends a JSON summary to
 * SDKInterfaceServer as OnLoginResult. Share arguments are kept in static fields, so a photo share
 * that first needs a permission login can be replayed by handlePendingAction once that login
 * succeeds.
 */
package com.branovex.framework.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookModule{

    private static final String TAG = "Facebook";

    /**
     * These hold the most recent SharePlantForm arguments. They are read when a pending share is
     * replayed, and currentshareid is also the payload of OnShareSuccess.
     */
    private static String currentshareid;
    private static String currentcontent;
    private static String currenturl;
    /**
     * Tag of the most recent Login call. The SDK login callback carries no tag, so it reads this
     * field; it stays "" if Login was never called.
     */
    private static String STag = "";

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    private static CallbackManager callbackManager;
    private static Activity mAct;
    private static ShareDialog shareDialog;
    /**
     * Set to POST_PHOTO while a share waits for a permission login, and cleared by
     * handlePendingAction.
     */
    private static PendingAction pendingAction = PendingAction.NONE;

    public static void onCreate(Application app) {
        Log.e(TAG, "application: " + app);
        // With a null application nothing is created or registered.
        if (app == null) {
            return;
        }

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "Login Facebook Successful");
                        // The result is reported first, and then any share waiting on this login
                        // is replayed.
                        loginResult(loginResult.getAccessToken(), STag);

                        handlePendingAction();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Login Facebook Cancel.");
                        // Cancel and error both send a JSON result with success false.
                        loginResult(null, STag);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, exception.getMessage());
                        loginResult(null, STag);
                    }
                });
    }

    public static void Init(final Activity act) {
        mAct = act;
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        // Manager holds the event logger that Track uses.
        Manager.Init(mAct);
        // Registers the share callback on callbackManager, so onCreate must have run before Init.
        initDialog(mAct);
        Log.d(TAG, "facebook version:" + FacebookSdk.getSdkVersion() + ";" + FacebookSdk.getGraphApiVersion());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity has to forward its results here, or login and share dialogs never
        // reach their callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void Track(String strData){
        Manager.Track(strData);
    }

    public static void Login(final String tag){
        Log.d(TAG, " login start!");

        // Stored before any asynchronous step, so results from the login callback carry this tag.
        STag =  tag;

        // Skips any UI when the token is non-null and unexpired and the tag does not force a
        // change. A tag of "ChangedAccount" or "BindAccount" always goes on to log out and log in
        // again.
        if(!isForceChangedAccount(tag) && isLogin()) {
            loginResult(AccessToken.getCurrentAccessToken(), tag);
            return;
        }
        loginOut();
        Log.d(TAG,"Ready retrieve login status");
        LoginManager.getInstance().retrieveLoginStatus(mAct,new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                Log.d(TAG,"retrieve login status Successful");
                // Reports the restored token only when its permissions include email but not
                // public_profile. Otherwise it asks for both permissions, and that result arrives
                // in the login callback set in onCreate.
                if(AccessToken.getCurrentAccessToken().getPermissions().contains("email") &&
                        !AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile")) {//之前已经登陆获取 email 权限
                    Log.d(TAG,"retrieve request login success!");
                    loginResult(accessToken, tag);
                } else{
                    Log.d(TAG,"retrieve request getPermissions email public_profile");
                    LoginManager.getInstance().logInWithPublishPermissions(mAct, Arrays.asList("email","public_profile"));
                }
            }

            @Override
            public void onFailure() {
                Log.d(TAG,"retrieve login status Failure");
                // With no saved status, a login with read permissions starts; its result also
                // arrives in the onCreate callback.
                LoginManager.getInstance().logInWithReadPermissions(mAct, Arrays.asList("email","public_profile"));
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, e.getMessage());
                loginResult(null, tag);
            }
        });
    }

    private static boolean isForceChangedAccount(String tag) {
        // An exact, case-sensitive match; a null tag throws NullPointerException here.
        return tag.equals("ChangedAccount") || tag.equals("BindAccount");
    }

    //渠道登出
    private static void loginOut() {
        if(!isLogin()) return ;

        LoginManager.getInstance().logOut();
    }

    private static void loginResult(final AccessToken accessToken, final String tag) {
        // The Graph request is sent even when accessToken is null. In that case the callback
        // reports only platform, tag and success false. Otherwise it adds the user id, token,
        // name, email and the whole profile as a string, and optString yields "" for a missing
        // field.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                (object, response) -> {
                    Log.d(tag, "  Facebook get UserInfo back!");
                    try {
                        JSONObject fbInfo = new JSONObject();
                        try {
                            fbInfo.put("platform", "Facebook");
                            // putOpt leaves the key out when the value is null, so a null tag is
                            // not sent.
                            fbInfo.putOpt("tag", tag);
                            if (accessToken == null){
                                fbInfo.putOpt("success", false);
                            } else{
                                fbInfo.putOpt("success", true);
                                fbInfo.putOpt("id", accessToken.getUserId());//openId
                                fbInfo.putOpt("displayName", object.optString("name"));//displayName
                                fbInfo.putOpt("idToken", accessToken.getToken());
                                fbInfo.putOpt("email", object.optString("email"));
                                fbInfo.putOpt("data", object.toString());
                            }

                            UnityPlayer.UnitySendMessage("SDKInterfaceServer","OnLoginResult",fbInfo.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("FacebookError","  Facebook UserInfo");
                        }
                    } catch (Exception e) {
                        Log.e("FacebookError", "get Facebook UserInfo" + e.toString());
                    }
                });

        Bundle parameters = new Bundle();
        // The name and email read in the callback come back only because they are in this field
        // list.
        parameters.putString("fields", "id,name,email,link,gender,birthday,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        // Returns before the response arrives, so the log below runs before the callback.
        request.executeAsync();
        Log.d(tag, "  Facebook start get UserInfo!");
    }

    private static boolean isLogin(){
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        return currentToken != null && !currentToken.isExpired();
    }

    private static void getUserInfo() {
        final AccessToken currentToken = AccessToken.getCurrentAccessToken();
        boolean loggedIn = (currentToken != null && !currentToken.isExpired());
        if (loggedIn) {
            // The request is built but never executed
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    String.format("/%s/", currentToken.getUserId()),
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                        }
                    });
        } else {
            Log.e(TAG, "Un Login facebook");
        }
    }

    private static void initDialog(Activity mAct) {
        // Share results go to Unity: success sends the stored share id, cancel sends "cancel" and
        // error sends the exception text.
        shareDialog = new ShareDialog(mAct);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnShareSuccess", currentshareid);
            }

            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnShareError", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnShareError", error.toString());
            }
        });
    }

    public static void SharePlantForm(String shareId, String content, String url) {
        currentshareid = shareId;
        currentcontent = content;
        currenturl = url;
        // Shares at once if the active token holds publish_actions. Otherwise it marks POST_PHOTO
        // and logs in for that permission. If that login is cancelled or fails, the mark stays set
        // until the next successful login replays the share.
        if (hasPublishPermission()) {
            ShareImage(shareId,content,url);
        } else {
            pendingAction = PendingAction.POST_PHOTO;
            LoginManager.getInstance().logInWithPublishPermissions(mAct, Arrays.asList("publish_actions"));
        }
    }

    public static void ShareImage(String shareid, String content, String url) {
        // content must be Base64 image bytes; decodeByteArray returns null if they do not form an
        // image.
        byte[] decodedString = Base64.decode(content, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        // When the dialog cannot show photo content, nothing is shown and Unity gets no share
        // message.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .setUserGenerated(true)
                    .setCaption("")
                    .build();

            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(photoContent);
        }
    }

    public static void ShareWebLink(String shareid, String url) {
        // Same pattern for a link: if the dialog cannot show it, the call does nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    private static boolean hasPublishPermission() {
        // Short-circuit order means getCurrentAccessToken is read only when a token is active.
        return AccessToken.isCurrentAccessTokenActive() &&
                AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
    }

    private static void handlePendingAction() {
        PendingAction previousPendingAction = pendingAction;
        Log.e(TAG, "share profile handlePendingAction:" + previousPendingAction);
        // Reset before acting, so each queued action runs at most once; NONE and
        // POST_STATUS_UPDATE do nothing.
        pendingAction = PendingAction.NONE;
        switch (previousPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                ShareImage(currentshareid,currentcontent,currenturl);
                break;
            case POST_STATUS_UPDATE:
                break;
        }
    }

}
