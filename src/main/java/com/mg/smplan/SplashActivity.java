/*
 * Each resume schedules launchRunnable on the main thread 250 ms later, and each pause removes
 * every pending callback. So leaving the screen within the delay cancels the launch, and coming
 * back restarts the full wait.
 */
package com.mg.smplan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.tasks.ListPostRunnable;

/**
 * Splash screen activity without a layout; posts a delayed launch runnable while resumed.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends Activity {

    public static final int NO_FLAGS = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ListPostRunnable launchRunnable;

    public SplashActivity(){
        launchRunnable = new ListPostRunnable(this, 21);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A null token removes all callbacks and messages of this handler, not only
        // launchRunnable.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        handler.postDelayed(launchRunnable, 250);
    }
}
