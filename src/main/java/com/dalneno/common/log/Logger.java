/*
 * Writes each message at warning level, always under the tag "Logger".
 */
package com.dalneno.common.log;

import android.util.Log;

/**
 * Logging of the task classes, under one tag.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
