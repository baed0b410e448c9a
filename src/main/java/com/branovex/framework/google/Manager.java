/*
 * Connects a Unity game to Google Play Services sign-in and Google Play Billing for in-app (INAPP)
 * products, and sends results to the Unity object "SDKInterfaceServer" as JSON or "true"/"false"
 * messages. Init must run first: it stores the activity, checks Play Services, builds the sign-in
 * and billing clients and starts the billing connection, whose state in mBillingConnect gates the
 * SKU query, lookup and pay calls. Sign-in tries silent sign-in first and falls back to the
 * interactive sign-in activity, whose result comes back only through onActivityResult. A purchase
 * runs Pay, an optional consume, LaunchPurchase and then the purchases-updated listener, with the
 * game's order id and sid remembered per product between launch and callback.
 */
package com.branovex.framework.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager {

    /**
     * Set by Init and used as the context for both clients, as the owner of sign-in listeners and
     * as the activity that launches the sign-in and billing flows.
     */
    private static Activity mainAct;
    /**
     * Becomes true only when Init sees Play Services report SUCCESS; while it is false,
     * SilentLogin answers at once and OnLoginResult always reports success false.
     */
    private static boolean mGoogleServicesAvailable;

    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Latest signed-in account, overwritten by each sign-in attempt and set to null when
     * interactive sign-in fails; OnLoginResult reads it to decide success.
     */
    private static GoogleSignInAccount mGoogleSignInAccount;

    /**
     * Request code for the sign-in activity; onActivityResult handles only results carrying this
     * code.
     */
    private static final int RC_SIGN_IN = 9009115;
    private static final String TAG = "GoogleSDK";
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    /**
     * True after a successful billing setup and false after a disconnect; while false,
     * QuerySkuDetails and GetSkuData do nothing and Pay reports failure.
     */
    private static boolean mBillingConnect;
    /**
     * Counts consecutive failed setups and is reset on success; with the limit of 10, the first
     * attempt plus up to 10 retries gives 11 attempts at most.
     */
    private static int mBillingFailedCount;

    private static BillingClient mBillingClient;

    /**
     * When Play Services is unavailable this returns before any client is built, so
     * mBillingConnect stays false and the billing entry points stay inactive.
     */
    public static void Init(Activity activity) 
    {
        Log.d(TAG, "Init");

        Manager.mainAct = activity;
        // Runs before the availability check below so the user can be offered a resolution dialog
        // even when Init then returns early.
        onCheckGooglePlayServices();

        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainAct) != ConnectionResult.SUCCESS) {
            return;
        }
        
        mGoogleServicesAvailable = true;

        // Email and an ID token for SERVER_CLIENT_ID are requested so OnLoginResult can pass them
        // to the game.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(SERVER_CLIENT_ID)
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mainAct, gso);

        mBillingConnect = false;
        // The listener set here receives the outcome of each launchBillingFlow call made in
        // LaunchPurchase.
        mBillingClient = BillingClient.newBuilder(mainAct)
                .enablePendingPurchases()
                .setListener(mPurchasesUpdatedListener)
                .build();

        StartConnectBilling();
    }

    /**
     * On OK only the first purchase in the list is reported, paired with the order id and sid
     * LaunchPurchase stored for its SKU; any other code, or OK with an empty list, falls through
     * to handlePayFailUpdate with that code, so a user cancel sends USER_CANCELED as resultCode.
     */
    private static final PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                @Nullable List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            Log.d(TAG, "responseCode = " + responseCode);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    Log.d(TAG, "purchase = " + purchase.getOriginalJson());
                    handlePayUpdate(purchase, mNearInsideOrderId.get(purchase.getSku()), mNearInsideSid.get(purchase.getSku()));
                    return;
                }
            }

            handlePayFailUpdate(responseCode);
        }
    };

    /**
     * Each attempt registers a new state listener; the outcome is pushed to Unity and either marks
     * billing ready or schedules another attempt.
     */
    private static void StartConnectBilling() {
        Log.d(TAG, "StartConnectBilling");

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "StartConnectBilling success");
                    mBillingConnect = true;
                    mBillingFailedCount = 0;
                    UnityPlayer.UnitySendMessage("SDKInterfaceServer","OnConnectBilling","true");
                } else {
                    Log.d(TAG, "StartConnectBilling fail");

                    mBillingFailedCount++;

                    // Retries right away from the callback with no delay; once the count reaches
                    // 11, no further attempt is made until the next disconnect.
                    if (mBillingFailedCount <= 10)
                        StartConnectBilling();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mBillingConnect = false;
                UnityPlayer.UnitySendMessage("SDKInterfaceServer","OnConnectBilling","false");
                // Reconnecting after a disconnect does not check or change mBillingFailedCount.
                StartConnectBilling();
            }
        });
    }

    private static String[] SkuTags = null;
    /**
     * SkuDetails cache keyed by SKU id; RefreshSkuList adds or replaces entries, nothing removes
     * them, and GetSkuData reads them.
     */
    private static HashMap<String, SkuDetails> allSkuMap = new HashMap<>();

    /**
     * skuTags is a comma-separated id list: "gem_1,gem_2" becomes two ids, and spaces are not
     * trimmed, so they stay part of an id.
     */
    public static void QuerySkuDetails(String skuTags) {
        if (!mBillingConnect)
            return;

        Log.d(TAG, "QuerySkuDetails:" + skuTags);

        RefreshSkuList(skuTags.split(","));
    }

    /**
     * The parameter hides the static field of the same name. The query is asynchronous, and a
     * non-OK result leaves the cache as it was.
     */
    private static void RefreshSkuList(String[] SkuTags) {
        if (!mBillingConnect)
            return;

        Log.d(TAG, "RefreshSkuList");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        List<String> skuList = new ArrayList<>();

        for (String tag : SkuTags) {
            skuList.add(tag);
        }

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     @Nullable List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                Log.d(TAG, "sku{" + skuDetails.getSku() + "} = " + skuDetails.getOriginalJson());
                                allSkuMap.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                    }
                });
    }

    /**
     * Returns the SKU's raw details JSON only if an earlier QuerySkuDetails response has cached
     * it; otherwise, or while billing is down, it returns an empty string.
     */
    public static String GetSkuData(String skuId) {
        if (!mBillingConnect)
            return "";

        Log.d(TAG, "GetSkuData = " + skuId);

        if (allSkuMap.containsKey(skuId)) {
            return allSkuMap.get(skuId).getOriginalJson();
        }

        return "";
    }

    /**
     * Tags "ChangedAccount" and "BindAccount" sign out first and go straight to the sign-in
     * activity so another account can be chosen; any other tag tries silent sign-in first.
     */
    public static void SilentLogin(String tag)
    {
        if(mGoogleServicesAvailable == false)
        {
            OnLoginResult(tag);
            return;
        }

        if(isForceChangedAccount(tag))
        {
            mGoogleSignInClient.signOut().addOnCompleteListener(mainAct, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.d(TAG, "Sign out onComplete");

                    //用户登出成功继续登陆
                    loginToActivity(tag);
                }
            });
        }
        else{
            login(tag);
        }
    }

    /**
     * silentSignIn may already be complete when it returns; a successful task is read
     * synchronously, otherwise the listener handles it, and an ApiException or null account falls
     * back to interactive sign-in.
     */
    private static void login(String tag){
        Log.d(TAG, "SilentSignInSuccess = " + tag);

        Task<GoogleSignInAccount> account = mGoogleSignInClient.silentSignIn();
        if (account.isSuccessful()) {
            Log.d(TAG, "SilentSignInSuccess");
            mGoogleSignInAccount = account.getResult();
            OnLoginResult(tag);
        } else {

            account.addOnCompleteListener(mainAct, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    Log.d(TAG, "SilentSignInSuccess onComplete");

                    try {
                        mGoogleSignInAccount = task.getResult(ApiException.class);
                        if(mGoogleSignInAccount == null){
                            loginToActivity(tag);
                        }
                        else {
                            Log.d(TAG, "SilentSignInSuccess onComplete success");
                            OnLoginResult(tag);
                        }
                    } catch (ApiException e) {
                        loginToActivity(tag);
                    }
                }
            });
        }
    }

    /**
     * Tag of the sign-in activity in flight; while it is non-null further launches return at once,
     * so the later caller's tag gets no result of its own.
     */
    private  static String tempResultTag = null;

    private  static void loginToActivity(String tag){
        if(tempResultTag != null)
            return;

        Log.d(TAG, "Login("+ tag + ")");
        tempResultTag = tag;
        // The result comes back to the host activity under RC_SIGN_IN and must be forwarded to
        // onActivityResult.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mainAct.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Must be called from the host activity's onActivityResult; resultCode is not read, because
     * success is decided only from the sign-in task in data.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RC_SIGN_IN) {

            // Reading and clearing the pending tag before anything else lets a new sign-in start
            // even if this one fails.
            String Tag = tempResultTag;
            tempResultTag = null;

            Log.d(TAG, "onActivityResult Tag = " + Tag);

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                mGoogleSignInAccount = task.getResult(ApiException.class);

            } catch (ApiException e) {
                // Logs the sign-in status text and numeric code; the account is then cleared so
                // the game receives success false.
                Log.e(TAG,"SignInResult:failed message=" + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                Log.e(TAG,"SignInResult:failed code=" + e.getStatusCode());
                mGoogleSignInAccount = null;
            }

            OnLoginResult(Tag);
        }
    }
    
    private static boolean isForceChangedAccount(String tag){
    	return  tag.equals("ChangedAccount") || tag.equals("BindAccount");
    }

    /**
     * putOpt leaves out any key whose value is null, so fields the account lacks are missing from
     * the JSON rather than null.
     */
    private static void OnLoginResult(String tag)
    {
        Log.d(TAG, "OnLoginResult("+ tag + ")");
        JSONObject json = new JSONObject();

        try {
            json.put("platform", "Google");
            json.putOpt("tag",tag);
            if (!mGoogleServicesAvailable) {
                json.putOpt("success", false);
            } else if (mGoogleSignInAccount != null) {
                json.putOpt("success", true);
                json.putOpt("id", mGoogleSignInAccount.getId());
                json.putOpt("displayName", mGoogleSignInAccount.getDisplayName());
                json.putOpt("idToken", mGoogleSignInAccount.getIdToken());
                json.putOpt("email", mGoogleSignInAccount.getEmail());
                json.putOpt("familyName", mGoogleSignInAccount.getFamilyName());
                json.putOpt("givenName", mGoogleSignInAccount.getGivenName());
                json.putOpt("serverAuthCode", mGoogleSignInAccount.getServerAuthCode());
            } else {
                json.putOpt("success", false);
            }
            Log.d(TAG, "OnLoginResult success = " + json.optBoolean("success"));
            UnityPlayer.UnitySendMessage("SDKInterfaceServer","OnLoginResult",json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Game order id and sid per product id from the latest LaunchPurchase, read when the purchases
     * listener fires; a newer launch of the same product overwrites both.
     */
    private static HashMap<String, String> mNearInsideOrderId = new HashMap<>();
    private static HashMap<String, Long> mNearInsideSid = new HashMap<>();

    /**
     * payJson must hold insideOrderId, insideSid and productID; if any is missing or the JSON is
     * malformed, the exception is printed and nothing is sent to Unity.
     */
    public static void Pay(String payJson)
    {
        if (!mBillingConnect) {
            // This code is sent as resultCode without any purchase data.
            handlePayFailUpdate(-999);
            return;
        }

        Log.e(TAG,"Pay = " + payJson);

        JSONObject data = null;
        try {
            data = new JSONObject(payJson);
            final String  insideOrderId = data.getString("insideOrderId");
            final long insideSid = data.getLong("insideSid");
            final String productID = data.getString("productID");

            // 查询当前购买商品是否已经消耗了
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            // An owned purchase of the same product is handled here instead of launching a new
            // flow.
            for (Purchase purchase : purchasesResult.getPurchasesList()){
                if(purchase.getSku().equals(productID)){
                    Log.e(TAG,"Pay queryPurchases success = " + purchase.isAcknowledged());
                    // 已确认的先消耗再重新购买，未确认的直接处理
                    if(purchase.isAcknowledged()){
                        // The new flow starts only if the consume returns OK; on any other code
                        // nothing is launched and nothing is sent to Unity.
                        ConsumePurchase(purchase, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    LaunchPurchase(productID, insideOrderId, insideSid);
                                }
                            }
                        });
                    }
                    else
                    {
                        // Reports the existing purchase with this call's order id and sid, without
                        // consuming it.
                        handlePayUpdate(purchase, insideOrderId, insideSid);
                    }
                    return;
                }
            }

            LaunchPurchase(productID, insideOrderId, insideSid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * resultCode 0 marks success; the message carries the Play order data, purchase token and
     * signature, together with the game's own ids.
     */
    private static void handlePayUpdate(Purchase purchase, String insideOrderId, long insideSid){

        Log.e(TAG,"handlePayUpdate purchase =" + purchase.getSku() + " insideOrderId = " + insideOrderId + " insideSid =" + insideSid);

        JSONObject data = new JSONObject();

        try {
            data.put("platform", "Google");
            data.putOpt("orderId", purchase.getOrderId());
            data.putOpt("packageName", purchase.getPackageName());
            data.putOpt("state", purchase.getPurchaseState());
            data.putOpt("token", purchase.getPurchaseToken());
            data.putOpt("time", purchase.getPurchaseTime());
            data.putOpt("signature", purchase.getSignature());
            data.putOpt("insideOrderId", insideOrderId);
            data.putOpt("insideSid", insideSid);
         	data.putOpt("productId", purchase.getSku());
            data.put("resultCode", 0);

            UnityPlayer.UnitySendMessage("SDKInterfaceServer","OnPayUpdate",data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failure that is not tied to a purchase, so productId is empty and resultCode
     * carries the billing or local code.
     */
    private static void handlePayFailUpdate(int resultCode){

        Log.d(TAG, "handlePayFailUpdate");

        JSONObject data = new JSONObject();

        try {
            data.put("platform", "Google");
            data.put("resultCode", resultCode);
            data.put("productId", "");
            UnityPlayer.UnitySendMessage("SDKInterfaceServer","OnPayUpdate",data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches details for this single product and launches the flow for the first result; the ids
     * are stored before launch because the outcome arrives later in mPurchasesUpdatedListener.
     */
    private static void LaunchPurchase(String productID, String insideOrderId, long insideSid){

        Log.e(TAG,"LaunchPurchase purchase =" + productID + " insideOrderId = " + insideOrderId + " insideSid =" + insideSid);


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        List<String> skuList = new ArrayList<>();
        skuList.add(productID);

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     @Nullable List<SkuDetails> skuDetailsList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "LaunchPurchase querySkuDetailsAsync success");

                            for (SkuDetails skuDetails : skuDetailsList) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build();

                                mNearInsideOrderId.put(productID, insideOrderId);
                                mNearInsideSid.put(productID, insideSid);

                                BillingResult result = mBillingClient.launchBillingFlow(mainAct, flowParams);
                                int responseCode = result.getResponseCode();

                                Log.e(TAG,"Flow responseCode = " + responseCode);

                                // An OK launch sends nothing here, since the listener will report
                                // the outcome; only a launch that fails at once is reported now.
                                if(responseCode != BillingClient.BillingResponseCode.OK) {
                                    handlePayFailUpdate(responseCode);
                                }
                                return;
                            }
                        }

                        // Reached when the query fails or returns no details; an OK query with an
                        // empty list is therefore reported with code OK as a failure.
                        handlePayFailUpdate(billingResult.getResponseCode());
                    }
                });
    }

    /**
     * Consumes by purchase token so the product can be bought again; the result goes only to the
     * caller's listener.
     */
    private static void ConsumePurchase(Purchase purchase,  ConsumeResponseListener responseListener) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        mBillingClient.consumeAsync(consumeParams, responseListener);
    }

    /**
     * Depends on mainAct, so it must run after Init stores the activity.
     */
    private static void onCheckGooglePlayServices() {
        Log.e(TAG,"onCheckGooglePlayServices");

        int googlePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainAct);

        if (googlePlayServicesCheck == ConnectionResult.SUCCESS) {
            Log.e(TAG,"支持Google服务");
        } else {
            Log.e(TAG,"不支持Google服务");

            // Asks Play Services to prompt the user to install or update; the dialog below is
            // shown only when the error can be resolved by the user.
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(mainAct);

            if (GoogleApiAvailability.getInstance().isUserResolvableError(googlePlayServicesCheck)) {
                GoogleApiAvailability.getInstance().getErrorDialog(mainAct, googlePlayServicesCheck, 200).show();
            }
        }
    }
}
