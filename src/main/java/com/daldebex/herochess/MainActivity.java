/*
 * Connects a native game engine to Android and third-party services. onCreate starts the native
 * task system, the billing manager, ad-id and login callbacks and the attribution tracker, then
 * runs sign-in. Sign-in uses the existing Firebase user if there is one, otherwise a custom token
 * that native code supplies. Every sign-in path passes a token (or an INVALID marker) to native
 * code and then calls branchLogin, which reports deep-link or notification parameters back to
 * native code. The public static methods reach the live activity through getContext() and handle
 * analytics, sharing, video overlays, the Wi-Fi lock count and the legacy keychain read. Shared
 * state lives in static fields and in instance fields set by earlier calls: branchSetIdentity must
 * run before any share method, and onAttributionUpdated and kochavaBootstrap may arrive in either
 * order.
 */
package com.daldebex.herochess;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import b.a.b.ah;
import b.a.b.b.f;
import b.a.b.c_2;

import com.a.a.d_2;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.a.g;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.w;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.e.c;
import com.google.android.gms.e.h;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.daldebex.herochess.IAP.IabManager;
import com.daldebex.herochess.integration.AdIdCallback;
import com.daldebex.herochess.integration.GoogleIntegration;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.robotpandagames.herochess.prod.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the completion listener for full-screen videos and as the attribution listener
 * registered with Tracker in onCreate.
 */
public class MainActivity extends Cocos2dxActivity implements MediaPlayer.OnCompletionListener, AttributionUpdateListener {
    private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    /**
     * Preferences file shared by the keychain fallback lookup (key KEYCHAIN) and the one-time
     * attribution store in handleAttribution (key ATTRIBUTION).
     */
    private static final String ACTIVITY_PREFS = "activity_prefs";
    private static final String KEYCHAIN = "kcid";

    /**
     * getDeprecatedKeychainOnDisk looks for this file first under the public Documents directory
     * and then under the internal files directory, each time inside KEYCHAIN_FOLDER_PREFIX plus
     * the game id.
     */
    private static final String KEYCHAIN_FILE_NAME = "gamedata.dta";
    private static final String KEYCHAIN_FOLDER_PREFIX = "/HeroChess";

    /**
     * Subfolder of the internal files directory that processVideoPath copies bundled asset videos
     * into, because VideoView is given a file URI rather than an asset stream.
     */
    private static final String MOVIE_FOLDER = "/movies/";
    private static final String ATTRIBUTION = "attribution";

    private static final boolean IDS_BUILD = false;
    public IabManager iabManager;

    private b.a.a.a_2 branchLinkObject;
    private b.a.a.a_2 branchBossShareObject;
    private b.a.a.a_2 branchHeroShareObject;
    private b.a.a.a_2 branchPurchaseObject;
    private f branchDefaultLinkProperties;
    private String branchLocalizedDefaultShareTitle;
    private String branchCopiedLinkAction;

    private CallbackManager facebookCallbackMgr;
    private g facebookEventLogger;
    /**
     * Holds the from_notif timestamps of notification intents already reported, so that running
     * branchLogin again on the same intent does not report it twice.
     */
    private ArrayList<Double> seenNotifications;

    /**
     * Set false in onPause and true at the end of onResume. Both methods return early without
     * touching it when the inherited successfullyInit flag is false.
     */
    public static boolean inForeground;
    /**
     * First non-null attribution received, from either the listener or Tracker.getAttribution().
     * Once set it is never replaced.
     */
    private static String attributionString = null;
    /**
     * Set by kochavaBootstrap. Until then onAttributionUpdated only stores the value and does not
     * call handleAttribution.
     */
    private static boolean bootstrapped = false;
    private RelativeLayout videoLayout;

    /**
     * User id of the last successful gaConfigureAndInitialize. onResume reuses it to reconfigure
     * after onPause has cleared gaConfigured.
     */
    private static String gaUserId;
    /**
     * Guards every ga* tracking call. onPause clears it, and so does a change of user id in
     * gaConfigureAndInitialize.
     */
    private static boolean gaConfigured;
    /**
     * Set in onCreate only when WRITE_EXTERNAL_STORAGE is granted. Without it
     * getDeprecatedKeychainOnDisk returns null before trying any source, including the preferences
     * fallback.
     */
    private static boolean readDeprecatedKeychain;

    /**
     * Volatile because a background thread spins on this flag while the main thread sets it in
     * initTaskSystem.
     */
    private static volatile Boolean taskSystemInitialized = false;
    /**
     * Request code shared by startSignInIntent and the branch in onActivityResult that handles the
     * sign-in result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1213;
    private static native boolean nativeBackButtonPressedShouldClose();

    private static native void nativeAssignLoginHash(int loginService, String hash, String hashWithSalts);
    private static native void nativeAssignAdId(String adId);

    private static native void nativeFacebookLoginCallback(String userId);
    private static native void nativeFacebookFriendsReceived(String[] names, String[] userIds, String[] images);
    private static native void nativeVideoFinished();
    private static  native boolean nativeHasSceneBeenSet();

    private static native void nativeInitTaskSystem();

    /** NATIVE METHODS **/
    private static native void nativeSendRequest(String request);
    public static native void nativeUpdateAudio(boolean transitioning);

    private static native String nativeBranchCreateUserActionForBossShare(String sharedLink, String contentId, long starter, String entryId);
    private static native String nativeBranchCreateUserActionForHeroShare(String charIndex);

    private static native String nativeBranchCreateUserActionForDefaultShare(String clickName);

    private static native String nativeBranchGetBattleIdMetadataKey();
    private static native String nativeBranchGetQuestIdMetadataKey();
    private static native String nativeBranchGetPlayerIdMetadataKey();
    private static native String nativeBranchGetPlayerNameMetadataKey();

    private static native void nativeBranchHandleReferral(long playerId);
    private static native void nativeBranchSessionInitCompleted(int battleId, String battleQuestId);

    public static native void nativeKochavaAttribution(String deviceId, String attributionString);

    private static native void nativeSetFirebaseToken(String token);

    private static native void nativeHandleNotificationRedirect(Map<String, String> parameters);
    private static native void nativeHandleNotificationTracking(String title, String message, int battleId);

    private GoogleIntegration googleIntegration;

    /**
     * Created lazily by getWifiLock. All reads and changes of it and of wifiLockRefCount happen
     * while holding the lock object's monitor.
     */
    private WifiManager.WifiLock wifiLock = null;
    /**
     * Manual count of network-activity requests. It survives onStop, which lets onResume acquire
     * the lock again while the count is positive. DecrementNetworkActivityLock keeps it from going
     * below zero.
     */
    private int wifiLockRefCount = 0;

    private FirebaseAuth mAuth;
    /**
     * Set when anonymousAuth first runs and never cleared in this class, so later calls only log
     * and return.
     */
    private boolean signingIn = false;

    public String currentLocale = null;

