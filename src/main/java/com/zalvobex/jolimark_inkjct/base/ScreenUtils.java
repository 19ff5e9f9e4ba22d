/*
 * Static helpers that change an activity's window: the full-screen flag and a fixed landscape
 * orientation.
 */
package com.zalvobex.jolimark_inkjct.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

/**
 * Window helpers for full-screen and orientation.
 */
public class ScreenUtils {

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setLandscape(Activity activity) {
        // Locks this activity to landscape until another orientation is requested.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
