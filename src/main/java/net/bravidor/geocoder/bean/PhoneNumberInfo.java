package net.bravidor.geocoder.bean;

import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Parsed phone numbers as the geocoder passes them around. GeoLocation is the number that
 * Geocoder.parse fills: country code, national number and the rest of a libphonenumber number.
 */
public class PhoneNumberInfo {

    /**
     * One parsed number. getCountryCode() and getNationalNumber() pick the data file and the
     * prefix for the location lookup.
     */
    public static class GeoLocation extends Phonenumber.PhoneNumber {
    }
}
