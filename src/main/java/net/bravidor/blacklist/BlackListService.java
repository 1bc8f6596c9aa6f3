/*
 * Runs in the background while started, watches call state, and ends ringing calls whose number is
 * on the block list. It also ends ringing calls that arrive with no number when the unknown-number
 * setting is on. onStartCommand registers one listener with the telephony manager, and onDestroy
 * unregisters it. The static running flag is true between those two calls.
 */
package net.bravidor.blacklist;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import net.bravidor.XPhoneApp;
import net.bravidor.engine.CallEnder;
import net.bravidor.settings.Settings2;

public class BlackListService extends Service {
    /**
     * Public and static, so other code can read it without binding; onBind returns null.
     */
    public static boolean running = false;
    private PhoneCallListener phoneListener;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (phoneListener != null) {
            try {
                TelephonyManager telex = XPhoneApp.getTelephonyManager();
                if (telex != null) {
                    telex.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // Keeping one listener object across repeated start commands lets onDestroy unregister the
        // same instance that was registered.
        if (phoneListener == null)
            phoneListener = new PhoneCallListener();
        try {
            TelephonyManager telex = XPhoneApp.getTelephonyManager();
            if (telex != null)
                telex.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
        }
        // If the process is killed, the system does not recreate the service on its own.
        return START_NOT_STICKY;
    }


    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    if (BlackListStore.getInstance(XPhoneApp.getAppContext()).isBlocked(incomingNumber)) {
                        CallEnder.getInstance(BlackListService.this).endCall2(BlackListService.this);
                    }
                    // An empty number makes isBlocked return false, so at most one of these two
                    // branches ends the call for a ringing event.
                    if (TextUtils.isEmpty(incomingNumber)
                            && Settings2.getInstance().isFlagEnabled(Settings2.Flag.BLOCK_UNKNOWN_NUMBER)) {
                        CallEnder.getInstance(BlackListService.this).endCall2(BlackListService.this);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
