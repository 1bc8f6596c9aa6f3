/*
 * Helpers here walk a Robolectric app from the launcher into a chosen settings screen, tap by tap.
 * They all share the application's queue of started intents. Each tap pushes an intent onto it,
 * and nextSettings or clickRow pops and checks the oldest one. The queue must be empty before the
 * first tap, so startMain drains it, or a pop would return an unrelated screen.
 */
package net.bravidor.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import net.bravidor.R;
import net.bravidor.module.main.XPhoneActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support: the app's way into its settings, as a user goes: the launcher's main screen,
 * its settings entry for the root list, then the rows that open a category
 * (root rows 1, 2, 4, 5 and 6 open categories 1 to 5; row 102 of category 1 opens 6).
 */
public final class SettingsFromLauncher {

    private SettingsFromLauncher() {
    }

    /** The launcher's main screen, with whatever it started on its own taken off the queue. */
    public static XPhoneActivity startMain() {
        XPhoneActivity main = Robolectric.buildActivity(XPhoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so this empty loop drains the
        // queue until it yields null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // whatever the main screen started on its own
        }
        return main;
    }

    /** The next screen the app started must be the settings of this category; it is started. */
    public static ActivityController<SettingActivity> nextSettings(int category) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing setting_type extra fail the check for any real
        // category, including the root list's 0.
        assertEquals(category, next.getIntExtra("setting_type", -1));
        // Building from the popped intent hands the screen its setting_type extra. Idling
        // afterwards runs posted work so the list rows exist before row() searches them.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static SettingActivity startNextSettings(int category) {
        return nextSettings(category).get();
    }

    /** The root list from the main screen, then its row rootRow, which opens category. */
    public static ActivityController<SettingActivity> categoryController(Activity main, int rootRow, int category) {
        main.findViewById(R.id.main_settings).performClick();
        // Category 0 is the root list that the main screen's settings button starts.
        SettingActivity root = startNextSettings(0);
        row(root, rootRow).performClick();
        return nextSettings(category);
    }

    public static SettingActivity openCategory(Activity main, int rootRow, int category) {
        return categoryController(main, rootRow, category).get();
    }

    /** The dual SIM settings (category 6): the function settings' row 102. */
    public static ActivityController<SettingActivity> dualSimController(Activity main) {
        // Category 1 is reached through root row 1, and its row 102 starts the dual SIM screen.
        row(openCategory(main, 1, 1), 102).performClick();
        return nextSettings(6);
    }

    public static SettingActivity openDualSim(Activity main) {
        return dualSimController(main).get();
    }

    public static View row(SettingActivity activity, int item) {
        // Rows carry their item number as a tag. findViewWithTag compares with equals, so the
        // boxed Integer 101 matches a row tagged with Integer 101.
        View row = activity.findViewById(R.id.setting_list).findViewWithTag(item);
        assertNotNull("row " + item, row);
        return row;
    }

    /** Taps the row and returns the screen it started. */
    public static Intent clickRow(SettingActivity activity, int item) {
        row(activity, item).performClick();
        // This pops straight after the tap, so the queue must hold nothing older than this row's
        // intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("row " + item + " started nothing", next);
        return next;
    }
}
