package com.dalneno.analytics;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the page-view tracker of the maker's analytics SDK (com.dalneno.analytics), which
 * no registry serves. It sends nothing: page starts and ends are only logged.
 */
public class PageTracker {
    private static final String TAG = "PageTracker";

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
