/*
 * Lets the user pick one SIM for a number and returns it to the caller as a result instead of
 * dialing. onCreate reads the extras, then bindRow shows only the rows the mode and the SIM
 * settings allow and tags each with its slot. onClick optionally stores the association, sets the
 * result and finishes.
 */
package net.bravidor.module.dualsim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravidor.R;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.theme.ThemeManager;

/**
 * SIM picker of the dual SIM settings: the SIM a number (or a number mask) is tied to. Extras:
 * "mode" the PickMode ordinal, "bTeaching" to store the pick as the number's contact association
 * here, "sPhone" the number shown on top. The result extra "sim" is the SimSlot ordinal of the
 * picked SIM; leaving the dialog returns RESULT_CANCELED without data. Only enabled SIMs are
 * listed.
 */
public class SettingPickSimDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Which SIMs are offered: DUO the first two, TRIO the third one as well.
     */
    public enum PickMode {
        DUO,
        TRIO
    }

    private String phone;
    private boolean teaching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window takes the dark or light dialog theme.
        setTheme(ThemeManager.isDarkTheme() ? R.style.BraviDorThemeNoTitleDialogDark : R.style.BraviDorThemeNoTitleDialogLight);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra means TRIO; an ordinal other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        PickMode mode = PickMode.values()[intent.getIntExtra("mode", PickMode.TRIO.ordinal())];
        phone = intent.getStringExtra("sPhone");
        teaching = intent.getBooleanExtra("bTeaching", false);

        setContentView(R.layout.setting_pick_sim_dialog);
        ((TextView) findViewById(R.id.pick_sim_phone)).setText(phone);
        bindRow(R.id.pick_sim_row1, R.id.pick_sim_icon1, R.id.pick_sim_name1, SimSlot.SIM1,
                DualSimSettings.isSimOneEnabled(), DualSimSettings.getSimOneName());
        bindRow(R.id.pick_sim_row2, R.id.pick_sim_icon2, R.id.pick_sim_name2, SimSlot.SIM2,
                DualSimSettings.isSimTwoEnabled(), DualSimSettings.getSimTwoName());
        // Example: in DUO mode with SIM3 enabled this is still false, so the third row is hidden.
        bindRow(R.id.pick_sim_row3, R.id.pick_sim_icon3, R.id.pick_sim_name3, SimSlot.SIM3,
                mode == PickMode.TRIO && DualSimSettings.isSimThreeEnabled(), DualSimSettings.getSimThreeName());
    }

    /**
     * A hidden row gets no tag or listener, so onClick only ever receives slots of rows that are
     * shown.
     */
    private void bindRow(int rowId, int iconId, int nameId, SimSlot slot, boolean shown, String name) {
        View row = findViewById(rowId);
        if (!shown) {
            row.setVisibility(View.GONE);
            return;
        }
        ((ImageView) findViewById(iconId)).setImageBitmap(DualSimSettings.getSimIcon(slot));
        ((TextView) findViewById(nameId)).setText(name);
        row.setTag(slot);
        row.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SimSlot slot = (SimSlot) v.getTag();
        // Without teaching nothing is stored here, and only the result carries the pick.
        if (teaching) {
            DualSimSettings.setContactAssociation(phone, slot);
        }
        // The ordinal, not a row index: SIM3 comes after SIM_SELECT in SimSlot.
        setResult(Activity.RESULT_OK, new Intent().putExtra("sim", slot.ordinal()));
        finish();
    }
}
