/*
 * Background service that watches call state while call recording is enabled. onCreate registers a
 * CallRecorder for call-state changes, enables it and fetches the FloatingRecordButton. It also
 * posts a notification that opens PrefsCallRecorderActivity, but only on the service's first start
 * ever. onDestroy disables the listener, hides the button and cancels that notification. The
 * activity's checkbox starts and stops the service.
 */
package net.bravidor.callrecorder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalneno.common.prefs.Preferences;

import net.bravidor.R;

public class TelService extends Service {
    private CallRecorder callListener;
    public FloatingRecordButton recorder;
    private TelephonyManager telephonyManager;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.recorder)
                .setTicker("")
                .setContentTitle(getString(R.string.recorder_open))
                .setContentText(getString(R.string.recorder_hint))
                .setAutoCancel(true);
        // Tapping the notification opens the recorder screen; FLAG_IMMUTABLE keeps the wrapped
        // intent fixed.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, PrefsCallRecorderActivity.class), PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(resultPendingIntent);
        // The flag defaults to true and is cleared right after notifying, so only the first
        // creation ever posts the notification.
        if (Preferences.getBoolean(this, "recorder_is_first", true)) {
            notificationManager.notify(1, notificationBuilder.build());
            Preferences.putBoolean(this, "recorder_is_first", false);
        }
        recorder = FloatingRecordButton.getInstance(getApplicationContext());
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (callListener == null)
            callListener = new CallRecorder(this, notificationBuilder);
        callListener.setEnabled(true);
        // From here the CallRecorder receives call-state changes until the listener is disabled in
        // onDestroy.
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        System.out.println("TelService ---- onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callListener.setEnabled(false);
        System.out.println("TelService ----onDestroy");
        if (recorder != null) {
            recorder.hide();
            recorder = null;
        }
        telephonyManager = null;
        callListener = null;
        // Id 1 matches the id used when notifying in onCreate.
        notificationManager.cancel(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("TelService ----onStartCommand");
        // START_NOT_STICKY means the system does not recreate the service after killing it; it
        // runs again when the activity starts it.
        return START_NOT_STICKY;
    }
}
