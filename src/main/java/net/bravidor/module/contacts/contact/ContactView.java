/*
 * Callbacks through which ContactPresenter drives the contact screen: empty state, favorites and
 * contact lists, scrolling to the first section or top, and refresh.
 */
package net.bravidor.module.contacts.contact;

import java.util.List;

import net.bravidor.base.IView;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.calllog.Contact;

public interface ContactView extends IView {

    void getAccountTypes();

    void showFavoriteList(List<CallLogInfo> favorites);

    void showContactList(List<Contact> contact);

    void countPhoneContacts();

    void getVisibleAccounts();

    void getContactCount();
}
