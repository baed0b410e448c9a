package com.facebook;

/**
 * Stand-in for the Facebook SDK's result callback of a login or share screen. The stand-in calls
 * onSuccess when the screen returns RESULT_OK and onCancel for any other result code.
 */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
