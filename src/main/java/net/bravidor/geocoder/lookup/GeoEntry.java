/*
 * Loads one prefix table from a stream and answers lookups by trying ever shorter prefixes of a
 * number until one is in the table. readExternal must run first; before it, every lookup returns
 * null.
 */
package net.bravidor.geocoder.lookup;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.util.HashMap;
import java.util.Map;

import net.bravidor.geocoder.bean.PhoneNumberInfo;

/**
 * Prefix to location map of one data file. A prefix is the country code followed by the leading
 * digits of the national significant number (e.g. 8610 for Beijing, 1650 for the 650 area); a
 * number gets the description of its longest matching prefix.
 *
 * The file is written with ObjectOutputStream: an int count, then for each entry the int prefix
 * and the description as UTF.
 */
public class GeoEntry {
    /** Prefixes are ints, so at most 10 digits can match. */
    private static final int MAX_PREFIX_LENGTH = 10;

    private final Map<Integer, String> descriptions = new HashMap<Integer, String>();

    public GeoEntry() {
    }

    public void readExternal(ObjectInput objectInput) throws IOException {
        // Cleared first, so reading into the same entry again replaces its table; a prefix
        // repeated in the file keeps its last description.
        descriptions.clear();
        int numOfEntries = objectInput.readInt();
        for (int i = 0; i < numOfEntries; i++) {
            int prefix = objectInput.readInt();
            descriptions.put(prefix, objectInput.readUTF());
        }
    }

    /**
     * The description of the longest prefix of the number, or null when no prefix matches.
     */
    public String getDescription(PhoneNumberInfo.GeoLocation geo) {
        String digits = geo.getCountryCode()
                + PhoneNumberUtil.getInstance().getNationalSignificantNumber(geo);
        // Example: country code 1 and national number 6502530000 give 16502530000; the loop starts
        // at 10 digits, 1650253000, and shortens until 1650 is found.
        for (int length = Math.min(digits.length(), MAX_PREFIX_LENGTH); length > 0; length--) {
            long prefix = Long.parseLong(digits.substring(0, length));
            // A 10-digit prefix can exceed int, e.g. 8613912345, so it is parsed as a long and
            // skipped here rather than cast to a wrong key.
            if (prefix <= Integer.MAX_VALUE) {
                String description = descriptions.get((int) prefix);
                if (description != null) {
                    return description;
                }
            }
        }
        return null;
    }
}
