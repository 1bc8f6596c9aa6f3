/*
 * One static, changeable default for the contact row photo size.
 */
package net.bravidor.module.contacts;

/**
 * Layout sizes of the contacts lists: the photo size, before the item scale, of a contact row.
 */
public class ContactsLayout {
    public static int photoSize = 48;
}
