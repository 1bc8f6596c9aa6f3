/*
 * Keeps one shared instance bound to the application context. Slot 0 is the first SIM and slot 1
 * the second, and the carrier name comes from the active subscription with the given id.
 */
package net.bravidor.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * SIM state per slot (first and second) and the carrier of a subscription. Needs API 22 and,
 * for the subscription lookups, READ_PHONE_STATE; a missing permission throws SecurityException.
 */
public class SimCardUtils {

    private static SimCardUtils instance;

    private final Context context;

    private SimCardUtils(Context context) {
        // The application context is kept so that the static instance does not hold on to the
        // caller's Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls ignore their argument.
     */
    public static synchronized SimCardUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SimCardUtils(context);
        }
        return instance;
    }

    public boolean isSim1Ready() {
        return isSimReady(0);
    }

    public boolean isSim2Ready() {
        return isSimReady(1);
    }

    /**
     * From API 26 the slot's SIM state is read, before that whether the slot has an active
     * subscription.
     */
    private boolean isSimReady(int slotIndex) {
        // From API 26 a slot counts as ready only when its SIM state is SIM_STATE_READY, so other
        // states, such as a locked SIM, count as not ready.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getSimState(slotIndex) == TelephonyManager.SIM_STATE_READY;
        }
        // Below API 26 a slot counts as ready whenever it has an active subscription; this lookup
        // needs the phone-state permission.
        return SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slotIndex) != null;
    }

    /**
     * The carrier name of the active subscription subId, or "" when there is none.
     */
    public String getOperatorName(int subId) {
        SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfo(subId);
        // A missing subscription and a null carrier name both give "".
        CharSequence name = info == null ? null : info.getCarrierName();
        return name == null ? "" : name.toString();
    }
}
