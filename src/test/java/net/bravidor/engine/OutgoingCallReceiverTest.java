/*
 * Checks that an outgoing call placed by another app is taken over. The ordered NEW_OUTGOING_CALL
 * broadcast must end with no number, and the app must start its service with the redial message.
 * That service must then open the SIM chooser, which places the call on the second SIM. The SIM
 * accounts and the call assertion come from DialerLauncherTest, and the static dual-SIM settings
 * are put back after the test.
 */
package net.bravidor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;

import net.bravidor.engine.DualSimSettings.SimMode;
import net.bravidor.module.dualsim.ChooseSIMDialogActivity;
import net.bravidor.settings.Settings2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallReceiverTest {

    @After
    public void singleSim() {
        DualSimSettings.setDualSimActive(false);
        DualSimSettings.setSimMode(SimMode.TEACHING);
    }

    /** A call placed by another app is cancelled and redialed by the service on the SIM of the settings. */
    @Test
    public void anOutgoingCallOfAnotherAppIsRedialedOnTheSimOfTheSettings() throws Exception {
        PhoneAccountHandle[] sims = DialerLauncherTest.registerSimAccounts();
        Application app = RuntimeEnvironment.getApplication();
        DualSimSettings.setDualSimActive(true);
        DualSimSettings.setSimMode(SimMode.SIM2);
        // Also resets the switch time and the chooser's last shown time; both are static, so
        // earlier runs must not shape this one.
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_SYSTEM_INTEGRATION, true);
        DualSimSettings.resetSwitchTime(true);
        ChooseSIMDialogActivity.setLastShownTime(0);

        // Starts with a non-null marker, so a null afterwards proves the result data was cleared
        // and not just never delivered.
        final String[] result = {"not delivered"};
        // Ordered broadcast whose initial result data is the number; the final receiver sees
        // whatever the app's receiver leaves behind.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "555-0003"),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, "555-0003", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Null result data cancels the original call.
        assertNull(result[0]);
        Intent redial = shadowOf(app).getNextStartedService();
        // The receiver does not dial by itself; it hands the call to XPhoneService with msg
        // OPEN_DIAL_PHONE.
        assertEquals(XPhoneService.OPEN_DIAL_PHONE, redial.getIntExtra("msg", -1));

        // Runs the service by hand with the captured intent.
        Robolectric.buildService(XPhoneService.class, redial).create().startCommand(0, 1);
        Intent chooser = null;
        // The chooser is started later: polls up to 100 rounds of 20 ms.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ChooseSIMDialogActivity.class.getName(), chooser.getComponent().getClassName());
        Robolectric.buildActivity(ChooseSIMDialogActivity.class, chooser).create();
        // The dialed 555-0003 arrives as 5550003 on sims[1] with SIM number 2.
        DialerLauncherTest.assertSimCall(shadowOf(app).getNextStartedActivity(), "5550003", sims[1], 2);
    }
}
