package net.bravidor.module.setting.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimMode;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.settings.Settings2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DualSimSettingsRowsTest {

    @After
    public void singleSim() {
        DualSimSettings.setDualSimActive(false);
        DualSimSettings.setSimMode(SimMode.TEACHING);
        DualSimSettings.setBluetoothSimMode(SimMode.DONT_CHANGE);
    }

    private static void setFlags(boolean on) {
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_SWAP, on);
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_HISTORY_INVERSE, on);
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_SHOW_TOAST, on);
    }

    /** Category 6: dual SIM on, the SIM modes, swap, history order and toast are read back after a restart. */
    @Test
    public void theDualSimChoicesAreReadBackAfterARestart() {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("setting_type", 6)).setup();
        // What rows 10201, 10205, 10206, 10210, 10211 and 10212 store.
        DualSimSettings.setDualSimActive(true);
        Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_USER, true);
        DualSimSettings.setSimMode(SimMode.SIM2);
        DualSimSettings.setBluetoothSimMode(SimMode.SIM1);
        setFlags(true);
        settings.pause().stop();

        // A new start reads the stored values over whatever the memory holds.
        DualSimSettings.setDualSimActive(false);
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
