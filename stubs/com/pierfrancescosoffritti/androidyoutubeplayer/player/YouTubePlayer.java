/*
 * Stand-in for the YouTube player (no streaming here): keeps its listeners and the loaded video id, and
 * reports PLAYING when a video is loaded.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    public final List<YouTubePlayerListener> listeners = new ArrayList<>();
    public String videoId;

    public void addListener(YouTubePlayerListener listener) {
        listeners.add(listener);
    }

    public void loadVideo(String id, float startSeconds) {
        videoId = id;
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(PlayerConstants.PlayerState.PLAYING);
        }
    }
}
