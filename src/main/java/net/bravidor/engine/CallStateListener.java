/*
 * Reacts to call-state changes reported by telephony. While ringing, it ends calls from blocked
 * numbers, or from empty numbers when blocking unknown numbers is enabled. When the phone returns
 * to idle, it runs end-of-call handling chosen by call direction and by the state seen just
 * before. getInstance lazily creates one shared listener, and onCallStateChanged keeps
 * lastCallState between callbacks. Offhook and idle events are ignored unless TelephonyManager
 * reports the same current state.
 */
package net.bravidor.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import net.bravidor.XPhoneApp;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.callrecorder.CallRecorder;
import net.bravidor.geocoder.widget.CallerLocation;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.Logger2;

/**
 * 记录phoneState 的状态，并做相关操作
 */
@SuppressWarnings("deprecation")
public class CallStateListener extends PhoneStateListener {

    /**
     * State from the previous accepted callback; it starts at 0 (CALL_STATE_IDLE), so a first idle
     * event runs neither the after-call nor the after-ringing branch.
     */
    private int lastCallState;

    /**
     * instance is never cleared in this class, so this stays true once getInstance has run.
     */
    public static boolean isActive() {
        return instance != null;
    }
    /**
     * A singleton instance of this class.
     */
    private static CallStateListener instance;

    /**
     * Gets and initializes (if necessary) a singleton instance of this class.
     *
     * @return singleton instance of this class
     */
    public static CallStateListener getInstance() {
        if (instance == null) {
            instance = new CallStateListener();
        }
        return instance;
    }

    /**
     * Empty hook, run when idle follows ringing without offhook on an incoming call, for example
     * an unanswered or rejected call.
     */
    public void onIdleAfterRinging(){
    }
    /**
     * Empty hook, run when idle follows offhook on an incoming call, meaning the call was
     * answered.
     */
    public void onIdleAfterCall(){
    }

    /**
     * Only acts when HIDE_APPLICATION is enabled; NEW_TASK is needed because the launch uses the
     * application context rather than an activity.
     */
    public void goHome(){
        if (Settings2.getInstance().isFlagEnabled(Settings2.Flag.HIDE_APPLICATION)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.tryStartActivity(XPhoneApp.getContext(),intent);
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // States of 1000 and above are mapped back to the base call state
        int origState = state;
        if(state>=1000){
            state = state-1000;
        }
        // Only non-empty numbers overwrite the recording name, so a later callback with no number
        // keeps the earlier one.
        if(!TextUtils.isEmpty(incomingNumber)){
            CallRecorder.recordingName = incomingNumber;
        }
        TelephonyManager telephonyManager = (TelephonyManager) XPhoneApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        DualSimSettings.resetSwitchTime(true);
        Logger2.logWithCaller("MyPhoneStateListener onCallStateChanged:"+origState +", getCallState="+telephonyManager.getCallState());
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                XPhoneReceiverPhoneStates.setRinging(XPhoneApp.getContext(), true);

                // && binds tighter than ||, so this reads: blocked number, or (empty number and
                // BLOCK_UNKNOWN_NUMBER enabled).
                if (BlackListStore.getInstance(XPhoneApp.getContext()).isBlocked(incomingNumber)
                        || TextUtils.isEmpty(incomingNumber)
                        && Settings2.getInstance().isFlagEnabled(Settings2.Flag.BLOCK_UNKNOWN_NUMBER)) {
                    if(Build.MODEL.contains("NX508")){// End the call with a delay on NX508 devices
                        Handler handler = XPhoneApp.getHandler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CallEnder.getInstance(XPhoneApp.getContext()).endCall2(XPhoneApp.getContext());
                            }
                        },600);
                    }else{
                        CallEnder.getInstance(XPhoneApp.getContext()).endCall2(XPhoneApp.getContext());
                    }
                    break;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // A stale or mismatched offhook is dropped; returning here also skips
                // CallerLocation and leaves lastCallState unchanged.
                if (telephonyManager.getCallState()!=TelephonyManager.CALL_STATE_OFFHOOK)
                    return;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (telephonyManager.getCallState()!=TelephonyManager.CALL_STATE_IDLE)
                    return;
                boolean phoneStateIsIncomingCall = XPhoneReceiverPhoneStates.isIncomingCall(XPhoneApp.getContext());
                // After offhook, an outgoing call restores the saved LG SIM key and may return to
                // the home screen.
                if (lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (phoneStateIsIncomingCall) {
                        onIdleAfterCall();
                    }else{
                        DialerLauncher.syncAutoSubscription();
                        DualSimSettings.switchLgSim(DualSimSettings.previousLgSimKey);

                        goHome();
                    }
                } else if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                    if (phoneStateIsIncomingCall) onIdleAfterRinging();
                }
                // Runs on every confirmed idle, even when the previous state was already idle.
                if (phoneStateIsIncomingCall) {
                    XPhoneReceiverPhoneStates.onIncomingCallEnded(XPhoneApp.getContext());
                }else{
                    XPhoneReceiverPhoneStates.onOutgoingCallEnded(XPhoneApp.getContext());
                }
                XPhoneReceiverPhoneStates.setRinging(XPhoneApp.getContext(), false);
                break;
        }
        // Receives the mapped state, so 1000-offset values never reach it.
        new CallerLocation().onCallStateChanged(state, incomingNumber);
        // Updated last, so the idle branch above compared against the previous state.
        lastCallState = state;
    }

}
