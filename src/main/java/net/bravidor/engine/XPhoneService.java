/*
 * Runs a started service with a background HandlerThread that handles two commands, each passed as
 * the "msg" int extra. APPLY_BACKGROUND updates or removes the foreground notification, and
 * OPEN_DIAL_PHONE dials the "phone" extra through DialerLauncher. Commands that arrive before the
 * handler thread is ready are stored in pendingMessages. They are replayed once onLooperPrepared
 * publishes the static serviceHandler, under the same lock that onStartCommand checks. onDestroy
 * clears the handler and quits the thread.
 */
package net.bravidor.engine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import java.util.LinkedList;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;

public class XPhoneService extends Service {

    /**
     * These values are matched against the "msg" int extra of the start intent.
     */
    public static final int APPLY_BACKGROUND = 1;
    public static final int OPEN_DIAL_PHONE = 2;

    /**
     * Static, so onStartCommand sees it; it is set on the handler thread under the pendingMessages
     * lock and cleared in onDestroy.
     */
    private static Handler serviceHandler;
    private HandlerThread handlerThread;

    public static boolean running = false;

    LinkedList<Message> pendingMessages = new LinkedList<Message>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        handlerThread = new HandlerThread(XPhoneService.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND) {
            @Override
            protected void onLooperPrepared() {
                final Handler handler = new Handler(this.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case APPLY_BACKGROUND:
                                updateForegroundNotification();
                                break;
                            case OPEN_DIAL_PHONE:
                                String phone = (String) msg.obj;
                                DialerLauncher.startDialing(XPhoneApp.c(), phone, false, null);
                                break;

                        }
                    }
                };
                // Publishing the handler and draining happen under one lock, so no command is
                // added after the drain yet before the handler is visible; each pended message is
                // copied with obtainMessage onto this handler.
                synchronized (pendingMessages) {
                    serviceHandler = handler;
                    for (Message m : pendingMessages) {
                        serviceHandler.sendMessage(serviceHandler.obtainMessage(m.what, m.obj));
                    }
                    pendingMessages.clear();
                }
            }
        };
        handlerThread.start();
        running = true;
    }

    @SuppressLint("NewApi")
    private void updateForegroundNotification() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // With no default screen, stopForeground(true) removes the notification; otherwise
                // the action becomes the package name plus a suffix, e.g.
                // "<package>.LaunchContacts", with LaunchPhone for all other screens.
                if (Settings2.getDefaultScreen() == Settings2.DefaultScreen.NONE) {
                    XPhoneService.this.stopForeground(true);
                } else {
                    Intent i = new Intent();
                    String ext;
                    switch (Settings2.getDefaultScreen()) {
                        case FAVORITES:
                            ext = ".LaunchFavorites";
                            break;
                        case CONTACTS:
                            ext = ".LaunchContacts";
                            break;
                        default:
                            ext = ".LaunchPhone";
                            break;
                    }
                    i.setAction(XPhoneApp.c().getPackageName() + ext);
                    try {
                        // From API 26 a notification shows only in a channel of its own.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                                    "xphone_service", getString(R.string.notification_channel_service), NotificationManager.IMPORTANCE_LOW));
                        }
                        // The channel id must match the one created above; any exception is
                        // swallowed, and the service then does not enter the foreground.
                        Notification notif = new NotificationCompat.Builder(XPhoneApp.c(), "xphone_service")
                                .setContentIntent(PendingIntent.getActivity(XPhoneApp.c(), 0, i, PendingIntent.FLAG_IMMUTABLE))
                                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Settings2.getNotifyIconRes()
                                        : R.drawable.icon_status_notify_empty)
                                .setTicker("").setWhen(0L).setAutoCancel(true)
                                .setContentTitle(Settings2.getAppTitle())
                                .setContentText(XPhoneApp.c().getString(R.string.notification_message))
                                .build();
                        // Notification id 1 is used each time, so a later call replaces the
                        // notification instead of adding another.
                        startForeground(1, notif);
                    } catch (Exception e) {
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        running = false;
        serviceHandler = null;
        handlerThread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // -1 means the intent carries no command and is ignored.
            int msg = intent.getIntExtra("msg", -1);
            if (msg != -1) {
                // The null check is repeated under the lock so that a command cannot be pended
                // after onLooperPrepared has drained the list; a pended message always carries the
                // "phone" extra, which is null for APPLY_BACKGROUND.
                if (serviceHandler == null) {
                    synchronized (pendingMessages) {
                        if (serviceHandler == null) {
                            // pended with its number: OutgoingCallReceiver has cancelled the call already
                            pendingMessages.add(Message.obtain(null, msg, intent.getStringExtra("phone")));
                            return START_NOT_STICKY;
                        }
                    }
                }
                if (msg == OPEN_DIAL_PHONE) {
                    // For the one manufacturer this string matches, dialing is delayed by 800 ms;
                    // every other device dials at once.
                    if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                        serviceHandler.sendMessageDelayed(serviceHandler.obtainMessage(msg,
                                intent.getStringExtra("phone")), 800L);
                    } else {
                        serviceHandler.sendMessage(serviceHandler.obtainMessage(msg, intent.getStringExtra("phone")));
                    }
                } else {
                    serviceHandler.sendEmptyMessage(msg);
                }
            }
        } else if (serviceHandler != null) {
            // A null intent makes the service reapply the notification, but only once the handler
            // exists.
            serviceHandler.sendEmptyMessage(APPLY_BACKGROUND);
        }
        return START_NOT_STICKY;
    }
}
