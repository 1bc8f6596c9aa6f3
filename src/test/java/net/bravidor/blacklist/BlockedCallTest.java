/*
 * Checks that ringing calls from blocked numbers, and hidden numbers once the setting asks for it,
 * are ended through TelecomManager.endCall. The EndCallCounter shadow replaces endCall with a
 * counter, ring drives the shadow telephony manager through ringing and back to idle, and the
 * counts show how many call-state listeners ended each call.
 */
package net.bravidor.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import net.bravidor.engine.CallStateListener;
import net.bravidor.settings.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockedCallTest.EndCallCounter.class)
public class BlockedCallTest {

    /** The telecom service, counting the calls the app asks it to end. */
    @Implements(TelecomManager.class)
    public static class EndCallCounter extends ShadowTelecomManager {
        /**
         * Static so the shadow and the test share it; reset in setUp because it survives between
         * tests.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        // Fresh store and database, then one blocked number that later rings reach in other
        // formats.
        BlackListStoreTest.newProcess();
        EndCallCounter.ended = 0;
        Context app = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        BlackListStore.getInstance(app).block("555-0100");
    }

    private void ring(String number) {
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // Idling after each state change lets listener work posted to the main looper finish
        // before the next state arrives.
        shadowOf(Looper.getMainLooper()).idle();
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's call-state listener ends a blocked caller, and a hidden one once the flag is set. */
    @Test
    public void aRingingCallFromABlockedOrHiddenNumberIsEnded() {
        Settings2.getInstance().setFlag(Settings2.Flag.BLOCK_UNKNOWN_NUMBER, false);
        ring("5550199");
        ring("");
        assertEquals(0, EndCallCounter.ended);

        ring("(555) 0100");
        assertEquals(1, EndCallCounter.ended);

        Settings2.getInstance().setFlag(Settings2.Flag.BLOCK_UNKNOWN_NUMBER, true);
        ring("");
        assertEquals(2, EndCallCounter.ended);
    }

    /** Started, the service listens too and ends the blocked call; destroyed, it stops listening. */
    @Test
    public void theStartedServiceEndsBlockedCallsUntilItIsDestroyed() {
        ServiceController<BlackListService> service = Robolectric.buildService(BlackListService.class).create().startCommand(0, 1);
        // getListener returns the latest registered listener, so this shows the service registered
        // one of its own besides the app's.
        assertNotSame(CallStateListener.getInstance(), telephony.getListener());

        ring("5550100");
        // Both listeners end the call, so one ring counts 2; after destroy only the app's listener
        // remains and the same ring adds 1, giving 3.
        assertEquals(2, EndCallCounter.ended);

        service.destroy();
        ring("5550100");
        assertEquals(3, EndCallCounter.ended);
    }
}
