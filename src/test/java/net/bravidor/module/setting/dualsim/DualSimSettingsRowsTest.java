/*
 * Drives the dual SIM settings screen as a user would, lets it stop, then overwrites the in-memory
 * values and reloads stored preferences. This shows each choice was persisted rather than merely
 * held in memory. The state involved is static: DualSimSettings and the Settings2 flags. The
 * after-method therefore puts single SIM and the default modes back for later tests. setFlags
 * switches the three dual SIM flags together, and choose opens an option row's list dialog and
 * picks one entry.
 */
package net.bravidor.module.setting.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.bravidor.module.setting.SettingsFromLauncher.row;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.bravidor.R;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimMode;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.module.setting.SettingsFromLauncher;
import net.bravidor.settings.Settings2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DualSimSettingsRowsTest {

    @After
    public void singleSim() {
        // Runs after each test, pass or fail, so the values this test stored do not leak into
        // other tests.
        DualSimSettings.setDualSimActive(false);
        DualSimSettings.setSimMode(SimMode.TEACHING);
        DualSimSettings.setBluetoothSimMode(SimMode.DONT_CHANGE);
    }

    private static void setFlags(boolean on) {
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_SWAP, on);
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_HISTORY_INVERSE, on);
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_SHOW_TOAST, on);
    }

    /** Taps an option row and picks the entry at position in its list. */
    private static void choose(SettingActivity screen, int item, int position) {
        row(screen, item).performClick();
        // The click only posts the dialog; idling the main looper shows it, so
        // getLatestAlertDialog returns this row's dialog rather than null or an older one.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
    }

    /** Category 6: dual SIM on, the SIM modes, swap, history order and toast are read back after a restart. */
    @Test
    public void theDualSimChoicesAreReadBackAfterARestart() {
        // Everything starts off, so each true value read back can only come from a tap on its row.
        DualSimSettings.setDualSimActive(false);
        setFlags(false);
        // Row 102 starts the dual SIM category's screen; nextSettings hands it back as a
        // controller so the test can stop it later.
        row(SettingsFromLauncher.openCategory(SettingsFromLauncher.startMain(), 1, 1), 102).performClick();
        ActivityController<SettingActivity> settings = SettingsFromLauncher.nextSettings(6);
        SettingActivity screen = settings.get();
        // Rows 10201, 10205, 10206, 10210, 10211 and 10212 as a user taps them (no SIM three).
        row(screen, 10201).performClick();
        // Index 2 is SIM2, the mode the read-back expects; index 0 on the next row is SIM1,
        // expected for the Bluetooth mode.
        choose(screen, 10205, 2);   // SYSTEM, SIM1, SIM2, MANUALLY, TEACHING
        choose(screen, 10206, 0);   // SIM1, SIM2, DONT_CHANGE
        row(screen, 10210).performClick();
        // Without SIM three a tap on row 10211 does nothing; its switch is tapped.
        row(screen, 10211).findViewById(R.id.setting_checkbox).performClick();
        row(screen, 10212).performClick();
        // Pausing and stopping lets the screen store its values, as the screens save in onStop.
        settings.pause().stop();

        // A new start reads the stored values over whatever the memory holds.
        DualSimSettings.setDualSimActive(false);
        // MANUALLY and DONT_CHANGE differ from the SIM2 and SIM1 picked above, so the asserts pass
        // only if load brings the stored values back.
        DualSimSettings.setSimMode(SimMode.MANUALLY);
        DualSimSettings.setBluetoothSimMode(SimMode.DONT_CHANGE);
        setFlags(false);
        DataPreferencesManager.load();

        assertTrue(DualSimSettings.isDualSimUsed());
        assertEquals(SimMode.SIM2, DualSimSettings.getSimMode());
        assertEquals(SimMode.SIM1, DualSimSettings.getBluetoothSimMode());
        assertTrue(Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SWAP));
        assertTrue(Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_HISTORY_INVERSE));
        assertTrue(Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SHOW_TOAST));
    }
}
