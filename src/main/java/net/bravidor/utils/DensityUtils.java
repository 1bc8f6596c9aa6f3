/*
 * Converts dp to whole pixels by multiplying by a density and truncating after adding 0.5. The
 * context-free methods share one static density that init overwrites, while the Context methods
 * read that context's density on each call.
 */
package net.bravidor.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversion. The context-free members use the density given to init, and until
 * then the system density.
 */
public class DensityUtils {

    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dp) {
        // Example: density 2.75 and 10 dp give 27.5 + 0.5 = 28.0, so 28; a negative dp is
        // truncated toward zero, so it is not rounded the same way.
        return (int) (density * dp + 0.5f);
    }

    public static int dpToPx(int dp) {
        return dip2px(dp);
    }

    public static int dipToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int toPixels(Context context, int dp) {
        return dipToPx(context, dp);
    }
}
