/*
 * Checks that turning on keep-in-memory makes the app start XPhoneService and that the service
 * moves to the foreground with a notification leading to the phone page. The default screen is set
 * to PHONE first and set back to NONE at the end, because it is shared settings state.
 */
package net.bravidor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import net.bravidor.XPhoneApp;
import net.bravidor.settings.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XPhoneServiceTest {

    /** "Keep in memory" with the phone as default screen: the started service shows its notification, which opens the phone page. */
    @Test
    public void theServiceStartedByTheAppShowsItsNotification() throws Exception {
        Settings2.setDefaultScreen(Settings2.DefaultScreen.PHONE, false);
        // Starts the service; the test takes the started intent and runs the service with it by
        // hand.
        XPhoneApp.updateService(true);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(XPhoneService.class.getName(), start.getComponent().getClassName());

        XPhoneService service = Robolectric.buildService(XPhoneService.class, start).create().startCommand(0, 1).get();
        Notification notification = null;
        // The foreground notification may come later: each round sleeps 20 ms and advances the
        // main looper's clock by 100 ms, for up to 100 rounds.
        for (int i = 0; i < 100 && notification == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            notification = shadowOf(service).getLastForegroundNotification();
        }
        assertNotNull(notification);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Its channel must have been created in the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The content intent carries the LaunchPhone action, matching the PHONE default screen set
        // above.
        assertEquals("net.bravidor.LaunchPhone", shadowOf(notification.contentIntent).getSavedIntent().getAction());
        Settings2.setDefaultScreen(Settings2.DefaultScreen.NONE, false);
    }
}
