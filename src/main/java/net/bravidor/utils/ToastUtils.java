/*
 * Shows short toasts from a string or a string resource; showInfo and showWarning display exactly
 * as showToast does, with no separate styling.
 */
package net.bravidor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showWarning(Context context, int resId) {
        showToast(context, resId);
    }
}
