/*
 * Stand-in for the game's native library (C++, not in this repo): a Robolectric shadow of MainActivity
 * whose methods run in place of its native methods. Each call is recorded with its arguments, in order.
 */
package com.daldebex.herochess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class NativeLibraryShadow extends ShadowActivity {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static boolean sceneSet = false;
    public static boolean backShouldClose = true;

    private static void record(String name, Object... args) {
        String[] shown = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]);
        }
        calls.add(name + "(" + String.join(", ", shown) + ")");
    }

    @Implementation
    protected static boolean nativeBackButtonPressedShouldClose() {
        record("nativeBackButtonPressedShouldClose");
        return backShouldClose;
    }

    @Implementation
    protected static void nativeAssignLoginHash(int loginService, String hash, String hashWithSalts) {
        record("nativeAssignLoginHash", loginService, hash, hashWithSalts);
    }

    @Implementation
    protected static void nativeAssignAdId(String adId) {
        record("nativeAssignAdId", adId);
    }

    @Implementation
    protected static void nativeFacebookLoginCallback(String userId) {
        record("nativeFacebookLoginCallback", userId);
    }

    @Implementation
    protected static void nativeFacebookFriendsReceived(String[] names, String[] userIds, String[] images) {
        record("nativeFacebookFriendsReceived", names, userIds, images);
    }

    @Implementation
    protected static void nativeVideoFinished() {
        record("nativeVideoFinished");
    }

    @Implementation
    protected static boolean nativeHasSceneBeenSet() {
        record("nativeHasSceneBeenSet");
        return sceneSet;
    }

    @Implementation
    protected static void nativeInitTaskSystem() {
        record("nativeInitTaskSystem");
    }

    @Implementation
    protected static void nativeSendRequest(String request) {
        record("nativeSendRequest", request);
    }

    @Implementation
    protected static void nativeUpdateAudio(boolean transitioning) {
        record("nativeUpdateAudio", transitioning);
    }

    @Implementation
    protected static String nativeBranchCreateUserActionForBossShare(String sharedLink, String contentId, long starter, String entryId) {
        record("nativeBranchCreateUserActionForBossShare", sharedLink, contentId, starter, entryId);
        return "boss_share:" + contentId + ":" + entryId + ":" + starter;
    }

    @Implementation
    protected static String nativeBranchCreateUserActionForHeroShare(String charIndex) {
        record("nativeBranchCreateUserActionForHeroShare", charIndex);
        return "hero_share:" + charIndex;
    }

    @Implementation
    protected static String nativeBranchCreateUserActionForDefaultShare(String clickName) {
        record("nativeBranchCreateUserActionForDefaultShare", clickName);
        return "default_share:" + clickName;
    }

    @Implementation
    protected static String nativeBranchGetBattleIdMetadataKey() {
        return "battle_id";
    }

    @Implementation
    protected static String nativeBranchGetQuestIdMetadataKey() {
        return "quest_id";
    }

    @Implementation
    protected static String nativeBranchGetPlayerIdMetadataKey() {
        return "player_id";
    }

    @Implementation
    protected static String nativeBranchGetPlayerNameMetadataKey() {
        return "player_name";
    }

    @Implementation
    protected static void nativeBranchHandleReferral(long playerId) {
        record("nativeBranchHandleReferral", playerId);
    }

    @Implementation
    protected static void nativeBranchSessionInitCompleted(int battleId, String battleQuestId) {
        record("nativeBranchSessionInitCompleted", battleId, battleQuestId);
    }

    @Implementation
    protected static void nativeKochavaAttribution(String deviceId, String attributionString) {
        record("nativeKochavaAttribution", deviceId, attributionString);
    }

    @Implementation
    protected static void nativeSetFirebaseToken(String token) {
        record("nativeSetFirebaseToken", token);
    }

    @Implementation
    protected static void nativeHandleNotificationRedirect(Map<String, String> parameters) {
        record("nativeHandleNotificationRedirect", parameters);
    }

    @Implementation
    protected static void nativeHandleNotificationTracking(String title, String message, int battleId) {
        record("nativeHandleNotificationTracking", title, message, battleId);
    }
}
