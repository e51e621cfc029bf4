/*
 * Drives MainActivity's video and keychain entry points under Robolectric by calling them by name
 * through AppHost. It then checks the views they add to the window, the Cocos2d-x pause flag and
 * the native calls logged by NativeLibraryShadow. setUp launches a fresh activity and clears that
 * log, so each test sees only the calls it caused. The keychain tests write encrypted data where
 * the app looks for it and expect external storage to win over the local file, and the local file
 * over shared preferences.
 */
package com.daldebex.herochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // Granted before launch: the last keychain test denies it before a relaunch and then gets
        // null even with a valid local file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
        // Only intro.mp4 is created, a four-byte file in the app's files directory;
        // graphics/intro.mp4 plays from a URI ending in /intro.mp4, while graphics/missing.mp4 has
        // no file behind it.
        Files.write(new File(activity.getFilesDir(), "intro.mp4").toPath(), new byte[] {0, 0, 0, 24});
        // Cleared after launch so the exact-list assertions on nativeVideoFinished and
        // nativeUpdateAudio don't see calls made during startup.
        NativeLibraryShadow.calls.clear();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(Class<T> type, View view) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(type, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T extends View> T find(Class<T> type) {
        return find(type, activity.getWindow().getDecorView());
    }

    private void tap(View view) {
        // Sends a lone ACTION_UP at (1, 1) with down and event times of 0 and no ACTION_DOWN
        // before it; each such tap on the video is expected to flip the skip button between GONE
        // and VISIBLE.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void fullScreenVideoShowsSkipOnTapAndFinishesOnSkip() throws Exception {
        AppHost.call("playVideo", "graphics/intro.mp4", "Skip");
        VideoView video = find(VideoView.class);
        Button skip = find(Button.class);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/intro.mp4"));
        assertEquals("FullSizeVideoView", video.getClass().getSimpleName());
        assertEquals("Skip", skip.getText().toString());
        assertNotNull(skip.getTypeface());
        assertEquals(View.GONE, skip.getVisibility());
        tap(video);
        assertEquals(View.VISIBLE, skip.getVisibility());
        tap(video);
        assertEquals(View.GONE, skip.getVisibility());

        // A null MediaPlayer is enough here; the prepared callback must pause native Cocos updates
        // while the video plays.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(Cocos2dxRenderer.nativeUpdatesPaused);
        skip.performClick();
        // Idling the main looper lets posted removal work run before the window is searched again.
        AppHost.idle();
        assertNull(find(VideoView.class));
        assertFalse(Cocos2dxRenderer.nativeUpdatesPaused);
        assertEquals(List.of("nativeVideoFinished()"), NativeLibraryShadow.calls);
    }

    @Test
    public void videoEndOrPauseFinishesIt() throws Exception {
        AppHost.call("playVideo", "graphics/intro.mp4", "Skip");
        shadowOf(find(VideoView.class)).getOnCompletionListener().onCompletion(null);
        AppHost.idle();
        assertNull(find(VideoView.class));

        AppHost.call("playVideo", "graphics/intro.mp4", "Skip");
        shadowOf(find(VideoView.class)).getOnPreparedListener().onPrepared(null);
        // Pausing tears the video and button down with no idle at all, resumes native updates and
        // reports the second nativeVideoFinished.
        controller.pause();
        assertNull(find(VideoView.class));
        assertNull(find(Button.class));
        assertFalse(Cocos2dxRenderer.nativeUpdatesPaused);
        assertEquals(List.of("nativeVideoFinished()", "nativeVideoFinished()"), NativeLibraryShadow.calls);
    }

    @Test
    public void missingVideoFinishesAtOnce() throws Exception {
        // No file exists for missing.mp4, so no VideoView is ever attached and native code hears
        // of the end immediately.
        AppHost.call("playVideo", "graphics/missing.mp4", "Skip");
        assertNull(find(VideoView.class));
        assertEquals(List.of("nativeVideoFinished()"), NativeLibraryShadow.calls);
    }

    @Test
    public void embeddedVideoLoopsAtItsPlaceUntilStopped() throws Exception {
        // Arguments are path, x, y, width and height; they become the left and top margins and the
        // size of the RelativeLayout params.
        AppHost.call("playEmbeddedVideo", "graphics/intro.mp4", 10, 20, 300, 200);
        VideoView video = find(VideoView.class);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);

        MediaPlayer wide = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 600;
            }

            @Override
            public int getVideoHeight() {
                return 200;
            }
        };
        shadowOf(video).getOnPreparedListener().onPrepared(wide);
        assertTrue(wide.isLooping());
        // At width 300 a 600 by 200 (3:1) video is 100 high, leaving 100 of the 200 box unused;
        // the test expects the top margin to move by exactly that, from 20 to 120.
        assertEquals(120, params.topMargin);

        AppHost.call("stopEmbeddedVideo");
        assertNull(find(VideoView.class));
    }

    @Test
    public void youtubeVideoLoadsAndTellsNativeAboutAudio() throws Exception {
        // Arguments are video id, x, y, width and height; loading the player also tells native
        // code its audio is off.
        AppHost.call("playEmbeddedYoutubeVideo", "abc123", 5, 6, 320, 180);
        YouTubePlayerView player = find(YouTubePlayerView.class);
        assertEquals(5, ((RelativeLayout.LayoutParams) player.getLayoutParams()).leftMargin);
        assertFalse(player.uiController.fullscreenButtonShown);
        assertEquals("abc123", player.player.videoId);
        assertEquals(List.of("nativeUpdateAudio(false)"), NativeLibraryShadow.calls);

        // Each registered listener gets PAUSED then ENDED; together with the stop these must add
        // three nativeUpdateAudio(true) calls.
        for (YouTubePlayerListener listener : player.player.listeners) {
            listener.onStateChange(PlayerConstants.PlayerState.PAUSED);
            listener.onStateChange(PlayerConstants.PlayerState.ENDED);
        }
        AppHost.call("stopEmbeddedVideo");
        assertTrue(player.released);
        assertNull(find(YouTubePlayerView.class));
        assertEquals(List.of("nativeUpdateAudio(false)", "nativeUpdateAudio(true)", "nativeUpdateAudio(true)",
                "nativeUpdateAudio(true)"), NativeLibraryShadow.calls);
    }

    private static String encrypt(String text) throws Exception {
        // SHA-1 gives 20 bytes and the first 16 make an AES-128 key from a fixed passphrase, which
        // has to match the key the app decrypts with.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest("YOUR_ENCRYPTION_KEY".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Base64.DEFAULT wraps lines and adds a trailing newline, and the app reads the text in
        // that layout.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    private static void writeKeychain(File root, String content) throws Exception {
        File folder = new File(root, "HeroChess77");
        folder.mkdirs();
        Files.write(new File(folder, "gamedata.dta").toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void keychainIsReadFromExternalThenLocalFileThenPrefs() throws Exception {
        // Each step adds a source that must take priority over the ones before it: prefs key kcid
        // alone, then the local file, then the external Documents copy.
        activity.getSharedPreferences("activity_prefs", Context.MODE_PRIVATE).edit().putString("kcid", encrypt("from-prefs")).commit();
        assertEquals("from-prefs", AppHost.call("getDeprecatedKeychainOnDisk", "77"));
        writeKeychain(activity.getFilesDir(), encrypt("from-local"));
        assertEquals("from-local", AppHost.call("getDeprecatedKeychainOnDisk", "77"));
        // External storage is only read once it is mounted, so the state is set before writing
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        writeKeychain(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), encrypt("from-external"));
        assertEquals("from-external", AppHost.call("getDeprecatedKeychainOnDisk", "77"));
    }

    @Test
    public void keychainIsNullForBadDataOrWithoutPermission() throws Exception {
        // Raw text not made by encrypt can't be decrypted, and the lookup returns null instead of
        // throwing.
        writeKeychain(activity.getFilesDir(), "bm90IGVuY3J5cHRlZA==");
        assertNull(AppHost.call("getDeprecatedKeychainOnDisk", "77"));

        // The activity field still points at the first activity, but getFilesDir is per
        // application, so the file below lands in the same directory the relaunched app reads.
        AppHost.reset();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        writeKeychain(activity.getFilesDir(), encrypt("from-local"));
        assertNull(AppHost.call("getDeprecatedKeychainOnDisk", "77"));
    }
}
