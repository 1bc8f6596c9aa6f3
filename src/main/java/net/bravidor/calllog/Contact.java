/*
 * Models one address-book contact as a set of typed data rows, plus the logic that picks which of
 * them to show or sort by. Each row is a ContactEntry subclass. Rows go into entriesByKind, one
 * list per DataKind. addEntry keeps each list ordered by the entry's precedes rule and uses
 * matchesEntry to merge duplicates. The display name and sort key come from a fallback chain
 * chosen by NameFormat: first nickname, then the primary structured name, then the raw name set by
 * setName. primaryNameIndex caches which NAME row matches the raw name, and setName, addEntry and
 * removeEntry reset that cache when names change.
 */
package net.bravidor.calllog;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.CollationKey;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import net.bravidor.XPhoneApp;
import net.bravidor.engine.AccountInfo;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.GroupManager;
import net.bravidor.utils.FileUtils;
import net.bravidor.utils.HashUtils;

/**
 * Two Contact objects are equal, and hash the same, only by contactId; lookup key, name and
 * entries play no part in identity.
 */
public final class Contact implements Serializable {
    public static final DataKind[] summaryKinds = {DataKind.NICKNAME, DataKind.RELATION, DataKind.ORGANIZATION, DataKind.NOTE};
    public static final DataKind[] searchKinds = {
            DataKind.PHONE, DataKind.NICKNAME, DataKind.RELATION, DataKind.ORGANIZATION, DataKind.NOTE};

    /**
     * Starts empty, but setLookupKey stores whatever it is given, null included, which is why
     * toString prints "NULL" for a null key.
     */
    private String lookupKey = "";
    private long contactId;
    private boolean starred;
    /**
     * Kept non-null by setPhotoUri, which turns null into an empty string; getPhotoFileName relies
     * on that.
     */
    private String photoUri = "";
    /**
     * A photo is only reported by hasPhoto when this id is positive and at least one PHOTO entry
     * exists; getPhoto also looks up the PHOTO entry whose id equals this value.
     */
    private long photoId;
    private long rawContactId;

    /**
     * Stays null until setName is called, and getName returns "" while it is null; its source
     * string is also the full name that getPrimaryName matches NAME entries against.
     */
    private CollationKey nameKey; // Collation key of the display name
    /**
     * Built lazily by getNameKey from the name with pinyin initials added; setName rebuilds it
     * only when it replaces an existing, different name key.
     */
    private CollationKey nameFallbackKey = null; // Cached fallback collation key

    // Entry lists sorted by priority
    private ArrayList<ContactEntry>[] entriesByKind = new ArrayList[DataKind.values().length];

    /**
     * A value of -1 tells getPrimaryName to search again. The field starts at 0, which
     * getPrimaryName treats as an already chosen index, and adding the first NAME entry to an
     * empty slot does not reset it.
     */
    private int primaryNameIndex;
    /**
     * Null means not yet computed; isSimActive fills it once and no code here clears it.
     */
    private Boolean cachedSimActive;

    /**
     * Relies on enum declaration order: every constant declared after DEFAULT_NAME counts, so the
     * three *_NICKNAME formats and DisplayName all prefer a nickname.
     */
    public static boolean isNicknameFormat(NameFormat format) {
        return format.ordinal() > NameFormat.DEFAULT_NAME.ordinal();
    }

    /**
     * Picks the NAME entry whose parts make up the raw display name, scanning from the last entry
     * down. The first match found takes the slot while the index is still 0, and a later match
     * replaces it only with a strictly higher SIM slot order. Example: matches at index 2 (slot 1)
     * and index 1 (slot 3) give 2 first, then 1. With no match the result is entry 0.
     */
    private NameEntry getPrimaryName() {
        ArrayList<ContactEntry> names = getEntries(DataKind.NAME);
        if (names == null) return null;

        if (primaryNameIndex == -1) {
            primaryNameIndex = 0;
            for (int i = names.size() - 1; i >= 0; --i) {
                NameEntry n = (NameEntry) names.get(i);
                if (n.matchesFullName(nameKey.getSourceString())) {
                    if (primaryNameIndex == 0 || n.getSimSlot() > names.get(primaryNameIndex).getSimSlot()) {
                        primaryNameIndex = i;
                    }
                }
            }
        }

        return (NameEntry) names.get(primaryNameIndex);
    }

    /**
     * One data row of a contact. Equality and hashing use only id, while matchesEntry is a
     * separate content test that addEntry uses to spot duplicates. All string fields are kept
     * non-null by their setters.
     */
    public static class ContactEntry {
        private long id;
        private long ownerId;
        /**
         * Passed to ContactData.getAccountOfRawContact by getSimSlot, and returned by
         * getPrimaryDataId for account lookups.
         */
        private long dataId;
        private int sortOrder;

        private DataKind kind;
        private String value = "";
        private String subValue = "";

        private int type;
        private boolean primary;
        private boolean superPrimary;

        public ContactEntry(DataKind kind) {
            this.kind = kind;
        }

        public DataKind getKind() {
            return kind;
        }

        public void setSortOrder(int order) {
            sortOrder = order;
        }

        public void setOwnerId(long cid) {
            ownerId = cid;
        }

