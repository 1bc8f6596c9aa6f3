/*
 * Listener service that registers itself with MissedCallNotifier while connected and remembers the
 * keys of other apps' missed-call notifications so it can remove them later.
 */
package net.bravidor.engine;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification listener: while connected, the system's missed-call notifications are taken over
 * by MissedCallNotifier, which shows its own with the same alert settings.
 */
public class XPhoneNotificationService extends NotificationListenerService {

    /**
     * Keys accumulate until onMissedCallsCleared runs; a notification posted again under the same
     * key, as an update, is added again.
     */
    private final List<String> missedCallKeys = new ArrayList<>();

    @Override
    public void onListenerConnected() {
        MissedCallNotifier.setListenerService(this);
    }

    @Override
    public void onListenerDisconnected() {
        MissedCallNotifier.setListenerService(null);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        // Notifications from this app are skipped, so the one that MissedCallNotifier posts is
        // never recorded or cancelled here.
        if (!getPackageName().equals(sbn.getPackageName())
                && Notification.CATEGORY_MISSED_CALL.equals(notification.category)) {
            MissedCallNotifier.setLastNotification(notification);
            missedCallKeys.add(sbn.getKey());
        }
    }

    /** Removes the system's missed-call notifications once the app has cleared its own. */
    public void onMissedCallsCleared() {
        for (String key : missedCallKeys) {
            cancelNotification(key);
        }
        missedCallKeys.clear();
    }
}
