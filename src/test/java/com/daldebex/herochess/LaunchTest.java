/*
 * Tests what launching MainActivity sets up, and what it skips when the device lacks OpenGL ES
 * 2.0. AppHost.reset runs before each test, so launches start from load-time state on a device
 * that reports ES 2.0 unless the test lowers it.
 */
package com.daldebex.herochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import com.kochava.base.Tracker;
import com.robotpandagames.herochess.prod.R;
import java.util.List;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void launchStartsTheTaskSystemEngineAndServices() {
        MainActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();

        // The task system must be started before the scene check, and both before any other native
        // call.
        assertEquals(List.of("nativeInitTaskSystem()", "nativeHasSceneBeenSet()"), NativeLibraryShadow.calls.subList(0, 2));
        assertNotNull(activity.iabManager);
        assertFalse(Cocos2dxRenderer.nativeUpdatesPaused);
        // The window must be immersive-sticky with navigation hidden.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertEquals("YOUR_KOCHAVA_APP_GUID", Tracker.configuration.appGuid);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deviceWithoutOpenGlEs2ShowsNoConfigDialogAndStops() {
        // With ES 1.0 reported, launch must show the no-config dialog and stop before any native
        // call, billing or tracker setup.
        AppHost.setGlEsVersion(0x10000);
        MainActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_config_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.no_config_message), shadowOf(dialog).getMessage().toString());
        assertTrue(NativeLibraryShadow.calls.isEmpty());
        assertNull(activity.iabManager);
        assertNull(Tracker.configuration);
    }
}
