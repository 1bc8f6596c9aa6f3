/*
 * Static wrappers over android.util.Log: d and debug both write at debug level, e writes at error
 * level, and both log methods write at info level, the one-argument form under the tag "LogUtil".
 */
package com.dalneno.common.log;

import android.util.Log;

/**
 * Logging to logcat. A null message is logged as "null".
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
