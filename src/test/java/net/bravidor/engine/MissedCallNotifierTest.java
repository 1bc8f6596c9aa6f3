/*
 * Checks the missed-call notification from start to finish. A new missed-call row in a fake call
 * log must make the notification listener service post exactly one notification. Firing that
 * notification's delete intent must then remove it and leave no unread calls. The service is
 * connected before the row is inserted, because the test depends on it reacting to that change.
 */
package net.bravidor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;

import java.util.List;

import net.bravidor.TestContactsProvider;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissedCallNotifierTest {

    /** A new missed call in the call log posts the notification that opens the main screen; dismissing it clears the missed calls. */
    @Test
    public void aMissedCallIsNotifiedAndDismissingTheNotificationClearsIt() throws Exception {
        // Registers the fake provider under the call log authority, so the insert and the query
        // below both reach it.
        Robolectric.setupContentProvider(TestContactsProvider.class, CallLog.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calls onListenerConnected directly, before any call is inserted.
        Robolectric.buildService(XPhoneNotificationService.class).create().get().onListenerConnected();

        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "5550004");
        call.put(CallLog.Calls.DATE, TimeUtils.now());
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        // Type MISSED with NEW set to 1 is the case the notifier has to report.
        call.put(CallLog.Calls.NEW, 1);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Polls up to 100 rounds of 20 ms, idling the main looper each round, since the change may
        // be handled off the main thread.
        for (int i = 0; i < 100 && posted.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            posted = shadowOf(manager).getAllNotifications();
        }
        assertEquals(1, posted.size());
        Notification missed = posted.get(0);
        // The notification's channel must already exist in the manager.
        assertNotNull(manager.getNotificationChannel(missed.getChannelId()));
        // Tapping the notification opens the main activity.
        assertEquals(XPhoneActivity.class.getName(), shadowOf(missed.contentIntent).getSavedIntent().getComponent().getClassName());

        // Fires the delete intent as if the user dismissed the notification; idling then lets its
        // receiver run.
        missed.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // The selection matches rows that are still new or not yet read; none may remain.
        try (Cursor unread = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "new OR NOT is_read", null, null)) {
            assertEquals(0, unread.getCount());
        }
    }
}
