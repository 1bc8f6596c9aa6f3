/*
 * Each method asks a system service or setting through the given Context and turns a missing
 * service or a null answer into "" or false, so callers never get null. The methods keep no state
 * and do not depend on each other.
 */
package net.bravidor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device and network facts: operator, country, network state and the device id.
 */
public class DeviceUtils {

    /**
     * The name of the registered network's operator, or "" when there is none.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The upper-case ISO country code of the SIM, else of the registered network; "" when neither
     * is known.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String country = tm.getSimCountryIso();
        // An empty SIM country, as with no SIM in the phone, falls back to the country of the
        // registered network.
        if (country == null || country.length() == 0) {
            country = tm.getNetworkCountryIso();
        }
        // Locale.US keeps the upper-casing independent of the device language: "us" becomes "US".
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /**
     * True when there is a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Having no ConnectivityManager, no active network, or a network that is not yet connected
        // all give false.
        return info != null && info.isConnected();
    }

    /**
     * The device's ANDROID_ID, or "" when it is not known.
     */
    public static String getDeviceId(Context context) {
        // The id is read again on every call, not cached.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
