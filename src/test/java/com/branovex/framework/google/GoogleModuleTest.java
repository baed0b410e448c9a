/*
 * Exercises GoogleModule's sign-in, product query, billing and review paths under Robolectric.
 * Whether the Play services and Play Store packages are installed decides what is available.
 * Before each test, reflection returns five private statics to the values a new process has,
 * PlayGames fails no calls, Play Store state is reset, and two products are catalogued. start()
 * installs packages before building LauncherActivity, since availability is settled during
 * start-up. Results are read from OnLoginResult, OnPayUpdate and OnReviewResult messages and from
 * AppEventsLogger lines.
 */
package com.branovex.framework.google;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.branovex.framework.UnityMessages;
import com.branovex.framework.launcher.LauncherActivity;
import com.google.android.gms.games.PlayGames;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleModuleTest {

    private static final String GMS = "com.google.android.gms";
    private static final String STORE = "com.android.vending";
    /**
     * Unavailable-services failure: success comes before tag, unlike the platform-first shape that
     * a failed Play Games call sends.
     */
    private static final String FAILED = "{\"success\":false,\"tag\":\"Normal\"}";

    private ActivityController<LauncherActivity> controller;

    /** GoogleModule's statics outlive a test; a fresh process starts with these values. */
    @Before
    public void resetStaticState() throws Exception {
        // Pairs of field name and fresh value; a misspelt name makes getDeclaredField throw
        // NoSuchFieldException, and every test fails.
        Object[][] fresh = {{"mGoogleServicesAvailable", false}, {"mSignTryCount", 0},
                {"mGetAuthCodeTryCount", 0}, {"tempResultTag", null}, {"mBillingManager", null}};
        for (Object[] f : fresh) {
            Field field = GoogleModule.class.getDeclaredField((String) f[0]);
            // The fields are private, and set(null, ...) works because they are static.
            field.setAccessible(true);
            field.set(null, f[1]);
        }
        PlayGames.failCalls();
        BillingClient.resetPlayStore();
        // Arguments are id, title, name, description, price in micros, currency and price text;
        // 1990000 micros is 1.99, matching "$1.99".
        BillingClient.addToCatalogue(ProductDetails.inApp("gems_100", "100 Gems (Isle)", "100 Gems",
                "A bag of gems", 1990000, "USD", "$1.99"));
        BillingClient.addToCatalogue(ProductDetails.subscription("vip_month", "VIP (Isle)", "VIP",
                "Monthly VIP", "offer-1", 4990000, "EUR", "\u20ac4.99"));
    }

    private LauncherActivity start(String... packages) {
        install(packages);
        // Packages go in first, because GoogleModule checks them while the activity starts.
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Installed on the application's package manager, so packages added after start are
            // seen by later Init or StartConnectGoogle calls.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static void signIn() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ada.lovelace@gmail.com", "com.google"));
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static String order(String id, String product, String type) {
        // For ord-1, gems_100, inapp this gives
        // {"insideOrderId":"ord-1","insideSid":123,"productID":"gems_100","paytype":"inapp"}; note
        // productID here against productId in replies.
        return "{\"insideOrderId\":\"" + id + "\",\"insideSid\":123,\"productID\":\"" + product
                + "\",\"paytype\":\"" + type + "\"}";
    }

    private static void pay(String id, String product, String type) {
        GoogleModule.Pay(order(id, product, type));
        // Lets billing callbacks posted to the main looper run before OnPayUpdate is read.
        idle();
    }

    private static JSONObject lastPay() throws Exception {
        return new JSONObject(UnityMessages.last("OnPayUpdate"));
    }

    @Test
    public void initWithoutPlayServicesShowsErrorDialogAndStaysUnavailable() throws Exception {
        LauncherActivity activity = start(STORE);
        signIn();
        // With only the Play Store installed, start-up shows the services error dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Google Play services error: SERVICE_MISSING", shadowOf(dialog).getMessage().toString());
        // While unavailable, login fails, no sku data is kept, and none of the pay, connect,
        // lost-order or purchase-report calls sends OnPayUpdate.
        GoogleModule.SilentLogin("Normal");
        assertEquals(FAILED, UnityMessages.last("OnLoginResult"));
        GoogleModule.QuerySkuDetails("gems_100", "inapp");
        assertEquals("", GoogleModule.GetSkuData("gems_100"));
        pay("ord-1", "gems_100", "inapp");
        GoogleModule.StartConnectGoogle();
        GoogleModule.CheckLostOrder("ord-1|123|gems_100|inapp");
        GoogleModule.ReportFBPurchaseEvent("{\"amount\":1.99,\"currency\":\"USD\",\"detail\":\"gems_100\"}");
        assertTrue(UnityMessages.of("OnPayUpdate").isEmpty());

        // Installing Play services and calling Init again makes queries and sign-in with the
        // already added account succeed.
        install(GMS);
        GoogleModule.Init(activity);
        GoogleModule.QuerySkuDetails("gems_100", "inapp");
        assertNotEquals("", GoogleModule.GetSkuData("gems_100"));
        GoogleModule.SilentLogin("Normal");
        assertTrue(new JSONObject(UnityMessages.last("OnLoginResult")).getBoolean("success"));
    }

    @Test
    public void silentLoginReportsThePlayerElseFails() throws Exception {
        LauncherActivity activity = start(GMS, STORE);
        // A failed sign-in is reported, and leaves nothing that holds back the next login.
        GoogleModule.SilentLogin("Normal");
        GoogleModule.SilentLogin("Normal");
        assertEquals(List.of(FAILED, FAILED), UnityMessages.of("OnLoginResult"));
        // A result arriving with no login pending sends nothing, as the count below shows.
        GoogleModule.onActivityResult(1, Activity.RESULT_OK, null);

        signIn();
        // ChangedAccount and BindAccount send no OnLoginResult here, so the count stays at the two
        // failures; Relogin then reports success under its own tag.
        GoogleModule.SilentLogin("ChangedAccount");
        GoogleModule.SilentLogin("BindAccount");
        assertEquals(2, UnityMessages.of("OnLoginResult").size());
        GoogleModule.SilentLogin("Relogin");
        JSONObject login = new JSONObject(UnityMessages.last("OnLoginResult"));
        assertTrue(login.getBoolean("success"));
        assertEquals("Relogin", login.getString("tag"));
        // The reported id is the current Play Games player's; idToken is non-empty and equals
        // serverAuthCode.
        assertEquals(PlayGames.getPlayersClient(activity).getCurrentPlayer().getResult().getPlayerId(),
                login.getString("id"));
        assertEquals("ada.lovelace", login.getString("displayName"));
        assertFalse(login.getString("idToken").isEmpty());
        assertEquals(login.getString("idToken"), login.getString("serverAuthCode"));
    }

    @Test
    public void failedPlayGamesTasksAreReportedNotThrown() throws Exception {
        start(GMS, STORE);
        signIn();
        // Failed sign-in checks still end in the server access request, which the player gets.
        PlayGames.failCalls("isAuthenticated", "signIn");
        GoogleModule.SilentLogin("Normal");
        // Failing getCurrentPlayer yields a reported failure, in the platform-first shape, rather
        // than an exception.
        PlayGames.failCalls("getCurrentPlayer");
        GoogleModule.SilentLogin("Normal");
        List<String> results = UnityMessages.of("OnLoginResult");
        assertEquals(2, results.size());
        assertTrue(new JSONObject(results.get(0)).getBoolean("success"));
        assertEquals("{\"platform\":\"Google\",\"tag\":\"Normal\",\"success\":false}", results.get(1));
    }

    @Test
    public void querySkuDetailsFillsSkuAndSubData() {
        start(GMS, STORE);
        // Every query clears the inapp cache, whatever its type, so the subs query goes first.
        GoogleModule.QuerySkuDetails("vip_month", "subs");
        // Ids are comma-separated; the empty entry and the uncatalogued "nope" store nothing, and
        // GetSkuData returns "" for them.
        GoogleModule.QuerySkuDetails("gems_100,,nope", "inapp");
        assertEquals("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems (Isle)\","
                + "\"name\":\"100 Gems\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,"
                + "\"price_currency_code\":\"USD\",\"description\":\"A bag of gems\"}",
                GoogleModule.GetSkuData("gems_100"));
        assertEquals("{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP (Isle)\","
                + "\"name\":\"VIP\",\"price\":\"\u20ac4.99\",\"price_amount_micros\":4990000,"
                + "\"price_currency_code\":\"EUR\",\"description\":\"Monthly VIP\"}",
                GoogleModule.GetSubData("vip_month"));
        assertEquals("", GoogleModule.GetSkuData("nope"));
    }

    @Test
    public void startConnectGoogleConnectsBillingAndOnDestroyEndsIt() throws Exception {
        // Without the Play Store billing is not connected: Pay answers resultCode -999, and
        // queries fill nothing.
        start(GMS);
        pay("ord-1", "gems_100", "inapp");
        assertEquals(-999, lastPay().getInt("resultCode"));
        GoogleModule.QuerySkuDetails("gems_100", "inapp");
        assertEquals("", GoogleModule.GetSkuData("gems_100"));

        install(STORE);
        // Once the store is installed, StartConnectGoogle connects billing, so the same query now
        // fills data.
        GoogleModule.StartConnectGoogle();
        GoogleModule.QuerySkuDetails("gems_100", "inapp");
        assertNotEquals("", GoogleModule.GetSkuData("gems_100"));
        // Destroying the activity ends billing and leaves GetSkuData empty again.
        controller.pause().stop().destroy();
        assertEquals("", GoogleModule.GetSkuData("gems_100"));
    }

    @Test
    public void payInappConsumesThenReportsAndUnpaidIsCanceled() throws Exception {
        LauncherActivity activity = start(GMS, STORE);
        // Truncated JSON is dropped with no OnPayUpdate.
        GoogleModule.Pay("{\"insideOrderId\":");
        idle();
        assertTrue(UnityMessages.of("OnPayUpdate").isEmpty());

        // Only the next flow ends paid: ord-1 reports 0 with its order fields, and ord-2 then gets
        // resultCode 1 with an empty productId.
        BillingClient.setNextPurchasePaid();
        pay("ord-1", "gems_100", "inapp");
        JSONObject paid = lastPay();
        assertEquals(0, paid.getInt("resultCode"));
        assertEquals("ord-1", paid.getString("insideOrderId"));
        assertEquals(123, paid.getLong("insideSid"));
        assertEquals("gems_100", paid.getString("productId"));
        assertEquals(activity.getPackageName(), paid.getString("packageName"));
        // Play order ids here begin with "GPA.".
        assertTrue(paid.getString("orderId").startsWith("GPA."));

        pay("ord-2", "gems_100", "inapp");
        assertEquals("{\"platform\":\"Google\",\"resultCode\":1,\"productId\":\"\"}",
                UnityMessages.last("OnPayUpdate"));
    }

    @Test
    public void paySubsKeepsItOwnedAndDeliversItInsteadOfANewFlow() throws Exception {
        start(GMS, STORE);
        BillingClient.setNextPurchasePaid();
        pay("ord-1", "vip_month", "subs");
        JSONObject first = lastPay();
        assertEquals(0, first.getInt("resultCode"));
        assertEquals("vip_month", first.getString("productId"));

        // The subscription stays owned, so a second Pay delivers it under ord-2 with the same
        // token.
        pay("ord-2", "vip_month", "subs");
        JSONObject again = lastPay();
        assertEquals(0, again.getInt("resultCode"));
        assertEquals("ord-2", again.getString("insideOrderId"));
        assertEquals(first.getString("token"), again.getString("token"));
    }

    @Test
    public void checkLostOrderDeliversAnOwnedUnconsumedPurchase() throws Exception {
        start(GMS, STORE);
        BillingClient.addToCatalogue(ProductDetails.inApp("coins_50", "50 Coins", "50 Coins", "Coins",
                990000, "USD", "$0.99"));
        // A second order replaces the first before its paid purchase lands: it stays unconsumed.
        BillingClient.setNextPurchasePaid();
        GoogleModule.Pay(order("ord-1", "gems_100", "inapp"));
        pay("ord-2", "coins_50", "inapp");
        // The first OnPayUpdate carries resultCode -999.
        assertEquals(-999, new JSONObject(UnityMessages.of("OnPayUpdate").get(0)).getInt("resultCode"));

        // A key without the fourth field, the pay type, is ignored, and the count stays at two.
        GoogleModule.CheckLostOrder("ord-1|123|gems_100");
        assertEquals(2, UnityMessages.of("OnPayUpdate").size());
        // The full key delivers the owned gems_100 purchase under ord-1; the same check again adds
        // nothing, leaving three.
        GoogleModule.CheckLostOrder("ord-1|123|gems_100|inapp");
        JSONObject lost = lastPay();
        assertEquals(0, lost.getInt("resultCode"));
        assertEquals("ord-1", lost.getString("insideOrderId"));
        assertEquals("gems_100", lost.getString("productId"));
        GoogleModule.CheckLostOrder("ord-1|123|gems_100|inapp");
        assertEquals(3, UnityMessages.of("OnPayUpdate").size());
    }

    @Test
    public void onReviewFinishesOnlyWithThePlayStore() {
        LauncherActivity activity = start(GMS);
        // Without the Play Store the review result is empty; once it is installed the result is
        // "finish".
        activity.OnReview();
        install(STORE);
        activity.OnReview();
        assertEquals(List.of("", "finish"), UnityMessages.of("OnReviewResult"));
    }

    @Test
    public void reportFBPurchaseEventUsesThePurchasedProductsCurrency() {
        start(GMS, STORE);
        BillingClient.setNextPurchasePaid();
        pay("ord-1", "vip_month", "subs");
        // The logged currency is the purchased product's EUR, not the request's USD; amount and
        // detail pass through as strings.
        GoogleModule.ReportFBPurchaseEvent("{\"amount\":4.99,\"currency\":\"USD\",\"detail\":\"vip_month\"}");
        List<ShadowLog.LogItem> fb = ShadowLog.getLogsForTag("AppEventsLogger");
        assertEquals("fb_mobile_purchase {\"fb_content\":\"vip_month\",\"_valueToSum\":\"4.99\","
                + "\"fb_currency\":\"EUR\"}", fb.get(fb.size() - 1).msg);
    }
}
