/*
 * Stand-in for the engine's renderer: keeps whether the native updates are paused (they are until the app
 * starts the native library).
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    public static boolean nativeUpdatesPaused = true;

    public static void pauseNativeUpdates(boolean paused) {
        nativeUpdatesPaused = paused;
    }
}
