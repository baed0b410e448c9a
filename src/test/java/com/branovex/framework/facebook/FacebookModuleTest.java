/*
 * Checks the Facebook login, share and event paths against a Robolectric LauncherActivity. Results
 * are read from messages sent to Unity and from lines logged under AppEventsLogger's tag. Before
 * each test, the current access token and the status-check failure are reset, because both are
 * held statically and would otherwise reach the next test. Screens that the code starts for a
 * result are answered through answer(), which returns the result and drains the main looper so the
 * callbacks have run. Manager is also driven directly, as a second entry for login and tracking.
 */
package com.branovex.framework.facebook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.branovex.framework.UnityMessages;
import com.branovex.framework.launcher.LauncherActivity;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookModuleTest {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * One hour after the class loads, so tokens with this expiry stay valid for the whole run.
     */
    private static final Date LATER = new Date(System.currentTimeMillis() + 3_600_000);

    private LauncherActivity activity;

    @Before
    public void start() {
        AccessToken.setCurrentAccessToken(null);
        LoginManager.failStatusCheck(null);
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the screen the code started for a result, as the user would. */
    private Intent answer(int resultCode) {
        // Takes the oldest start-for-result not yet read; reading .intent fails with a
        // NullPointerException when nothing was started.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Replying with the same intent lets Robolectric deliver the result under the request code
        // it was started with.
        shadowOf(activity).receiveResult(screen, resultCode, null);
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    private static List<String> events() {
        List<String> lines = new ArrayList<>();
        // Each line is an event name, a space and its parameters as JSON.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppEventsLogger.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The newest OnLoginResult reports success for tag with the current token. */
    private static JSONObject assertLoggedIn(String tag) throws Exception {
        // Read first, so id and idToken are compared with the token the login left current.
        AccessToken token = AccessToken.getCurrentAccessToken();
        JSONObject result = new JSONObject(UnityMessages.last("OnLoginResult"));
        assertEquals("Facebook", result.getString("platform"));
        assertEquals(tag, result.getString("tag"));
        assertTrue(result.getBoolean("success"));
        assertEquals(token.getUserId(), result.getString("id"));
        assertEquals(token.getToken(), result.getString("idToken"));
        return result;
    }

    @Test
    public void loginScreenOkSendsTheNewTokenAndCancelSendsFailure() throws Exception {
        // With no current token, login opens the login screen, asking for email and
        // public_profile.
        activity.login(2, "Normal");
        Intent screen = answer(Activity.RESULT_OK);
        assertEquals(LoginManager.ACTION_LOGIN, screen.getAction());
        assertEquals(List.of("email", "public_profile"), screen.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        assertLoggedIn("Normal");

        // Clearing the token forces a screen again instead of the at-once answer tested below.
        AccessToken.setCurrentAccessToken(null);
        activity.login(2, "Again");
        answer(Activity.RESULT_CANCELED);
        JSONObject result = new JSONObject(UnityMessages.last("OnLoginResult"));
        assertEquals("Again", result.getString("tag"));
        assertFalse(result.getBoolean("success"));
        // Two results in all: the success and this cancel.
        assertEquals(2, UnityMessages.of("OnLoginResult").size());
    }

    @Test
    public void validTokenAnswersAtOnceUnlessExpiredOrAccountChanges() throws Exception {
        // A valid, unexpired token lets a Normal login answer from the token without starting any
        // screen.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", List.of("email"), LATER));
        activity.login(2, "Normal");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        JSONObject result = new JSONObject(UnityMessages.last("OnLoginResult"));
        assertTrue(result.getBoolean("success"));
        assertEquals("42", result.getString("id"));
        assertEquals("tok", result.getString("idToken"));

        AccessToken expired = new AccessToken("old", "7", List.of("email"), new Date(0));
        AccessToken valid = new AccessToken("tok", "42", List.of("email"), LATER);
        // Each row pairs a tag with the token made current, and every case must open the login
        // screen: Normal because the token expired, ChangedAccount and BindAccount even with a
        // valid one, after which no token is current.
        String[][] cases = {{"Normal", "expired"}, {"ChangedAccount", "valid"}, {"BindAccount", "valid"}};
        for (String[] c : cases) {
            AccessToken.setCurrentAccessToken(c[1].equals("valid") ? valid : expired);
            activity.login(2, c[0]);
            assertEquals(c[0], LoginManager.ACTION_LOGIN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            if (c[1].equals("valid")) {
                assertNull(c[0], AccessToken.getCurrentAccessToken());
            }
        }
        // Only the first, at-once login sent a result, since none of the three screens is
        // answered.
        assertEquals(1, UnityMessages.of("OnLoginResult").size());
    }

    @Test
    public void statusCheckErrorSendsAFailedLogin() throws Exception {
        LoginManager.failStatusCheck("status check failed");
        activity.login(2, "Normal");
        // Manager is set up in the same order and logs in after FacebookModule; both send only
        // platform, tag and success false, and neither opens a screen.
        Manager.onCreate(activity.getApplication());
        Manager.Init(activity);
        Manager.Login("Old");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("{\"platform\":\"Facebook\",\"tag\":\"Normal\",\"success\":false}",
                "{\"platform\":\"Facebook\",\"tag\":\"Old\",\"success\":false}"),
                UnityMessages.of("OnLoginResult"));
    }

    @Test
    public void sharePlantFormAsksPublishPermissionThenShares() {
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // Registering this package makes the Facebook app appear installed to the package manager.
        shadowOf(activity.getPackageManager()).installPackage(facebookApp);

        // PNG goes in as the share's image argument. The first share lacks publish_actions, so a
        // login screen comes before the share screen.
        activity.SharePlantForm(2, "share-1", PNG, "https://example.com");
        Intent login = answer(Activity.RESULT_OK);
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        assertEquals(List.of("publish_actions"), login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        // Answering the login OK leads straight to a photo share screen, whose OK sends the share
        // id to OnShareSuccess.
        Intent share = answer(Activity.RESULT_OK);
        assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
        assertEquals("photo", share.getStringExtra(ShareDialog.EXTRA_CONTENT_KIND));
        assertEquals(List.of("share-1"), UnityMessages.of("OnShareSuccess"));

        // The token now holds publish_actions, so the share screen opens at once.
        activity.SharePlantForm(2, "share-2", PNG, "https://example.com");
        assertEquals(ShareDialog.ACTION_SHARE, answer(Activity.RESULT_CANCELED).getAction());
        // A cancelled share sends "cancel" to OnShareError and adds nothing to OnShareSuccess.
        assertEquals(List.of("cancel"), UnityMessages.of("OnShareError"));
        assertEquals(List.of("share-1"), UnityMessages.of("OnShareSuccess"));
    }

    @Test
    public void shareWebLinkOpensTheLinkShare() {
        FacebookModule.ShareWebLink("share-3", "https://example.com/game");
        // The first screen started is already the link share, carrying the URL as its content URL.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareDialog.ACTION_SHARE, screen.intent.getAction());
        assertEquals("link", screen.intent.getStringExtra(ShareDialog.EXTRA_CONTENT_KIND));
        assertEquals("https://example.com/game", screen.intent.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
    }

    @Test
    public void trackLogsTheEventWithStringParametersAndSkipsBadJson() throws Exception {
        // Only the first call logs: malformed JSON and JSON without eventName are skipped. Values
        // are logged as strings, so 2 becomes "2", and eventName is not a parameter, which leaves
        // two keys.
        FacebookModule.Track("{\"eventName\":\"buy\",\"n\":2,\"item\":\"sword\"}");
        FacebookModule.Track("{oops");
        FacebookModule.Track("{\"n\":1}");
        List<String> events = events();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("buy "));
        // substring(4) drops the leading "buy ".
        JSONObject params = new JSONObject(events.get(0).substring(4));
        assertEquals(2, params.length());
        assertEquals("2", params.get("n"));
        assertEquals("sword", params.get("item"));
    }

    @Test
    public void managerLogsInThroughItsOwnScreenAndTracks() throws Exception {
        // Manager takes onCreate with the application before Init with the activity.
        Manager.onCreate(activity.getApplication());
        Manager.Init(activity);
        Manager.Login("Old");
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Manager asks only for public_profile, not the email and public_profile that
        // FacebookModule requests.
        assertEquals(List.of("public_profile"), screen.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        // The result goes straight to Manager.onActivityResult, using the request code the screen
        // was started with.
        Manager.onActivityResult(screen.requestCode, Activity.RESULT_OK, null);
        JSONObject result = assertLoggedIn("Old");
        // displayName and email are present but empty.
        assertEquals("", result.getString("displayName"));
        assertEquals("", result.getString("email"));

        Manager.Track("{\"eventName\":\"level\",\"stage\":3}");
        // The events list holds exactly this line, with stage 3 logged as the string "3".
        assertEquals(List.of("level {\"stage\":\"3\"}"), events());
    }
}
