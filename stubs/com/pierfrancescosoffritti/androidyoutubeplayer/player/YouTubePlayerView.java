/*
 * Stand-in for the YouTube player view: a plain FrameLayout; initialize hands over the player, then posts
 * onReady to its listeners.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import java.util.ArrayList;

/**
 * Hands a new player to the init listener at once, then posts onReady to the main looper; unlike
 * the library, it ignores handleNetworkEvents and release only sets a flag.
 */
public class YouTubePlayerView extends FrameLayout {
    public final UIController uiController = new UIController();
    public YouTubePlayer player;
    public boolean released;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public UIController getPlayerUIController() {
        return uiController;
    }

    public void initialize(YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        player = new YouTubePlayer();
        listener.onInitSuccess(player);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (YouTubePlayerListener each : new ArrayList<>(player.listeners)) {
                each.onReady();
            }
        });
    }

    public void release() {
        released = true;
    }

    public static class UIController {
        public boolean fullscreenButtonShown = true;

        public void showFullscreenButton(boolean show) {
            fullscreenButtonShown = show;
        }
    }
}
