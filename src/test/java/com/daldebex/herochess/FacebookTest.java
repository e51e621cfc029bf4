/*
 * Tests MainActivity's Facebook bridge: login results sent to native code, the friends list read
 * from a Graph reply, and app events logged. Native calls are captured in
 * NativeLibraryShadow.calls, and the Graph replies are placed in GraphRequest.graph. Logged events
 * are read from g's lists. Each test resets, launches and then clears the native call list, so
 * only the test's own calls remain.
 */
package com.daldebex.herochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.facebook.GraphRequest;
import com.facebook.a.g;
import com.facebook.login.LoginManager;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * The native call expected whenever no usable friends list exists: all three arguments are
     * null.
     */
    private static final String NO_FRIENDS = "nativeFacebookFriendsReceived(null, null, null)";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        NativeLibraryShadow.calls.clear();
    }

    /**
     * Starts a login, checks it was launched for a result with exactly the public_profile and
     * user_friends permissions, then delivers resultCode and data as that result.
     */
    private void logIn(int resultCode, Intent data) throws Exception {
        AppHost.call("logIntoFacebook");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        assertEquals(List.of("public_profile", "user_friends"), login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        shadowOf(activity).receiveResult(login.intent, resultCode, data);
    }

    @Test
    public void loginGivesNativeTheUserIdAndNullOnCancelOrError() throws Exception {
        logIn(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-77"));
        logIn(Activity.RESULT_CANCELED, null);
        // A successful result that carries no user id must still report null, the same as a
        // cancel.
        logIn(Activity.RESULT_OK, new Intent());
        assertEquals(List.of("nativeFacebookLoginCallback(fb-77)", "nativeFacebookLoginCallback(null)",
                "nativeFacebookLoginCallback(null)"), NativeLibraryShadow.calls);
    }

    @Test
    public void friendsComeFromTheGraphOnceLoggedIn() throws Exception {
        // Asking before any login must give the all-null answer.
        AppHost.call("getFacebookFriends");
        assertEquals(List.of(NO_FRIENDS), NativeLibraryShadow.calls);

        logIn(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-77"));
        GraphRequest.graph.put("/me/friends", new JSONObject("{\"data\":["
                + "{\"id\":\"1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"https://pic.invalid/1\"}}},"
                + "{\"id\":\"2\",\"name\":\"Bob\",\"picture\":{\"data\":{\"url\":\"https://pic.invalid/2\"}}}]}"));
        NativeLibraryShadow.calls.clear();
        AppHost.call("getFacebookFriends");
        // The three lists run parallel in reply order: names, ids and picture URLs.
        assertEquals(List.of("nativeFacebookFriendsReceived([Ann, Bob], [1, 2], [https://pic.invalid/1, https://pic.invalid/2])"),
                NativeLibraryShadow.calls);
    }

    @Test
    public void badGraphReplyGivesNulls() throws Exception {
        logIn(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-77"));
        // One friend without a picture must make the whole answer null rather than a partial list.
        GraphRequest.graph.put("/me/friends", new JSONObject("{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"}]}"));
        NativeLibraryShadow.calls.clear();
        AppHost.call("getFacebookFriends");
        assertEquals(List.of(NO_FRIENDS), NativeLibraryShadow.calls);
    }

    @Test
    public void eventsReachTheLoggerWithTheirParameters() throws Exception {
        // Eight calls but six expected names: kinds 2 and -1 must log nothing. Kind 0 must log
        // tutorial completion with fb_success true; kind 1 with 12 must log a level with fb_level
        // 12.
        AppHost.call("logFacebookEvent", 0, 1);
        AppHost.call("logFacebookEvent", 1, 12);
        AppHost.call("logFacebookEvent", 2, 1);
        AppHost.call("logFacebookEvent", -1, 1);
        AppHost.call("facebookTrackScreen", "Shop", "ShopScene");
        AppHost.call("facebookTrackEvent", "opened_chest");
        AppHost.call("facebookTrackEventWithParams", "won", new String[] {"boss", "7"});
        AppHost.call("facebookTrackPurchase", "EUR", 1.99);

        assertEquals(List.of("fb_mobile_tutorial_completion", "fb_mobile_level_achieved", "set_current_screen",
                "opened_chest", "won", "purchase"), g.names);
        assertTrue(g.params.get(0).getBoolean("fb_success"));
        assertEquals(12, g.params.get(1).getInt("fb_level"));
        assertEquals("ShopScene", g.params.get(2).getString("className"));
        assertEquals(List.of("boss", "7"), List.of(g.params.get(4).getStringArray("params")));
        // The amount is expected as the string "1.99", not a number.
        assertEquals("1.99", g.params.get(5).getString("amount"));
        assertEquals("EUR", g.params.get(5).getString("currency"));
    }
}
