/*
 * Tests how MainActivity's static device hooks behave and how they follow the activity lifecycle:
 * music, the back key, screen-on, URLs, the Wi-Fi lock, the splash image, the task system and
 * billing. Each test starts from AppHost.reset and a launched activity. Native entry points are
 * called through AppHost.call, which also runs the main looper. Lifecycle steps go through the
 * Robolectric controller, and results are read from Robolectric shadows, Cocos2dxHelper's static
 * fields and NativeLibraryShadow.
 */
package com.daldebex.herochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import com.daldebex.herochess.IAP.IabManager;
import com.robotpandagames.herochess.prod.R;
import java.util.ArrayList;
import java.util.List;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
    }

    @Test
    public void homeMusicLoopsQuietlyFollowsTheActivityAndStops() throws Exception {
        AppHost.call("startHomeMusic");
        assertEquals("graphics/HomeMusic.mp3", Cocos2dxHelper.music);
        assertTrue(Cocos2dxHelper.musicLooping);
        assertEquals(0.2f, Cocos2dxHelper.musicVolume, 0.0001f);
        controller.pause();
        assertFalse(Cocos2dxHelper.musicPlaying);
        controller.resume();
        assertTrue(Cocos2dxHelper.musicPlaying);
        AppHost.call("stopHomeMusic");
        assertNull(Cocos2dxHelper.music);
        assertFalse(Cocos2dxHelper.musicPlaying);
    }

    @Test
    public void backKeyAsksNativeOnTheGlQueueThenConfirmsExit() {
        // The key is consumed at once, but the native question is not asked during onKeyUp. It
        // runs only when the looper idles, and only after it has run does the exit dialog appear.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(NativeLibraryShadow.calls.contains("nativeBackButtonPressedShouldClose()"));
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_confirm), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Confirming must move the task to the back; the assertion checks that move.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backKeyShowsNoDialogWhenNativeSaysTheGameMayNotClose() {
        // With native code answering that the game may not close, the back key must show no dialog
        // at all.
        NativeLibraryShadow.backShouldClose = false;
        activity.onBackPressed();
        AppHost.idle();
        assertTrue(NativeLibraryShadow.calls.contains("nativeBackButtonPressedShouldClose()"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void idleSleepFlagIsSetAndCleared() throws Exception {
        AppHost.call("setIdleSleepDisabled", true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        AppHost.call("setIdleSleepDisabled", false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void urlOpensOnlyWhenSomethingCanOpenIt() throws Exception {
        // No activity is registered for the view intent yet, so nothing may start.
        AppHost.call("openUrlInBrowser", "https://example.invalid/news");
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/news"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser.app";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        AppHost.call("openUrlInBrowser", "https://example.invalid/news");
        // With a browser registered for that exact intent, the same call now starts an ACTION_VIEW
        // for the URL.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.invalid/news", started.getDataString());
    }

    @Test
    public void androidIdIsTheDevicesOne() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", AppHost.call("getAndroidID"));
    }

    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected network of the given type the active one.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    private int heldWifiLocks() {
        return shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
    }

    @Test
    public void wifiLockIsHeldWhileNetworkActivityCountIsAboveZero() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        AppHost.call("IncrementNetworkActivityLock");
        AppHost.call("IncrementNetworkActivityLock");
        assertEquals(1, heldWifiLocks());
        controller.pause().stop();
        assertEquals(0, heldWifiLocks());
        controller.restart().resume();
        assertEquals(1, heldWifiLocks());
        AppHost.call("DecrementNetworkActivityLock");
        assertEquals(1, heldWifiLocks());
        AppHost.call("DecrementNetworkActivityLock");
        AppHost.call("DecrementNetworkActivityLock");
        assertEquals(0, heldWifiLocks());
        AppHost.call("IncrementNetworkActivityLock");
        assertEquals(1, heldWifiLocks());
    }

    @Test
    public void wifiLockIsNotTakenOffWifi() throws Exception {
        // On a mobile network the count rises but no Wi-Fi lock is taken.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        AppHost.call("IncrementNetworkActivityLock");
        assertEquals(0, heldWifiLocks());
    }

    @Test
    public void splashIsHiddenWhenNativeRemovesIt() throws Exception {
        // The splash is expected as the second child of the GL view's parent.
        View splash = ((android.view.ViewGroup) org.cocos2dx.lib.Cocos2dxGLSurfaceView.getInstance().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        AppHost.call("removeSplashImage");
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void taskSystemStartedOffTheMainThreadWaitsForTheMainThreadOnce() throws Exception {
        // Clears the native calls and static state from setUp's launch, so initTaskSystem runs as
        // on a fresh start.
        AppHost.reset();
        Thread engine = new Thread(MainActivity::initTaskSystem);
        // A daemon thread cannot keep the JVM alive if it never finishes.
        engine.setDaemon(true);
        engine.start();
        // The engine thread waits for the main thread, so the main looper has to be run repeatedly
        // (up to 5000 rounds of 1 ms) until that thread ends.
        for (int i = 0; i < 5000 && engine.isAlive(); i++) {
            AppHost.idle();
            Thread.sleep(1);
        }
        assertFalse(engine.isAlive());
        // A second call, from the main thread, must add no native call, so the task system is
        // started exactly once.
        MainActivity.initTaskSystem();
        assertEquals(List.of("nativeInitTaskSystem()"), NativeLibraryShadow.calls);
    }

    @Test
    public void billingIsToldOfSceneLifecycleAndResults() throws Exception {
        assertFalse(activity.iabManager.isLoggedIn());
        // postOnInitialScene is private, so it is called reflectively; the login it causes takes
        // effect only once the looper idles.
        java.lang.reflect.Method post = MainActivity.class.getDeclaredMethod("postOnInitialScene");
        post.setAccessible(true);
        post.invoke(activity);
        AppHost.idle();
        assertTrue(activity.iabManager.isLoggedIn());
        controller.pause();
        assertTrue(activity.iabManager.isPaused());
        controller.resume();
        assertFalse(activity.iabManager.isPaused());

        final List<Integer> results = new ArrayList<>();
        // The replacement records every request code it receives and then defers to the real
        // handling, to show that onActivityResult forwards to whatever iabManager holds at that
        // moment.
        activity.iabManager = new IabManager(activity) {
            @Override
            public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
                results.add(requestCode);
                return super.handleActivityResult(requestCode, resultCode, data);
            }
        };
        activity.onActivityResult(IabManager.PURCHASE_REQUEST_CODE, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(List.of(IabManager.PURCHASE_REQUEST_CODE), results);
    }

    @Test
    public void billingHearsOfTheSceneAtLaunchWhenNativeHasOne() throws Exception {
        // A second reset lets the next launch start fresh. With sceneSet true, billing must be
        // logged in by the time launch returns.
        AppHost.reset();
        NativeLibraryShadow.sceneSet = true;
        assertTrue(AppHost.launch(new Intent(Intent.ACTION_MAIN)).get().iabManager.isLoggedIn());
    }
}
