/*
 * Checks that the SIM picker dialog, opened in TRIO mode with SIM three enabled, returns a SimSlot
 * ordinal in its sim result extra and then finishes. The @After method disables SIM three again
 * because the setting is static and would leak into later tests.
 */
package net.bravidor.module.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingPickSimDialogActivityTest {

    @After
    public void twoSims() {
        DualSimSettings.setSimThreeEnabled(false);
    }

    /** With three SIMs, the third row returns SIM3's ordinal (3, after SIM_SELECT), not its row index. */
    @Test
    public void theThirdSimIsReturnedAsItsSlotOrdinal() {
        DualSimSettings.setSimThreeEnabled(true);
        // mode carries the PickMode ordinal rather than the enum itself, and the number travels in
        // sPhone.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SettingPickSimDialogActivity.class)
                .putExtra("mode", SettingPickSimDialogActivity.PickMode.TRIO.ordinal())
                .putExtra("bTeaching", false)
                .putExtra("sPhone", "5550003");
        SettingPickSimDialogActivity picker = Robolectric.buildActivity(SettingPickSimDialogActivity.class, pick).setup().get();

        assertTrue(picker.findViewById(R.id.pick_sim_row3).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result int is mapped back through SimSlot.values(). A missing extra gives -1, which
        // fails here by indexing out of range rather than by assertion.
        assertEquals(SimSlot.SIM3, SimSlot.values()[shadowOf(picker).getResultIntent().getIntExtra("sim", -1)]);
        assertTrue(picker.isFinishing());
    }
}
