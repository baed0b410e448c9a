/*
 * Static bridge between a Unity game and Google Play that forwards billing calls to a
 * BillingManager, gets sign-in and server auth codes from the Play Games sign-in client and
 * launches the in-app review flow. Results go back to the Unity object SDKInterfaceServer through
 * UnitySendMessage. Init must run first: it stores the activity and creates the billing manager
 * and sign-in client only when Play services are available. Sign-in runs SilentLogin, login, then
 * loginToActivity if not authenticated, then OnLoginResult for an auth code, and ends in one
 * OnLoginResult message built by OnGetAuthCodeSuccess or OnGetAuthCodeFailed.
 */
package com.branovex.framework.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.gamessignin.AuthScope;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleModule
{

    private static final String TAG = "GoogleSDK";

    /**
     * Server client ID handed to requestServerSideAccess; the returned auth code is issued for
     * this ID.
     */
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Null until Init finds Play services and again after onDestroy. Each billing wrapper checks
     * it first and does nothing, or returns an empty string, while it is null.
     */
    private static BillingManager mBillingManager;
    /**
     * Activity stored by Init and used by the review flow, the player lookup and the Play services
     * checks.
     */
    private static Activity mainAct;

    /**
     * onActivityResult handles only results that carry this request code.
     */
    private static final int RC_SIGN_IN = 9009115;

    private static String[] SkuTags;
    private static GamesSignInClient mGamesSignInClient;
    /**
     * Set to true only by Init after Play services pass; while false, every sign-in request ends
     * in a failure message to Unity.
     */
    private static boolean mGoogleServicesAvailable;
    /**
     * Retry counters for sign-in and auth-code requests, incremented before the comparison and
     * reset to 0 on success. Starting from 0, the first failure makes the count 1, which is below
     * 2, so the request runs once more; a second failure makes it 2 and the failure is reported.
     */
    private static int mSignTryCount = 0;
    private static int mGetAuthCodeTryCount = 0;
    /**
     * Tag of the sign-in now running, so its result can be reported under the tag Unity sent.
     */
    private static String tempResultTag;

    public static void Init(Activity act)
    {
        Log.d(TAG, "Init");

        mainAct = act;

        // Shows Play services prompts only; the return value is not used, which is why the next
        // check repeats the availability test.
        onCheckGooglePlayServices();

        // Without Play services, Init returns before billing and sign-in are set up.
        // mBillingManager stays null and mGoogleServicesAvailable stays false.
        if (ConnectionResult.SUCCESS != GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainAct))
        {
            return;
        }

        mGoogleServicesAvailable = true;
        mBillingManager = new BillingManager();
        mBillingManager.Init(act);

        Log.e(TAG, "add ReportFBPurchaseEvent");

        // The Play Games SDK has to be initialized before the sign-in client is fetched from it.
        PlayGamesSdk.initialize(act);
        mGamesSignInClient = PlayGames.getGamesSignInClient(act);
    }

    public static void onDestroy()
    {
        if (mBillingManager != null)
        {
            mBillingManager.onDestroy();
        }
        mBillingManager = null;
    }

    /**
     * Requests a ReviewInfo and launches the review flow with it. Unity gets "finish" once the
     * flow completes, or an empty string if the ReviewInfo request fails.
     */
    public static void OnReview()
    {
        ReviewManager manager = ReviewManagerFactory.create(mainAct);

        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(mainAct, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // Reported as finished whatever the outcome of the flow.
                    Log.e(TAG, "..............OnReview");
                    UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnReviewResult", "finish");
                    Log.e(TAG, "..............OnReview End");
                });
            } else {
                UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnReviewResult", "");
                Log.e(TAG, "error ..............OnReviewResult");
                ReviewException ex = (ReviewException) task.getException();
                int errorCode = ex.getErrorCode();
            }
        });
    }

    public static void QuerySkuDetails(String products, String skuType)
    {
        if (mBillingManager == null)
        {
            return;
        }
        else
        {
            mBillingManager.querySkuDetails(products, skuType);
        }
    }

    public static void StartConnectGoogle()
    {
        if (mBillingManager == null)
        {
            return;
        }
        mBillingManager.startConnectGoogle();
    }

    public static String GetSkuData(String productId)
    {
        if (mBillingManager == null)
        {
            return "";
        }
        else
        {
            return mBillingManager.getSkuData(productId);
        }
    }

    public static String GetSubData(String productId)
    {
        if (mBillingManager == null)
        {
            return "";
        }
        else
        {
            return mBillingManager.getSubData(productId);
        }
    }



    /**
     * Unlike the other wrappers, this one logs an error when billing was never set up.
     */
    public static void Pay(String products)
    {
        if (mBillingManager == null)
        {
            Log.e(TAG, "mBillingManager is null.");
            return;
        }
        else
        {
            mBillingManager.pay(products);
        }
    }

    public static void CheckLostOrder(String skuList)
    {
        if (mBillingManager == null)
        {
            return;
        }
        mBillingManager.CheckLostOrder(skuList);
    }

    public static void ReportFBPurchaseEvent(String json)
    {
        Log.e(TAG,"ReportFBPurchaseEvent");
        if (mBillingManager == null)
        {
            return;
        }
        mBillingManager.ReportFBPurchaseEvent(json);
    }

    private static void GetIDToken()
    {
    }

    /**
     * Without Play services, this goes straight to OnLoginResult, which reports failure to Unity.
     * The tags ChangedAccount and BindAccount end here with no message to Unity at all.
     */
    public static void SilentLogin(String tag)
    {
        if (false == mGoogleServicesAvailable)
        {
            OnLoginResult(tag);
            return;
        }

        if (isForceChangedAccount(tag))
        {
            return;
        }

        login(tag);
    }

	private static void login(String tag)
	{
		// Success is counted only when the task succeeded and reports authenticated; checking
		// isSuccessful first keeps getResult from being read on a failed task. A player already
		// signed in skips the sign-in UI.
		mGamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
  			boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
			Log.i(TAG, "login task = " + task.isSuccessful());
			Log.i(TAG, "login task = " + isAuthenticated);


			if (isAuthenticated)
			{
				Log.i(TAG, "AuthenticatedSuccess = " + tag);
				OnLoginResult(tag);
			}
			else
			{
				Log.i(TAG, "AuthenticatedFailed = " + tag);
				loginToActivity(tag);
			}
		});

		Log.i(TAG, "login = " + tag);
	}

	private static void loginToActivity(String tag)
	{
        // A non-null tempResultTag means a sign-in is still running, so this call returns with
        // no callback. The sign-in's completion or onActivityResult clears it.
        if(tempResultTag != null)
        {
            return;
        }
		Log.i(TAG, "Login(" + tag + ")");
        tempResultTag = tag;
        mGamesSignInClient.signIn().addOnCompleteListener(task -> {
            // Cleared before anything else so that the retry below gets past the in-progress
            // check.
            tempResultTag = null;
            boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
            Log.i(TAG, "loginToActivity task = " + task.isSuccessful());
            Log.i(TAG, "loginToActivity task = " + isAuthenticated);
            mSignTryCount++;
            if (isAuthenticated)
            {
                mSignTryCount = 0;
                Log.i(TAG, "SilentSignInSuccess = " + tag);
                OnLoginResult(tag);
            }
            else
            {
                Log.i(TAG, "SilentSignInFailed = " + tag);
                Log.i(TAG, "SilentSigncode = " + task.getException());
                if (mSignTryCount < 2)
                {
                    loginToActivity(tag);
                }
                else
                {
                    // After the last failed attempt the flow still continues to OnLoginResult,
                    // where the auth-code request decides what Unity is told.
                    OnLoginResult(tag);
                }
            }
        });

	}

	/**
	 * Sign-in results with RC_SIGN_IN clear the pending tag, refetch the sign-in client and
	 * continue to the auth-code step. When no sign-in was pending, the tag is null and putOpt
	 * leaves it out of the JSON sent to Unity.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RC_SIGN_IN)
        {
        	String tag = tempResultTag;
        	tempResultTag = null;
            Log.i(TAG, "onActivityResult Tag = " + tag);

            try
            {
                mGamesSignInClient = PlayGames.getGamesSignInClient(mainAct);
            }
            catch (Exception ex)
            {
                Log.e(TAG, "SignInResult:failed code=" + ex.toString());
                mGamesSignInClient = null;
            }
            OnLoginResult(tag);
        }
	}

    /**
     * Sends Unity {"success":false,"tag":...}. The authcode argument is not read.
     */
    private static void OnGetAuthCodeFailed(String tag, String authcode)
    {
        Log.i(TAG, "OnGetAuthCodeFailed(" + tag + ")");
        {
            JSONObject object = new JSONObject();
            try
            {
                object.putOpt("success", false);
                object.putOpt("tag", tag);

                UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnLoginResult", object.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "OnGetAuthCodeFailed JSONException  = " + tag);
            }
        }

    }

    /**
     * Looks up the current player and then sends Unity one JSON result. success is true only when
     * Play services are available, authcode is non-empty and the player lookup succeeded. In that
     * case the same auth code is sent as both idToken and serverAuthCode, and email and names are
     * empty strings.
     */
    private static void OnGetAuthCodeSuccess(String tag, String authcode)
    {
        PlayGames.getPlayersClient(mainAct).getCurrentPlayer().addOnCompleteListener(task -> {
            Log.i(TAG, "OnLoginResult(" + tag + ")");
            Log.i(TAG, "authCode " + authcode);

            JSONObject object = new JSONObject();
            try
            {
                object.put("platform", "Google");
                object.putOpt("tag", tag);
                Log.i(TAG, "getPlayersClient " + task.isSuccessful());
                if (false == mGoogleServicesAvailable)
                {
                    object.putOpt("success", false);
                }
                else
                {
                    if (authcode.equals(""))
                    {
                        object.putOpt("success", false);
                    }
                    else
                    {
                        if(task.isSuccessful())
                        {
                            object.putOpt("success", true);
                            object.putOpt("id", task.getResult().getPlayerId());
                            object.putOpt("displayName", task.getResult().getDisplayName());
                            object.putOpt("idToken", authcode);
                            object.putOpt("email", "");
                            object.putOpt("familyName", "");
                            object.putOpt("givenName", "");
                            object.putOpt("serverAuthCode", authcode);
                        }
                        else
                        {
                            object.putOpt("success", false);
                        }
                    }
                }

                Log.i(TAG, "OnLoginResult = " + object.toString());
                UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnLoginResult", object.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "get play data failed = " + tag);
                //刷新数据
                GoogleModule.OnGetAuthCodeSuccess(tag, authcode);
            }
        });
    }

    /**
     * True for the two tags that ask for a different account, which the silent path does not
     * handle.
     */
    private static boolean isForceChangedAccount(String tag)
    {
        if (tag.equals("ChangedAccount") || tag.equals("BindAccount"))
        {
            return true;
        }
        return false;
    }

    /**
     * Requests a server auth code with the OPEN_ID, EMAIL and PROFILE scopes. The false argument
     * leaves forceRefreshToken off. A failure is retried through this same method while the
     * counter allows it.
     */
    private static void OnLoginResult(String tag)
    {
        if (false == mGoogleServicesAvailable)
        {
            OnGetAuthCodeFailed(tag, "");
            return;
        }
        List<AuthScope> scopeList = new ArrayList<>();
        scopeList.add(AuthScope.OPEN_ID);
        scopeList.add(AuthScope.EMAIL);
        scopeList.add(AuthScope.PROFILE);
        mGamesSignInClient.requestServerSideAccess(SERVER_CLIENT_ID, false, scopeList)
                .addOnCompleteListener(task -> {
                    mGetAuthCodeTryCount++;
                    if (task.isSuccessful())
                    {
                        mGetAuthCodeTryCount = 0;
                        OnGetAuthCodeSuccess(tag, task.getResult().getAuthCode());
                        Log.i(TAG, "get auth success OnLoginResult(" + tag + ")");
                    }
                    else
                    {
                        Log.i(TAG, "get auth failed OnLoginResult(" + tag + ")");
                        if(mGetAuthCodeTryCount < 2)
                        {
                            OnLoginResult(tag);
                        }
                        else
                        {
                            OnGetAuthCodeFailed(tag, "");
                            Log.i(TAG, "get auth timeout  OnLoginResult(" + tag + ")");
                        }

                    }
                });
    }

    /**
     * When Play services are missing or outdated, this asks the library to make them available
     * and, for errors the user can resolve, shows the library's error dialog. It does not wait for
     * the outcome.
     */
    private static void onCheckGooglePlayServices()
    {
        Log.e(TAG, "onCheckGooglePlayServices");
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainAct);
        if (status != ConnectionResult.SUCCESS)
        {
            Log.e(TAG, "不支持Google服务");
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(mainAct);
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status))
            {
                // Results with this request code reach onActivityResult but are ignored there,
                // since only RC_SIGN_IN is handled.
                int REQUEST_CODE_GOOGLEPLAY_SETTINGS = 200;
                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(mainAct, status, REQUEST_CODE_GOOGLEPLAY_SETTINGS);
                errorDialog.show();
            }
            return;
        }
        else
        {
            Log.e(TAG, "支持Google服务");
        }
    }
}
