/*
 * Connects Facebook login and event logging to Unity. onCreate registers one login callback on
 * callbackManager, and Init sets up the SDK and creates FBlogger. onActivityResult feeds dialog
 * results back into that callback. Login records its tag in STag, then either reports the current
 * token or logs out and asks the SDK for the login status. If the status check fails, it opens the
 * login dialog. Every path ends in loginResult, which sends JSON to Unity's OnLoginResult.
 */
package com.branovex.framework.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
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
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager {

	private final static String TAG = "Facebook";
	private static Activity mAct;
	private static AppEventsLogger FBlogger;
	private static CallbackManager callbackManager;
	/**
	 * The shared callback from onCreate has no tag of its own and reads this field, so a newer
	 * Login call overwrites the tag that a pending dialog will report.
	 */
	private static String STag = "";

	public static void onCreate(Application app) {
		if(app == null)
		{
			Log.e(TAG, "application: " + app);
			return;
		}

		Log.e(TAG, "application: " + app);

		// Success reports the real token; cancel and error pass null, which becomes success false.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						LogToUnity.Debug("Login Facebook Successful: " + loginResult.getAccessToken().getToken());
						loginResult(loginResult.getAccessToken(), STag);
					}

					@Override
					public void onCancel() {
						LogToUnity.Debug("Login Facebook Cancel.");
						loginResult(null, STag);
					}

					@Override
					public void onError(FacebookException exception) {
						LogToUnity.Error(exception.getMessage());
						loginResult(null, STag);
					}
				});
	}

	public static void Init(Activity activity) {
		mAct = activity;
		FacebookSdk.setAutoLogAppEventsEnabled(true);
		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.fullyInitialize();
		// Track uses FBlogger, and Login uses mAct, so Init must run before either.
		FBlogger = AppEventsLogger.newLogger(mAct);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs callbackManager, so onCreate must have run first with a non-null app.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void Track(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);

			// A missing eventName throws JSONException, which is printed, and no event is logged.
			String eventName = jsonObject.getString("eventName");
			if (eventName != null && !eventName.equals("")) {
				jsonObject.remove("eventName");

				Bundle fbBundle = new Bundle();
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()){
					String next = iterator.next();
					// Every value becomes a string: 3 becomes "3", and a nested object becomes its
					// JSON text.
					fbBundle.putString(next, jsonObject.get(next).toString());
				}
				FBlogger.logEvent(eventName, fbBundle);
			}
			else{
				Log.e(TAG, "事件触发错误，事件name无法获取");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void Login(final String tag) {
		STag = tag;
		// 如果已经登录，则直接回调给Unity
		if (!isForceChangedAccount(tag) && isLogin()) {
			loginResult(AccessToken.getCurrentAccessToken(), tag);
			return;
		} else {
			loginOut();
		}

		LogToUnity.Debug("Ready retrieve login status");
		LoginManager.getInstance().retrieveLoginStatus(mAct,new LoginStatusCallback() {
			@Override
			public void onCompleted(AccessToken accessToken) {
				LogToUnity.Debug("retrieve login status Successful");
				loginResult(accessToken, tag);
			}

			@Override
			public void onFailure() {
				LogToUnity.Debug("retrieve login status Failure");
				// The dialog's outcome comes back through onActivityResult to the onCreate
				// callback, which reports STag.
				LoginManager.getInstance().logInWithReadPermissions(mAct, Collections.singletonList("public_profile"));
			}


			@Override
			public void onError(Exception e) {

				LogToUnity.Error(e.getMessage());
				loginResult(null, tag);
			}
		});
	}

	/**
	 * 是否强制切换账号
	 */
	private static boolean isForceChangedAccount(String tag) {
		// tag must be non-null; only these two exact strings force an account switch.
		if (tag.equals("ChangedAccount") || tag.equals("BindAccount")) {
			return true;
		} else {
			return false;
		}
	}
	private static void loginOut() {
		if (!isLogin()) {
			return;
		}
		LoginManager.getInstance().logOut();
	}

	private static void loginResult(AccessToken accessToken, String tag) {
		JSONObject fbInfo = new JSONObject();
		try {
			fbInfo.put("platform", "Facebook");
			fbInfo.putOpt("tag", tag);
			if (accessToken == null) {
				// putOpt skips null values, so a null tag leaves the tag key out. A failure sends
				// only platform, tag and success.
				fbInfo.putOpt("success", false);
			} else {
				// On success the name and email fields are sent as empty strings; only id and
				// idToken come from the token.
				fbInfo.putOpt("success", true);

				fbInfo.putOpt("id", accessToken.getUserId());
				fbInfo.putOpt("displayName", "");
				fbInfo.putOpt("idToken", accessToken.getToken());
				fbInfo.putOpt("email", "");
				fbInfo.putOpt("familyName", "");
				fbInfo.putOpt("givenName", "");
			}
			UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnLoginResult", fbInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static boolean isLogin() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A token counts as logged in only if it exists and has not expired.
		return accessToken != null && !accessToken.isExpired();
	}

	private static void getUserInfo() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null || accessToken.isExpired()) {
			LogToUnity.Error("Un Login facebook.");
			return;
		}

		// The request is built but never executed
		new GraphRequest(AccessToken.getCurrentAccessToken(),
				String.format("/%s/", accessToken.getUserId()),
				null, HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
					}
				});
	}
}
