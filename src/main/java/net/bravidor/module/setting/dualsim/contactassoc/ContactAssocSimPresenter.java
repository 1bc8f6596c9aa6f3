/*
 * Connects the contact SIM association screen to DualSimSettings; loadAssociations reads all pairs
 * and hands them to the view. Assigning a SIM takes two steps. First, pickSim remembers the number
 * and opens the SIM picker with request code 2. Then assignSim, called with the picker's result,
 * saves the association for the remembered number.
 */
package net.bravidor.module.setting.dualsim.contactassoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

import net.bravidor.base.BasePresenter;
import net.bravidor.base.IView;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.data.ContactData;
import net.bravidor.module.dualsim.SettingPickSimDialogActivity;

public class ContactAssocSimPresenter extends BasePresenter<ContactAssocSimPresenter.ContactAssocSimView> {

    /**
     * Holds the number between pickSim and assignSim; it is cleared after a successful assignment.
     */
    private String phoneNumber;

    public ContactAssocSimPresenter(Context context, ContactAssocSimView iView) {
        super(context, iView);

    }

    public interface ContactAssocSimView extends IView {
        void showAssociations(ArrayList<Pair<SimSlot, String>> assocList);
    }

    public void loadAssociations() {
        ArrayList<Pair<SimSlot, String>> assocList = DualSimSettings.getContactAssociations();
        iView.showAssociations(assocList);
    }

    public void onContactPicked(Activity activity, Uri uri) {
        Pair<Contact, Long> c = ContactData.getContactFromUri(uri);
        if (c != null && c.first != null) {
            // c.second is the id of the picked phone entry, and that entry's value is the number
            // passed on.
            pickSim(activity, c.first.findEntryById(Contact.DataKind.PHONE, c.second.longValue()).getValue());
        }
    }

    public void pickSim(Activity activity, String phoneNumber) {
        this.phoneNumber = phoneNumber;
        // An empty number is still stored but opens no picker, and assignSim then ignores it.
        if (!TextUtils.isEmpty(this.phoneNumber)) {
            Intent i = new Intent(activity, SettingPickSimDialogActivity.class);
            i.putExtra("mode", SettingPickSimDialogActivity.PickMode.TRIO.ordinal());
            i.putExtra("bTeaching", false);
            i.putExtra("sPhone", this.phoneNumber);
            activity.startActivityForResult(i, 2);
        }
    }

    public void assignSim(Activity activity, SimSlot slot) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            DualSimSettings.setContactAssociation(phoneNumber, slot);
            // Flags the changed settings for saving.
            DataPreferencesManager.markPendingSave();
            // Clearing the number means a repeated result does nothing until pickSim runs again.
            phoneNumber = null;
            loadAssociations();
        }
    }
}
