package net.bravidor.module.setting.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import net.bravidor.R;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimIconStyle;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.module.setting.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimIconDialogFragmentTest {

    @After
    public void defaults() {
        DualSimSettings.setSimTwoStyle(SimIconStyle.PINK);
        DualSimSettings.setSimTwoName("");
    }

    private static AlertDialog open(SettingActivity settings, SimSlot slot) {
        SimIconDialogFragment dialog = new SimIconDialogFragment();
        dialog.setSlot(slot);
        dialog.show(settings.getFragmentManager(), settings.getString(R.string.prefs_dual_sim_sim2));
        settings.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private static void tap(RadioSIMSelectorView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Row 10208: SIM2 gets the colour tapped in the grid and the name typed; the gallery asks with request 2. */
    @Test
    public void theDialogOfSim2StoresItsColourAndNameAndAsksTheGallery() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("setting_type", 6)).setup().get();
        AlertDialog dialog = open(settings, SimSlot.SIM2);
        RadioSIMSelectorView colours = (RadioSIMSelectorView) dialog.findViewById(R.id.sim_color_selector);
        assertTrue(colours.getWidth() > 0);
        // Fourth cell of the first row: GREEN.
        tap(colours, colours.getWidth() * 7 / 8f, colours.getHeight() / 4f);
        ((EditText) dialog.findViewById(R.id.sim_name_input)).setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SimIconStyle.GREEN, DualSimSettings.getSimTwoStyle());
        assertEquals("Work", DualSimSettings.getSimTwoName());

        open(settings, SimSlot.SIM2).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
    }
}