    /**
     * YouTube view of the current embedded video, or null. stopEmbeddedVideoInternal releases it
     * and clears it.
     */
    private YouTubePlayerView ytView;
    /**
     * Built in onCreate and attached to each YouTube player. It maps PLAYING to
     * nativeUpdateAudio(false) and ENDED or PAUSED to nativeUpdateAudio(true).
     */
    private YouTubePlayerListener ytListener;

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Applies the immersive flags before the GL surface view is created, so the first frame is
        // laid out without system bars.
        hideSystemUI();
        return super.onCreateView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags whenever focus returns, for example after the exit dialog from
        // onBackPressed closes, because the system can show the bars while focus is elsewhere.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    public void hideSystemUI() {
        // IMMERSIVE_STICKY hides the bars again shortly after a swipe shows them. The LAYOUT_*
        // flags let content extend under the bars, so it does not jump when they appear.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        this.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Moves the onInitialScene call onto the main thread, for callers that run elsewhere.
     */
    private void postOnInitialScene() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onInitialScene();
            }
        });
    }

    private void onInitialScene() {
        // Before onCreate has created the billing manager this does nothing. onCreate therefore
        // calls it again itself if the native scene was already set.
        if(iabManager != null) {
            iabManager.setLoggedIn();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        android.support.e.a_2.a(context);
    }

    private GoogleIntegration getGoogleIntegration() {
        // Created lazily and kept for the life of the activity.
        if (googleIntegration == null)
            googleIntegration = new GoogleIntegration();
        return googleIntegration;
    }

    public static void initTaskSystem() {
        // Returns at once after the first successful run, so the native task system is started at
        // most once through this method.
        if(taskSystemInitialized) {
            return;
        }
        // On the main thread the native call runs directly. Posting it and then spinning here
        // would deadlock, because the posted runnable could never run.
        if(Looper.getMainLooper() == Looper.myLooper()) {
            nativeInitTaskSystem();
            taskSystemInitialized = true;
        }
        else {
            // From any other thread the call is posted to the main thread, and the caller blocks
            // in 1 ms sleeps until the flag flips. The caller therefore returns only after
            // initialization has happened.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    nativeInitTaskSystem();
                    taskSystemInitialized = true;
                }
            });
            while(!taskSystemInitialized) {
                try{Thread.sleep(1);} catch(Exception e){
                    Log.d("MainActivity", "Failed To Sleep");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is built before the successfullyInit check, so it exists even when the
        // activity stops early on failed initialization.
        ytListener    = new AbstractYouTubePlayerListener() {
            @Override
            public void onStateChange(PlayerConstants.PlayerState state) {
                super.onStateChange(state);
                switch(state) {
                    case ENDED:
                        nativeUpdateAudio(true);
                        break;
                    case PAUSED:
                        nativeUpdateAudio(true);
                        break;
                    case PLAYING:
                        nativeUpdateAudio(false);
                        break;
                }
            }
        };

        // When the inherited successfullyInit flag is false, a dialog that cannot be dismissed is
        // shown and setup stops here. All later fields stay null, and onPause and onResume check
        // the same flag.
        if(successfullyInit == false) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(getString(R.string.no_config_title));
            alert.setMessage(getString(R.string.no_config_message));
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.show();
            return;
        }

        // Runs before any other native call in onCreate, since nativeHasSceneBeenSet and the rest
        // need the native task system.
        initTaskSystem();

        this.seenNotifications = new ArrayList<Double>();

        this.iabManager = new IabManager(this);

        // If the native scene already exists, onInitialScene is called now, once the billing
        // manager exists, so it can be told the user is logged in.
        if(nativeHasSceneBeenSet()) {
            this.onInitialScene();
        }

        //Auth first, then branch
        mAuth = FirebaseAuth.getInstance();

        // Native code receives the literal "DISABLED" instead of an id when ad tracking is not
        // allowed.
        getGoogleIntegration().startGoogleAdIdFlow(this, new AdIdCallback() {
            @Override
            public void onAdIdResult(boolean trackAdvertising, String adId) {
                nativeAssignAdId(trackAdvertising ? adId : "DISABLED");
            }
        });


        // Permission is checked once at creation, and the result is kept in a static flag for
        // getDeprecatedKeychainOnDisk.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                readDeprecatedKeychain = true;
        }

        startNativeLibrary();

        // Facebook login results reach this manager through onActivityResult. Success forwards a
        // value taken from the login result; cancel and error both pass null.
        this.facebookCallbackMgr = CallbackManager.Factory.a();
        LoginManager.a().registerCallback(this.facebookCallbackMgr, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                nativeFacebookLoginCallback(loginResult.a().l());
            }

            @Override
            public void onCancel() {
                nativeFacebookLoginCallback(null);
            }

            @Override
            public void onError(FacebookException error) {
                nativeFacebookLoginCallback(null);
            }
        });

        this.facebookEventLogger = g.a(this);

        // Registers this activity as the attribution listener, so onAttributionUpdated may fire at
        // any point after this call.
        Tracker.configure(
                new Tracker.Configuration(getApplicationContext())
                        .setAppGuid("YOUR_KOCHAVA_APP_GUID")
                        .setAttributionUpdateListener(this)
        );

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The splash is hidden after 5 seconds only when the activity is recreated from saved
        // state.
        if (savedInstanceState != null) {
            // Dismiss the splash page after 5 seconds
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeSplashImage();
                }
            }, 5000);
        }

        // Existing-user path: a fresh token is requested. Native code gets the token, or INVALID1
        // on failure, and branchLogin runs in both cases.
        if (mAuth.a() != null) {
            Log.i("HCAUTH", "Current User is set");
            mAuth.a().a(true).a(new c<GetTokenResult>() {
                @Override
                public void a(h<GetTokenResult> task) {
                    Log.i("HCAUTH", "Getting token for current user");
                    if (task.b()) {
                        Log.i("HCAUTH", "Successfully got token");
                        nativeSetFirebaseToken(task.d().a());
                    } else {
                        nativeSetFirebaseToken("INVALID1");
                    }
                    branchLogin();
                }
            });
        } else {
            Log.i("HCAUTH", "No user set, calling signin silently");
            signInSilently();
        }
    }

    /**
     * Delegates directly to anonymousAuth. No Play Games attempt is made from here.
     */
    private void signInSilently() {
        Log.d("HCAUTH", "sign in silently");
        anonymousAuth();
    }

    /**
     * Exchanges a Google sign-in account for Firebase credentials. The credential is built from a
     * value read from the account.
     */
    private void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
        Log.d("HCAUTH", "firebaseAuthWithPlayGames:" + acct.a());

        final FirebaseAuth auth = FirebaseAuth.getInstance();
        // On the success branch a fresh token goes to native code (INVALID2 if fetching it fails)
        // and then branchLogin runs. A failed credential sign-in goes to anonymousAuth instead.
        auth.a(PlayGamesAuthProvider.getCredential(acct.i()))
                .a(this, new c<AuthResult>() {
                    @Override
                    public void a(h<AuthResult> task) {
                        if (task.b()) {
                            Log.d("HCAUTH", "signInWithCredential:success");
                            auth.a().a(true).a(new c<GetTokenResult>() {
                                @Override
                                public void a(h<GetTokenResult> task) {
                                    if (task.b()) {
                                        nativeSetFirebaseToken(task.d().a());
                                    } else {
                                        nativeSetFirebaseToken("INVALID2");
                                    }
                                    branchLogin();
                                }
                            });
                        } else {
                            // Fall back to the custom token flow
                            Log.w("HCAUTH", "signInWithCredential:failure Falling back to custom auth", task.e());
                            // The custom-token flow takes over. It still ends in branchLogin,
                            // through receivedAuthToken.
                            anonymousAuth();
                        }
                    }
                });
    }

    /**
     * Asks native code for a custom auth token by sending a "GetAuthToken" request on the GL
     * thread. The signed-in user is expected to come later through receivedAuthToken.
     */
    private void anonymousAuth() {
        // Guard against overlapping requests. Because signingIn is never reset here, every call
        // after the first is ignored.
        if (signingIn) {
            Log.d("HCAUTH", "Already attempting Anon Login");
            return;
        }
        signingIn = true;
        Log.d("HCAUTH", "Beginning Anon Login");
        final MainActivity activity = (MainActivity)this.getContext();
        // nativeSendRequest is called on the GL thread, so native code runs on the thread that
        // owns its renderer state.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("HCAUTH", "GetAuthTokenPre");
                nativeSendRequest("GetAuthToken");
                Log.d("HCAUTH", "GetAuthTokenPost");
            }
        });

                // Ask again if no user was signed in after 3 seconds
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // A single retry: if no user is signed in 3 seconds later, the same
                        // request is sent once more. Further retries are not scheduled.
                        if (mAuth.a() == null) {
                            activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("HCAUTH", "GetAuthTokenPre");
                                    nativeSendRequest("GetAuthToken");
                                    Log.d("HCAUTH", "GetAuthTokenPost");
                                }
                            });
                        }
                    }
                }, 3000 );

    }

    /**
     * Launches the Google sign-in activity. Its result comes back through onActivityResult under
     * PLAY_SERVICES_RESOLUTION_REQUEST.
     */
    private void startSignInIntent() {
        Log.i("HCAUTH", "Starting signin intent");
        Intent intent = GoogleSignIn.getClient(this, GoogleSignInOptions.g).a();
        startActivityForResult(intent, PLAY_SERVICES_RESOLUTION_REQUEST);
    }

    /**
     * Lazily creates a high-performance Wi-Fi lock from the application context. Callers
     * synchronize on the returned object, so it must stay the same instance.
     */
    private final WifiManager.WifiLock getWifiLock() {
        if (wifiLock == null) {
            final WifiManager manager = ((WifiManager) getContext().getApplicationContext().getSystemService(WIFI_SERVICE));
            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "GK_WIFI_LOCK");
            // Reference counting is turned off on the lock, so one release frees it however many
            // acquires happened. Counting is done by hand in wifiLockRefCount instead.
            wifiLock.setReferenceCounted(false);
        }
        return wifiLock;
    }

    @Override
    public void onBackPressed() {
        // The decision is queued to the GL thread, because native code decides whether back should
        // close the game or be handled in-game.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override public void run() {
                // Only when native code says close does the confirmation dialog appear. It must be
                // built on the UI thread, hence the runOnUiThread hop.
                if(nativeBackButtonPressedShouldClose() == true){
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage(getString(R.string.exit_confirm))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Yes moves the task to the background instead of
                                                // finishing the activity, so the game keeps its
                                                // state.
                                                moveTaskToBack(true);
                                            }
                                        })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                return;
                                            }
                                        })
                                    .show();
                            }
                        });
                    }
                    catch (Exception e) {
                        // If posting the dialog throws, the activity is finished directly.
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed here and consumed, so the default key handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The lock is released when the activity stops, but wifiLockRefCount is kept. onResume
        // uses the count to acquire the lock again.
        WifiManager.WifiLock wifiLock = getWifiLock();
        synchronized(wifiLock)
        {
            if(wifiLock.isHeld())
            {
                wifiLock.release();
                Log.i("WIFI_LOCK", "WIFI LOCK RELEASED (onStop)");
            }
        }
    }

    /**
     * Does nothing when no user is signed in. Unlike the sign-in paths, a failed refresh sends no
     * INVALID marker, so native code keeps its previous token.
     */
    public static void refreshFirebaseToken() {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        FirebaseUser user = activity.mAuth.a();
        if (user == null) {
            return;
        }
        user.a(true).a(new c<GetTokenResult>() {
            @Override
            public void a(h<GetTokenResult> task) {
                Log.i("HCAUTH", "Refreshing token for current user");
                if (task.b()) {
                    Log.i("HCAUTH", "Successfully got token");
                    nativeSetFirebaseToken(task.d().a());
                }
            }
        });
    }

    /**
     * Starts a deep-link session for the current intent's data URI. Its callback always ends with
     * nativeBranchSessionInitCompleted, using battle id 0 and an empty quest id unless a link or
     * notification supplies others.
     */
    public void branchLogin() {
        Log.i("HCAUTH", "Branch Login");
        c_2 branch = c_2.b();

        branch.a(new c_2.f() {
            @Override
            public void a(JSONObject referringParams, b.a.b.e error) {
                int battleId = 0;
                String battleQuestId = "";
                // On an error, only the error text is logged. Native code still receives the
                // default completion values.
                if(error == null) {
                    // A clicked link on the first session is treated as a referral carrying the
                    // player id. On later sessions the click carries a battle id and a quest id.
                    if(referringParams.optBoolean(b.a.b.m.a_2.Clicked_Branch_Link.a())) {
                        if(referringParams.optBoolean(b.a.b.m.a_2.IsFirstSession.a())) {
                            String refStr = referringParams.optString(nativeBranchGetPlayerIdMetadataKey());
                            if(refStr != null && !refStr.isEmpty()) {
                                // The referral id is read under the same metadata key that
                                // branchSetIdentity writes the user id into.
                                nativeBranchHandleReferral(Long.parseLong(refStr));
                            }
                        }
                        else {
                            // These are the same keys that branchShowBossBattleSharingInterface
                            // fills with entryId and contentId. For example, a shared battle entry
                            // "42" comes back here as battleId 42.
                            String battleIdStr = referringParams.optString(nativeBranchGetBattleIdMetadataKey());
                            if(battleIdStr != null && !battleIdStr.isEmpty()) {
                                battleId = Integer.parseInt(battleIdStr);
                            }
                            battleQuestId = referringParams.optString(nativeBranchGetQuestIdMetadataKey());
                        }
                    }
                    else {
                        // Without a link click, the intent may come from a notification:
                        // from_notif holds its send time, and 0 (missing) means it did not.
                        Intent theIntent = getIntent();
                        double timeSent = theIntent.getDoubleExtra("from_notif", 0);
                        // The send time doubles as an identity for the notification, so each
                        // notification is handled once per activity instance.
                        if(timeSent > 0 && !seenNotifications.contains(timeSent)) {
                            final String keyStart = "param_";
                            Map<String, String> customParams = new HashMap<String, String>();
                            Bundle extras = theIntent.getExtras();
                            if(extras != null) {
                                for (String key:  extras.keySet()) {
                                    // Extras named like "param_redirect" are stored with the first
                                    // six characters removed, so this one becomes key "redirect".
                                    // A bare "param_" key is skipped.
                                    if(key.contains(keyStart) && key.length() > keyStart.length()) {
                                        customParams.put(key.substring(keyStart.length()), extras.getString(key));
                                    }
                                }
                            }

                            // The redirect handler is called only when a "redirect" parameter
                            // exists. It receives the whole stripped map.
                            if(customParams.get("redirect") != null) {
                                nativeHandleNotificationRedirect(customParams);
                            }

                            // A battle_id extra overrides any default, and the quest id becomes
                            // null rather than empty for notification-driven battles.
                            String battleIdStr = getIntent().getStringExtra("battle_id");
                            if(battleIdStr != null && !battleIdStr.isEmpty()) {
                                battleId = Integer.parseInt(battleIdStr);
                                battleQuestId = null;
                            }

                            nativeHandleNotificationTracking(theIntent.getStringExtra(Intent.EXTRA_TITLE), theIntent.getStringExtra(Intent.EXTRA_TEXT), battleId);

                            // Recorded only after handling finishes, so a throw above leaves the
                            // notification eligible again.
                            seenNotifications.add(timeSent);
                        }
                    }
                }
                else {
                    Log.i("GK", error.a());
                }

                nativeBranchSessionInitCompleted(battleId, battleQuestId);
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the early return in onCreate: after a failed initialization none of the fields
        // below exist.
        if(successfullyInit == false)
            return;

        if(this.iabManager != null) {
            this.iabManager.pause();
        }

        // The full-screen video is torn down at once, without posting. Native updates resume and
        // native code is told the video finished, so the game does not stay waiting after the
        // pause.
        if (this.videoView != null) {
            ((ViewGroup)this.videoLayout.getParent()).removeView(this.videoLayout);
            this.videoLayout = null;
            this.videoView = null;
            Cocos2dxRenderer.pauseNativeUpdates(false);
            nativeVideoFinished();
        }

        // Calls d_2.a() and clears gaConfigured. onResume reconfigures from the stored gaUserId.
        if(gaConfigured) {
            d_2.a();
            gaConfigured = false;
        }

        inForeground = false;

        Cocos2dxHelper.pauseBackgroundMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(successfullyInit == false)
            return;

        if(this.iabManager != null) {
            this.iabManager.resume();
        }
        WifiManager.WifiLock wifiLock = getWifiLock();
        synchronized(wifiLock)
        {
            // Acquires the lock again after onStop released it, if requests are still outstanding.
            // Passing 0 leaves the count unchanged.
            if(this.wifiLockRefCount > 0 && !wifiLock.isHeld())
            {
                IncrementNetworkActivityLock(0);
            }
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // Clears every notification this app has posted as soon as the game is visible.
            notificationManager.cancelAll();
        }

        NotificationFirebaseReceiver.resetRequestCodes();

        // Reconfigures only if a user id was configured earlier in the process.
        if(MainActivity.gaUserId != null) {
            gaConfigureAndInitialize(MainActivity.gaUserId);
        }

        // Each resume asks for a fresh token, so native code does not keep a stale one after time
        // spent in the background.
        refreshFirebaseToken();

        inForeground = true;

        Cocos2dxHelper.resumeBackgroundMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(this.iabManager != null) {
            // Each handler is given the result in turn: billing, Facebook, then the Google sign-in
            // branch below.
            this.iabManager.handleActivityResult(requestCode, resultCode, data);
        }
        this.facebookCallbackMgr.onActivityResult(requestCode, resultCode, data);
        // When the result check passes, the account goes on to the Play Games credential exchange.
        // Otherwise the custom-token flow is used.
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            GoogleSignInResult result =
                    Auth.h.a(data);
            if (result.c()) {
                GoogleSignInAccount acct = result.a();
                firebaseAuthWithPlayGames(acct);
            } else {
                Log.i("HCAUTH", "Failed to login to google play. Falling back to custom auth 2.");
                anonymousAuth();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent){
        // Replaces the stored intent, so the next branchLogin reads the new intent's data and
        // notification extras rather than the launch intent's.
        setIntent(intent);
    }

    /**
     * Posted to the main thread because window flags must be changed there. While disabled is
     * true, the screen stays on.
     */
    public static void setIdleSleepDisabled(final boolean disabled) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity)Cocos2dxActivity.getContext();
                Window w = activity.getWindow(); // get the root window
                if(disabled)
                    w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void openUrlInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Opens the URL only if some activity can handle it, which avoids
        // ActivityNotFoundException for unsupported schemes.
        if (intent.resolveActivity(MainActivity.getContext().getPackageManager()) != null) {
            MainActivity.getContext().startActivity(intent);
        }
    }

    /**
     * Signs in to Firebase with a custom token obtained through anonymousAuth's "GetAuthToken"
     * request. On success native code gets a fresh token, or INVALID3 if fetching it fails. A
     * failed sign-in sends INVALID4. Every path then calls branchLogin.
     */
    public static void receivedAuthToken(String token) {
        Log.d("HCAUTH", "RECEIVED AUTH TOKEN");
        final MainActivity activity = (MainActivity) MainActivity.getContext();

        // Authenticate with Firebase using the Custom Token
        activity.mAuth.a(token)
                .a(activity, new c<AuthResult>() {
                    @Override
                    public void a(h<AuthResult> task) {
                        if (task.b()) {
                            Log.d("HCAUTH", "AUTH TOKEN TASK COMPLETE");
                            activity.mAuth.a().a(true).a(new c<GetTokenResult>() {
                                @Override
                                public void a(h<GetTokenResult> task) {
                                    if (task.b()) {
                                        nativeSetFirebaseToken(task.d().a());
                                    } else {
                                        nativeSetFirebaseToken("INVALID3");
                                    }
                                    Log.d("HCAUTH", "TOKEN RECEIVED CALLING BRANCH");
                                    activity.branchLogin();
                                }
                            });
                        } else {
                            Log.w("HCAUTH", "signInCustom:failure", task.e());
                            nativeSetFirebaseToken("INVALID4");
                            activity.branchLogin();
                        }
                    }
                });
    }

    private static void copyToClipboard(final String text) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        // Posted to the main looper because the clipboard service is used there. Callers such as
        // deep-link callbacks may run on other threads.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ClipData clip = ClipData.newPlainText("Guardian Kingdoms", text);
                final ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Returns the file only if it already exists. A missing file and an exception both return
     * null, and the exception is logged as storage being unavailable.
     */
    private static File getFile(String folder,String filename) {
        File fileOut = null;
        try {
            fileOut = new File(folder + filename);

            if (fileOut.exists()) {
                return fileOut;
            }
        }
        catch(Exception e) {
            Log.i("KEYCHAIN", "Storage Unavailable at " + folder + filename + ": " + e.getLocalizedMessage());

        }
        return null;
    }

    /**
     * Looks under the public Documents directory, and only when external storage is mounted,
     * read-only or not.
     */
    private static File getExternalFile(String folder,String filename) {
        if(isExternalStorageReadable()) {
            File out = getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + folder, filename);
            if(out != null) {
                return out;
            }
        }
        return null;
    }

    /**
     * The same lookup under the app's internal files directory, which needs no storage permission.
     */
    private static File getLocalFile(String folder,String filename) {
        return getFile(MainActivity.getContext().getFilesDir() + folder, filename);
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(MainActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads a legacy keychain: the first line of the external file, else of the internal file,
     * else the preferences value. That text is Base64-decoded and decrypted. Any exception is
     * logged and gives null.
     */
    public static String getDeprecatedKeychainOnDisk(String theGameId) {
        if (!readDeprecatedKeychain) {
            return null;
        }
        try {
            String keychain = null;

            String gameFolder = KEYCHAIN_FOLDER_PREFIX + theGameId + "/";
            // The external copy wins over the internal one when both exist.
            File fileOut = getExternalFile(gameFolder, KEYCHAIN_FILE_NAME);
            if(fileOut == null) {
                fileOut = getLocalFile(gameFolder, KEYCHAIN_FILE_NAME);
            }
            if(fileOut != null) {
                FileInputStream ins = new FileInputStream(fileOut);
                InputStreamReader inputStreamReader = new InputStreamReader(ins);
                BufferedReader buffreader = new BufferedReader(inputStreamReader);
                keychain = buffreader.readLine();
                buffreader.close();
                inputStreamReader.close();
                ins.close();
            }
            else {
                // The preferences fallback is used only when neither file exists, not when a file
                // exists but is empty.
                SharedPreferences sharedPref = MainActivity.getContext().getSharedPreferences(ACTIVITY_PREFS, Context.MODE_PRIVATE);
                keychain = sharedPref.getString(KEYCHAIN, null);
            }

            if (keychain != null && keychain.length() > 0) {
                // An empty or missing value skips decryption and gives null.
                return decryptMsg(Base64.decode(keychain, Base64.DEFAULT), ENCRYPTION_KEY);
            }
        }
        catch(Exception e) {
            Log.e("KEYCHAIN", "Error getting keychain from disk: " + e.getLocalizedMessage());
        }
        return null;
    }

    /* Checks if external storage is available for reading */
    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as readable, because this lookup only reads.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    private static String decryptMsg(byte[] cipherText, String encryptionKey) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException,BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // Key derivation: SHA-1 of the UTF-8 key text gives 20 bytes, and the first 16 are kept as
        // an AES-128 key. The same text always yields the same key.
        byte[] key = encryptionKey.getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        key = sha.digest(key);
        key = Arrays.copyOf(key, 16);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

        // ECB with PKCS5 padding needs no IV. Wrong data or a wrong key usually surfaces as
        // BadPaddingException, which getDeprecatedKeychainOnDisk catches.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return new String(cipher.doFinal(cipherText),"UTF-8");
    }

    /**
     * customInfo is read as key, value, key, value. Each pair becomes one custom attribute on the
     * logged event.
     */
    public static void sendToAnswers(String eventName, String[] customInfo) {
        CustomEvent customEvent = new CustomEvent(eventName);
        // Integer division drops an unpaired last element. With 5 entries, numParams is 2 and the
        // fifth is ignored.
        int numParams = customInfo.length / 2;
        for(int i = 0; i < numParams; i++) {
            int base = 2*i;
            String key = customInfo[base];
            String value = customInfo[base+1];
            customEvent.putCustomAttribute(key,value);
        }

        Answers.getInstance().logCustom(customEvent);
    }

    /**
     * Set in onCreate. sendToFirebase relies on it, so that method needs onCreate to have reached
     * that point.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Cleans up the event name and sends the paired parameters as a string Bundle.
     */
    public static void sendToFirebase(String eventName, String[] customInfo) {
        // Limit length of event name
        if(eventName.length() > 40) {
            // Long names keep their last 40 characters. A 45-character name loses its first 5.
            eventName = eventName.substring(eventName.length() - 40);
        }
        // Replace any bad chars (dot) with underscore
        eventName = eventName.replace('.','_');
        // One leading underscore is removed after dots become underscores. For example
        // ".start.game" becomes "_start_game" and then "start_game".
        if(eventName.startsWith("_")) {
            eventName = eventName.substring(1);
        }
        Bundle bundle = new Bundle();
        // Pairs as in sendToAnswers. An odd trailing element is dropped.
        int numParams = customInfo.length / 2;
        for(int i = 0; i < numParams; i++) {
            int base = 2*i;
            String key = customInfo[base];
            String value = customInfo[base+1];
            bundle.putString(key,value);
        }
        mFirebaseAnalytics.a(eventName, bundle);
    }


    private void startNativeLibrary() {
        Log.e("START", "DID START COCOS RUN");
        // Native updates are un-paused on the GL thread, since the renderer owns that state.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxRenderer.pauseNativeUpdates(false);
            }
        });
    }

    public static void startHomeMusic() {
        // Preloads, then loops at volume 0.2.
        Cocos2dxHelper.preloadBackgroundMusic("graphics/HomeMusic.mp3");
        Cocos2dxHelper.playBackgroundMusic("graphics/HomeMusic.mp3", true);
        Cocos2dxHelper.setBackgroundMusicVolume(0.2f);
    }

    public static void stopHomeMusic() {
        Cocos2dxHelper.stopBackgroundMusic();
    }

    private static void removeSplashImage(){
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        // The inherited splash view is hidden on the UI thread, because the caller runs from a
        // delayed main-looper post.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.splash.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds one request. The lock is acquired only when Wi-Fi is the active connection.
     */
    public static void IncrementNetworkActivityLock(){
        IncrementNetworkActivityLock(1);
    }

    /**
     * Adds ref under the lock's monitor. With ref 0 it only tries to acquire the lock for requests
     * already counted, which is how onResume restores it.
     */
    private static void IncrementNetworkActivityLock(int ref) {
        MainActivity thisActivity = (MainActivity)MainActivity.getContext();
        if(thisActivity != null)
        {
            final WifiManager.WifiLock wifiLock = thisActivity.getWifiLock();
            synchronized(wifiLock)
            {
                thisActivity.wifiLockRefCount+=ref;
                // Once the lock is held, the count still changes but nothing else is needed.
                if(wifiLock.isHeld()) return;
                ConnectivityManager connManager = (ConnectivityManager) MainActivity.getContext().getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                if(connManager == null) return;
                // The count can be positive while the lock is not held. For example, an increment
                // made on mobile data gives count 1 with no lock, and a later onResume on Wi-Fi
                // acquires it.
                if(thisActivity.wifiLockRefCount>0)
                {
                    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                    // The lock is acquired only when the active network is Wi-Fi and connected or
                    // connecting.
                    if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnectedOrConnecting())
                    {
                        wifiLock.acquire();
                        Log.i("WIFI_LOCK", "WIFI LOCK ACQUIRED");
                    }
                }
            }
        }
    }

    /**
     * Removes one request. The lock is released when the count reaches zero.
     */
    public static void DecrementNetworkActivityLock()
    {
        DecrementNetworkActivityLock(1);
    }

    private static void DecrementNetworkActivityLock(int ref)
    {
        MainActivity thisActivity = (MainActivity)MainActivity.getContext();
        if(thisActivity != null)
        {
            final WifiManager.WifiLock wifiLock = thisActivity.getWifiLock();
            synchronized(wifiLock)
            {
                // Clamped at zero, so surplus decrements do nothing. For example, increments to 2,
                // then three decrements, give 1, 0, 0, and the lock is released at the first 0.
                thisActivity.wifiLockRefCount = Math.max(thisActivity.wifiLockRefCount - ref, 0);
                if(thisActivity.wifiLockRefCount == 0 && wifiLock.isHeld()) {
                    wifiLock.release();
                    Log.i("WIFI_LOCK", "WIFI LOCK RELEASED");
                }
            }
        }
    }

    /**
     * Builds the three shareable link objects and the default link properties that every share
     * method reads. It must run before any of them, or those fields are null. It returns without
     * changes when userId is null or empty.
     */
    public static void branchSetIdentity(final String overviewId, final String bossId,
                                        final String heroId, final String userId,
                                        String userDisplayName, final String shareTitle, final String shareDescription,
                                        final String shareImageUrl, final String bossShareTitle, final String localizedDefaultShareTitle,
                                        String defaultUserAction, final String copiedLinkAction) {
        if(userId == null || userId.isEmpty()) {
            return;
        }

        // Looper.prepare gives the calling thread a message queue when it has none. Calling it
        // twice on one thread throws, hence the check.
        if( Looper.myLooper() == null ) {
            Looper.prepare();
        }

        final MainActivity instance = (MainActivity)MainActivity.getContext();

        // These strings are used later: the title heads the default share sheet, and the action is
        // applied before a link is copied.
        instance.branchLocalizedDefaultShareTitle = localizedDefaultShareTitle;
        instance.branchCopiedLinkAction = copiedLinkAction;
        instance.branchDefaultLinkProperties = new f().a("share");

        // The same metadata keys are read back by branchLogin when someone opens a link, so the
        // referral can be tied to this player.
        final String playerIdKey = nativeBranchGetPlayerIdMetadataKey();
        final String playerNameKey = nativeBranchGetPlayerNameMetadataKey();

        // The general link carries the overview id, share title, description and image URL. The
        // boss link carries the boss id and boss title, and the hero link only the hero id. All
        // three carry the player id and name.
        instance.branchLinkObject = new b.a.a.a_2()
            .a(overviewId)
            .b(shareTitle)
            .c(shareDescription)
            .d(shareImageUrl)
            .a(playerIdKey, userId).a(playerNameKey,userDisplayName);
        instance.branchBossShareObject = new b.a.a.a_2()
            .a(bossId)
            .b(bossShareTitle)
            .a(playerIdKey,userId).a(playerNameKey,userDisplayName);
        instance.branchHeroShareObject = new b.a.a.a_2()
            .a(heroId)
            .a(playerIdKey,userId).a(playerNameKey,userDisplayName);
        // The default user action is applied to the general link at setup.
        // branchShowDefaultSharingInterface replaces it after each share.
        instance.branchLinkObject.e(defaultUserAction);

        // The identity is set with userId, and the callback ignores its result and any error.
        c_2.b().a(userId, new c_2.f() {
            @Override
            public void a(JSONObject data, b.a.b.e error) {
            }
        });
    }

    /**
     * Opens the share sheet for the general link on the main thread. A non-empty text is shown as
     * the sheet's message; an empty one falls back to a value read from the link object.
     */
    public static void branchShowDefaultSharingInterface(final String text) {
        final MainActivity instance = (MainActivity)MainActivity.getContext();
        new Handler(instance.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String urlString = text.length() > 0? text : instance.branchLinkObject.c();
                final b.a.b.b.h shareSheetStyle = new b.a.b.b.h(instance, instance.branchLocalizedDefaultShareTitle, urlString)
                        .a(ah.a_2.FACEBOOK)
                        .a(ah.a_2.EMAIL)
                        .a(ah.a_2.MESSAGE)
                        .a(ah.a_2.TWITTER)
                        .a(true)
                        .a(instance.branchLocalizedDefaultShareTitle);
                instance.branchLinkObject
                    .a(instance, instance.branchDefaultLinkProperties, shareSheetStyle, new c_2.c() {
                        @Override
                        public void a(String sharedLink) {
                            // After a link is shared, the link's user action is replaced with one
                            // that native code builds from the shared URL. The other callbacks do
                            // nothing.
                            instance.branchLinkObject.e(nativeBranchCreateUserActionForDefaultShare(sharedLink));
                        }
                        @Override
                        public void a() { }
                        @Override
                        public void a(String sharedLink, String sharedChannel, b.a.b.e error) { }
                        @Override
                        public void b() { }
                    });
            }
        });
    }

    /**
     * Fills the boss link with this battle's data before sharing. The link object is reused, so
     * values from the previous boss share are overwritten each time.
     */
    public static void branchShowBossBattleSharingInterface(final String text,
                                                            final String description, final long starter, final String entryId, final String contentId) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.branchBossShareObject.c(text);
                activity.branchBossShareObject.d(description);
                // entryId and contentId are stored under the keys that branchLogin reads as battle
                // id and quest id when a returning player opens the link.
                activity.branchBossShareObject.a(nativeBranchGetBattleIdMetadataKey(), entryId);
                activity.branchBossShareObject.a(nativeBranchGetQuestIdMetadataKey(), contentId);
                final b.a.b.b.h shareSheetStyle = new b.a.b.b.h(activity, activity.branchBossShareObject.d(), text)
                    .a(ah.a_2.FACEBOOK)
                    .a(ah.a_2.EMAIL)
                    .a(ah.a_2.MESSAGE)
                    .a(ah.a_2.TWITTER)
                    .a(true)
                    .a(text);
                activity.branchBossShareObject
                        .a(activity, activity.branchDefaultLinkProperties, shareSheetStyle, new c_2.c() {
                            @Override
                            public void a(String sharedLink) {
                                // The native action records the shared URL together with the
                                // battle details captured by this call.
                                activity.branchBossShareObject.e(nativeBranchCreateUserActionForBossShare(sharedLink, contentId, starter, entryId));
                            }
                            @Override
                            public void a() { }
                            @Override
                            public void a(String sharedLink, String sharedChannel, b.a.b.e error) { }
                            @Override
                            public void b() { }
                        });
            }
        });
    }

    /**
     * Overwrites the hero link with this hero's text, description and id, then opens the share
     * sheet on the main thread.
     */
    public static void branchShowHeroSharingInterface(final String text, final String heroId, final String description) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.branchHeroShareObject.b(text);
                activity.branchHeroShareObject.c(description);
                activity.branchHeroShareObject.d(heroId);
                final b.a.b.b.h shareSheetStyle = new b.a.b.b.h(activity,text,description)
                    .a(ah.a_2.FACEBOOK)
                    .a(ah.a_2.EMAIL)
                    .a(ah.a_2.MESSAGE)
                    .a(ah.a_2.TWITTER)
                    .a(true)
                    .a(description);
                activity.branchHeroShareObject
                    .a(activity, activity.branchDefaultLinkProperties, shareSheetStyle, new c_2.c() {
                        @Override
                        public void a(String sharedLink) {
                            // The native action is built from heroId alone; the shared URL is not
                            // used.
                            activity.branchHeroShareObject.e(nativeBranchCreateUserActionForHeroShare(heroId));
                        }
                        @Override
                        public void a() { }
                        @Override
                        public void a(String sharedLink, String sharedChannel, b.a.b.e error) { }
                        @Override
                        public void b() { }
                    });
            }
        });
    }

    /**
     * Sets the copied-link action and generates a link on the calling thread. On success the link
     * is copied through a post to the main thread.
     */
    public static void branchCopyLinkToClipboard() {
        final MainActivity instance = (MainActivity)MainActivity.getContext();
        instance.branchLinkObject.e(instance.branchCopiedLinkAction);
        instance.branchLinkObject.a(instance, instance.branchDefaultLinkProperties, new c_2.b_2() {
            @Override
            public void a(String sharedLink, b.a.b.e error) {
                // On error nothing is copied and nothing is reported.
                if(error == null) {
                    copyToClipboard(sharedLink);
                }
            }
        });
    }

    /**
     * Applies new localized strings to links that already exist. Null link objects are skipped, so
     * calling this before branchSetIdentity only stores the default share title.
     */
    public static void branchResetTranslations(final String localizedShareTitle, final String localizedShareDescription, final String localizedImageUrl,
                                              final String localizedBossTitle, final String localizedDefaultShareTitle ) {
        final MainActivity instance = (MainActivity)MainActivity.getContext();
        instance.branchLocalizedDefaultShareTitle = localizedDefaultShareTitle;

        if(instance.branchLinkObject != null) {
            instance.branchLinkObject.b(localizedShareTitle);
            instance.branchLinkObject.c(localizedShareDescription);
            instance.branchLinkObject.d(localizedImageUrl);
        }
        if(instance.branchBossShareObject != null) {
            instance.branchBossShareObject.b(localizedBossTitle);
        }
    }

    public static void branchTrackPurchase(final String productId, final String currencyCode, final int amountMicros, final String orderId) {
        // The amount is divided by 100 before being sent. An amountMicros of 499 is sent as 4.99.
        b.a.b.b.c ev = new b.a.b.b.c(b.a.b.b.a_2.PURCHASE)
                .a(productId)
                .a(b.a.b.b.e.a(currencyCode))
                .a(amountMicros / 100.0)
                .b(orderId);
        ev.a(MainActivity.getContext());
    }

    /**
     * Copies in 1 KB chunks and closes both streams even on failure. The input is closed last, in
     * the outer finally.
     */
    private static void copyStream(InputStream input, File dstFile) throws IOException {
        try {
            OutputStream output = new FileOutputStream(dstFile);
            try {
                byte[] buffer = new byte[1024];
                int bytesRead;
                // read returns -1 at end of stream, and with a non-empty buffer it never returns
                // 0, so the loop ends only at end of stream.
                while ((bytesRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * copyStream closes the input it opens here.
     */
    private static void copyFile(File file, File dstFile) throws IOException {
        InputStream input = new FileInputStream(file);
        copyStream(input, dstFile);
    }

    /**
     * Returns a playable file for path. Asset videos are copied once into files/movies; otherwise
     * the method looks in the writable path, then for a ".gz" copy there. It gives null when a
     * directory or copy step fails.
     */
    private static final File processVideoPath(String path) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();

        File out = null;

        // Only the last path segment names the cached copy, so two assets with the same name in
        // different folders share one cache file.
        String fileNameWithExtension = Uri.parse(path).getLastPathSegment();

        File movieDir = new File(MainActivity.getContext().getFilesDir() + MOVIE_FOLDER);
        // If the movies folder cannot be created, the method gives null.
        if(!movieDir.exists()) {
         try {
             if (movieDir.mkdirs() == false) {
                 throw new Exception("Unable to mkdirs");
             }
         }
         catch(Exception e) {
             return null;
         }
        }

        out = new File(MainActivity.getContext().getFilesDir() + MOVIE_FOLDER + fileNameWithExtension);
        // An earlier cached copy is returned as is. The asset is not copied again.
        if(!out.isFile()) {

            InputStream input = null;
            try {
                // A failed open means the path is not a bundled asset. The null input then sends
                // control to the writable-path lookup.
                input = activity.getAssets().open(path);
            }
            catch (Exception e) {
                // This file is not in the assets folder
            }

            // Copy file over
            try {
                if (input != null) {
                    // After copying, the copy is returned only if it is a regular file. Otherwise
                    // control reaches the final return of out and the caller's isFile check.
                    if (out.createNewFile() == false) {
                        throw new Exception("Unable to create file");
                    }
                    copyStream(input, out);
                    if (out.isFile()) {
                        return out;
                    }
                }
                else {
                    // Lookup outside assets. For example, a path "graphics/intro.mp4" that does
                    // not contain the writable path becomes the writable path followed by
                    // "/intro.mp4".
                    String writableFilePath = Cocos2dxHelper.getCocos2dxWritablePath();
                    String pathToUse = path;
                    // A path already under the writable folder is used unchanged, as is a path
                    // without "graphics".
                    if(!path.contains(writableFilePath)) {
                        int gLoc = path.indexOf("graphics");
                        if (gLoc >= 0) {
                            pathToUse = writableFilePath + path.substring(gLoc + "graphics".length());
                        }
                    }

                    File mp4File = new File(pathToUse);
                    if(mp4File.isFile()) {
                        return mp4File;
                    }
                    else {
                        // The ".gz" variant is returned as found. It is not decompressed here.
                        File mp4FileGZ = new File(pathToUse + ".gz");
                        if(mp4FileGZ.isFile()) {
                            return mp4FileGZ;
                        }
                    }
                }
            }
            catch(Exception e) {
                // Something bad happened with the extraction: drop the partial copy
                out.delete();
                return null;
            }
        }
        // Reached with a non-existent out when no source was found. Callers test isFile and treat
        // that case as no video.
        return out;
    }

    /**
     * A VideoView that fills whatever space it is given, ignoring the video's aspect ratio.
     */
    private static class FullSizeVideoView extends VideoView {

        public FullSizeVideoView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize(0, spec) takes the spec's size for EXACTLY and AT_MOST, and 0 for
            // UNSPECIFIED. The view therefore stretches to the layout and may distort the picture.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));

        }
    }

    /**
     * Also used by onPause and stopEmbeddedVideoInternal as the sign that a VideoView overlay is
     * up. Both clear it.
     */
    private VideoView videoView;

    /**
     * Plays a full-screen video over the game with a hidden skip button. It ends through
     * onCompletion, whether the video finishes, is skipped or cannot be found.
     */
    public static void playVideo(final String path, final String buttonText) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final File outputFile = processVideoPath(path);
                // An unavailable file still calls onCompletion below, so native code always gets
                // nativeVideoFinished and is not left waiting.
                if(outputFile != null && outputFile.isFile()) {
                    activity.videoLayout = new RelativeLayout(activity);
                    activity.videoView = new FullSizeVideoView(activity);
                    activity.videoView.setVideoURI(Uri.fromFile(outputFile));
                    activity.videoLayout.addView(activity.videoView);

                    final Button button = new Button(activity);
                    button.setText(buttonText);
                    button.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/IdealSans-Semibold.ttf"));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The null check and the listener removal below stop a second tap from
                            // completing the video again.
                            if(activity.videoView != null) {
                                activity.videoView.pause();
                                activity.onCompletion(null);
                                button.setOnClickListener(null);
                            }
                        }
                    });
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    activity.videoLayout.addView(button,layoutParams);
                    // The skip button starts hidden. Any tap on the video toggles it, as the touch
                    // listener below shows.
                    button.setVisibility(View.GONE);

                    // Added on top of the GL content view, so the overlay covers the game until it
                    // is removed.
                    activity.addContentView(activity.videoLayout, new WindowManager.LayoutParams());

                    activity.videoView.setOnCompletionListener(activity);
                    activity.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Native updates pause only once the video is prepared, so the game
                            // keeps running while the file loads.
                            Cocos2dxRenderer.pauseNativeUpdates(true);
                        }
                    });
                    activity.videoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Only ACTION_UP toggles the button. Returning true consumes every
                            // touch, so the game underneath receives none while the video plays.
                            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                if(button.getVisibility() == View.GONE) {
                                    button.setVisibility(View.VISIBLE);
                                }
                                else {
                                    button.setVisibility(View.GONE);
                                }
                            }
                            return true;
                        }
                    });
                    activity.videoView.setZOrderMediaOverlay(true);
                    activity.videoView.requestFocus();
                    activity.videoView.start();
                }
                else {
                    activity.onCompletion(null);
                }
            }
        });
    }

    /**
     * Shared end path for full-screen video: completion, skip and a missing file all land here.
     * Native updates resume, focus goes back to the GL view and native code is told the video
     * finished.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Teardown is posted, so the overlay is removed after this method returns, while native
        // code is already notified.
        this.stopEmbeddedVideoInternal();
        Cocos2dxRenderer.pauseNativeUpdates(false);
        mGLSurfaceView.requestFocus();
        nativeVideoFinished();
    }

    /**
     * Plays a looping video inside the rectangle (x, y, width, height) without pausing the game.
     * Touches pass through to the GL view.
     */
    public static void playEmbeddedVideo(final String path, final int x, final int y, final int width, final int height) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final File outputFile = processVideoPath(path);
                if(outputFile != null && outputFile.isFile()) {
                    activity.videoLayout = new RelativeLayout(activity);
                    activity.videoView = new VideoView(activity);
                    activity.videoView.setVideoURI(Uri.fromFile(outputFile));

                    // Margins place the view at (x, y). onPrepared may shift them once the video's
                    // size is known.
                    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                    layoutParams.setMargins(x, y, 0, 0);
                    activity.videoView.setLayoutParams(layoutParams);

                    activity.videoLayout.addView(activity.videoView);

                    activity.addContentView(activity.videoLayout, new WindowManager.LayoutParams());

                    activity.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The ratios compare the video size to the frame. For a 400x300 frame
                            // and an 800x400 video, widthRatio is 2 and heightRatio about 1.33, so
                            // the view moves down by (1 - 1.33/2) * 300 = 100 pixels. A 300x600
                            // video in the same frame gives 0.75 and 2, so it moves right by (1 -
                            // 0.375) * 400 = 250 pixels.
                            float videoWidth = mp.getVideoWidth();
                            float videoHeight = mp.getVideoHeight();
                            float widthRatio = videoWidth / width;
                            float heightRatio = videoHeight / height;
                            // Equal ratios leave the margins at (x, y).
                            if (widthRatio < heightRatio) {
                                // Video is narrower than the frame: shift it right
                                layoutParams.setMargins(x + (int)((1.0 - widthRatio / heightRatio) * width), y,0,0);
                                activity.videoView.setLayoutParams(layoutParams);
                            } else if (heightRatio < widthRatio) {
                                // Video is flatter than the frame: shift it down
                                layoutParams.setMargins(x, y + (int)((1.0 - heightRatio / widthRatio) * height),0,0);
                                activity.videoView.setLayoutParams(layoutParams);
                            }
                            // Loops until stopEmbeddedVideo. No completion listener is set, so
                            // onCompletion does not run for embedded videos.
                            mp.setLooping(true);
                        }
                    });
                    activity.videoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Forwarding touches keeps the game's input working in the area the
                            // video covers.
                            return activity.mGLSurfaceView.onTouchEvent(motionEvent);
                        }
                    });
                    activity.videoView.setZOrderMediaOverlay(true);
                    activity.videoView.requestFocus();
                    activity.videoView.start();
                }
            }
        });
    }

    /**
     * Posted to the main thread, so teardown follows any pending view setup. It handles a
     * VideoView, a YouTube view or neither, and always clears all three fields.
     */
    private void stopEmbeddedVideoInternal() {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(MainActivity.this.videoView != null) {
                    MainActivity.this.videoView.stopPlayback();

                    ViewGroup layout = (ViewGroup) MainActivity.this.videoLayout.getParent();
                    layout.removeView(MainActivity.this.videoLayout);
                }

                // Only the YouTube path calls nativeUpdateAudio(true), matching the value the
                // YouTube listener passes when playback ends or pauses.
                if(MainActivity.this.ytView != null) {
                    MainActivity.this.ytView.release();

                    ViewGroup layout = (ViewGroup) MainActivity.this.videoLayout.getParent();
                    layout.removeView(MainActivity.this.videoLayout);

                    nativeUpdateAudio(true);
                }

                // videoLayout is cleared even when neither view existed, so a stop with nothing
                // playing leaves all three fields null.
                MainActivity.this.videoLayout = null;
                MainActivity.this.videoView = null;
                MainActivity.this.ytView = null;
            }
        });
    }

    /**
     * Public entry point that runs the same teardown as completion. It does not call
     * nativeVideoFinished or resume native updates.
     */
    public static void stopEmbeddedVideo() {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        activity.stopEmbeddedVideoInternal();
    }

    /**
     * Embeds a YouTube player at (x, y, width, height) on the main thread. The video loads from
     * time 0 once the player reports ready.
     */
    public static void playEmbeddedYoutubeVideo(final String videoId, final int x, final int y, final int width, final int height) {
        final MainActivity context = (MainActivity)MainActivity.getContext();
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.videoLayout = new RelativeLayout(context);
                context.ytView = new YouTubePlayerView(context);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.setMargins(x,y,0,0);
                context.ytView.setLayoutParams(layoutParams);

                context.videoLayout.addView(context.ytView);

                context.addContentView(context.videoLayout, new WindowManager.LayoutParams());
                // The fullscreen button is hidden so that the player stays inside its rectangle.
                context.ytView.getPlayerUIController().showFullscreenButton(false);

                context.ytView.initialize(new YouTubePlayerInitListener() {
                    @Override
                    public void onInitSuccess(final YouTubePlayer player) {
                        player.addListener(new AbstractYouTubePlayerListener() {
                            @Override
                            public void onReady() {
                                // Loading waits for onReady, because the player is not ready to
                                // take videos earlier.
                                player.loadVideo(videoId, 0);
                            }
                        });
                        // ytListener is added second, so playback state changes also drive
                        // nativeUpdateAudio.
                        player.addListener(context.ytListener);
                    }
                }, true);
            }
        });
    }

    private static boolean isLoggedIntoFacebook() {
        // Both static lookups must be non-null to count as logged in.
        return AccessToken.a() != null && w.a() != null;
    }

    public static void logIntoFacebook() {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        // Requests profile and friends permissions. The result reaches the callback registered in
        // onCreate through onActivityResult.
        LoginManager.a().a(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * Sends native code three parallel arrays (names, ids, picture URLs) with matching indexes, or
     * three nulls when not logged in or on any failure.
     */
    public static void getFacebookFriends() {
        if(isLoggedIntoFacebook() == false) {
            // Nulls here mean the same as a failed request, so native code handles both cases
            // alike.
            nativeFacebookFriendsReceived(null, null, null);
        }
        else {
            GraphRequest request = new GraphRequest(
                    AccessToken.a(),
                    "/me/friends?fields=id,name,picture.type(large)",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            try {
                                JSONArray friendsList = response.b().getJSONArray("data");
                                // Arrays are sized from the response. A friend missing any field
                                // throws, and the whole list is then replaced by nulls in the
                                // catch.
                                String[] names = new String[friendsList.length()];
                                String[] ids = new String[friendsList.length()];
                                String[] pictures = new String[friendsList.length()];

                                for (int i = 0; i < friendsList.length(); i++) {
                                    JSONObject friend = friendsList.getJSONObject(i);
                                    names[i] = friend.getString("name");
                                    ids[i] = friend.getString("id");
                                    JSONObject picData = friend.getJSONObject("picture").getJSONObject("data");
                                    pictures[i] = picData.getString("url");
                                }

                                nativeFacebookFriendsReceived(names,ids,pictures);
                            }
                            catch(Exception e) {
                                // No friends, or bad FB response
                                nativeFacebookFriendsReceived(null, null, null);
                            }
                        }
                    }
            );
            request.j();
        }
    }

    /**
     * Ordinal order defines the indexes that logFacebookEvent receives: 0 is tutorial completion
     * and 1 is level achieved.
     */
    private static enum FacebookEventType {
        kCompletedTutorial, kAchievedLevel,
    }

    public static void logFacebookEvent(int eventTagIndex, int iVal) {
        FacebookEventType[] eventValues = FacebookEventType.values();
        // Indexes outside the enum are ignored. For example, 2 returns without logging.
        if((eventTagIndex < 0) || (eventTagIndex >= eventValues.length)) {
            return;
        }
        FacebookEventType eventTag = eventValues[eventTagIndex];
        final Bundle parameters = new Bundle();
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        g logger = activity.facebookEventLogger;
        switch(eventTag) {
            case kAchievedLevel: {
                // For levels, iVal is the level number. For tutorials below, any non-zero iVal
                // means success.
                parameters.putInt("fb_level",iVal);
                logger.a("fb_mobile_level_achieved",parameters);
            } break;

            case kCompletedTutorial: {
                parameters.putBoolean("fb_success",iVal != 0);
                logger.a("fb_mobile_tutorial_completion",parameters);
            } break;
        }
    }

    /**
     * Logs a screen view as a custom "set_current_screen" event carrying name and class.
     */
    public static void facebookTrackScreen(String curScreenName, String curScreenClass) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        g logger = activity.facebookEventLogger;
        final Bundle parameters = new Bundle();
        parameters.putString("name",curScreenName);
        parameters.putString("className",curScreenClass);
        logger.a("set_current_screen",parameters);
    }

    public static void facebookTrackEvent(String eventName) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        activity.facebookEventLogger.a(eventName);
    }

    /**
     * Unlike the other trackers, which pair keys and values, this passes the whole array under a
     * single "params" key.
     */
    public static void facebookTrackEventWithParams(String eventName, String[] params) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        g logger = activity.facebookEventLogger;
        final Bundle parameters = new Bundle();
        parameters.putStringArray("params",params);
        logger.a(eventName, parameters);
    }

    /**
     * Currency.getInstance throws IllegalArgumentException for a code it does not recognize.
     */
    public static void facebookTrackPurchase(String currencyCode, double value) {
        final MainActivity activity = (MainActivity)MainActivity.getContext();
        g logger = activity.facebookEventLogger;
        logger.a(BigDecimal.valueOf(value), Currency.getInstance(currencyCode));
    }

    public static boolean branchHandleDeepLink(String url) {
        return true;
    }

    /**
     * Keeps only the first non-null attribution. It is handled at once if kochavaBootstrap already
     * ran; otherwise kochavaBootstrap handles it later.
     */
    @Override
    public void onAttributionUpdated(String attribution) {
        if(attributionString == null && attribution != null) {
            attributionString = attribution;
            if(bootstrapped){
                handleAttribution();
            }
        }
    }

    /**
     * Marks bootstrap done and, if no attribution arrived yet, polls Tracker. Whichever of this
     * and onAttributionUpdated comes second triggers handleAttribution.
     */
    public static void kochavaBootstrap() {
        bootstrapped = true;

        if(attributionString == null) {
            String curAttrib = Tracker.getAttribution();
            // An empty string from the tracker counts as no attribution yet, so the listener can
            // still supply it later.
            if (curAttrib.isEmpty() == false) {
                attributionString = curAttrib;
            }
        }
        if(attributionString != null) {
            handleAttribution();
        }
    }

    /**
     * Stores the attribution once in preferences and tells native code only when that first store
     * succeeds. A value already stored suppresses any later notification, even after a restart.
     */
    private static void handleAttribution()
    {
        SharedPreferences prefs = MainActivity.getContext().getSharedPreferences(ACTIVITY_PREFS, Context.MODE_PRIVATE);
        String attribution = prefs.getString(ATTRIBUTION, null);
        if(attribution == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ATTRIBUTION,attributionString);
            // commit is synchronous. If it fails, native code is not notified and the next call
            // tries again.
            if(editor.commit()) {
                nativeKochavaAttribution(Tracker.getDeviceId(), attributionString);
            }
        }
    }

    public static void kochavaTrackFTEFinish(String userId, String userName, String battleId) {
        Tracker.sendEvent(
                new Tracker.Event(10)
                        .setUserId(userId)
                        .setUserName(userName)
                        .setName(battleId)
        );
    }

    public static void kochavaTrackCastleUpgrade(String userId, String userName, String castleLevel) {
        // castleLevel is sent both as the event name and as the level.
        Tracker.sendEvent(
                new Tracker.Event(5)
                        .setUserId(userId)
                        .setUserName(userName)
                        .setName(castleLevel)
                        .setLevel(castleLevel)
        );
    }

    public static void kochavaTrackPurchase(String userId, String transactionId, String productId, String currency, double price) {
        Tracker.sendEvent(
                new Tracker.Event(6)
                        .setUserId(userId)
                        .setReceiptId(transactionId)
                        .setName(productId)
                        .setCurrency(currency)
                        .setPrice(price)
        );
    }

    public static void kochavaTrackScreen(String userId, String userName, String curScreenName, String curScreenClass) {
        Tracker.sendEvent(
                new Tracker.Event("set_current_screen")
                        .setUserId(userId)
                        .setUserName(userName)
                        .setName(curScreenName)
                        .setDescription(curScreenClass)
        );
    }

    public static void kochavaTrackEvent(String userId, String userName, String eventName) {
        Tracker.sendEvent(
                new Tracker.Event(eventName)
                        .setUserId(userId)
                        .setUserName(userName)
        );
    }

    /**
     * params alternate key and value. An odd trailing key gets an empty value, so ["a","1","b"]
     * adds a=1 and b="".
     */
    public static void kochavaTrackEventWithParams(String userId, String userName, String eventName, String[] params) {
        Tracker.Event event = new Tracker.Event(eventName)
                .setUserId(userId)
                .setUserName(userName);
        for(int i = 0; i < params.length; i+=2) {
            String key = params[i];
            String value = (i+1) < params.length ? params[i+1] : "";
            event = event.addCustom(key, value);
        }

        Tracker.sendEvent(event);
    }

    // Restarts the analytics session when the user id changes
    private static void gaConfigureAndInitialize(String userId) {
        // A null stored id counts as different, so the first call always configures.
        boolean userIdDiff = MainActivity.gaUserId == null || !MainActivity.gaUserId.equals(userId);
        // A configured session for another user is ended with d_2.a() before reconfiguring. For
        // example, configured as "A" and called with "B", it resets and configures for "B"; called
        // again with "A" while configured, it does nothing.
        if(MainActivity.gaConfigured && userIdDiff) {
            d_2.a();
            MainActivity.gaConfigured = false;
        }

        // Configures with the user id, the app version name and the game keys, then records the id
        // for onResume.
        if(!MainActivity.gaConfigured) {
            d_2.c(true);
            d_2.b(userId);
            d_2.a(Cocos2dxHelper.getVersionName());

            d_2.a((MainActivity)MainActivity.getContext(), "YOUR_GAME_KEY", "YOUR_SECRET_KEY");

            MainActivity.gaConfigured = true;
            MainActivity.gaUserId = userId;
        }
    }

    public static void gaTrackPurchase(String sku, int priceMicro, String productName, String currencyCode) {
        // Every ga* tracker silently drops the event while gaConfigured is false, for example
        // between onPause and onResume.
        if(MainActivity.gaConfigured) {
            d_2.a(sku, priceMicro, "iap", productName, "default", currencyCode, "google_play", null);
        }
    }

    public static void gaTrackError(int cid, String desc) {
        if(MainActivity.gaConfigured) {
            d_2.a(cid,desc);
        }
    }

    public static void gaTrackEvent(String event) {
        if(MainActivity.gaConfigured) {
            d_2.g(event);
        }
    }

    public static void gaTrackProgress(int status,String curLevel,String location, String game,int sid){
        if(MainActivity.gaConfigured) {
            // Empty location or game strings are passed as null rather than "".
            d_2.a(status, curLevel,location.length() > 0 ? location : null, game.length() > 0 ? game : null, sid);
        }
    }


}
