/*
 * Keeps track of missed calls in the system call log and posts or cancels one tagged notification
 * for them. All state is static and shared: missedCallState holds the newest missed call since
 * lastCheckTime, lastNotification gives the sound and light settings, and listenerService tells
 * whether the notification listener is connected. registerCallLogObserver sets lastCheckTime and
 * then watches the call log; on each change a reused task calls refreshMissedCalls and, if the
 * listener is connected, showMissedCallNotification. clearMissedCalls marks the rows read, cancels
 * the notification and moves lastCheckTime forward so cleared calls are not counted again. The
 * other methods check access to the notification listener settings.
 */
package net.bravidor.engine;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.calllog.CallRecord;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.data.CallLogManager;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.BitmapUtils;
import net.bravidor.utils.TimeUtils;

public class MissedCallNotifier {
    /**
     * Modes for calculateSize: NONE keeps the source size, FIXED uses the requested box as given,
     * PROP_INNER fits inside the box keeping the aspect ratio, PROP_INNER_IF_GREATER does the same
     * but leaves a source that already fits unscaled, and PROP_OUTER covers the box keeping the
     * aspect ratio, so one side may exceed it.
     */
    public enum ResizeType {
        RESIZE_TYPE_NONE, RESIZE_TYPE_FIXED, RESIZE_TYPE_PROP_INNER, RESIZE_TYPE_PROP_INNER_IF_GREATER, RESIZE_TYPE_PROP_OUTER;
    }

    /**
     * Snapshot that refreshMissedCalls rebuilds; an empty number makes the notification show the
     * count instead of a name and photo.
     */
    public static class MissedCallState {
        long timestamp;
        Bitmap photo;
        String number;
        String name;
        int count;
    }

    static final Intent listenerSettingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    static final MissedCallState missedCallState = new MissedCallState();
    /**
     * Template whose defaults, flags, LED, vibration, priority and (API 21+) audio, category,
     * visibility and color are copied onto each missed call notification; set through
     * setLastNotification.
     */
    private static Notification lastNotification;
    /**
     * Lower bound for the call log date column: only calls strictly newer than this are counted.
     * It is set when the observer is registered and again on clearMissedCalls.
     */
    private static long lastCheckTime;
    /**
     * Built on the first call log change and reused; each later change only restarts it.
     */
    private static ThreadedTask<Void> refreshTask;
    /**
     * Call log observer callbacks are delivered on the main looper through this handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // XPhoneNotificationService instance, null while not connected
    private static Object listenerService = null;

    /**
     * Returns the contact thumbnail scaled by calculateSize, or null when the contact, either size
     * or the thumbnail is missing, or when the computed size is not positive.
     */
    private static Bitmap loadContactPhoto(Contact contact, int width, int height, ResizeType resizeType) {
        Bitmap result = null;
        if (contact != null && width > 0 && height > 0) {
            Bitmap icon = contact.getThumbnail();
            if (icon != null) {
                Point size = calculateSize(width, height, resizeType, icon.getWidth(), icon.getHeight());
                if (size.x > 0 && size.y > 0)
                    result = BitmapUtils.createScaledBitmap(icon, size.x, size.y, true);
                // 如果$result等于$icon，就表示没有进行缩放
                if (result != icon)
                    BitmapUtils.recycle(icon);
            }
        }
        return result;
    }

    /**
     * Works out the target size for a source of sWidth x sHeight. Example with a 96x96 box and a
     * 200x100 source: PROP_INNER gives 96x48, PROP_OUTER gives 192x96, FIXED gives 96x96 and NONE
     * gives 200x100.
     */
    private static Point calculateSize(int width, int height, ResizeType resizeType, int sWidth, int sHeight) {
        int w, h;
        // A zero side borrows the other, so a 0x96 request becomes a 96x96 box.
        w = (width == 0) ? height : width;
        h = (height == 0) ? width : height;

        if (resizeType == ResizeType.RESIZE_TYPE_FIXED || resizeType == ResizeType.RESIZE_TYPE_NONE) {
            w = (resizeType == ResizeType.RESIZE_TYPE_NONE) ? sWidth : w;
            h = (resizeType == ResizeType.RESIZE_TYPE_NONE) ? sHeight : h;
        } else {
            // kX and kY are how many times larger the source is than the box on each axis; the
            // larger one marks the side that limits the fit.
            float kX = (float) sWidth / w;
            float kY = (float) sHeight / h;
            // A source that already fits keeps its own size, so 50x40 into 96x96 stays 50x40 and
            // is never enlarged.
            if (resizeType == ResizeType.RESIZE_TYPE_PROP_INNER_IF_GREATER && w >= sWidth && h >= sHeight) {
                w = sWidth;
                h = sHeight;
            } else if (resizeType == ResizeType.RESIZE_TYPE_PROP_INNER || resizeType == ResizeType.RESIZE_TYPE_PROP_INNER_IF_GREATER) {
                if (kX > kY) {
                    // Width limits: 200x100 into 96x96 gives kX≈2.08 and kY≈1.04, so h = min(96,
                    // round(100/2.08)) = 48 and w stays 96.
                    h = Math.min(h, Math.round(sHeight / kX));
                } else {
                    w = Math.min(w, Math.round(sWidth / kY));
                }
            } else if (resizeType == ResizeType.RESIZE_TYPE_PROP_OUTER) {
                if (kX > kY) {
                    // Outer fit scales by the smaller ratio: 200x100 with kY≈1.04 gives w =
                    // round(200/1.04) = 192 while h stays 96.
                    w = Math.round(sWidth / kY);
                } else {
                    h = Math.round(sHeight / kX);
                }
            }
        }
        return new Point(w, h);
    }

