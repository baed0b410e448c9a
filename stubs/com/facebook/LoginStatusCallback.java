package com.facebook;

/**
 * Stand-in for the Facebook SDK's callback of a silent login status check. The stand-in calls
 * onCompleted with the current access token when it is active, otherwise onFailure, and onError
 * when a test made the check fail.
 */
public interface LoginStatusCallback {

    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
