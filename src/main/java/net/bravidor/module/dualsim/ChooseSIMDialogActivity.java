/*
 * Decides which SIM a number is dialed on, either at once or after the user taps one of up to
 * three SIM rows. onCreate reads the extras. Without selection it dials the preselected slot and
 * never sets a layout; otherwise bindRow fills each row and tags it with its slot for onClick.
 * Every path ends in dial, which stamps the static lastShownTime, hands the number to
 * DialerLauncher and closes the dialog.
 */
package net.bravidor.module.dualsim;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravidor.R;
import net.bravidor.engine.DialerLauncher;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.theme.ThemeManager;

/**
 * SIM chooser shown before a call. Extras: "eSIM" the SimSlot ordinal of the preselected slot
 * (SIM_SELECT for none), "sPhone" the number, "bSelection" false to dial at once on eSIM without
 * asking, "bTeaching" to remember the picked SIM for the number. Only enabled SIMs are listed.
 */
public class ChooseSIMDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * When the chooser last handed a number to the dialer. OutgoingCallReceiver leaves an outgoing
     * call alone shortly after it, as that call is the app's own.
     */
    private static long lastShownTime = 0L;

    /**
     * Null when sPhone is missing; it is passed on as it is to the dialer and to the association.
     */
    private String phone;
    private boolean teaching;

    public static long getLastShownTime() {
        return lastShownTime;
    }

    public static void setLastShownTime(long time) {
        lastShownTime = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme goes in before super.onCreate so that the dialog window is built with it.
        setTheme(ThemeManager.isDarkTheme() ? R.style.BraviDorThemeNoTitleDialogDark : R.style.BraviDorThemeNoTitleDialogLight);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives SIM_SELECT; an ordinal outside SimSlot's range throws
        // ArrayIndexOutOfBoundsException.
        SimSlot preselected = SimSlot.values()[intent.getIntExtra("eSIM", SimSlot.SIM_SELECT.ordinal())];
        phone = intent.getStringExtra("sPhone");
        teaching = intent.getBooleanExtra("bTeaching", false);
        // Without selection the preselected slot is dialed at once; SIM_SELECT leaves the slot to
        // the system.
        if (!intent.getBooleanExtra("bSelection", false)) {
            dial(preselected);
            return;
        }
        setContentView(R.layout.dialog_choose_sim);
        ((TextView) findViewById(R.id.choose_sim_phone)).setText(phone);
        // Each slot is bound with its own enabled flag and name, so one SIM's state never affects
        // another row.
        bindRow(R.id.choose_sim_row1, R.id.choose_sim_icon1, R.id.choose_sim_name1, SimSlot.SIM1,
                DualSimSettings.isSimOneEnabled(), DualSimSettings.getSimOneName(), preselected);
        bindRow(R.id.choose_sim_row2, R.id.choose_sim_icon2, R.id.choose_sim_name2, SimSlot.SIM2,
                DualSimSettings.isSimTwoEnabled(), DualSimSettings.getSimTwoName(), preselected);
        bindRow(R.id.choose_sim_row3, R.id.choose_sim_icon3, R.id.choose_sim_name3, SimSlot.SIM3,
                DualSimSettings.isSimThreeEnabled(), DualSimSettings.getSimThreeName(), preselected);
    }

    /**
     * A disabled SIM's row is hidden. The preselected SIM's name is shown in bold.
     */
    private void bindRow(int rowId, int iconId, int nameId, SimSlot slot, boolean enabled, String name, SimSlot preselected) {
        View row = findViewById(rowId);
        if (!enabled) {
            row.setVisibility(View.GONE);
            return;
        }
        ((ImageView) findViewById(iconId)).setImageBitmap(DualSimSettings.getSimIcon(slot));
        TextView nameView = (TextView) findViewById(nameId);
        nameView.setText(name);
        if (slot == preselected) {
            nameView.setTypeface(null, Typeface.BOLD);
        }
        // onClick reads the slot back from this tag; hidden rows get neither a tag nor a listener.
        row.setTag(slot);
        row.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SimSlot slot = (SimSlot) v.getTag();
        // The association is stored before dialing, so it is kept even though the dialog closes
        // right after.
        if (teaching) {
            DualSimSettings.setContactAssociation(phone, slot);
        }
        dial(slot);
    }

    private void dial(SimSlot slot) {
        // Stamped before the dialer starts, so the outgoing call it causes falls after this time.
        setLastShownTime(System.currentTimeMillis());
        DialerLauncher.dialOnSim(this, phone, slot);
        // Closes on every path, including the no-selection path in onCreate, where no layout was
        // ever set.
        finish();
    }
}
