/*
 * Holds an account's name and type string and sorts it once, in the constructor, into one of the
 * four AccountType kinds by matching type and name against fixed patterns. Label, subtitle, icon
 * and contact set are not stored here but looked up in ContactData on each call, passing this
 * object. Equality compares name and type, while the hash uses type alone.
 */
package net.bravidor.engine;

import android.graphics.Bitmap;

import java.util.HashSet;

import net.bravidor.calllog.Contact;
import net.bravidor.engine.data.ContactData;

public class AccountInfo {
    public Bitmap getBitmap(int size) {
        return ContactData.getAccountIcon(this, size);
    }

    /**
     * Each kind has two separate ranks: order runs SIM 0, ACCOUNT 1, GOOGLE 2, DEVICE 3, while
     * priority swaps the ends, giving DEVICE 1 and ACCOUNT 3.
     */
    public static enum AccountType {
        SIM(0, 0), ACCOUNT(1, 3), GOOGLE(2, 2), DEVICE(3, 1);

        int order;
        int priority;

        AccountType(int order_, int priority_) {
            this.order = order_;
            this.priority = priority_;
        }

        public int getOrder() {
            return order;
        }

        public int getPriority() {
            return priority;
        }

    }

    private final String name;
    private final String type;
    private final AccountInfo.AccountType accountType;

    public AccountType getAccountType() {
        return accountType;
    }

    public int getOrder() {
        return accountType.getOrder();
    }

    public int getPriority() {
        return accountType.getPriority();
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return ContactData.getAccountDisplayName(this);
    }

    public String getSubtitle() {
        return ContactData.getAccountLabel(this);
    }

    public HashSet<Contact> getContactGroups() {
        return ContactData.getContactsOfAccount(this);
    }

    public String getTypeName() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashing on type alone agrees with equals, because equal accounts always share a type;
        // accounts of one type with different names collide but still compare unequal.
        return type.hashCode();
    }

    public boolean isSim() {
        return accountType == AccountType.SIM;
    }

    public boolean isDevice() {
        return accountType == AccountType.DEVICE;
    }

    @Override
    public String toString() {
        return String.format("Account: name=%s, type=%s, n=%s", name, type, accountType.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if (!(o instanceof AccountInfo))
            return false;
        AccountInfo lhs = (AccountInfo) o;

        return name.equals(lhs.name) && type.equals(lhs.type);
    }


    public AccountInfo(String name_, String type_) {
        this.name = name_;
        this.type = type_;

        // The Google test runs first, so a type such as com.google.x.sim becomes GOOGLE even
        // though it would also pass the SIM suffix test below.
        if (this.type.equals("com.google") || this.type.startsWith("com.google.")) {
            this.accountType = AccountType.GOOGLE;
        } else {
            final String tempType = this.type.toLowerCase();
            // Suffix and digit tests use the lowercased type, but the SIM substring test uses the
            // original, so it is case-sensitive; the name test matches whatever the type. Both
            // arguments must be non-null: type is dereferenced at once, and name whenever the
            // Google test fails.
            if (tempType.endsWith(".usim") ||
                    tempType.endsWith(".sim") ||
                    this.type.contains("SIM") ||
                    tempType.contains("sim0") ||
                    tempType.contains("sim1") ||
                    tempType.contains("sim2") ||
                    tempType.contains("subsim") ||
                    name_.equalsIgnoreCase("sdn contacts")) {
                this.accountType = AccountType.SIM;
            } else {
                // Device storage is recognised when both strings are empty, when the name is
                // phone, or when the type equals one of the listed identifiers, ignoring case.
                if ((this.type.length() == 0 && name_.length() == 0) ||
                        (this.type.equalsIgnoreCase("com.android.contacts.default")) ||
                        (this.type.equalsIgnoreCase("com.htc.android.pcsc")) ||
                        (this.type.equalsIgnoreCase("phone")) ||
                        (this.type.equalsIgnoreCase("local phone account")) ||
                        (name_.equalsIgnoreCase("phone")) ||
                        (this.type.equalsIgnoreCase("vnd.sec.contact.phone")) ||
                        (this.type.equalsIgnoreCase("com.sonyericsson.contacts")) ||
                        (this.type.equalsIgnoreCase("com.sonyericsson.localcontacts"))) {
                    this.accountType = AccountType.DEVICE;
                } else {
                    this.accountType = AccountType.ACCOUNT;
                }
            }
        }
    }
}
