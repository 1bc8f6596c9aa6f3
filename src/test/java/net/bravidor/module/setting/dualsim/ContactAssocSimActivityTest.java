/*
 * Tests the dual SIM contact-association screen, reached through the launcher's settings. A
 * contact's number is tied to a SIM through a contact pick and then a SIM pick, each a
 * result-returning activity. The test then checks that dialing that number goes to the tied SIM,
 * that the tie can be changed, and that it can be removed. DualSimSettings and the Settings2 flag
 * are shared global state, so the @After method resets what the test turns on.
 */
package net.bravidor.module.setting.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.DialerLauncher;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.module.dualsim.ChooseSIMDialogActivity;
import net.bravidor.module.dualsim.SettingPickSimDialogActivity;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.module.setting.SettingsFromLauncher;
import net.bravidor.module.setting.dualsim.contactassoc.ContactAssocSimActivity;
import net.bravidor.settings.Settings2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactAssocSimActivityTest {

    /**
     * This polls up to 300 rounds of idle plus a 20 ms sleep. It returns without failing if the
     * condition never holds, so callers assert on their own.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the SIM picker that the screen started and clicks the SIM's row; returns its result. */
    static Intent pickSim(Intent started, int rowId) {
        assertEquals(SettingPickSimDialogActivity.class.getName(), started.getComponent().getClassName());
        // The picker is built from the intent the screen started, so it sees that intent's extras.
        // The row click sets the result intent returned here.
        SettingPickSimDialogActivity picker = Robolectric.buildActivity(SettingPickSimDialogActivity.class, started).setup().get();
        picker.findViewById(rowId).performClick();
        return shadowOf(picker).getResultIntent();
    }

    @After
    public void noAssociations() {
        DualSimSettings.setContactAssociation("5550001", null);
        DualSimSettings.setDualSimActive(false);
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_USE_ASSOC_CONTACTS, false);
    }

    /** Row 10203: a picked contact's number is tied to SIM2, then dialed on SIM2; change, then remove. */
    @Test
    public void aContactTiedToASimIsDialedOnIt() throws Exception {
        TestContactsProvider contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("Ann Archer", "5550001");
        Activity dialpad = SettingsFromLauncher.startMain();
        // The later dial check needs the contact search to find the number. Contacts load
        // asynchronously, so the test waits for that.
        idleUntil(() -> ContactSearch.findBestPhoneContact("5550001") != null);
        DualSimSettings.setDualSimActive(true);
        DualSimSettings.setSimTwoEnabled(true);
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_USE_ASSOC_CONTACTS, true);

        // openDualSim taps root row 1, then the function category's row 102, and returns category
        // 6.
        SettingActivity settings = SettingsFromLauncher.openDualSim(dialpad);
        ContactAssocSimActivity screen = Robolectric.buildActivity(ContactAssocSimActivity.class,
                SettingsFromLauncher.clickRow(settings, 10203)).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.assoc_list);
        // Child 0 is the entry that adds a tie. After one tie exists, the tied contact sits at
        // child 1, and removing it leaves an item count of 1.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult contactPick = shadowOf(screen).getNextStartedActivityForResult();
        // Request code 1 is the contact pick. Code 2, checked below, is the SIM pick that follows
        // it.
        assertEquals(1, contactPick.requestCode);
        assertEquals("vnd.android.cursor.dir/phone_v2", contactPick.intent.getType());

        shadowOf(screen).receiveResult(contactPick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        ShadowActivity.IntentForResult simPick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, simPick.requestCode);
        // The SIM pick is started only after the contact result and carries the picked number as
        // sPhone.
        assertEquals("5550001", simPick.intent.getStringExtra("sPhone"));
        shadowOf(screen).receiveResult(simPick.intent, Activity.RESULT_OK, pickSim(simPick.intent, R.id.pick_sim_row2));
        assertEquals(SimSlot.SIM2, DualSimSettings.findContactSim("5550001"));
        // A manual measure and layout make the RecyclerView bind the new row before child 1 is
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Ann Archer", ((TextView) list.getChildAt(1).findViewById(R.id.contact_assoc_name)).getText().toString());

        // The dashed "555-0001" still matches the tie stored for 5550001. The call screen gets
        // eSIM set to SIM2's ordinal and bSelection false.
        DialerLauncher.dialDefault(dialpad, "555-0001");
        Intent call = shadowOf(dialpad).getNextStartedActivity();
        assertEquals(ChooseSIMDialogActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(SimSlot.SIM2.ordinal(), call.getIntExtra("eSIM", -1));
        assertEquals(false, call.getBooleanExtra("bSelection", true));

        // Tapping an existing row skips the contact pick and goes straight to the SIM pick, here
        // changing the tie to SIM1.
        list.getChildAt(1).performClick();
        simPick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(simPick.intent, Activity.RESULT_OK, pickSim(simPick.intent, R.id.pick_sim_row1));
        assertEquals(SimSlot.SIM1, DualSimSettings.findContactSim("5550001"));

        list.getChildAt(1).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the long-press menu removes the tie, so the lookup returns null.
        shadowOf(menu).clickOnItem(1);
        assertNull(DualSimSettings.findContactSim("5550001"));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
