/*
 * Feeds the association list to a RecyclerView with a fixed "add" row at position 0, followed by
 * one row per SIM and number pair, so a list index is the position minus one. Each row looks up
 * its number to find a contact to display, and its clicks go to the presenter or the contact
 * picker. A long click opens a value menu whose PopupMenu2 is kept in selectedMenu, so the shared
 * menuListener can read the chosen item and the number stored as its tag. setAssociations replaces
 * the list and rebinds every row.
 */
package net.bravidor.module.setting.dualsim.contactassoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.contacts.contact.library.SectionAdapter;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.PopupMenu2;

public class ContactAssocSimAdapter extends RecyclerView.Adapter implements SectionAdapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first setAssociations; getItemCount and the click handlers then show only the
     * add row and ignore clicks.
     */
    ArrayList<Pair<SimSlot, String>> assocList;
    /**
     * Set on each long click and read later by menuListener; a newer long click replaces it.
     */
    PopupMenu2 selectedMenu;
    private ContactAssocSimPresenter presenter;
    private Context context;
    private LayoutInflater inflater;

    private DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (selectedMenu != null) {
                // Item id 25 starts SIM selection for the tagged number, and 26 clears its
                // association by storing a null slot; any other id only triggers the reload below.
                switch (selectedMenu.getItemId(which)) {
                    case 25:
                        presenter.pickSim((Activity) context, (String) selectedMenu.getTag());
                        break;
                    case 26:
                        DualSimSettings.setContactAssociation((String) selectedMenu.getTag(), null);
                        break;
                }
                // Reloads right away, so a cleared association disappears at once; a SIM chosen
                // through 25 is saved and shown later by presenter.assignSim.
                presenter.loadAssociations();
            }
        }
    };

    /**
     * context must be an Activity, because the click handlers and menuListener cast it to one.
     */
    public ContactAssocSimAdapter(Context context, ContactAssocSimPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public long getHeaderId(int position) {
        // The add row gets its own id, -1, while all association rows share id 1, so every
        // association row carries the same header id.
        if (position == 0) {
            return -1;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = inflater.inflate(R.layout.section_header, parent, false);
        view.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.header_bg));
        view.findViewById(R.id.header_line).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.header_list_line_s5));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only association rows get the header text; at position 0 the view is left as inflated.
        if (position >= 1) {
            TextView textView = (TextView) holder.itemView.findViewById(R.id.sector_header);
            textView.setTextColor(ThemeManager.getThemeColor(R.color.header_text));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getValueSize());
            textView.setText(R.string.prefs_dual_sim_contacts);
        }
    }

    public ContactAssocSimViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.contact_assoc_item, null);
        ContactAssocSimViewHolder viewHolder = new ContactAssocSimViewHolder(view);
        return viewHolder;
    }

    public void setAssociations(ArrayList<Pair<SimSlot, String>> assocList) {
        this.assocList = assocList;
        notifyDataSetChanged();
    }

    public void bindItemViewHolder(ContactAssocSimViewHolder holder, final int position) {
        // 更新每个文字的颜色和大小
        final int titleSize = FontManager.getTitleSize();
        final int subSize = FontManager.getSubSize();
        // A zero shadow colour from the theme means no shadow is applied.
        if (ThemeManager.getThemeColor(R.color.text_shadow_color) != 0) {
            holder.name.setShadowLayer(1.0f, 1.0f, 1.0f, ThemeManager.getThemeColor(R.color.text_shadow_color));
            holder.info_text.setShadowLayer(1.0f, 1.0f, 1.0f, ThemeManager.getThemeColor(R.color.text_shadow_color));
        }
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        holder.info_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subSize);

        // Position 0 is always the add row. Its add-contact icon is tinted with SRC_IN, which
        // keeps the icon's shape and paints it in the theme icon colour.
        if (position == 0) {
            holder.name.setText(R.string.prefs_dual_sim_contact_new);
            holder.info_text.setText(R.string.prefs_dual_sim_contact_new_desc);
            holder.icon.setImageBitmap(ThemeManager.getThemeBitmap(R.drawable.add_contacts));
            holder.icon.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
        } else {
            Pair<SimSlot, String> m = assocList.get(position - 1);

            // Lookup uses the number stripped of non-dial characters; without a match the raw
            // number is shown as the name.
            Pair<Contact, Integer> c = ContactSearch.findBestPhoneContact(ContactSearch.stripNonDialChars(m.second));
            // On a match, c.second indexes the contact's phone entry, whose formatted number is
            // combined with the stored number by applyPrefix.
            if (c != null) {
                holder.name.setText(c.first.getDisplayName(Settings2.getSortOrder()));
                Contact.PhoneEntry p = (Contact.PhoneEntry) c.first.getEntryAt(Contact.DataKind.PHONE, c.second.intValue());
                holder.info_text.setText(ContactSearch.applyPrefix(m.second, p.getFormattedNumber()));
            } else {
                holder.name.setText(m.second);
                holder.info_text.setText("");
            }
            // The icon always shows the associated slot's SIM icon, whether or not a contact
            // matched.
            holder.icon.setImageBitmap(DualSimSettings.getSimIcon(m.first));
        }
        holder.name.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
        holder.info_text.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));

        // Listeners capture position at bind time; the notifyDataSetChanged in setAssociations
        // rebinds the rows, which keeps the captured values current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null && assocList != null) {
                    if (position == 0) {
                        // Request code 1 sends the picked contact to
                        // ContactAssocSimActivity.onActivityResult.
                        ContactActions.pickContact((Activity) context, 1);
                    } else {
                        presenter.pickSim((Activity) context, assocList.get(position - 1).second);
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (presenter == null || assocList == null) {
                    return true;
                }
                // The add row has no menu, but the long click is still consumed by returning true.
                if (position > 0) {
                    String num = assocList.get(position - 1).second;
                    selectedMenu = PopupMenu2.createValueMenu(num, context);
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setTitle(num);
                    b.setItems(selectedMenu.getLabels(), menuListener);
                    b.show();
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the add row, and 1 when no list has been
        // set.
        return assocList == null ? 1 : assocList.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder always returns a ContactAssocSimViewHolder, so this cast holds for
        // every position, including 0.
        bindItemViewHolder((ContactAssocSimViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public class ContactAssocSimViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.contact_assoc_head)
        ImageView icon;
        @BindView(R.id.contact_assoc_name)
        TextView name;
        @BindView(R.id.contact_assoc_info)
        TextView info_text;
        @BindView(R.id.sep_line)
        View line;

        public ContactAssocSimViewHolder(View itemView) {
            super(itemView);
            // Binding must come first, because line is null until ButterKnife fills it.
            ButterKnife.bind(this, itemView);
            line.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_line_s5));
            itemView.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
        }
    }
}
