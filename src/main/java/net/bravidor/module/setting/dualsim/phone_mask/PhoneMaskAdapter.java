/*
 * Adapts the list of SIM-and-mask pairs to the mask screen and routes taps to the presenter.
 * setMasks replaces the whole list, and every row after the first maps to index position - 1 of
 * it, which is the same index the presenter uses for DualSimSettings.getMaskAssociations. Binding
 * reapplies fonts and colors each time, while theme backgrounds are set once when a holder is
 * made.
 */
package net.bravidor.module.setting.dualsim.phone_mask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.FontManager;
import net.bravidor.utils.PopupMenu2;

/**
 * Position 0 is the fixed "new mask" row; position n shows mask n - 1 with its SIM icon and an
 * example number. A tap on a mask picks its SIM again; a long press offers change (25) and
 * delete (26).
 */
public class PhoneMaskAdapter extends RecyclerView.Adapter<PhoneMaskAdapter.PhoneMaskViewHolder> {

    /**
     * Null until the first setMasks; getItemCount still reports the fixed first row meanwhile.
     */
    private ArrayList<Pair<SimSlot, String>> masks;
    private final Activity activity;
    private final PhoneMaskPresenter presenter;
    private final LayoutInflater inflater;

    public PhoneMaskAdapter(Activity activity, PhoneMaskPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        inflater = LayoutInflater.from(activity);
    }

    public void setMasks(ArrayList<Pair<SimSlot, String>> masks) {
        this.masks = masks;
        notifyDataSetChanged();
    }

    /**
     * The mask with each '#' replaced by the next digit, 1 to 9 and then 0 again.
     */
    static String example(String mask) {
        StringBuilder sb = new StringBuilder();
        // digit counts only the '#' characters, so other characters do not advance it:
        // "8(495)###-##" becomes "8(495)123-45", and a tenth '#' prints 0.
        for (int i = 0, digit = 0; i < mask.length(); i++) {
            if (mask.charAt(i) != '#') {
                sb.append(mask.charAt(i));
            } else {
                sb.append(++digit % 10);
            }
        }
        return sb.toString();
    }

    @Override
    public PhoneMaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhoneMaskViewHolder(inflater.inflate(R.layout.contact_assoc_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PhoneMaskViewHolder holder, final int position) {
        // Read again on every bind, so a recycled row shows the current FontManager sizes and
        // theme colors.
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getTitleSize());
        holder.info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getSubSize());
        holder.name.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
        holder.info.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
        if (position == 0) {
            holder.name.setText(R.string.prefs_dual_sim_mask_new);
            holder.info.setText(R.string.prefs_dual_sim_mask_new_desc);
            holder.icon.setImageBitmap(ThemeManager.getThemeBitmap(R.drawable.add_contacts));
            // The tint goes onto the drawable just set; SRC_IN recolors the add icon while keeping
            // its shape.
            holder.icon.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
        } else {
            Pair<SimSlot, String> mask = masks.get(position - 1);
            holder.name.setText(mask.second);
            holder.info.setText(activity.getString(R.string.prefs_dual_sim_mask_example, example(mask.second)));
            holder.icon.setImageBitmap(DualSimSettings.getSimIcon(mask.first));
        }

        // Listeners are set on every bind, replacing those of the holder's previous row, and they
        // use the position this row was bound at.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    presenter.showEditDialog(activity, -1);
                } else {
                    // A tap keeps the mask text and only asks for a new SIM; changing the text
                    // goes through the long-press menu.
                    presenter.pickSim(activity, position - 1, masks.get(position - 1).second);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only mask rows get the menu; the leading row takes the long press and shows
                // nothing.
                if (position > 0) {
                    final PopupMenu2 menu = PopupMenu2.createValueMenu(masks.get(position - 1).second, activity);
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle((String) menu.getTag());
                    b.setItems(menu.getLabels(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only ids 25 and 26 act; any other item the menu holds closes the
                            // dialog with nothing done.
                            switch (menu.getItemId(which)) {
                                case 25:
                                    presenter.showEditDialog(activity, position - 1);
                                    break;
                                case 26:
                                    presenter.removeMask(position - 1);
                                    break;
                            }
                        }
                    });
                    b.show();
                }
                // Returning true marks the long press as handled, so Android does not also deliver
                // a click to the row.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the leading entry: two masks give three rows.
        return masks == null ? 1 : masks.size() + 1;
    }

    static class PhoneMaskViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView info;

        PhoneMaskViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.contact_assoc_head);
            name = (TextView) itemView.findViewById(R.id.contact_assoc_name);
            info = (TextView) itemView.findViewById(R.id.contact_assoc_info);
            // Theme backgrounds are set once per holder, since they do not depend on which row is
            // bound.
            itemView.findViewById(R.id.sep_line).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_line_s5));
            itemView.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
        }
    }
}
