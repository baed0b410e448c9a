package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's login manager. The login dialog is another screen: logging in
 * starts an Intent with the action ACTION_LOGIN and the requested permissions in
 * EXTRA_PERMISSIONS for a result on the given activity. The result that comes back through
 * CallbackManager decides the outcome: RESULT_OK makes a new current access token for the
 * permissions this login requested, with a new random user id and token string and an expiry 60
 * days ahead, and reports onSuccess; any other result code reports onCancel. retrieveLoginStatus
 * answers from the current token, or with the error a test set by failStatusCheck, and logOut
 * clears the token.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN_SCREEN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";

    private static final int LOGIN_REQUEST_CODE = 0xFB10;
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static LoginManager instance;
    private static String statusError;

    private List<String> requestedPermissions = new ArrayList<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            List<String> permissions = requestedPermissions;
            requestedPermissions = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK) {
                AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                        Long.toString(RANDOM.nextLong() & Long.MAX_VALUE), permissions,
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** From now on the status check reports this error; null restores the answer from the token. */
    public static void failStatusCheck(String error) {
        statusError = error;
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        if (statusError != null) {
            callback.onError(new FacebookException(statusError));
        } else if (AccessToken.isCurrentAccessTokenActive()) {
            callback.onCompleted(AccessToken.getCurrentAccessToken());
        } else {
            callback.onFailure();
        }
    }

    private void startLogin(Activity activity, Collection<String> permissions) {
        requestedPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
