/*
 * Wraps libphonenumber's PhoneNumberUtil behind a lazily built singleton, so every caller shares
 * one instance and its metadata. parse fills a PhoneNumberInfo.GeoLocation, and that same object
 * is what isValidForRegion and getNumberType take, so a number is parsed before it is checked.
 */
package net.bravidor.geocoder.support;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.List;
import java.util.Locale;

import net.bravidor.geocoder.bean.PhoneNumberInfo;

/**
 * Parses numbers and tells their regions and number type. The work is done by libphonenumber's
 * PhoneNumberUtil and its bundled metadata; this class only hands on to it.
 */
public class Geocoder {

    /**
     * The number types of libphonenumber, under the same names.
     */
    public enum PhoneNumberType {
        FIXED_LINE,
        MOBILE,
        FIXED_LINE_OR_MOBILE,
        TOLL_FREE,
        PREMIUM_RATE,
        SHARED_COST,
        VOIP,
        PERSONAL_NUMBER,
        PAGER,
        UAN,
        VOICEMAIL,
        UNKNOWN
    }

    /**
     * Built on the first getInstance call; the synchronized method keeps two threads from each
     * building one.
     */
    private static Geocoder instance = null;

    private final PhoneNumberUtil phoneNumberUtil;

    private Geocoder() {
        phoneNumberUtil = PhoneNumberUtil.getInstance();
    }

    public static synchronized Geocoder getInstance() {
        if (instance == null) {
            instance = new Geocoder();
        }
        return instance;
    }

    /**
     * The regions that share this country calling code, the main region first. An unknown code
     * gives an empty list.
     */
    public List<String> getRegionCodes(int countryCode) {
        return phoneNumberUtil.getRegionCodesForCountryCode(countryCode);
    }

    public boolean isValidForRegion(PhoneNumberInfo.GeoLocation location, String regionCode) {
        return phoneNumberUtil.isValidNumberForRegion(location, regionCode);
    }

    public PhoneNumberType getNumberType(PhoneNumberInfo.GeoLocation location) {
        // Maps libphonenumber's type to the local enum by name, not by position, so the two enums
        // must keep matching names. A name missing here makes valueOf throw
        // IllegalArgumentException.
        return PhoneNumberType.valueOf(phoneNumberUtil.getNumberType(location).name());
    }

    /**
     * countryIso is the region a number without "+" is dialled from; Android gives it in lower
     * case ("us"), libphonenumber wants it in upper case. Throws when the text is no number, or
     * when it has no "+" and the region is unknown.
     */
    public PhoneNumberInfo.GeoLocation parse(String number, String countryIso) throws NumberParseException {
        PhoneNumberInfo.GeoLocation location = new PhoneNumberInfo.GeoLocation();
        // Locale.US keeps the upper-casing independent of the device language; a Turkish locale,
        // for instance, would turn "in" into a dotted capital I. With Locale.US, "us" becomes
        // "US", and a null country stays null.
        String region = countryIso != null ? countryIso.toUpperCase(Locale.US) : null;
        // The parsed country code and national number are written into location in place.
        phoneNumberUtil.parse(number, region, location);
        return location;
    }
}
