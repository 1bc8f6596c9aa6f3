/*
 * Handles outgoing-call broadcasts: it always records the dialed number and the call start with
 * CallRecorder. When dual-SIM system integration applies, it may also cancel the system call and
 * hand the number to XPhoneService as an OPEN_DIAL_PHONE command. A chain of early returns lets
 * the call proceed unchanged in every other case.
 */
package net.bravidor.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import net.bravidor.callrecorder.CallRecorder;
import net.bravidor.module.dualsim.ChooseSIMDialogActivity;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.Logger2;
import net.bravidor.utils.TimeUtils;

public class OutgoingCallReceiver extends BroadcastReceiver {

    /**
     * Holds the TimeUtils.now() value stored when a call is redirected; it is static, so it is
     * shared across receiver instances.
     */
    private static long outgoingCallId = 0L;

    public OutgoingCallReceiver() {
    }

    public static long getOutgoingCallId() {
        return outgoingCallId;
    }

    public static void setOutgoingCallId(long id) {
        outgoingCallId = id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("OutgoingCallReceiver", "onReceive," + intent.getAction());
        // getResultData holds the number as left by earlier receivers of the ordered broadcast;
        // the intent extra is the fallback.
        String number = getResultData();
        CallRecorder.setCallerNumber(number == null ? intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER) : number);
        CallRecorder.markCallStart();
        // Intents addressed to the app's own package pass through untouched, as do all calls when
        // dual SIM is inactive or the integration flag is off.
        if (!DualSimSettings.isDualSimActive()
                || !Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SYSTEM_INTEGRATION)
                || (intent.getPackage() != null && intent.getPackage().equals("net.bravidor"))) {
            return;
        }
        // the SIM chooser dialog was used just now
        if (System.currentTimeMillis() - ChooseSIMDialogActivity.getLastShownTime() <= 3200L) {
            ChooseSIMDialogActivity.setLastShownTime(-1L);
            return;
        }
        final String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL)) {
            if (DualSimSettings.isRecentSwitch()) {
                return;
            }

            String phoneNumber = getResultData();
            if (phoneNumber == null) {
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            }

            if (TextUtils.isEmpty(phoneNumber)) {
                return;
            }
            // Stripped before the emergency and SIM lookups so that both see the same number.
            phoneNumber = ContactSearch.stripNonDialChars(phoneNumber);
            if (!Settings2.getInstance().isFlagEnabled(Settings2.Flag.CATCH_EMERGENCY_PHONES)
                    && PhoneNumberUtils.isEmergencyNumber(phoneNumber)) {
                return;
            }
            // In SYSTEM mode, only numbers that findSimForNumber maps to a SIM are redirected.
            if (DualSimSettings.getEffectiveSimMode() == DualSimSettings.SimMode.SYSTEM
                    && DualSimSettings.findSimForNumber(phoneNumber) == null) {
                return;
            }
            Logger2.debug("OutgoingCallReceiver", "XPhoneService");
            setOutgoingCallId(TimeUtils.now());
            Intent service = new Intent(context, XPhoneService.class);
            service.putExtra("msg", XPhoneService.OPEN_DIAL_PHONE);
            service.putExtra("phone", phoneNumber);
            context.startService(service);
            // Clearing the result data cancels the system call; the number travels on in the
            // service intent.
            setResultData(null); // cancel
        }
    }
}
