/*
 * Checks which call DialerLauncher starts from a dialed number, first on one SIM and then with
 * dual SIM set to the second slot. Two public static helpers are shared with
 * OutgoingCallReceiverTest. One registers two SIM phone accounts with the telecom shadow; the
 * other asserts how a SIM-bound call intent is built. The After method puts the static
 * DualSimSettings back to single SIM and TEACHING mode, because those values outlive the test.
 */
package net.bravidor.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import net.bravidor.engine.DualSimSettings.SimMode;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.module.dualsim.ChooseSIMDialogActivity;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.utils.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DialerLauncherTest {

    /** Two SIM accounts in the telecom service, as on a dual-SIM phone; returns their handles. */
    public static PhoneAccountHandle[] registerSimAccounts() {
        Context app = RuntimeEnvironment.getApplication();
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // Both handles share one connection service component and differ only by their ids, "1"
        // and "2".
        ComponentName connection = new ComponentName("com.android.phone", "com.android.services.telephony.TelephonyConnectionService");
        PhoneAccountHandle[] handles = {new PhoneAccountHandle(connection, "1"), new PhoneAccountHandle(connection, "2")};
        for (PhoneAccountHandle handle : handles) {
            // Each account is marked as both a call provider and a SIM subscription and is
            // labelled with its id.
            telecom.registerPhoneAccount(PhoneAccount.builder(handle, "SIM " + handle.getId())
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION).build());
            // Registering alone is not enough here; each account is also enabled in the shadow.
            shadowOf(telecom).enablePhoneAccount(handle, true);
        }
        return handles;
    }

    /** The call intent that DialerLauncher builds for a SIM: its action, scheme and extra keys stay hidden. */
    public static void assertSimCall(Intent call, String number, PhoneAccountHandle account, int simNumber) {
        // The expected values are passed through StringUtils.decode rather than written as
        // literals, so these checks follow whatever it returns for the same inputs.
        assertEquals(StringUtils.decode("dqgurlg1lqwhqw1dfwlrq1FDOO", false), call.getAction());
        assertEquals(Uri.fromParts(StringUtils.decode("who", false), number, null), call.getData());
        // The account travels in the standard telecom extra; in both callers sims[1] goes with
        // simNumber 2.
        assertEquals(account, call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertEquals(simNumber, call.getIntExtra(StringUtils.decode("vlpqxp", false), -1));
    }

    @After
    public void singleSim() {
        // Runs after every test, since these settings are static.
        DualSimSettings.setDualSimActive(false);
        DualSimSettings.setSimMode(SimMode.TEACHING);
    }

    /** A number dialed on the dial pad: a plain call on one SIM; with dual SIM on SIM2 mode, the call on SIM2. */
    @Test
    public void aDialedNumberStartsTheCallIntentOfTheSimSettings() {
        PhoneAccountHandle[] sims = registerSimAccounts();
        Activity dialpad = Robolectric.buildActivity(XPhoneActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // Dashes are stripped: 555-0001 becomes tel:5550001, sent with the plain ACTION_CALL.
        DialerLauncher.dialDefault(dialpad, "555-0001");
        Intent call = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550001"), call.getData());

        // With dual SIM active in SIM2 mode, dialing no longer calls directly but starts the SIM
        // chooser.
        DualSimSettings.setDualSimActive(true);
        DualSimSettings.setSimMode(SimMode.SIM2);
        DialerLauncher.dialDefault(dialpad, "555-0001");
        Intent chooser = app.getNextStartedActivity();
        assertEquals(ChooseSIMDialogActivity.class.getName(), chooser.getComponent().getClassName());
        // eSIM carries the slot's ordinal and bSelection is false; the next steps show the chooser
        // then dials at once.
        assertEquals(SimSlot.SIM2.ordinal(), chooser.getIntExtra("eSIM", -1));
        assertEquals(false, chooser.getBooleanExtra("bSelection", true));

        // Only creating the chooser with that intent places the call on the second account with
        // SIM number 2.
        Robolectric.buildActivity(ChooseSIMDialogActivity.class, chooser).create();
        assertSimCall(app.getNextStartedActivity(), "5550001", sims[1], 2);
    }
}
