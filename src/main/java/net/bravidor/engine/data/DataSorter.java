/*
 * Provides the comparators that order account entries, contact groups, contacts and call-log
 * summaries for display lists, plus a helper that returns the account types sorted. Group ordering
 * reuses the account ordering as its second key. Both name orders that check section characters
 * put entries whose section is '#' behind every other entry. The collator comparisons come from
 * ContactSearch, so those orders follow that collator's rules rather than raw string order.
 */
package net.bravidor.engine.data;

import net.bravidor.calllog.CallLogSummary;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.AccountInfo;
import net.bravidor.engine.ContactSearch;
import net.bravidor.settings.Settings2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataSorter {

    // 列表类型，联系人，组，公司
    public enum ListType {
        CONTACTS,
        GROUPS,
        ORGANIZATIONS,
        LAST_SCREEN
    }

    // 列表中项排序  (联系人-账户主题)
    public static final Comparator<AccountInfo> ITEM_ORDER = new Comparator<AccountInfo>() {

        // Puts nulls first, then orders by ascending priority, then by subtitle and finally by
        // label through the shared collator; e.g. priorities 1 and 3 put the priority-1 item first
        // whatever its labels.
        @Override
        public int compare(AccountInfo item0, AccountInfo item1) {
            if (item0 == item1) return 0;
            if (item0 == null) return -1;
            if (item1 == null) return 1;
            if (item0.getPriority() != item1.getPriority()) {
                return item0.getPriority() < item1.getPriority() ? -1 : 1;
            } else {
                int diff = ContactSearch.getCollator().compare(item0.getSubtitle(), item1.getSubtitle());
                if (diff != 0) return diff;
            }
            return ContactSearch.getCollator().compare(item0.getLabel(), item1.getLabel());
        }
    };
    // 列表中的组排序  (一般指 联系人 或者  公司)
    public static final Comparator<ContactGroup> ENTRY_ORDER = new Comparator<ContactGroup>() {
        // Sorts by subtitle first; groups with equal subtitles fall back to ITEM_ORDER on their
        // account info and then to ascending id, so distinct ids never compare as equal.
        @Override
        public int compare(ContactGroup entry0, ContactGroup entry1) {
            // 按照组标题排序
            int diff = ContactSearch.getCollator().compare(entry0.getSubtitle(), entry1.getSubtitle());
            if (diff != 0) return diff;
            // 按照账户信息排序
            diff = ITEM_ORDER.compare(entry0.getInfo(), entry1.getInfo());
            if (diff != 0) return diff;
            // 最后通过 组id 排序
            return Long.compare(entry0.getId(), entry1.getId());
        }
    };
    // 按 组 名字 排序
    public static final Comparator<ContactGroup> NAME_ORDER = new Comparator<ContactGroup>() {
        // Plain String.compareTo is case-sensitive and ignores locale, unlike the collator used
        // above; a null name on the first group throws.
        @Override
        public int compare(ContactGroup entry0, ContactGroup entry1) {
            return entry0.getName().compareTo(entry1.getName());
        }
    };
    // 按 联系人 名字 排序
    public static final Comparator<Contact> ITEM_NAME_ORDER = new Comparator<Contact>() {
        // Reads the sort-order setting on every comparison, so a list must be sorted again for a
        // changed setting to take effect.
        @Override
        public int compare(Contact item0, Contact item1) {
            Contact.NameFormat format = Settings2.getDefaultSortOrder();
            final String s0 = item0.getNameKey(format).getSourceString();
            final String s1 = item1.getNameKey(format).getSourceString();
            char c0 = ContactSearch.getSectionChar(s0);
            char c1 = ContactSearch.getSectionChar(s1);
            // Entries whose section char is '#' sort after all others; when both or neither are
            // '#', the name keys decide. E.g. sections 'A' and '#' return -1 from the second
            // check.
            if (c0 != '#' || c1 != '#') {
                if (c0 == '#') return 1;
                if (c1 == '#') return -1;
                int diff = item0.getNameKey(format).compareTo(item1.getNameKey(format));
                if (diff != 0) return diff;
            } else {
                int diff = item0.getNameKey(format).compareTo(item1.getNameKey(format));
                if (diff != 0) return diff;
            }
            // Equal name keys fall back to descending id, so the larger id comes first.
            return Long.compare(item1.getId(), item0.getId());
        }
    };
    /**
     * Orders call-log summaries by raw name with '#' sections last, breaking ties by larger count
     * first; e.g. counts 5 and 2 for the same name give 2 - 5 = -3, placing the count-5 item
     * first.
     */
    public static final Comparator<CallLogSummary> DEFAULT_NAME_ORDER = new Comparator<CallLogSummary>() {
        @Override
        public int compare(CallLogSummary item0, CallLogSummary item1) {
            Contact.NameFormat format = Contact.NameFormat.DEFAULT_NAME;
            final String name1 = item0.getName();
            final String name2 = item1.getName();
            char c1 = ContactSearch.getSectionChar(name1);
            char c2 = ContactSearch.getSectionChar(name2);
            int result = 0;
            if (c1 == '#' && c2 == '#') {
                result = item0.getName().compareTo(item1.getName());
                if (result == 0) {
                    result = (int) (item1.getCount() - item0.getCount());
                }
            } else if (c1 == '#') {
                result = 1;
            } else if (c2 == '#') {
                result = -1;
            } else {
                result = item0.getName().compareTo(item1.getName());
                if (result == 0) {
                    result = (int) (item1.getCount() - item0.getCount());
                }
            }
            return result;
        }
    };

    /**
     * Copies the account types into a new list before sorting, so ContactData's own collection is
     * not reordered.
     */
    public static List<AccountInfo> sortedItems() {
        List<AccountInfo> items = new ArrayList<>(ContactData.getAccountTypes());
        Collections.sort(items, ITEM_ORDER);
        return items;
    }

}
