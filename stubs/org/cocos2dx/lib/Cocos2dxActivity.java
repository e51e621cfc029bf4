/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): checks for OpenGL ES 2.0,
 * then shows the GL view with a plain splash view over it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Checks for GL ES 2.0, then stacks the GL view under a plain colored view; unlike the engine, it
 * loads no native library, and runOnGLThread runs on the main looper.
 */
public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    protected View splash;
    protected boolean successfullyInit;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        successfullyInit = am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        if (successfullyInit) {
            FrameLayout frame = new FrameLayout(this);
            mGLSurfaceView = onCreateView();
            frame.addView(mGLSurfaceView);
            splash = new View(this);
            splash.setBackgroundColor(Color.rgb(20, 40, 90));
            frame.addView(splash);
            setContentView(frame);
        }
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
