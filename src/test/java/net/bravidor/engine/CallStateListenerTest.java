/*
 * Drives the app's call-state listener through Robolectric's telephony shadow and checks what it
 * does on each call state. A custom TelecomManager shadow counts endCall invocations in a static
 * counter. The test resets that counter before use because static state outlives one test
 * instance. Every state change goes through the state helper, which also idles the main looper so
 * the listener's queued work runs before the assertions.
 */
package net.bravidor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import net.bravidor.blacklist.BlackListStore;
import net.bravidor.settings.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallStateListenerTest.EndedCalls.class)
public class CallStateListenerTest {

    /** The telecom service, counting the calls the app ends. */
    @Implements(TelecomManager.class)
    public static class EndedCalls extends ShadowTelecomManager {
        /**
         * Static, so the shadow instance Robolectric creates and the test read the same counter;
         * nothing resets it between tests except the test itself.
         */
        static int count;

        @Implementation
        @Override
        public boolean endCall() {
            // Only counts; returning true reports the call as ended without any real telephony
            // behind it.
            count++;
            return true;
        }
    }

    private static void state(ShadowTelephonyManager telephony, int state, String number) {
        telephony.setCallState(state, number);
        // Runs anything the listener posted to the main looper, so the next assertion sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The listener registered at start ends a ringing blocked number, and after an outgoing call goes home when asked to. */
    @Test
    public void theListenerOfTheAppEndsBlockedCallsAndGoesHomeAfterAnOutgoingCall() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The listener must already be registered by the time the application is up; the test only
        // looks it up.
        assertSame(CallStateListener.getInstance(), telephony.getListener());
        // Blocked with dashes but rung below as digits only, so a match of count 1 shows the
        // listener ignores that formatting.
        BlackListStore.getInstance(app).block("555-0100");
        // With this flag on, the listener starts the home screen once an outgoing call ends, as
        // asserted further down.
        Settings2.getInstance().setFlag(Settings2.Flag.HIDE_APPLICATION, true);
        EndedCalls.count = 0;

        state(telephony, TelephonyManager.CALL_STATE_RINGING, "5550100");
        state(telephony, TelephonyManager.CALL_STATE_IDLE, null);
        // Ringing then idle on a blocked number ends exactly one call and starts no activity, so
        // going home is kept to outgoing calls.
        assertEquals(1, EndedCalls.count);
        assertNull(shadowOf(app).getNextStartedActivity());

        // OFFHOOK with no RINGING before it is an outgoing call: the count stays at 1 and the next
        // started intent carries the home category.
        state(telephony, TelephonyManager.CALL_STATE_OFFHOOK, null);
        state(telephony, TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(1, EndedCalls.count);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Puts the shared flag back so it cannot change later tests.
        Settings2.getInstance().setFlag(Settings2.Flag.HIDE_APPLICATION, false);
    }
}
