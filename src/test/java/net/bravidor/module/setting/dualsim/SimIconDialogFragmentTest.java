/*
 * Exercises SIM2's icon dialog, opened from row 10208. A colour tapped in the grid and a typed
 * name are stored on the positive button, and the neutral button asks the gallery for an image
 * with request 2. The dialog keeps editing SIM2 after the activity is recreated, and a picked
 * image becomes SIM2's square CUSTOM2 icon. Each test goes through open, which shows the dialog
 * fragment synchronously. The after-method puts SIM2's style and name back to PINK and empty.
 * Native graphics mode makes Bitmap compress and decode real pixels, which the gallery-image test
 * depends on.
 */
package net.bravidor.module.setting.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.bravidor.R;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimIconStyle;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.module.setting.SettingsFromLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimIconDialogFragmentTest {

    @After
    public void defaults() {
        DualSimSettings.setSimTwoStyle(SimIconStyle.PINK);
        DualSimSettings.setSimTwoName("");
    }

    /** Row 10208 of the dual SIM settings opens the dialog of SIM2. */
    private static AlertDialog open(SettingActivity settings) {
        SettingsFromLauncher.row(settings, 10208).performClick();
        // The click only queues the fragment transaction; running it and idling the looper make
        // the dialog exist before getLatestAlertDialog reads it.
        settings.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tap(RadioSIMSelectorView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and the same time make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Row 10208: SIM2 gets the colour tapped in the grid and the name typed; the gallery asks with request 2. */
    @Test
    public void theDialogOfSim2StoresItsColourAndNameAndAsksTheGallery() {
        SettingActivity settings = SettingsFromLauncher.openDualSim(SettingsFromLauncher.startMain());
        AlertDialog dialog = open(settings);
        RadioSIMSelectorView colours = (RadioSIMSelectorView) dialog.findViewById(R.id.sim_color_selector);
        // The dialog must already be laid out, or the tap below would land at 0,0. Seven eighths
        // of the width is the middle of the fourth of four equal columns (for 400 px, x 350,
        // inside 300 to 400), and a quarter of the height is the middle of the top half.
        assertTrue(colours.getWidth() > 0);
        // Fourth cell of the first row: GREEN.
        tap(colours, colours.getWidth() * 7 / 8f, colours.getHeight() / 4f);
        ((EditText) dialog.findViewById(R.id.sim_name_input)).setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SimIconStyle.GREEN, DualSimSettings.getSimTwoStyle());
        assertEquals("Work", DualSimSettings.getSimTwoName());

        // Reopened, the dialog's neutral button starts the gallery pick from the settings screen,
        // so the request is read from that activity.
        open(settings).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
    }

    /** Turned while the dialog of SIM2 is open, the screen's new dialog still edits SIM2, not SIM1. */
    @Test
    public void theDialogOfSim2StillEditsSim2AfterTheScreenTurns() {
        // SIM1's name is kept so that, after the edit, an unchanged value shows the recreated
        // dialog did not fall back to SIM1.
        String sim1 = DualSimSettings.getSimOneName();
        ActivityController<SettingActivity> turned = SettingsFromLauncher.dualSimController(SettingsFromLauncher.startMain());
        open(turned.get());
        // Recreating destroys and rebuilds the activity while the dialog is open; the dialog shown
        // afterwards is the restored one.
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.sim_name_input)).setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Work", DualSimSettings.getSimTwoName());
        assertEquals(sim1, DualSimSettings.getSimOneName());
    }

    /** The image picked in the gallery (result 2 on the settings screen) becomes SIM2's icon. */
    @Test
    public void aGalleryImageBecomesTheIconOfSim2() {
        SettingActivity settings = SettingsFromLauncher.openDualSim(SettingsFromLauncher.startMain());
        open(settings).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();

        // The id 9 is arbitrary; what matters is that the same URI gets a registered stream and is
        // named in the result.
        Uri image = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/9");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 by 200 picture is not square, so equal sides in the stored icon show the app made
        // it square.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(settings.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // The result goes to the settings activity because it started the gallery request.
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));

        assertEquals(SimIconStyle.CUSTOM2, DualSimSettings.getSimTwoStyle());
        Bitmap icon = DualSimSettings.getSimIcon(SimSlot.SIM2);
        assertEquals(icon.getWidth(), icon.getHeight());
    }
}
