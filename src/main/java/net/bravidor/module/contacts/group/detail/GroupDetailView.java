/*
 * Callbacks the group detail presenter uses to show members, start an action or close.
 */
package net.bravidor.module.contacts.group.detail;

import java.util.List;

import net.bravidor.base.IView;
import net.bravidor.calllog.Contact;

public interface GroupDetailView extends IView {
    void close();

    void showContacts(List<Contact> contacts, String name);

    void startAction(int i);
}
