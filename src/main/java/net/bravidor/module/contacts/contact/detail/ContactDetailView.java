/*
 * Display states the presenter drives: a loaded contact, an empty screen, or not found.
 */
package net.bravidor.module.contacts.contact.detail;

import net.bravidor.base.IView;
import net.bravidor.calllog.Contact;

public interface ContactDetailView extends IView {
    void showContact(Contact contact);
    void showEmpty();
    void showNotFound();
}
