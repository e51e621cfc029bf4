/*
 * Stand-in for the engine's helper: keeps the background music state that the engine would play, the
 * writable path (the app's files dir) and the app's version name.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Only records music calls in static fields, unlike the engine, which plays the audio; resuming
 * counts as playing whenever a track is set, even one never started.
 */
public class Cocos2dxHelper {
    public static String preloadedMusic;
    public static String music;
    public static boolean musicLooping;
    public static boolean musicPlaying;
    public static float musicVolume = 1f;

    public static void preloadBackgroundMusic(String path) {
        preloadedMusic = path;
    }

    public static void playBackgroundMusic(String path, boolean loop) {
        music = path;
        musicLooping = loop;
        musicPlaying = true;
    }

    public static void setBackgroundMusicVolume(float volume) {
        musicVolume = volume;
    }

    public static void pauseBackgroundMusic() {
        musicPlaying = false;
    }

    public static void resumeBackgroundMusic() {
        musicPlaying = music != null;
    }

    public static void stopBackgroundMusic() {
        music = null;
        musicPlaying = false;
    }

    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }

    public static String getVersionName() {
        Context context = Cocos2dxActivity.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
