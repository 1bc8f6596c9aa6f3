package com.dalneno.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's analytics SDK (com.dalneno.analytics), which no registry serves. It
 * sends nothing: events are only logged, and the SDK's ids are empty.
 */
public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";

    public static void onEvent(Context context, int eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static String getAppChannel(Context context) {
        return "";
    }

    public static String getProductId(Context context) {
        return "";
    }

    public static String getUserId(Context context) {
        return "";
    }
}
