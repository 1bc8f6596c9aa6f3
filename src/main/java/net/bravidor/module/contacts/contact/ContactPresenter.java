/*
 * Chooses between the empty state and showing favorites then contacts, starts lowercase searches
 * in ContactData, and forwards scroll and refresh requests to the view's matching callbacks. The
 * adapter given to setAdapter is only stored.
 */
package net.bravidor.module.contacts.contact;

import android.content.Context;

import net.bravidor.base.BasePresenter;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.FavoriteManager;

public class ContactPresenter extends BasePresenter<ContactView> {
    private ContactAdpter adapter;

    public ContactPresenter(Context context, ContactView iView) {
        super(context, iView);
    }

    public void loadContacts() {
        // Favorites are shown before contacts, so the sidebar ends with the sections computed
        // after both lists are set.
        if (ContactData.getPhoneContacts().size() == 0) {
            iView.getAccountTypes();
        } else {
            iView.showFavoriteList(FavoriteManager.getInstance().getFavorites());
            iView.showContactList(ContactData.getPhoneContacts());
        }
    }

    public void searchContacts(String query) {
        ContactData.startSearch(query.toLowerCase());
    }

    public void setAdapter(ContactAdpter adapter) {
        this.adapter = adapter;
    }

    public void scrollToFirstLetter() {
        iView.countPhoneContacts();
    }

    public void scrollToTop() {
        iView.getVisibleAccounts();
    }

    public void refreshContacts() {
        iView.getContactCount();
    }
}
