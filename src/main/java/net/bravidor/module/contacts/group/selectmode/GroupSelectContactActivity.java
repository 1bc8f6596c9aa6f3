/*
 * Lists contacts with check boxes so the user can pick some for one group, and hands the picks to
 * an overridable hook when done is tapped. init loads the group, fills and sorts the candidates
 * through listContacts, themes the views and attaches the adapter. The adapter and holders read
 * the shared candidates list and selected set, and a row tap changes only the set. Subclasses
 * replace listContacts and onContactsChosen to offer other contacts or run other actions.
 */
package net.bravidor.module.contacts.group.selectmode;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.base.BasePresenter;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.DataSorter;
import net.bravidor.engine.data.GroupManager;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;

/**
 * Screen for picking contacts to add to one group, started with the extra groupId (the group's
 * row id, 0 when missing). It lists the contacts that are not yet members, sorted by name; "done"
 * adds the checked ones to the group. A group that is not found closes the screen.
 */
public class GroupSelectContactActivity extends BaseActivity<BasePresenter> {
    /**
     * Stays null when init finds no group and finishes the screen.
     */
    protected ContactGroup group;
    /**
     * Filled and sorted once in init; adapter positions index straight into it.
     */
    private final List<Contact> candidates = new ArrayList<>();
    /**
     * The checked contacts, kept apart from the views so that recycled rows can be restored from
     * it; as a HashSet it goes by Contact's equals and hashCode.
     */
    private final Set<Contact> selected = new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.group_select_contact_layout;
    }

    @Override
    protected void init() {
        // A missing extra gives id 0; the screen closes if GroupManager finds no group for it.
        long groupId = getIntent().getLongExtra("groupId", 0);
        group = GroupManager.findGroupById(groupId);
        if (group == null) {
            finish();
            // The return skips all view setup, so nothing below runs against a null group.
            return;
        }
        candidates.addAll(listContacts(group));
        // Sorted in place before the adapter is attached, so positions are stable from the first
        // bind.
        Collections.sort(candidates, DataSorter.ITEM_NAME_ORDER);

        findViewById(R.id.title_layout).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is passed, so the hook can keep or change it without touching the rows'
                // state. A false return keeps the screen open.
                if (onContactsChosen(new HashSet<>(selected))) {
                    finish();
                }
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.select_contact_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SelectAdapter());
    }

    /**
     * The contacts offered: every contact that is not a member of the group.
     */
    protected List<Contact> listContacts(ContactGroup group) {
        List<Contact> contacts = new ArrayList<>();
        for (Contact contact : ContactData.getContactsList()) {
            if (!group.getItems().contains(contact)) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Adds the checked contacts to the group; returns true when the screen may close.
     */
    protected boolean onContactsChosen(Set<Contact> contacts) {
        // An empty selection changes nothing but still lets the screen close.
        if (!contacts.isEmpty()) {
            GroupManager.addContactsToGroup(contacts, group);
        }
        return true;
    }

    /**
     * One row per candidate: its name and a check box. Tapping a row checks or unchecks it.
     */
    private class SelectAdapter extends RecyclerView.Adapter<SelectHolder> {
        @Override
        public SelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_select_contact_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SelectHolder holder, int position) {
            // The holder keeps its contact because its click listener, set once in the
            // constructor, must act on whichever row it is bound to now.
            Contact contact = candidates.get(position);
            holder.contact = contact;
            holder.name.setText(contact.getDisplayName(Settings2.getSortOrder()));
            // Set on every bind, since a recycled holder may still show the box of its previous
            // contact.
            holder.check.setChecked(selected.contains(contact));
        }

        @Override
        public int getItemCount() {
            return candidates.size();
        }
    }

    private class SelectHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;
        Contact contact;

        SelectHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.select_item_name);
            check = (CheckBox) itemView.findViewById(R.id.select_item_check);
            // Size and colors are applied once per holder, not on each bind.
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getTitleSize());
            name.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
            itemView.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the contact was not selected, so this one call
                    // toggles: a checked contact becomes unchecked and an unchecked one becomes
                    // checked.
                    if (!selected.remove(contact)) {
                        selected.add(contact);
                    }
                    // The box mirrors the set rather than flipping itself, so the two never drift
                    // apart.
                    check.setChecked(selected.contains(contact));
                }
            });
        }
    }
}
