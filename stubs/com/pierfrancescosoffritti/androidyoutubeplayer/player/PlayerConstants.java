/* Stand-in for the YouTube player's constants: the player states. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public class PlayerConstants {
    public enum PlayerState {
        ENDED, PAUSED, PLAYING
    }
}
