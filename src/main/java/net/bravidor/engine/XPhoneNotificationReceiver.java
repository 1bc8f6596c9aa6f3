/*
 * Ignores the intent and context; any broadcast that reaches this receiver clears the missed calls
 * through MissedCallNotifier.
 */
package net.bravidor.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delete intent of the app's missed-call notification: a dismissed notification
 * clears the missed calls.
 */
public class XPhoneNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MissedCallNotifier.clearMissedCalls();
    }
}
