/*
 * Contact group identified by its numeric id. Equality and hashing use only id, so two groups with
 * the same id match in sets regardless of name or members. Members collect in a hash set created
 * on first use, and the account info is looked up from the lookup key and value on first request
 * and then cached.
 */
package net.bravidor.calllog;

import java.util.HashSet;
import java.util.Set;

import net.bravidor.engine.AccountInfo;
import net.bravidor.engine.data.ContactData;
import net.bravidor.utils.HashUtils;

public class ContactGroup {
    private long id;
    private int kind;
    private String name;
    private String alias;
    private String lookupKey;
    private String lookupValue;
    private boolean selected;
    private AccountInfo engineInfo = null;
    private HashSet<Contact> items = null;
    private Set<Long> ids = null;

    public ContactGroup(long id, int kind, String name, String title, String lookupKey, String lookupValue, boolean selected) {
        this.id = id;
        this.kind = kind;
        // Null name and title become empty strings, so getName never returns null.
        this.name = name == null ? "" : name;
        this.alias = title == null ? "" : title;
        this.lookupKey = lookupKey;
        this.lookupValue = lookupValue;
        this.selected = selected;
    }

    public Set<Long> getIds() {
        return ids;
    }

    public void setIds(Set<Long> ids) {
        this.ids = ids;
    }

    public boolean addItem(Contact item) {
        // Returns false when the contact is already a member, as HashSet.add does.
        return getItems().add(item);
    }

    public long getId() {
        return id;
    }

    public HashSet<Contact> getItems() {
        if (items == null) {
            // Created on first access with an initial capacity of 32.
            items = new HashSet<>(32);
        }
        return items;
    }


    public String getSubtitle() {
        return "";
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof ContactGroup && id == ((ContactGroup) obj).id);
    }

    public AccountInfo getInfo() {
        // A null lookup result is not cached, so the lookup repeats on each call until it finds an
        // account.
        if (engineInfo == null) engineInfo = ContactData.findAccount(lookupKey, lookupValue);
        return engineInfo;
    }

    @Override
    public int hashCode() {
        return HashUtils.hashLong(id);
    }

    @Override
    public String toString() {
        return "";
    }
}
