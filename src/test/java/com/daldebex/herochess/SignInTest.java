/*
 * Checks MainActivity's sign-in and deep-link start by reading the native call log in order: a
 * Firebase id token has to reach native code before the Branch session is reported complete. The
 * tests differ in what exists at launch: a saved session, no user, a token from native code, a
 * Play Games result, a link or a notification intent. They idle the main looper where results
 * arrive later. The last tests check that a notification launch is handled once and how
 * notification request codes count up and reset.
 */
package com.daldebex.herochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.auth.api.Auth;
import com.google.firebase.auth.FirebaseAuth;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Seen in the log when no user is signed in at launch, and absent when a saved session exists.
     */
    private static final String GET_AUTH_TOKEN = "nativeSendRequest(GetAuthToken)";
    /**
     * Session completion with battle 0 and an empty quest, as logged when the launch carries no
     * battle link.
     */
    private static final String SESSION_DONE = "nativeBranchSessionInitCompleted(0, )";

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static List<String> calls() {
        return NativeLibraryShadow.calls;
    }

    private static void assertTokenThenBranchSession(String token) {
        // indexOf gives -1 for a missing call, so the first check fails then; the second fails if
        // the session call is missing or was logged before the token.
        int index = calls().indexOf("nativeSetFirebaseToken(" + token + ")");
        assertTrue(index >= 0);
        assertTrue(calls().indexOf(SESSION_DONE) > index);
    }

    private static MainActivity launchSignedIn(Intent intent) {
        // Called before launch; the token the first test expects, id-token:custom:saved-session:1,
        // carries this argument.
        FirebaseAuth.getInstance().a("saved-session");
        return AppHost.launch(intent).get();
    }

    @Test
    public void signedInUserSendsTheIdTokenThenStartsTheBranchSession() {
        launchSignedIn(new Intent(Intent.ACTION_MAIN));
        assertTokenThenBranchSession("id-token:custom:saved-session:1");
        assertFalse(calls().contains(GET_AUTH_TOKEN));
    }

    @Test
    public void withoutUserNativeIsAskedForATokenAndAgainAfterThreeSeconds() {
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, Collections.frequency(calls(), GET_AUTH_TOKEN));
        // The second request comes after three seconds of looper time with still no user.
        AppHost.idleFor(3000);
        assertEquals(2, Collections.frequency(calls(), GET_AUTH_TOKEN));
    }

    @Test
    public void customTokenFromNativeSignsInAndStopsTheSecondRequest() throws Exception {
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // A token from native code signs in and cancels the pending retry, so after three seconds
        // the count is still one.
        AppHost.call("receivedAuthToken", "server-token");
        assertTokenThenBranchSession("id-token:custom:server-token:1");
        AppHost.idleFor(3000);
        assertEquals(1, Collections.frequency(calls(), GET_AUTH_TOKEN));
    }

    @Test
    public void refusedCustomTokenGivesInvalid4ThenTheBranchSession() throws Exception {
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // An empty token is refused; INVALID4 is sent in its place, and the session still
        // completes after it.
        AppHost.call("receivedAuthToken", "");
        assertTokenThenBranchSession("INVALID4");
    }

    @Test
    public void refreshSendsAFreshTokenOnlyWhenSignedIn() throws Exception {
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        AppHost.call("refreshFirebaseToken");
        assertFalse(calls().stream().anyMatch(call -> call.startsWith("nativeSetFirebaseToken")));

        // Cleared so the single call from the second refresh is the whole log.
        calls().clear();
        FirebaseAuth.getInstance().a("later");
        AppHost.call("refreshFirebaseToken");
        assertEquals(List.of("nativeSetFirebaseToken(id-token:custom:later:1)"), calls());
    }

    @Test
    public void playGamesResultSignsInWithItsServerAuthCode() {
        MainActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        Intent data = new Intent().putExtra(Auth.EXTRA_ACCOUNT_ID, "g1").putExtra(Auth.EXTRA_SERVER_AUTH_CODE, "code7");
        // With request code 1213 and RESULT_OK, the resulting token carries the server auth code,
        // code7.
        activity.onActivityResult(1213, Activity.RESULT_OK, data);
        AppHost.idle();
        assertTokenThenBranchSession("id-token:playgames:code7:1");
    }

    @Test
    public void failedPlayGamesSignInFallsBackToTheAnonymousPath() {
        MainActivity activity = launchSignedIn(new Intent(Intent.ACTION_MAIN));
        // A signed-in launch doesn't ask for a token, so this single GetAuthToken comes from the
        // cancelled result.
        activity.onActivityResult(1213, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertEquals(1, Collections.frequency(calls(), GET_AUTH_TOKEN));

        // An OK result without a server auth code adds no second request; the count stays at one.
        activity.onActivityResult(1213, Activity.RESULT_OK, new Intent().putExtra(Auth.EXTRA_ACCOUNT_ID, "g1"));
        AppHost.idle();
        assertEquals(1, Collections.frequency(calls(), GET_AUTH_TOKEN));
    }

    @Test
    public void referralLinkOnTheFirstSessionThenABattleLink() {
        MainActivity activity = launchSignedIn(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://share.link.invalid/overview?player_id=42&player_name=Ann")));
        // A first session from an overview link reports the referrer's player_id and a plain
        // session end.
        assertTrue(calls().contains("nativeBranchHandleReferral(42)"));
        assertTrue(calls().contains(SESSION_DONE));

        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.link.invalid/boss?battle_id=7&quest_id=q3")));
        // A new intent plus branchLogin runs another session, whose battle and quest come from the
        // boss link's query.
        activity.branchLogin();
        AppHost.idle();
        assertTrue(calls().contains("nativeBranchSessionInitCompleted(7, q3)"));
    }

    @Test
    public void branchErrorStillCompletesTheSession() {
        // A link with no path still ends in a completed session but reports no referral.
        launchSignedIn(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.link.invalid/")));
        assertTrue(calls().contains(SESSION_DONE));
        assertFalse(calls().stream().anyMatch(call -> call.startsWith("nativeBranchHandleReferral")));
    }

    private static Notification push(Map<String, String> data, long sentAt) {
        return AppHost.push(data, sentAt, "Boss is here", "Fight now");
    }

    @Test
    public void launchFromANotificationIsHandledOnce() {
        Notification notification = push(Map.of("battle_id", "7", "redirect", "shop"), 1700000000000L);
        // The tap intent saved in the notification's content intent becomes the launch intent.
        MainActivity activity = launchSignedIn(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(1, calls().stream().filter(call -> call.startsWith("nativeHandleNotificationRedirect")
                && call.contains("redirect=shop")).count());
        assertTrue(calls().contains("nativeHandleNotificationTracking(Boss is here, Fight now, 7)"));
        // From a notification the quest is null, whereas a launch without a link gives an empty
        // string.
        assertTrue(calls().contains("nativeBranchSessionInitCompleted(7, null)"));

        // A second session on the same intent doesn't track the notification again.
        activity.branchLogin();
        AppHost.idle();
        assertEquals(1, calls().stream().filter(call -> call.startsWith("nativeHandleNotificationTracking")).count());
    }

    @Test
    public void notificationsTakeNewRequestCodesUntilResumeClearsThem() {
        Notification first = push(Map.of("battle_id", "7"), 1L);
        Notification second = push(Map.of(), 2L);
        // Request codes count up from 0, one per posted notification; the sent-at times 1 and 2
        // play no part.
        assertEquals(0, shadowOf(first.contentIntent).getRequestCode());
        assertEquals(1, shadowOf(second.contentIntent).getRequestCode());
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // from_notif is a double extra of 1.0, and battle_id is copied both as is and with a
        // param_ prefix.
        assertEquals(1.0, tap.getDoubleExtra("from_notif", 0), 0);
        assertEquals("7", tap.getStringExtra("param_battle_id"));
        assertEquals("7", tap.getStringExtra("battle_id"));
        assertEquals("Boss is here", tap.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Fight now", tap.getStringExtra(Intent.EXTRA_TEXT));

        // Launching resumes the activity, which is expected to cancel every shown notification and
        // start the codes again at 0.
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(0, shadowOf(push(Map.of(), 3L).contentIntent).getRequestCode());
    }
}