        public void setSubValue(String sub) {
            // Normalising null to "" lets matchesEntry and hasSubValue call equals and length
            // without null checks.
            subValue = sub != null ? sub : "";
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        /**
         * Default order is ascending id. addEntry inserts a new entry before the first one it
         * precedes, so lists of this kind end up sorted by id, and a duplicate with a lower id
         * replaces the existing one.
         */
        public boolean precedes(ContactEntry entry) {
            return this.getId() < entry.getId();
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setValue(String value) {
            this.value = value != null ? value : "";
        }

        public void setSuperPrimary(boolean superPrimary) {
            this.superPrimary = superPrimary;
        }

        /**
         * Ignores id on purpose: two rows with the same type, value and sub-value count as one,
         * and addEntry keeps only whichever precedes.
         */
        public boolean matchesEntry(ContactEntry entry) {
            return this.type == entry.type && this.value.equals(entry.value) && this.subValue.equals(entry.subValue);
        }

        public long getId() {
            return id;
        }

        public void setDataId(long dataId) {
            this.dataId = dataId;
        }

        public long getDataId() {
            return dataId;
        }

        /**
         * Higher values win in getPrimaryName and EmailEntry.precedes; when no account is found
         * the SIM account type's order is used as a default.
         */
        public int getSimSlot() {
            AccountInfo accountInfo = ContactData.getAccountOfRawContact(dataId);
            return accountInfo == null ? AccountInfo.AccountType.SIM.getOrder() : accountInfo.getOrder();
        }

        public int getType() {
            return type;
        }

        public String getSubValue() {
            return subValue;
        }

        /**
         * Only custom-typed rows (type 0) with a non-empty label report a sub-value;
         * getDistinctValue then appends that label to the value.
         */
        public boolean hasSubValue() {
            return this.type == 0 && !TextUtils.isEmpty(subValue);
        }

        public String getValue() {
            return value;
        }

        public boolean isPrimary() {
            return primary;
        }

        public boolean isSuperPrimary() {
            return superPrimary;
        }

        /**
         * addEntry drops any entry that reports empty, so subclasses override this to say which
         * fields make a row worth keeping.
         */
        public boolean isEmpty() {
            return value.length() == 0;
        }

        /**
         * Because equality is by id alone, removeEntry's list.remove deletes the first entry with
         * the same id, even if its content differs.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ContactEntry)) return false;
            return this.id == ((ContactEntry) obj).getId();
        }

        @Override
        public int hashCode() {
            return HashUtils.hashLong(id);
        }

        @Override
        public String toString() {
            return "lID=" + id;
        }
    }

    /**
     * Group membership row; the value string is unused here, and groupId decides emptiness and
     * matching.
     */
    public static class GroupEntry extends ContactEntry {
        private long groupId;

        public GroupEntry() {
            super(DataKind.GROUP);
        }

        @Override
        public boolean matchesEntry(ContactEntry entry) {
            // Casts the other entry, so it expects both sides to be GroupEntry objects from the
            // same GROUP list.
            GroupEntry group = (GroupEntry) entry;
            return this.getId() == group.getId() && groupId == group.groupId;
        }

        public void setGroupId(long id) {
            groupId = id;
        }

        @Override
        public boolean isEmpty() {
            // A group id of 0 means no membership, so addEntry discards such rows.
            return groupId == 0;
        }

        public long getGroupId() {
            return groupId;
        }
    }

    /**
     * Structured name row. The five name parts are null until their setters run, and buildName,
     * matchesFullName, matchesEntry and isEmpty all call methods on them, so every part must be
     * set first. The format and sort-key caches are not cleared by the setters, so parts should be
     * set before the first formatting call.
     */
    public static class NameEntry extends ContactEntry {
        private String prefix, familyName, givenName, middleName, suffix;
        /**
         * The cache fields each hold one result, keyed by the last NameFormat asked for; asking
         * for a different format rebuilds and overwrites them.
         */
        private CollationKey sortKeyCache;
        private NameFormat sortFormatCacheKey;
        private String formattedCache;
        private NameFormat formatCacheKey;

        public NameEntry() {
            super(DataKind.NAME);
        }

        /**
         * Joins the non-empty parts in a format-specific order. Example with prefix Dr, given Ann,
         * family Lee, suffix Jr: LAST_FIRST gives "Dr Ann Lee, Jr", FIRST_LAST gives "Dr Lee Ann,
         * Jr", and LAST_COMMA_FIRST gives "Dr Ann, Lee, Jr". DisplayName hits the default branch
         * and writes nothing, and a result holding only the prefix becomes "".
         */
        private String buildName(NameFormat format, boolean ignorePrefix) {
            StringBuilder name = new StringBuilder();

            switch (format) {
                case DEFAULT_NAME:
                case DEFAULT_NAME_NICKNAME:
                case LAST_FIRST_NICKNAME:
                case LAST_FIRST:
                    if (!ignorePrefix && prefix.length() != 0) name.append(prefix);

                    if (givenName.length() != 0) {
                        if (name.length() != 0) name.append(' ');
                        name.append(givenName);
                    }

                    if (familyName.length() != 0) {
                        if (name.length() != 0) name.append(' ');
                        name.append(familyName);
                    }

                    if (middleName.length() != 0) {
                        if (name.length() != 0) name.append(' ');
                        name.append(middleName);
                    }

                    if (suffix.length() != 0) {
                        if (name.length() != 0) name.append(", ");
                        name.append(suffix);
                    }

                    break;
                case FIRST_LAST_NICKNAME:
                case FIRST_LAST:
                    if (!ignorePrefix && prefix.length() != 0) name.append(prefix);

                    if (familyName.length() != 0) {
                        if (name.length() != 0) name.append(' ');
                        name.append(familyName);
                    }

                    if (middleName.length() != 0) {
                        if (name.length() != 0) name.append(' ');
                        name.append(middleName);
                    }

                    if (givenName.length() != 0) {
                        if (name.length() != 0) name.append(' ');
                        name.append(givenName);
                    }

                    if (suffix.length() != 0) {
                        if (name.length() != 0) name.append(", ");
                        name.append(suffix);
                    }
                    break;
                case LAST_COMMA_FIRST:
                    if (!ignorePrefix && prefix.length() != 0) name.append(prefix);

                    if (givenName.length() != 0) {
                        if (name.length() != 0) name.append(' ');
                        name.append(givenName);
                    }

                    if (familyName.length() != 0) {
                        if (name.length() != 0) name.append(", ");
                        name.append(familyName);
                    }

                    if (middleName.length() != 0) {
                        if (name.length() != 0) name.append(' ');
                        name.append(middleName);
                    }

                    if (suffix.length() != 0) {
                        if (name.length() != 0) {
                            if (givenName.length() != 0 || familyName.length() != 0 || middleName.length() != 0) {
                                //We already have family/given/middle names, separate with comma
                                name.append(", ");
                            } else {
                                //No primary name values, suffix comes first so separate with a space
                                name.append(' ');
                            }
                        }
                        name.append(suffix);
                    }

                    break;
                default:
                    break;
            }

            //If only the prefix was written, fall back to an empty string
            if (!ignorePrefix && name.length() == prefix.length()) return "";
            return name.toString();
        }

        /**
         * Sort keys skip the prefix, so "Dr Ann Lee" and "Ann Lee" sort together. The name is
         * turned into pinyin initials before collation. An empty name caches and returns null,
         * which makes getNameKey fall back to the contact's raw name key.
         */
        public CollationKey getSortKey(NameFormat format) {
            if (sortFormatCacheKey == format) {
                return sortKeyCache;
            } else {
                sortFormatCacheKey = format;

                String sortKey = buildName(format, true);

                // sortFormatCacheKey starts null, so the first call always reaches this line even
                // though a null result is cached too.
                sortKeyCache = sortKey.length() == 0 ? null : ContactSearch.getCollator().getCollationKey(ContactSearch.toPinyinInitials(sortKey));

                return sortKeyCache;
            }
        }

        /**
         * Returns "" when no usable parts exist for the format; getDisplayName treats that as a
         * signal to fall back to the raw name.
         */
        public String getFormattedName(NameFormat format) {
            if (formatCacheKey == format) {
                return formattedCache;
            } else {
                formatCacheKey = format;
                formattedCache = buildName(format, false);

                return formattedCache;
            }
        }

        @Override
        public boolean matchesEntry(ContactEntry entry) {
            // Compares only the five name parts, so entries that differ in type or value but spell
            // the same name are duplicates.
            NameEntry name = (NameEntry) entry;
            return this.givenName.equals(name.givenName) &&
                    this.familyName.equals(name.familyName) &&
                    this.middleName.equals(name.middleName) &&
                    this.prefix.equals(name.prefix) &&
                    this.suffix.equals(name.suffix);
        }

        /**
         * Tests whether fullName can be built from the parts joined by spaces or commas. The
         * prefix must lead and the suffix must trail. The given name may sit at the start or end
         * of what remains, followed by family and then middle from the front. Example: given Ann,
         * family Lee and full name "Lee Ann": Ann is not at 0 but is at 4, so end becomes 4; Lee
         * is consumed from 0 and the space after it is skipped, leaving cur = end = 4, so the
         * result is true.
         */
        public boolean matchesFullName(String fullName) {
            int cur = 0;
            int end = fullName.length();

            int prefixLen = prefix.length();
            int suffixLen = suffix.length();
            int givenLen = givenName.length();
            int familyLen = familyName.length();
            int middleLen = middleName.length();

            // The full name may only add a few separators to the parts
            int remainingLen = prefixLen + suffixLen + givenLen + familyLen + middleLen;
            // Example: parts totalling 6 characters accept full names 6 to 12 characters long;
            // anything shorter cannot hold every part.
            if (remainingLen > end || remainingLen + 6 < end) return false;

            // Start (prefix)
            if (prefixLen != 0) {
                if (!fullName.startsWith(prefix)) return false;

                cur += prefixLen;
                while (cur < end) {
                    char ch = fullName.charAt(cur);
                    if (!(ch == ' ' || ch == ',')) break;
                    ++cur;
                }
            }

            // End (suffix)
            if (suffixLen != 0) {
                if (!fullName.endsWith(suffix)) return false;

                end -= suffixLen;
                while (end > cur) {
                    char ch = fullName.charAt(end - 1);
                    if (!(ch == ' ' || ch == ',')) break;
                    --end;
                }
            }

            // Start (given) | End (given)
            if (givenLen != 0) {
                // Stops the match when the remaining window is too small to hold the given name,
                // before it is checked at either edge.
                if (givenLen > end - cur) return false;

                if (fullName.startsWith(givenName, cur)) {
                    cur += givenLen;
                    while (cur < end) {
                        char ch = fullName.charAt(cur);
                        if (!(ch == ' ' || ch == ',')) break;
                        ++cur;
                    }
                } else if (fullName.startsWith(givenName, end - givenLen)) {
                    end -= givenLen;
                } else {
                    return false;
                }
            }

            // Start (family)
            if (familyLen != 0) {
                if (familyLen > end - cur || !fullName.startsWith(familyName, cur)) return false;

                cur += familyLen;
                while (cur < end) {
                    char ch = fullName.charAt(cur);
                    if (!(ch == ' ' || ch == ',')) break;
                    ++cur;
                }
            }

            // Start (middle)
            if (middleLen != 0) {
                // Separators after the middle name are left to the final loop, which also cleans
                // up any gap between the front parts and a given name matched at the end.
                if (middleLen > end - cur || !fullName.startsWith(middleName, cur)) return false;

                cur += middleLen;
            }

            while (cur < end) {
                char ch = fullName.charAt(cur);
                if (!(ch == ' ' || ch == ',')) break;
                ++cur;
            }


            // True only when every character has been consumed. With all parts empty, this means
            // the full name must be empty or made only of up to six spaces or commas.
            return end - cur == 0;
        }

        public void setPrefix(String p) {
            prefix = p != null ? p : "";
        }

        public void setSuffix(String s) {
            suffix = s != null ? s : "";
        }

        public void setFamilyName(String fname) {
            familyName = fname != null ? fname : "";
        }

        public void setGivenName(String gname) {
            givenName = gname != null ? gname : "";
        }

        public void setMiddleName(String mname) {
            middleName = mname != null ? mname : "";
        }

        /**
         * A name with only a prefix or suffix counts as empty, so addEntry drops it.
         */
        @Override
        public boolean isEmpty() {
            //Return true if there's no primary name data
            return super.isEmpty() && givenName.length() == 0 &&
                    familyName.length() == 0 && middleName.length() == 0;
        }
    }

    /**
     * Phone row that keeps the raw number while storing a dial-characters-only copy as the value.
     * The inherited matchesEntry therefore merges numbers that differ only in formatting, and
     * getNumber returns the stripped form.
     */
    public static class PhoneEntry extends ContactEntry {
        private String number = "";

        public PhoneEntry() {
            super(DataKind.PHONE);
        }

        @Override
        public boolean precedes(ContactEntry o) {
            return this.getId() < o.getId();
        }

        /**
         * The raw text is kept so getFormattedNumber can pass both it and the stripped value to
         * ContactSearch.applyPrefix.
         */
        public void setNumber(String num) {
            if (num == null) num = "";
            number = num;

            // Normalize
            setValue(ContactSearch.stripNonDialChars(num));
        }

        @Override
        public boolean hasSubValue() {
            int type = getType();
            return (type == 0 || type == 19) && // TYPE_CUSTOM or TYPE_ASSISTANT
                    !TextUtils.isEmpty(getSubValue());
        }

        public String getNumber() {
            return getValue();
        }

        public String getFormattedNumber() {
            return ContactSearch.applyPrefix(getValue(), number);
        }
    }

    /**
     * Email row whose order depends on flags, account and label type rather than id.
     */
    public static class EmailEntry extends ContactEntry {
        public EmailEntry() {
            super(DataKind.EMAIL);
        }

        /**
         * Rank is checked in this order: super-primary, then higher SIM slot order, then primary,
         * then label. A custom label (0) never wins the final tie, and TYPE_OTHER loses to any
         * non-custom label. Every other tie returns true, so in addEntry an equal-ranked email
         * goes before existing ones, and an equal-ranked duplicate replaces the old entry.
         */
        @Override
        public boolean precedes(ContactEntry o) {
            if (this.isSuperPrimary()) {
                return true;
            } else if (o.isSuperPrimary()) {
                return false;
            }

            int simSlotDiff = this.getSimSlot() - o.getSimSlot();
            if (simSlotDiff > 0) {
                return true;
            } else if (simSlotDiff < 0) {
                return false;
            }

            if (this.isPrimary() && !o.isPrimary()) return true;
            if (!this.isPrimary() && o.isPrimary()) return false;
            if (this.getType() == 0 ||
                    (this.getType() == ContactsContract.CommonDataKinds.Email.TYPE_OTHER &&
                            o.getType() != 0)) return false;

            return true;
        }

        /**
         * Addresses must match exactly. Labels match when they are equal or when either side is
         * custom (0) or TYPE_OTHER. Example: home against other matches, but home against work
         * does not.
         */
        @Override
        public boolean matchesEntry(ContactEntry entry) {
            EmailEntry email = (EmailEntry) entry;

            boolean valueEq = this.getValue().equals(email.getValue()) &&
                    this.getSubValue().equals(email.getSubValue());
            if (!valueEq) return false;

            // Match labels if they are of similar type
            return this.getType() == email.getType() ||
                    (this.getType() == 0) ||
                    (this.getType() == ContactsContract.CommonDataKinds.Email.TYPE_OTHER) ||
                    (email.getType() == 0) ||
                    (email.getType() == ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
        }
    }

    /**
     * Photo row that is never empty, so addEntry keeps it whatever its value; it only duplicates
     * another with both the same id and the same photo id.
     */
    public static class PhotoEntry extends ContactEntry {
        private long photoId;

        public PhotoEntry() {
            super(DataKind.PHOTO);
        }

        @Override
        public boolean matchesEntry(ContactEntry entry) {
            PhotoEntry photo = (PhotoEntry) entry;
            // Equality already compares id, so this only adds the photo id check on top.
            return this.getId() == photo.getId() && photoId == photo.photoId;
        }

        public void setPhotoId(long id) {
            photoId = id;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        public long getPhotoId() {
            return photoId;
        }
    }

    /**
     * Instant messaging row. The protocol starts at -1, which falls to the custom-name branch in
     * both protocol lookups.
     */
    public static class ImEntry extends ContactEntry {
        private int protocol = -1;
        private String customName = "";

        public ImEntry() {
            super(DataKind.IM);
        }

        @Override
        public boolean matchesEntry(ContactEntry entry) {
            ImEntry im = (ImEntry) entry;
            // Compares protocol, address and custom label, but not the type or sub-value that the
            // base check uses.
            return this.protocol == im.protocol &&
                    this.getValue().equals(im.getValue()) &&
                    this.customName.equals(im.customName);
        }

        public void setProtocol(int protocol) {
            this.protocol = protocol;
        }

        public void setCustomLabel(String custom) {
            customName = custom != null ? custom : "";
        }

        public int getProtocol() {
            return protocol;
        }

        /**
         * Known protocols map to fixed labels; any other value, including -1 and the custom
         * protocol, returns the custom name, which may be "".
         */
        public String getProtocolName() {
            switch (protocol) {
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
                    return "AIM";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
                    return "Windows Live";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
                    return "Yahoo!";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
                    return "Skype";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
                    return "QQ";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
                    return "Google Talk";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
                    return "ICQ";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
                    return "Jabber";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
                    return "NetMeeting";
                default:
                    return customName;
            }
        }

        /**
         * Same mapping as getProtocolName but with lower-case keys; unknown protocols again return
         * the custom name.
         */
        public String getProtocolKey() {
            switch (protocol) {
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
                    return "aim";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
                    return "msn";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
                    return "yahoo";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
                    return "skype";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
                    return "qq";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
                    return "gtalk";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
                    return "icq";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
                    return "jabber";
                case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
                    return "netmeeting";
                default:
                    return customName;
            }
        }
    }

    /**
     * Generic row with an alternate value, a label, two text parts and a position. label and
     * value2 may be null, which is why matchesEntry uses TextUtils.equals; the two text parts are
     * normalised to "".
     */
    public static class ExtraEntry extends ContactEntry {
        private String value2 ,label, firstPart, secondPart;
        private int position;

        public ExtraEntry(String alt, String labe, String firstPar, String secondPart, int po) {
            super(DataKind.EXTRA);
            label = labe;
            value2 = alt;
            firstPart = firstPar != null ? firstPar : "";
            this.secondPart = secondPart != null ? secondPart : "";
            position = po;
        }

        @Override
        public boolean matchesEntry(ContactEntry entry) {
            ExtraEntry extra = (ExtraEntry)entry;
            return  TextUtils.equals(value2, extra.value2) && TextUtils.equals(label, extra.label) &&
                    TextUtils.equals(firstPart, extra.firstPart) && TextUtils.equals(secondPart, extra.secondPart);
        }

        /**
         * Always kept by addEntry, even when every field is empty.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        public String getLabel() {
            return label;
        }

        public String getValue2() {
            return value2;
        }

        /**
         * Prefers secondPart and falls back to firstPart; getAltText uses the reverse preference.
         */
        public String getDisplayText() {
            return !TextUtils.isEmpty(secondPart) ? secondPart : firstPart;
        }

        public String getAltText() {
            return !TextUtils.isEmpty(firstPart) ? firstPart : secondPart;
        }
    }

    /**
     * Organization row. The single-line results are cached per ignoreCompany value and never
     * invalidated by the setters, so company, department and title should be set before the first
     * call.
     */
    public static class OrganizationEntry extends ContactEntry {
        private String company = "";
        private String department = "";
        private String title = "";
        private String cachedLongText = null;
        private String cachedShortText = null;

        public OrganizationEntry() {
            super(DataKind.ORGANIZATION);
        }

        /**
         * Example with company Co, department Ops and title Head: single-line text is "Co, Ops,
         * Head", multi-line is "Co\nOps, Head", and multi-line without the company is "Ops\nHead".
         * Only the single-line results are cached, with cachedLongText holding the ignoreCompany
         * variant.
         */
        public String getDisplayText(boolean ignoreCompany, boolean multiline) {
            String s;
            if (multiline) {
                if (company.length() == 0 || ignoreCompany) {
                    if (department.length() != 0 && title.length() != 0) {
                        s = new StringBuilder(department).append("\n").append(title).toString();
                        return s;
                    } else if (department.length() != 0) {
                        return department;
                    } else if (title.length() != 0) {
                        return title;
                    } else {
                        return "";
                    }
                } else if (department.length() != 0 && title.length() != 0) {
                    s = new StringBuilder(company).append("\n").append(department).append(", ").append(title).toString();
                } else if (department.length() != 0) {
                    s = new StringBuilder(company).append("\n").append(department).toString();
                } else if (title.length() != 0) {
                    s = new StringBuilder(company).append("\n").append(title).toString();
                } else {
                    return company;
                }
                return s;
            } else {
                s = ignoreCompany ? cachedLongText : cachedShortText;
                if (s != null) return s;

                if (company.length() == 0 || ignoreCompany) {
                    if (department.length() != 0 && title.length() != 0) {
                        s = new StringBuilder(department).append(", ").append(title).toString();
                    } else if (department.length() != 0) {
                        s = department;
                    } else if (title.length() != 0) {
                        s = title;
                    } else {
                        s = "";
                    }
                } else if (department.length() != 0 && title.length() != 0) {
                    s = new StringBuilder(company).append(", ").append(department).append(", ").append(title).toString();
                } else if (department.length() != 0) {
                    s = new StringBuilder(company).append(", ").append(department).toString();
                } else if (title.length() != 0) {
                    s = new StringBuilder(company).append(", ").append(title).toString();
                } else {
                    s = company;
                }

                if (ignoreCompany) {
                    cachedLongText = s;
                } else {
                    cachedShortText = s;
                }
                return s;
            }
        }

        @Override
        public boolean matchesEntry(ContactEntry entry) {
            OrganizationEntry o = (OrganizationEntry) entry;
            return this.company.equals(o.company) &&
                    this.department.equals(o.department) &&
                    this.title.equals(o.title);
        }

        public void setCompany(String company) {
            this.company = company != null ? company : "";
        }

        public void setTitle(String title) {
            this.title = title != null ? title : "";
        }

        public void setDepartment(String department) {
            this.department = department != null ? department : "";
        }

        @Override
        public boolean isEmpty() {
            //Return true if there's no primary organization data
            return super.isEmpty() && company.length() == 0 &&
                    title.length() == 0 && department.length() == 0;
        }

        /**
         * Falls back from company to title to department; getOrganizationText compares this text
         * with the display name.
         */
        public String getPrimaryText() {
            return company.length() == 0 ? (title.length() == 0 ? department : title) : company;
        }
    }

    /**
     * Nickname row whose collation key is computed once in the constructor from the value's pinyin
     * initials; a later setValue does not refresh nameKey.
     */
    public static class NicknameEntry extends ContactEntry {
        CollationKey nameKey;
        public NicknameEntry(String value) {
            super(DataKind.NICKNAME);
            setValue(value);
            nameKey = ContactSearch.getCollator().getCollationKey(ContactSearch.toPinyinInitials(value));
        }

        @Override
        public boolean matchesEntry(ContactEntry entry) {
            NicknameEntry nickname = (NicknameEntry)entry;
            return this.getValue().equals(nickname.getValue());
        }

        public CollationKey getNameKey() {
            return nameKey;
        }
    }

    /**
     * Only the id is set here; the name, entries and photo data are filled in afterwards through
     * the setters and addEntry.
     */
    public Contact(long lookupId) {
        this.contactId = lookupId;
    }

    public long getId() {
        return contactId;
    }

    /**
     * Walks the kinds in order, taking the last entry of each, plus its sub-value label when it
     * has one. It returns the first text that differs from value. Example: value "555" with PHONE
     * then NICKNAME, where the phone text equals "555" and the nickname is "Bo", returns "Bo". If
     * no later kind differs, the last equal text is returned, and "" when no kind has entries or
     * tabs is null.
     */
    public String getDistinctValue(String value, DataKind[] tabs) {
        String other = "";
        if (tabs == null) return other;

        for (DataKind tab : tabs) {
            int kindCount = countEntries(tab);
            if (kindCount == 0) continue;

            ContactEntry last = getEntryAt(tab, kindCount - 1);
            other = getEntryValue(tab, last);
            if (last != null && last.hasSubValue()) {
                other += (" " + last.getSubValue());
            }
            if (!TextUtils.equals(other, value)) {
                break;
            }
        }
        return other;
    }

    /**
     * Casts to PhoneEntry, so it applies only to phone rows; it returns the stripped number, not
     * the formatted one.
     */
    public String getEntryText(ContactEntry entry) {
        return entry == null ? "" : ((PhoneEntry) entry).getNumber();
    }

    /**
     * Uses the single or super-primary organization only. The company is hidden when the
     * organization's primary text equals the display name, so a contact named after its company
     * does not show the company twice.
     */
    public String getOrganizationText(NameFormat sortMethod, boolean multiLine) {
        OrganizationEntry org = (OrganizationEntry) getFirstEntry(DataKind.ORGANIZATION);
        return org == null ? "" : org.getDisplayText(TextUtils.equals(org.getPrimaryText(), getDisplayName(sortMethod)), multiLine);
    }

    /**
     * The kind argument decides the cast and must match the entry's real class: phone rows give
     * their formatted number, organizations give single-line text including the company, and every
     * other kind gives the raw value.
     */
    public String getEntryValue(DataKind kind, ContactEntry entry) {
        if (entry == null) return "";
        switch (kind) {
            case PHONE:
                return ((PhoneEntry) entry).getFormattedNumber();
            case ORGANIZATION:
                return ((OrganizationEntry) entry).getDisplayText(false, false);
            default:
                return entry.getValue();

        }
    }

    public void setRawContactId(long rawContactId) {
        this.rawContactId = rawContactId;
    }

    public void setLookupKey(String key) {
        lookupKey = key;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean hasEntryAt(DataKind kind, int position) {
        ArrayList<ContactEntry> list = entriesByKind[kind.ordinal()];
        return list != null && position >= 0 && position < list.size();
    }

    public long getRawContactId() {
        return rawContactId;
    }

    /**
     * First tries the PHOTO entry whose id equals the contact's photoId. If that is missing or
     * loads nothing, it tries every PHOTO entry in list order, including the one already tried,
     * and returns the first bitmap loaded. It returns null when hasPhoto is false or nothing
     * loads.
     */
    public Bitmap getPhoto(boolean isThumbnail) {
        Bitmap photo = null;
        if (hasPhoto()) {
            ArrayList<ContactEntry> photos = getEntries(DataKind.PHOTO);

            int primaryIndex = indexOfEntryId(DataKind.PHOTO, photoId);
            if (primaryIndex != -1) {
                PhotoEntry primaryPhotoEntry = (PhotoEntry) photos.get(primaryIndex);
                photo = ContactData.loadPhoto(contactId, primaryPhotoEntry.getId(), primaryPhotoEntry.getPhotoId(), isThumbnail);
            }

            if (photo != null || photos == null) return photo;

            //If the photo ID did not work, just check each photo record
            int photoCount = photos.size();
            for (int i = 0; i < photoCount && photo == null; i++) {
                PhotoEntry photoEntry = (PhotoEntry) photos.get(i);
                photo = ContactData.loadPhoto(contactId, photoEntry.getId(), photoEntry.getPhotoId(), isThumbnail);
                if (photo != null) {
                    return photo;
                }
            }
        }
        return photo;
    }

    /**
     * Fallback chain: for nickname formats, the first nickname's value; otherwise, unless the
     * format is one of the two DEFAULT ones, the primary name formatted for it; else the raw name.
     * Example: DisplayName with no unique nickname formats to "" and so returns getName(). Several
     * nicknames without a super-primary also count as no nickname.
     */
    public String getDisplayName(NameFormat sortMethod) {
        if (isNicknameFormat(sortMethod)) {
            ContactEntry nickname = getFirstEntry(DataKind.NICKNAME);
            if (nickname != null) return nickname.getValue();
        }

        // Fall back to just a name
        if (sortMethod != NameFormat.DEFAULT_NAME && sortMethod != NameFormat.DEFAULT_NAME_NICKNAME) {
            NameEntry primaryName = getPrimaryName();
            if (primaryName != null) {
                String name = primaryName.getFormattedName(sortMethod);
                if (!TextUtils.isEmpty(name)) return name;
            }
        }

        return getName();
    }

    /**
     * Returns the live list or null; callers that add to it bypass the ordering and duplicate
     * rules in addEntry.
     */
    public ArrayList<ContactEntry> getEntries(DataKind kind) {
        return entriesByKind[kind.ordinal()];
    }

    public ContactEntry getEntryAt(DataKind kind, int position) {
        ArrayList<ContactEntry> list = entriesByKind[kind.ordinal()];
        return list != null && position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /**
     * Scans from the end, so if ids repeat the entry with the highest index is returned.
     */
    public ContactEntry findEntryById(DataKind kind, long id) {
        ArrayList<ContactEntry> list = getEntries(kind);
        if (list == null) return null;

        ContactEntry entry;
        for (int i = list.size() - 1; i >= 0; --i) {
            entry = list.get(i);
            if (entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * A single phone, or a super-primary one, is returned whatever the pick. Otherwise, for phones
     * [home, mobile, mobile]: MOBILE returns -1 because more than one mobile exists,
     * MOBILE_OR_FIRST returns 2 (the last mobile, as it scans from the end), FIRST returns 0, and
     * NONE returns -1.
     */
    public int findPhoneIndex(PhonePick pick) {
        int primaryIndex = indexOfPrimary(DataKind.PHONE);

        if (primaryIndex != -1) return primaryIndex;

        switch (pick) {
            case NONE:
                return -1;
            case MOBILE:
                ArrayList<ContactEntry> phones = getEntries(DataKind.PHONE);
                if (phones == null) return -1;

                // Only a single mobile number qualifies
                int firstMobile = -1;
                for (int i = phones.size() - 1; i >= 0; --i) {
                    if (phones.get(i).getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        if (firstMobile != -1) return -1;
                        firstMobile = i;
                    }
                }
                return firstMobile;
            case FIRST:
                ArrayList<ContactEntry> pp = getEntries(DataKind.PHONE);
                return pp == null ? -1 : 0;
            case MOBILE_OR_FIRST:
                ArrayList<ContactEntry> p = getEntries(DataKind.PHONE);
                if (p != null) {
                    for (int i = p.size() - 1; i >= 0; --i) {
                        if (p.get(i).getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            return i;
                        }
                    }
                    return 0;
                }
            // Also reached by falling through from MOBILE_OR_FIRST when the contact has no phones.
            default:
                return -1;
        }
    }

    public PhoneEntry getPrimaryPhone(PhonePick pick) {
        int primaryIndex = findPhoneIndex(pick);
        if (primaryIndex == -1) return null;

        return (PhoneEntry) getEntryAt(DataKind.PHONE, primaryIndex);
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    /**
     * The name is collated as given, while the fallback key uses a pinyin-augmented copy. On the
     * very first call there is no old key, so the fallback stays null and getNameKey builds it
     * later. A later call with an equal key keeps the cached fallback.
     */
    public void setName(String name) {
        if (name == null) name = "";
        CollationKey newKey = ContactSearch.getCollator().getCollationKey(name);

        if (nameKey != null) { // Refresh the cached fallback key
            if (newKey.compareTo(nameKey) != 0) {
                String sourceString = newKey.getSourceString();
                CollationKey pinyinKey = ContactSearch.getCollator().getCollationKey(ContactSearch.addPinyinInitials(sourceString != null ? sourceString : ""));
                nameFallbackKey = pinyinKey;
            }
        }

        nameKey = newKey;
        // The raw name is what getPrimaryName matches against, so its choice must be redone.
        primaryNameIndex = -1; // Force refresh of primary name
    }

    /**
     * Stamps the owner even on entries it then discards as empty. For a duplicate, the match with
     * the highest index is checked: a new entry that does not precede it is dropped, otherwise the
     * old one is removed. Example with phone ids [5, 9]: id 7 goes between them; id 3 matching id
     * 9's number replaces it, giving [3, 5]; and id 12 matching id 5 is dropped.
     */
    public void addEntry(ContactEntry entry) {
        entry.setOwnerId(this.contactId);
        if (entry.isEmpty()) return;

        DataKind kind = entry.getKind();
        ArrayList<ContactEntry> kindList = entriesByKind[kind.ordinal()];
        if (kindList == null) {
            ArrayList<ContactEntry> newList = new ArrayList<ContactEntry>();
            newList.add(entry);
            entriesByKind[kind.ordinal()] = newList;
            return;
        }

        //Is there a new object that is the same as an existing object? Replace it if the new one precedes it
        for (int i = kindList.size() - 1; i >= 0; --i) {
            ContactEntry existing = kindList.get(i);
            if (!entry.matchesEntry(existing)) continue;

            // Only one matching entry is examined and removed, so earlier duplicates already in
            // the list stay.
            if (!entry.precedes(existing)) return;
            kindList.remove(i);
            break;
        }

        // A new or replaced name can change which NAME entry matches the raw name, so the cached
        // choice is dropped.
        if (entry.getKind() == DataKind.NAME) {
            primaryNameIndex = -1;
        }

        //Insert before the first entry it precedes
        int entryCount = kindList.size();
        for (int i = 0; i < entryCount; ++i) {
            if (entry.precedes(kindList.get(i))) {
                kindList.add(i, entry);
                return;
            }
        }

        kindList.add(entry);
    }

    public int indexOfEntryId(DataKind kind, long id) {
        ArrayList<ContactEntry> list = getEntries(kind);
        if (list == null) return -1;
        for (int i = list.size() - 1; i >= 0; --i) {
            if (list.get(i).getId() == id) return i;
        }
        return -1;
    }

    public void setPhotoUri(String uri) {
        photoUri = uri != null ? uri : "";
    }

    /**
     * Removal goes through equals, so any entry with the same id is removed. The slot returns to
     * null when the list empties, keeping the no-empty-list rule. The owner is cleared even if
     * nothing was removed.
     */
    public void removeEntry(ContactEntry entry) {
        DataKind kind = entry.getKind();
        ArrayList<ContactEntry> list = entriesByKind[kind.ordinal()];
        if (list != null) {
            if (kind == DataKind.NAME) {
                primaryNameIndex = -1;
            }
            list.remove(entry);
            if (list.isEmpty()) {
                entriesByKind[kind.ordinal()] = null;
            }
        }
        entry.setOwnerId(0);
    }

    /**
     * Casts every GROUP entry, so that list must contain only GroupEntry objects.
     */
    public boolean isMemberOfGroup(long groupId) {
        ArrayList<ContactEntry> groups = getEntries(DataKind.GROUP);
        if (groups == null) return false;

        for (ContactEntry groupEntry : groups) {
            if (((GroupEntry)groupEntry).getGroupId() == groupId) return true;
        }

        return false;
    }

    /**
     * Not simply the first element: it is null when several entries exist and none is
     * super-primary.
     */
    public ContactEntry getFirstEntry(DataKind kind) {
        int index = indexOfPrimary(kind);
        return index == -1 ? null : getEntryAt(kind, index);
    }

    public int countEntries(DataKind kind) {
        ArrayList<ContactEntry> list = entriesByKind[kind.ordinal()];
        return list == null ? 0 : list.size();
    }

    /**
     * A lone entry counts as primary even if unflagged. With several entries only the
     * super-primary flag counts, not isPrimary, and the lowest index wins if more than one is
     * flagged.
     */
    public int indexOfPrimary(DataKind kind) {
        ArrayList<ContactEntry> list = getEntries(kind);
        if (list == null) return -1;

        int count = list.size();
        if (count == 1) return 0;

        // If multiple primaries, use the first one
        for (int i = 0; i < count; i++) {
            if (list.get(i).isSuperPrimary()) return i;
        }
        return -1;
    }

    public boolean isStarred() {
        return starred;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    /**
     * Computed once from the account of getPrimaryDataId and cached, so later entry or name
     * changes do not update it.
     */
    public boolean isSimActive() {
        if (cachedSimActive == null) {
            AccountInfo accountInfo = ContactData.getAccountOfRawContact(getPrimaryDataId());
            cachedSimActive = accountInfo != null && accountInfo.isSim();
        }

        return cachedSimActive;
    }
	
	public String getEntryValueAt(DataKind kind, int position) {
		return getEntryValue(kind, getEntryAt(kind, position));
	}

    /**
     * Follows the same fallback chain as getDisplayName but returns collation keys. The final
     * branch reads nameKey directly, so setName must have been called before a contact reaches it.
     * The pinyin-augmented fallback is then cached in nameFallbackKey.
     */
    public CollationKey getNameKey(NameFormat sortMethod) {
        if (isNicknameFormat(sortMethod)) {
            NicknameEntry nickname = (NicknameEntry) getFirstEntry(DataKind.NICKNAME);
            if (nickname != null) {
                return nickname.getNameKey();
            }
        }

        if (sortMethod != NameFormat.DEFAULT_NAME && sortMethod != NameFormat.DEFAULT_NAME_NICKNAME) {
            NameEntry primaryName = getPrimaryName();
            if (primaryName != null) {
                CollationKey key = primaryName.getSortKey(sortMethod);
                if (key != null) return key;
            }
        }

        // Use fallback
        if (nameFallbackKey == null) {
            String sourceString = nameKey.getSourceString();
            CollationKey fallbackKey = ContactSearch.getCollator().getCollationKey(ContactSearch.addPinyinInitials(sourceString != null ? sourceString : ""));
            nameFallbackKey = fallbackKey;
            return fallbackKey;
        } else {
            return nameFallbackKey;
        }
    }

    public String getName() {
        return nameKey == null ? "" : nameKey.getSourceString();
    }

    public long getPhotoId() {
        return photoId;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Contact && this.contactId == ((Contact) o).contactId);
    }

    @Override
    public int hashCode() {
        return HashUtils.hashLong(contactId);
    }

    /**
     * An empty URI is returned as is. A file: URI yields its last path segment. Any other URI is
     * queried for its _display_name column, and any failure quietly keeps the whole URI string.
     * The chosen name is then passed through FileUtils.stripExtension.
     */
    public String getPhotoFileName() {
        if (TextUtils.isEmpty(photoUri)) return photoUri;

        String fileName = photoUri;
        if (photoUri.startsWith("file:")) {
            // Local file path
            Uri photoFileUri = Uri.parse(photoUri);
            String name = photoFileUri.getLastPathSegment();
            if (name != null) {
                fileName = name;
            }
        } else {
            try {
                // For non-local files, try reading the metadata
                Cursor metaCursor = null;
                ContentResolver cr = XPhoneApp.getContext().getContentResolver();
                try {
                    metaCursor = cr.query(Uri.parse(photoUri), new String[]{"_display_name"}, null, null, null);
                    if (metaCursor != null && metaCursor.moveToFirst()) {
                        String name = metaCursor.getString(0);
                        if (name != null) {
                            fileName = name;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (metaCursor != null) metaCursor.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        return FileUtils.stripExtension(fileName);
    }

    /**
     * Prefers the primary name's data id. Without names, it uses element 0 of the first non-null
     * list in DataKind order, and 0 for a contact with no entries.
     */
    public long getPrimaryDataId() {
        NameEntry name = getPrimaryName();
        if (name == null) {
            for (int i = 0; i < entriesByKind.length; ++i) {
                if (entriesByKind[i] != null) return entriesByKind[i].get(0).getDataId();
            }
            return 0;
        }

        return name.getDataId();
    }

    /**
     * Both conditions are needed: a positive photo id with no PHOTO entries, or entries with no
     * id, both count as no photo.
     */
    public boolean hasPhoto() {
        return photoId > 0L && countEntries(DataKind.PHOTO) != 0;
    }

    public Bitmap getThumbnail() {
        return getPhoto(true);
    }

    public Set<ContactGroup> getGroups() {
        return GroupManager.getContactGroups(this);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "nID=%d; sLookup=%s; sName='%s'", contactId, lookupKey != null ? lookupKey : "NULL", getName());
    }

    /**
     * Ordinals index entriesByKind and set the scan order in getPrimaryDataId, so reordering
     * constants changes which entry is used there.
     */
    public enum DataKind {
        NAME,
        PHONE,
        ADDRESS,
        ORGANIZATION,
        PHOTO,
        GROUP,
        EMAIL,
        IM,
        SIP,
        WEB,
        EVENT,
        RELATION,
        NICKNAME,
        NOTE,
        EXTRA,
        OTHER, GEO
    }

    /**
     * isNicknameFormat compares ordinals with DEFAULT_NAME, so any constant added after it is
     * treated as preferring nicknames.
     */
    public enum NameFormat {
        LAST_FIRST,
        FIRST_LAST,
        LAST_COMMA_FIRST,
        DEFAULT_NAME,
        LAST_FIRST_NICKNAME,
        FIRST_LAST_NICKNAME,
        DEFAULT_NAME_NICKNAME,
        DisplayName
    }

    /**
     * Choices for findPhoneIndex when no single or super-primary phone exists.
     */
    public enum PhonePick {
        NONE,
        FIRST,
        MOBILE,
        MOBILE_OR_FIRST
    }
}