    /**
     * Asks the call log provider whether any unread call is a missed one; any exception gives
     * false.
     */
    private static boolean hasUnreadMissedCalls() {
        Cursor callCursor = null;
        boolean hasUnread = false;
        try {
            // The is_read column is used only from API 14; older versions rely on the new flag
            // alone.
            if (Build.VERSION.SDK_INT >= 14) {
                callCursor = XPhoneApp.getInstance().getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"type"}, "new OR NOT is_read", null, null);
            } else {
                callCursor = XPhoneApp.getInstance().getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"type"}, "new", null, null);
            }
            if (callCursor == null) {
                return false;
            }
            callCursor.moveToFirst();
            // The scan stops at the first missed row, since one is enough.
            do {
                int callType = callCursor.getInt(0);
                if (callType == CallLog.Calls.MISSED_TYPE) {
                    hasUnread = true;
                }
            } while (!hasUnread && callCursor.moveToNext());
        } catch (Exception e) {
        } finally {
            try {
                if (callCursor != null) {
                    callCursor.close();
                }
            } catch (Exception good_we_tried) {
            }
        }

        return hasUnread;
    }

    /**
     * Clears the new flag (and sets is_read from API 14) on every unread row. It also returns
     * false when no row matched, so false does not always mean an error.
     */
    public static boolean markCallsRead() {
        boolean success = true;
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                ContentValues values = new ContentValues();
                values.put(CallLog.Calls.NEW, false);
                values.put(CallLog.Calls.IS_READ, true);

                int updatedRows = XPhoneApp.getInstance().getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "new OR NOT is_read", null);
                if (updatedRows == 0) {
                    success = false;
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(CallLog.Calls.NEW, false);
                int updatedRows = XPhoneApp.getInstance().getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "new", null);
                if (updatedRows == 0) {
                    success = false;
                }
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * The order matters: rows are marked read first so hasMissedCalls no longer finds them, then
     * the notification is cancelled, then the connected listener service is told.
     */
    public static void clearMissedCalls() {
        markCallsRead();
        cancelMissedCallNotification();
        if (listenerService != null) {
            ((XPhoneNotificationService) listenerService).onMissedCallsCleared();
        }
        // Moving the check time to now makes the next refreshMissedCalls ignore the calls just
        // cleared, and the zero count stops hasMissedCalls from using the cached state.
        setLastCheckTime();
        missedCallState.count = 0;
    }

    public static void setLastCheckTime() {
        lastCheckTime = TimeUtils.now();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void showMissedCallNotification() {
        // The state is rebuilt first; with no missed call since lastCheckTime nothing is posted.
        refreshMissedCalls();
        if (missedCallState.count == 0)
            return;
        Context context = XPhoneApp.getInstance();
        NotificationManager notificationManager = (NotificationManager) XPhoneApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentPhoneActivity = new Intent(XPhoneApp.getInstance(), XPhoneActivity.class);
        Notification.Builder builder = new Notification.Builder(context);
        // From API 26 a notification shows only in a channel of its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id is allowed by the platform, so this runs on
            // every post.
            notificationManager.createNotificationChannel(new NotificationChannel("missed_calls",
                    context.getString(R.string.notification_channel_missed_calls), NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("missed_calls");
        }
        // Tapping opens XPhoneActivity; dismissing sends the broadcast to
        // XPhoneNotificationReceiver. The tag and id used below must match
        // cancelMissedCallNotification.
        builder.setAutoCancel(true)
                .setWhen(missedCallState.timestamp)
                .setSmallIcon(android.R.drawable.stat_notify_missed_call)
                .setContentIntent(PendingIntent.getActivity(context, 0, intentPhoneActivity, PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle(XPhoneApp.getInstance().getString(missedCallState.count > 1 ? R.string.missed_notification_title_n : R.string.missed_notification_title_1))
                .setDeleteIntent(PendingIntent.getBroadcast(context, 0, new Intent("net.bravidor.NOTIFICATION_MISSED_CALLS_DELETED", null, context, XPhoneNotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE));
        // A ticker naming the caller is added only when a template is set and its own ticker text
        // is empty.
        if (lastNotification != null && TextUtils.isEmpty(lastNotification.tickerText)) {
            builder.setTicker(context.getString(R.string.missed_notification_from, missedCallState.name));
        }
        // After the early return the count is at least 1, so this branch is taken when the newest
        // missed call left no number, and the text becomes the count string.
        if (missedCallState.count < 1 || TextUtils.isEmpty(missedCallState.number)) {
            builder.setContentText(context.getString(R.string.missed_notification_n_missed_calls, missedCallState.count));
        } else {
            builder.setContentText(missedCallState.name);
            builder.setLargeIcon(missedCallState.photo);
            if (missedCallState.count > 1) {
                builder.setNumber(missedCallState.count);
            }
        }
        Notification notification = builder.build();
        // The template overrides what the builder set for sound, lights, vibration and flags.
        if (lastNotification != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                notification.audioAttributes = lastNotification.audioAttributes;
                notification.category = lastNotification.category;
                notification.visibility = lastNotification.visibility;
                notification.color = lastNotification.color;
            }
            notification.defaults = lastNotification.defaults;        // 灯光 声音 震动
            notification.flags = lastNotification.flags;
            notification.ledARGB = lastNotification.ledARGB;
            notification.ledOffMS = lastNotification.ledOffMS;
            notification.ledOnMS = lastNotification.ledOnMS;
            notification.priority = lastNotification.priority;
            notification.vibrate = lastNotification.vibrate;
        }
        // Set after the copy, because the copied flags replace the builder's flags and could drop
        // auto-cancel.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.priority = Notification.PRIORITY_MAX;
        notificationManager.notify("pp_notification_missed_calls", 1982, notification);
    }

    public static void setLastNotification(Notification lastNotification) {
        MissedCallNotifier.lastNotification = lastNotification;
    }

    public static void setListenerService(Object listenerService) {
        MissedCallNotifier.listenerService = listenerService;
    }

    private static void cancelMissedCallNotification() {
        ((NotificationManager) XPhoneApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel("pp_notification_missed_calls", 1982);
    }

    /**
     * Rebuilds missedCallState from calls newer than lastCheckTime and returns whether any of them
     * is missed. If the query fails or throws, the catch keeps whatever was counted up to that
     * point.
     */
    public static boolean refreshMissedCalls() {
        // The previous number is kept only if the previous refresh found missed calls; it is used
        // at the end to collapse repeats.
        String lastNumber = missedCallState.count != 0 ? missedCallState.number : "";
        missedCallState.timestamp = 0;
        missedCallState.photo = null;
        missedCallState.number = "";
        missedCallState.name = "";
        missedCallState.count = 0;
        Cursor callCursor = null;
        try {
            // Newest first, so the first missed row met is the newest missed call.
            callCursor = XPhoneApp.getInstance().getContentResolver().query(CallLog.Calls.CONTENT_URI, CallLogManager.callLogColumns, "date>?", new String[]{String.valueOf(lastCheckTime)}, "date DESC ");

            final int indexDate = callCursor.getColumnIndex(CallLog.Calls.DATE);
            final int indexNumber = callCursor.getColumnIndex(CallLog.Calls.NUMBER);
            final int indexType = callCursor.getColumnIndex(CallLog.Calls.TYPE);
            final int indexDuration = callCursor.getColumnIndex(CallLog.Calls.DURATION);
            if (callCursor.moveToFirst()) {
                do {
                    CallRecord record = new CallRecord(0, callCursor.getLong(indexDate), callCursor.getLong(indexDuration),
                            callCursor.getInt(indexType), callCursor.getString(indexNumber), null);
                    if (record.isMissed()) {
                        missedCallState.count++;
                        if (TextUtils.isEmpty(missedCallState.number)) {
                            // Only the newest missed call fills these fields. If its phone number
                            // is empty, number stays empty and the notification falls back to the
                            // count.
                            if (missedCallState.timestamp == 0) {
                                missedCallState.timestamp = record.getDate();
                                missedCallState.number = record.getPhoneNumber();
                                Pair<Contact, Integer> pair = ContactSearch.findBestPhoneContact(record.getPhoneNumber());
                                if (pair != null) {
                                    missedCallState.name = pair.first.getDisplayName(Settings2.getSortOrder());
                                    Contact.PhoneEntry phoneEntry = (Contact.PhoneEntry) pair.first.getEntryAt(Contact.DataKind.PHONE, pair.second);
                                    if (!TextUtils.isEmpty(phoneEntry.getSubValue())) {
                                        missedCallState.name += "(" + phoneEntry.getSubValue() + ")";
                                    }
                                    if (pair.first.hasPhoto()) {
                                        // A square side: the smaller of the platform's large icon
                                        // width and height.
                                        int width = Math.min(XPhoneApp.getInstance().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                                                XPhoneApp.getInstance().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
                                        int height = width;
                                        int anchor = 12;
                                        // The photo is fitted inside the square and then drawn
                                        // onto a new transparent square bitmap. Both coordinates
                                        // use half the width, which is the center because the
                                        // canvas is square.
                                        Bitmap icon = loadContactPhoto(pair.first, width, height, MissedCallNotifier.ResizeType.RESIZE_TYPE_PROP_INNER);
                                        missedCallState.photo = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                        if (missedCallState.photo != null && icon != null) {
                                            Canvas canvas = new Canvas(missedCallState.photo);
                                            DrawUtils.drawBitmapAt(canvas, icon, anchor, missedCallState.photo.getWidth() >> 1, missedCallState.photo.getWidth() >> 1);
                                        }
                                    }
                                } else {
                                    // A number with no matching contact shows as its formatted
                                    // number.
                                    missedCallState.name = record.getFormattedNumber();
                                }
                            }
                            if (missedCallState.count > 1 && TextUtils.equals(missedCallState.number, record.getPhoneNumber())) {
                                missedCallState.number = "";
                                missedCallState.name = "";
                                missedCallState.photo = null;
                            }
                        }
                    }
                } while (callCursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (callCursor != null) {
                    callCursor.close();
                }
            } catch (Exception ignored) {
            }
        }

        // Example: the last refresh showed one call from a number; a second missed call from that
        // same number arrives, count becomes 2 and the number matches, so the notification
        // switches to the count text.
        if (!TextUtils.isEmpty(lastNumber) && TextUtils.equals(lastNumber, missedCallState.number) && missedCallState.count > 1) {
            missedCallState.number = "";
        }
        return missedCallState.count > 0;
    }

    /**
     * Reads the secure setting that lists enabled listeners as colon-separated flattened component
     * names and returns true if any entry belongs to this package. A null or empty setting gives
     * false.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        boolean enabled = false;
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that don't parse give null and are skipped; break keeps the first match.
                enabled = (cn != null && TextUtils.equals(pkgName, cn.getPackageName()));
                if (enabled) {
                    break;
                }
            }
        }
        return enabled;
    }

    public static boolean isDeviceSupported() {
        return AppUtils.hasJellyBeanMr2();
    }

    /**
     * The result is that of AppUtils.tryStartActivity with the listener settings intent, on
     * supported devices only.
     */
    public static boolean hasListenerAccess(Context context) {
        return (isDeviceSupported() && AppUtils.tryStartActivity(context, listenerSettingsIntent));
    }

    /**
     * True only when some activity resolves the listener settings intent; any exception gives
     * false.
     */
    public static boolean isListenerSettingsAvailable() {
        if (!isDeviceSupported()) {
            return false;
        }
        try {
            return XPhoneApp.getInstance().getPackageManager().resolveActivity(listenerSettingsIntent, 0) != null;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isListenerConnected() {
        return listenerService != null;
    }

    /**
     * Uses the cached count first and asks the provider only when that is zero, for example after
     * clearMissedCalls.
     */
    public static boolean hasMissedCalls() {
        return missedCallState.count != 0 || hasUnreadMissedCalls();
    }

    /**
     * The check time is set before the observer is registered, so calls already in the log are
     * never counted.
     */
    public static void registerCallLogObserver() {
        setLastCheckTime();
        if (isDeviceSupported()) {
            XPhoneApp.getInstance().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, new ContentObserver(mainHandler) {
                // True so that changes made by this app, such as markCallsRead, also trigger a
                // refresh.
                @Override
                public boolean deliverSelfNotifications() {
                    return true;
                }

                @Override
                public void onChange(boolean selfChange) {
                    // One task is created and then restarted on each change instead of building a
                    // new one per change.
                    if (refreshTask == null) {
                        refreshTask = new ThreadedTask<Void>(false) {
                            @Override
                            protected Void compute() {
                                // Without a connected listener service the change is ignored and
                                // the state is not refreshed.
                                if (listenerService != null) {
                                    try {
                                        if (MissedCallNotifier.refreshMissedCalls()) {
                                            // The post is skipped on device models whose name
                                            // starts with either prefix, and below API 19;
                                            // showMissedCallNotification then refreshes the state
                                            // a second time.
                                            if (!Build.MODEL.toLowerCase().startsWith("redmi") &&
                                                    !Build.MODEL.startsWith("MI")) {
                                                if (Build.VERSION.SDK_INT >= 19) {
                                                    MissedCallNotifier.showMissedCallNotification();
                                                }
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onResult(Void result) {
                            }
                        };
                    }
                    refreshTask.start2();
                }
            });
        }
    }
}
