/*
 * Checks that a ringing call shows the caller's region in an overlay window and that the overlay
 * goes away when the call ends. The shownTexts helper gathers the text of every TextView held by
 * the window manager shadow.
 */
package net.bravidor.geocoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallerLocationTest {

    private static List<String> shownTexts(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        List<String> texts = new ArrayList<>();
        // Only views added directly to the window manager are seen; a TextView nested inside
        // another layout would not be collected.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** A ringing call, through the app's call-state listener, shows the region of the caller's number (data copied from the assets at start). */
    @Test
    public void aRingingCallShowsTheCallersRegionUntilTheCallEnds() {
        Context app = RuntimeEnvironment.getApplication();
        // Overlay windows need the draw-over-other-apps permission; the shadow grants it.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "+1 650-253-0000");
        // Idles so the listener's window work runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one overlay text: the region looked up for this number.
        assertEquals("[California]", shownTexts(app).toString());

        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list means the overlay window was removed on IDLE, not just emptied.
        assertEquals("[]", shownTexts(app).toString());
    }
}
