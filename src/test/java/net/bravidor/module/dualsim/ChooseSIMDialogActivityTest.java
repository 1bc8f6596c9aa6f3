/*
 * Drives the dual-SIM chooser end to end: it registers two SIM accounts, turns on teaching mode,
 * dials from the main activity and reads each started intent from the application shadow. The
 * first dial yields a chooser intent. The chooser activity is built from that intent and its
 * second row clicked, and a later dial of the same number must go straight to SIM2.
 * DualSimSettings is static, so the @After method turns dual SIM off again for the tests that
 * follow.
 */
package net.bravidor.module.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telecom.PhoneAccountHandle;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.DialerLauncher;
import net.bravidor.engine.DialerLauncherTest;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.module.main.XPhoneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ChooseSIMDialogActivityTest {

    @After
    public void singleSim() {
        DualSimSettings.setDualSimActive(false);
    }

    /** In the teaching mode the chooser asks; the SIM picked is dialed and offered first for that number next time. */
    @Test
    public void theSimPickedInTheChooserIsDialedAndRemembered() {
        PhoneAccountHandle[] sims = DialerLauncherTest.registerSimAccounts();
        Activity dialpad = Robolectric.buildActivity(XPhoneActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        DualSimSettings.setDualSimActive(true);
        DualSimSettings.setSimTwoEnabled(true);
        DualSimSettings.setSimMode(DualSimSettings.SimMode.TEACHING);

        // The dashed number is dialled here, but the call checked below carries 5550002, so the
        // dashes are dropped before the call goes out.
        DialerLauncher.dialDefault(dialpad, "555-0002");
        Intent ask = app.getNextStartedActivity();
        // SIM_SELECT in eSIM, with both flags set, marks this intent as the ask-first chooser
        // rather than a direct call.
        assertEquals(SimSlot.SIM_SELECT.ordinal(), ask.getIntExtra("eSIM", -1));
        assertTrue(ask.getBooleanExtra("bSelection", false) && ask.getBooleanExtra("bTeaching", false));

        ChooseSIMDialogActivity chooser = Robolectric.buildActivity(ChooseSIMDialogActivity.class, ask).setup().get();
        // Only SIM two was enabled above, so the third row must stay hidden.
        assertEquals(View.GONE, chooser.findViewById(R.id.choose_sim_row3).getVisibility());
        assertTrue(chooser.findViewById(R.id.choose_sim_row2).performClick());
        // Row 2 maps to the second registered account, sims[1], and slot number 2.
        DialerLauncherTest.assertSimCall(app.getNextStartedActivity(), "5550002", sims[1], 2);
        assertTrue(chooser.isFinishing());

        // Dialled without dashes this time, so the choice must be remembered by the digits alone.
        DialerLauncher.dialDefault(dialpad, "5550002");
        assertEquals(SimSlot.SIM2.ordinal(), app.getNextStartedActivity().getIntExtra("eSIM", -1));
    }
}
