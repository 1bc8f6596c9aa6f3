/*
 * Passes a numeric event id to the analytics agent and, while the static debug flag is set, also
 * logs it; any exception is printed and swallowed.
 */
package net.bravidor.engine.stats;

import android.content.Context;

public class EventReporter {
    private static boolean debugEnabled = false;

    public static void reportEvent(Context context, int i) {
        try {
            com.dalneno.analytics.AnalyticsAgent.onEvent(context, i);
            if (debugEnabled) {
                com.dalneno.common.log.LogUtil.log("FlWrapAnalytics", String.valueOf(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
