/*
 * Tests MainActivity's analytics entry points by calling its static methods as native code would,
 * through AppHost.call. Each test checks what was recorded by the analytics library classes and in
 * NativeLibraryShadow.calls. AppHost.reset runs before each test, so recorded lists and flags from
 * earlier tests are gone. Tests that need activity state launch MainActivity first; those that
 * only check how arguments become library events call the static methods directly.
 */
package com.daldebex.herochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import com.a.a.d_2;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Before
    public void setUp() throws Exception {
        // The recorders read here are static, so without this reset a test would see events left
        // by the one before it.
        AppHost.reset();
    }

    /**
     * Launches the app and polls until the ad id has reached native code. It returns the first
     * recorded call, e.g. "nativeAssignAdId(" + AD_ID + ")". The assertTrue guarantees that
     * findFirst has a value.
     */
    private static String adIdGivenToNative() throws InterruptedException {
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(AppHost.idleUntilCalled("nativeAssignAdId"));
        return NativeLibraryShadow.calls.stream().filter(call -> call.startsWith("nativeAssignAdId")).findFirst().get();
    }

    @Test
    public void deviceAdIdReachesNative() throws Exception {
        assertEquals("nativeAssignAdId(" + AppHost.AD_ID + ")", adIdGivenToNative());
    }

    @Test
    public void limitedTrackingGivesDisabled() throws Exception {
        // With limit-ad-tracking turned on, the id is replaced by DISABLED even though reset
        // stored AD_ID.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), AdvertisingIdClient.KEY_LIMIT_TRACKING, 1);
        assertEquals("nativeAssignAdId(DISABLED)", adIdGivenToNative());
    }

    @Test
    public void failedLookupGivesDisabled() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), AdvertisingIdClient.KEY_ID, "");
        assertEquals("nativeAssignAdId(DISABLED)", adIdGivenToNative());
    }

    @Test
    public void answersEventCarriesThePairs() throws Exception {
        // The flat array alternates keys and values: {"level","3","hero","knight"} becomes the
        // attributes {level=3, hero=knight}.
        AppHost.call("sendToAnswers", "level_up", new String[] {"level", "3", "hero", "knight"});
        CustomEvent event = Answers.getInstance().events.get(0);
        assertEquals("level_up", event.name);
        assertEquals(Map.of("level", "3", "hero", "knight"), event.attributes);
    }

    @Test
    public void firebaseEventNameIsCutAndCleaned() throws Exception {
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // Both expected names have underscores in place of dots and begin with a letter. The first
        // has 39 characters, within Firebase's 40-character limit for event names, so the front of
        // the 48-character underscored name has been cut away. Only the first event's parameters
        // are checked.
        AppHost.call("sendToFirebase", "com.game.analytics.battle_won.against.the_boss_9", new String[] {"boss", "7"});
        AppHost.call("sendToFirebase", "_shop.open", new String[0]);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        assertEquals(List.of("analytics_battle_won_against_the_boss_9", "shop_open"), analytics.names);
        assertEquals("7", analytics.params.get(0).getString("boss"));
    }

    @Test
    public void attributionIsSentOnceAfterBootstrap() throws Exception {
        MainActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        // The attribution arrives before kochavaBootstrap has run. The assertion two lines down
        // requires that nothing reaches native code yet.
        Tracker.attributionArrived("{\"network\":\"ads\"}");
        AppHost.idle();
        assertFalse(NativeLibraryShadow.calls.stream().anyMatch(call -> call.startsWith("nativeKochavaAttribution")));

        // Bootstrapping twice and then sending a second payload must still yield exactly one
        // native call. That call carries the first payload, and the same payload is saved under
        // "attribution" in the "activity_prefs" preferences.
        AppHost.call("kochavaBootstrap");
        AppHost.call("kochavaBootstrap");
        activity.onAttributionUpdated("{\"network\":\"other\"}");
        String expected = "nativeKochavaAttribution(" + Tracker.getDeviceId() + ", {\"network\":\"ads\"})";
        assertEquals(1, NativeLibraryShadow.calls.stream().filter(call -> call.startsWith("nativeKochavaAttribution")).count());
        assertTrue(NativeLibraryShadow.calls.contains(expected));
        assertEquals("{\"network\":\"ads\"}", activity.getSharedPreferences("activity_prefs", Context.MODE_PRIVATE)
                .getString("attribution", null));
    }

    @Test
    public void attributionAlreadyThereIsTakenAtBootstrap() throws Exception {
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // Here the attribution is already present when kochavaBootstrap runs, so bootstrap itself
        // must deliver it.
        Tracker.attributionArrived("{\"network\":\"ads\"}");
        AppHost.call("kochavaBootstrap");
        assertTrue(NativeLibraryShadow.calls.contains("nativeKochavaAttribution(" + Tracker.getDeviceId() + ", {\"network\":\"ads\"})"));
    }

    @Test
    public void kochavaEventsCarryTheirFields() throws Exception {
        AppHost.call("kochavaTrackFTEFinish", "u1", "Ann", "b7");
        AppHost.call("kochavaTrackCastleUpgrade", "u1", "Ann", "4");
        AppHost.call("kochavaTrackPurchase", "u1", "GPA.1", "gems", "USD", 4.99);
        AppHost.call("kochavaTrackScreen", "u1", "Ann", "Shop", "ShopScene");
        AppHost.call("kochavaTrackEvent", "u1", "Ann", "opened_chest");
        // The parameter array has an odd length, so the last key, "mode", has no partner; the
        // expected custom map gives it "".
        AppHost.call("kochavaTrackEventWithParams", "u1", "Ann", "won", new String[] {"boss", "7", "mode"});

        // Each expected map pins the whole set of fields, including the numeric type, so an added
        // or renamed field fails the test.
        assertEquals(Map.of("type", 10, "userId", "u1", "userName", "Ann", "name", "b7"), Tracker.events.get(0).fields);
        assertEquals("4", Tracker.events.get(1).fields.get("level"));
        assertEquals(Map.of("type", 6, "userId", "u1", "receiptId", "GPA.1", "name", "gems", "currency", "USD", "price", 4.99),
                Tracker.events.get(2).fields);
        assertEquals("ShopScene", Tracker.events.get(3).fields.get("description"));
        assertEquals("opened_chest", Tracker.events.get(4).fields.get("event"));
        assertEquals(Map.of("boss", "7", "mode", ""), Tracker.events.get(5).custom);
    }

    @Test
    public void gameAnalyticsSessionFollowsTheUserAndTheActivity() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // This event is sent before any configuration. The final list holds no "too_early" entry,
        // so it must not be recorded.
        AppHost.call("gaTrackEvent", "too_early");
        AppHost.call("gaConfigureAndInitialize", "u1");
        // Configuring again with the same user must not start a second session; a different user,
        // two lines down, does.
        AppHost.call("gaConfigureAndInitialize", "u1");
        assertEquals(1, d_2.sessionsStarted);
        assertEquals("1.0", d_2.build);
        AppHost.call("gaConfigureAndInitialize", "u2");
        assertEquals(2, d_2.sessionsStarted);
        assertEquals("u2", d_2.userId);

        // Pausing the activity ends the session. Resuming starts a third session for the last
        // user, u2, and the "while_paused" event must not appear in the list.
        controller.pause();
        assertFalse(d_2.sessionRunning);
        AppHost.call("gaTrackEvent", "while_paused");
        controller.resume();
        assertEquals(3, d_2.sessionsStarted);
        assertEquals("u2", d_2.userId);

        AppHost.call("gaTrackPurchase", "gems", 499, "Gems", "USD");
        AppHost.call("gaTrackError", 2, "boom");
        AppHost.call("gaTrackEvent", "opened_chest");
        AppHost.call("gaTrackProgress", 1, "lvl1", "", "", 30);
        // Each entry is the argument list as recorded. The empty strings passed to gaTrackProgress
        // appear as null. The purchase entry carries fixed values added around the caller's four
        // arguments.
        assertEquals(List.of("[business, gems, 499, iap, Gems, default, USD, google_play, null]", "[error, 2, boom]",
                "[design, opened_chest]", "[progression, 1, lvl1, null, null, 30]"), d_2.events);
    }
}
