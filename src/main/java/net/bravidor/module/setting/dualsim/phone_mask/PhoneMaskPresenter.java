/*
 * Keeps the user's number-mask rules in DualSimSettings and drives the flow for editing them. A
 * new or edited mask goes from showEditDialog to pickSim, which records the index and text and
 * opens the SIM picker; the activity later passes the picked slot to assignSim, which writes the
 * rule and reloads the view. Both assignSim and removeMask end in loadMasks, so the view shows the
 * stored list after every change.
 */
package net.bravidor.module.setting.dualsim.phone_mask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.base.BasePresenter;
import net.bravidor.base.IView;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.module.dualsim.SettingPickSimDialogActivity;

/**
 * Number masks: each rule ties the numbers matching a mask ('#' any digit, "(495/499)" one of
 * several) to a SIM, as DualSimSettings stores and applies them. The mask being edited is held
 * between the mask dialog and the SIM pick that follows it.
 */
public class PhoneMaskPresenter extends BasePresenter<PhoneMaskPresenter.PhoneMaskView> {

    /**
     * Mask text waiting for its SIM; null means no pick is pending, and assignSim ignores results
     * until pickSim sets it.
     */
    private String pendingMask;
    /**
     * Index of the rule being changed, or -1 for a new rule.
     */
    private int pendingIndex = -1;

    public PhoneMaskPresenter(Context context, PhoneMaskView iView) {
        super(context, iView);
    }

    public interface PhoneMaskView extends IView {
        void showMasks(ArrayList<Pair<SimSlot, String>> masks);
    }

    public void loadMasks() {
        iView.showMasks(DualSimSettings.getMaskAssociations());
    }

    /**
     * Edits the mask at index, or a new one for -1; OK with a mask goes on to the SIM pick.
     */
    public void showEditDialog(final Activity activity, final int index) {
        View dialog = LayoutInflater.from(activity).inflate(R.layout.edit_dialog_layout, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit_contact_field);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        if (index >= 0) {
            // index counts from the start of the stored list, the same order the adapter shows one
            // row below its leading row.
            String mask = DualSimSettings.getMaskAssociations().get(index).second;
            editText.setText(mask);
            editText.setSelection(mask.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.prefs_dual_sim_masks)
                .setView(dialog)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are dropped, and a blank entry closes the dialog
                        // without going on to the SIM pick.
                        String mask = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(mask)) {
                            pickSim(activity, index, mask);
                        }
                    }
                });
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.show();
    }

    /**
     * Asks for the SIM of the mask; the result comes to the activity under request code 2.
     */
    public void pickSim(Activity activity, int index, String mask) {
        pendingIndex = index;
        pendingMask = mask;
        Intent i = new Intent(activity, SettingPickSimDialogActivity.class);
        i.putExtra("mode", SettingPickSimDialogActivity.PickMode.TRIO.ordinal());
        i.putExtra("bTeaching", false);
        // The picker receives the mask under the "sPhone" key, and the TRIO mode as its ordinal
        // under "mode".
        i.putExtra("sPhone", mask);
        activity.startActivityForResult(i, 2);
    }

    /**
     * Stores the pending mask with the picked SIM, in place of the edited one or as a new rule.
     * DualSimSettings keeps the list it is given, so a copy is changed.
     */
    public void assignSim(SimSlot slot) {
        if (pendingMask != null) {
            ArrayList<Pair<SimSlot, String>> masks = new ArrayList<Pair<SimSlot, String>>(DualSimSettings.getMaskAssociations());
            Pair<SimSlot, String> mask = Pair.create(slot, pendingMask);
            // An index past the end, or -1, appends: editing index 3 of a three-rule list adds a
            // fourth rule.
            if (pendingIndex >= 0 && pendingIndex < masks.size()) {
                masks.set(pendingIndex, mask);
            } else {
                masks.add(mask);
            }
            DualSimSettings.setMaskAssociations(masks);
            // Cleared so that a second result for the same pick cannot store the rule twice;
            // pendingIndex is overwritten by the next pickSim.
            pendingMask = null;
            loadMasks();
        }
    }

    public void removeMask(int index) {
        ArrayList<Pair<SimSlot, String>> masks = new ArrayList<Pair<SimSlot, String>>(DualSimSettings.getMaskAssociations());
        // Works on a copy, as assignSim does; an index outside the list makes ArrayList.remove
        // throw.
        masks.remove(index);
        DualSimSettings.setMaskAssociations(masks);
        loadMasks();
    }
}
