/*
 * Static helpers over a private preferences file with two boolean keys. Only setRinging turns the
 * incoming mark on, and either end method turns it off.
 */
package net.bravidor.engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the phone state between call-state events: whether the phone is ringing, and whether the
 * current call began by ringing (an incoming call). The state is kept in preferences, so it
 * outlives a process restarted during a call.
 */
public class XPhoneReceiverPhoneStates {

    private static final String PREFS_NAME = "phone_states";
    private static final String KEY_RINGING = "ringing";
    private static final String KEY_INCOMING = "incoming";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Ringing marks the current call as incoming until its end is reported. Ringing off leaves
     * that mark as it is.
     */
    public static void setRinging(Context context, boolean ringing) {
        // Both keys go into one editor, so they are written together by a single apply().
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(KEY_RINGING, ringing);
        if (ringing) {
            editor.putBoolean(KEY_INCOMING, true);
        }
        editor.apply();
    }

    /**
     * True from the first ringing until the end of that call is reported.
     */
    public static boolean isIncomingCall(Context context) {
        // Example: ringing true, then ringing false when the call is answered, keeps this true; it
        // turns false only after onIncomingCallEnded or onOutgoingCallEnded.
        return getPreferences(context).getBoolean(KEY_INCOMING, false);
    }

    public static void onIncomingCallEnded(Context context) {
        // Both end methods clear only the incoming mark and leave the ringing key as last set.
        getPreferences(context).edit().putBoolean(KEY_INCOMING, false).apply();
    }

    public static void onOutgoingCallEnded(Context context) {
        getPreferences(context).edit().putBoolean(KEY_INCOMING, false).apply();
    }
}
