/*
 * Adds a phone mask on the mask screen and ties it to SIM2 through the SIM picker's result. It
 * then dials a number the mask matches, checks the call is sent to SIM2 without asking, and
 * finally removes the mask. The after-method empties the stored masks and turns dual SIM and the
 * mask flag off, because DualSimSettings is static and would carry them into later tests.
 */
package net.bravidor.module.setting.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import net.bravidor.R;
import net.bravidor.engine.DialerLauncher;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.module.dualsim.ChooseSIMDialogActivity;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.module.setting.SettingsFromLauncher;
import net.bravidor.module.setting.dualsim.phone_mask.PhoneMaskActivity;
import net.bravidor.settings.Settings2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneMaskActivityTest {

    @After
    public void noMasks() {
        DualSimSettings.setMaskAssociations(new java.util.ArrayList<android.util.Pair<SimSlot, String>>());
        DualSimSettings.setDualSimActive(false);
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_USE_ASSOC_MASKS, false);
    }

    /** Row 10204: a new mask tied to SIM2; a number it matches is dialed on SIM2; the mask is removed. */
    @Test
    public void aNumberMatchingAMaskIsDialedOnItsSim() {
        Activity dialpad = SettingsFromLauncher.startMain();
        // Dual SIM, SIM two and the mask flag are all set before the screens open, so the dial
        // below can be routed by the mask.
        DualSimSettings.setDualSimActive(true);
        DualSimSettings.setSimTwoEnabled(true);
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_USE_ASSOC_MASKS, true);

        SettingActivity settings = SettingsFromLauncher.openDualSim(dialpad);
        PhoneMaskActivity screen = Robolectric.buildActivity(PhoneMaskActivity.class,
                SettingsFromLauncher.clickRow(settings, 10204)).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.mask_list);
        // Child 0 stays when no mask exists (the count returns to 1 after the removal), so it is
        // the entry that opens the dialog for a new mask.
        list.getChildAt(0).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.edit_contact_field)).setText("+7(495/499)###");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the save, so the SIM picker's start is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult simPick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, simPick.requestCode);
        assertEquals("+7(495/499)###", simPick.intent.getStringExtra("sPhone"));
        // The picker's answer is built as a tap on its SIM2 row and delivered to the mask screen
        // under request 2.
        shadowOf(screen).receiveResult(simPick.intent, Activity.RESULT_OK,
                ContactAssocSimActivityTest.pickSim(simPick.intent, R.id.pick_sim_row2));
        // Measuring and laying out makes the RecyclerView bind the new mask's row; without it
        // child 1 may not exist.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The example shows the mask with its ### replaced by digits: "+7(495/499)###" reads
        // "+7(495/499)123".
        assertEquals("Example: +7(495/499)123", ((TextView) list.getChildAt(1).findViewById(R.id.contact_assoc_info)).getText().toString());

        DialerLauncher.dialDefault(dialpad, "+7 499 123-45-67");
        Intent call = shadowOf(dialpad).getNextStartedActivity();
        assertEquals(ChooseSIMDialogActivity.class.getName(), call.getComponent().getClassName());
        // The defaults -1 here and true below differ from the expected values, so a missing extra
        // fails instead of passing.
        assertEquals(SimSlot.SIM2.ordinal(), call.getIntExtra("eSIM", -1));
        assertEquals(false, call.getBooleanExtra("bSelection", true));

        // Item 1 of the long-press dialog removes the mask; the list then holds only the fixed
        // first row.
        list.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(DualSimSettings.getMaskAssociations().isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
