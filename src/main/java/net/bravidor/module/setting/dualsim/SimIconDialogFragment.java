/*
 * Shows a dialog for editing one SIM slot's icon style and name, backed by DualSimSettings. The
 * slot field chooses which per-slot getter or setter each accessor calls, and every switch falls
 * back to SIM1 for any other value. setSlot must be called before the dialog is built. The slot is
 * also written to the saved state under "slot", so onCreateDialog can rebuild the same slot after
 * recreation. Nothing is written until the positive button stores the selector's style and the
 * typed name together.
 */
package net.bravidor.module.setting.dualsim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import net.bravidor.R;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimIconStyle;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.utils.AppUtils;

public class SimIconDialogFragment extends DialogFragment {
    /**
     * Defaults to SIM1 in the constructor, so a fragment shown without setSlot edits the first
     * slot.
     */
    SimSlot slot;

    public SimIconDialogFragment() {
        this.slot = SimSlot.SIM1;
    }

    public SimIconStyle getSimColor() {
        switch (slot) {
            case SIM1:
                return DualSimSettings.getSimOneStyle();
            case SIM2:
                return DualSimSettings.getSimTwoStyle();
            case SIM3:
                return DualSimSettings.getSimThreeStyle();
            default:
                return DualSimSettings.getSimOneStyle();
        }
    }

    public void setSimName(String sim_name) {
        switch (slot) {
            case SIM1:
                DualSimSettings.setSimOneName(sim_name);
                break;
            case SIM2:
                DualSimSettings.setSimTwoName(sim_name);
                break;
            case SIM3:
                DualSimSettings.setSimThreeName(sim_name);
                break;
            default:
                DualSimSettings.setSimOneName(sim_name);
                break;
        }
    }

    public void setSlot(SimSlot slot) {
        this.slot = slot;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("slot", slot);
    }

    public void setSimColor(SimIconStyle sim_alice_color) {
        switch (slot) {
            case SIM1:
                DualSimSettings.setSimOneStyle(sim_alice_color);
                break;
            case SIM2:
                DualSimSettings.setSimTwoStyle(sim_alice_color);
                break;
            case SIM3:
                DualSimSettings.setSimThreeStyle(sim_alice_color);
                break;
            default:
                DualSimSettings.setSimOneStyle(sim_alice_color);
                break;
        }
    }

    public String getSimName() {
        switch (slot) {
            case SIM1:
                return DualSimSettings.getSimOneName();
            case SIM2:
                return DualSimSettings.getSimTwoName();
            case SIM3:
                return DualSimSettings.getSimThreeName();
            default:
                return DualSimSettings.getSimOneName();
        }
    }

    /**
     * The slot's number, 1 to 3, is also used as the request code for the gallery picker, so the
     * result carries the slot in its request code.
     */
    public int getSimNumber() {
        switch (slot) {
            case SIM1:
                return 1;
            case SIM2:
                return 2;
            case SIM3:
                return 3;
            default:
                return 1;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the slot before any accessor below runs; without it a recreated dialog would
        // read and write SIM1 data.
        if (savedInstanceState != null && savedInstanceState.getSerializable("slot") != null) {
            slot = (SimSlot) savedInstanceState.getSerializable("slot");
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.choose_sim_icon_layout, null);

        final RadioSIMSelectorView colorSelector = (RadioSIMSelectorView) layout.findViewById(R.id.sim_color_selector);
        // The selector starts from the slot's stored style and the field from its stored name.
        colorSelector.setColor(getSimColor());

        final EditText nameInput = (EditText) layout.findViewById(R.id.sim_name_input);
        nameInput.setText(getSimName());
        // getSimName() has to return a non-null name here, because its length puts the cursor
        // after the last character.
        nameInput.setSelection(getSimName().length());
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title shows the slot's current stored name, not the text being edited.
        builder.setTitle(getSimName());

        builder.setView(layout);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Style and name are saved only here; Cancel leaves the settings untouched.
                setSimColor(colorSelector.getColor());
                setSimName(nameInput.getText().toString());
            }
        });
        builder.setNeutralButton(R.string.item_media_gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens a picker over external image media, started from the hosting activity
                // passed as getActivity().
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                AppUtils.tryStartActivityForResult(getActivity(), intent, getSimNumber());
            }

        });
        // Cancel has an empty handler; the button still closes the dialog, as AlertDialog buttons
        // do.
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        return builder.create();
    }
}
