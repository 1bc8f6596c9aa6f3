/*
 * Reuses the group picker to run an action on a group's own members instead of adding new
 * contacts. The member list replaces the list of non-members, and the chosen set goes to
 * ContactActions. For the ringtone action the screen stays open until the picker answers in
 * onActivityResult. That method applies the ringtone to the contacts GroupManager holds and then
 * closes the screen.
 */
package net.bravidor.module.contacts.group.selectmode;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.bravidor.calllog.Contact;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.data.GroupManager;

/**
 * Picks members of one group and runs a group action on them through ContactActions. Extras
 * groupId (long) and action (int): 1 sends a message, 21 an e-mail, 20 sets a ringtone. The
 * ringtone picker answers this screen with request 20; the picked ringtone goes to the contacts
 * that ContactActions stored in GroupManager.
 */
public class GroupActionSelectContactActivity extends GroupSelectContactActivity {
    private int action;

    @Override
    protected void init() {
        // A missing extra gives 0, which is none of the actions 1, 20 or 21.
        action = getIntent().getIntExtra("action", 0);
        super.init();
    }

    /**
     * The members of the group.
     */
    @Override
    protected List<Contact> listContacts(ContactGroup group) {
        return new ArrayList<>(group.getItems());
    }

    /**
     * The ringtone action waits for the picker's answer before the screen closes.
     */
    @Override
    protected boolean onContactsChosen(Set<Contact> contacts) {
        ContactActions.handleContactsAction(action, contacts, this);
        // Example: action 20 with two contacts returns false, so the done handler keeps the screen
        // open for the picker. No contacts, or any other action, returns true and the screen
        // closes at once.
        return action != 20 || contacts.isEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any answer to request 20 closes the screen, a cancel included; other request codes leave
        // it open.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // The contacts come from GroupManager, not from this screen's selection; a null
                // URI or a null set skips the update.
                Set<Contact> contacts = GroupManager.getContacts();
                if (ringtoneUri != null && contacts != null) {
                    GroupManager.setCustomRingtone(contacts, ringtoneUri);
                }
            }
            finish();
        }
    }
}
