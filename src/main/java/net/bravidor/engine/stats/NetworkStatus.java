/*
 * Static readers of device, app and network facts. Each call queries the system afresh and nothing
 * is cached. Most calls wrap their query in a catch-all, so a missing service or permission turns
 * into the empty value. getImei takes its context from XPhoneApp.getAppContext(), so before the
 * Application's onCreate has run it returns "". The Build-based getters cannot fail.
 */
package net.bravidor.engine.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

import net.bravidor.XPhoneApp;

/**
 * Reads the device, network and app facts that SystemInfo collects. A fact the device will not
 * give (no permission, no service) comes back as "" (or 0), never as null.
 */
public class NetworkStatus {

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            // A null manager throws inside the try and so also yields false.
            return network != null && network.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The device language code, e.g. "en" or "pt".
     */
    public static String getLanguage() {
        // The lowercase language part of the default Locale, read at each call, so it follows a
        // locale change.
        return Locale.getDefault().getLanguage();
    }

    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) XPhoneApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26 getImei() is used; older releases only have getDeviceId(). Without the
            // phone-state permission the call throws SecurityException, which is caught below.
            String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel(Context context) {
        // The context is not used.
        return Build.MODEL;
    }

    /**
     * Width and height in pixels, in the current orientation.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The values swap with rotation, e.g. 1080×2340 in portrait becomes 2340×1080 in
        // landscape.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * The app's version code. The About screen compares it with the newest one (carrierCode).
     */
    public static int getNetworkGeneration(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info could not be read.
        return info != null ? info.versionCode : 0;
    }

    /**
     * The app's version name, shown on the About screen and sent as "sv".
     */
    public static String getMobileId(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests no extra sections; any failure, such as NameNotFoundException,
            // becomes null for the two callers.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String mac = info != null ? info.getMacAddress() : null;
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device id (IMEI, or MEID on CDMA phones): the *#06# dialogs show it.
     */
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Unlike getImei, this always uses getDeviceId(), whatever the API level.
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The SSID of the connected Wi-Fi without its quotes, or "" when none is known.
     */
    public static String getWifiName(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String ssid = info != null ? info.getSSID() : null;
            // The platform's unknown-SSID placeholder is reported as "", the same as a missing
            // SSID.
            if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            // Quotes are stripped only when the SSID both starts and ends with one; e.g. "Home" in
            // quotes gives Home. The length check keeps a lone quote character, which both starts
            // and ends the string, from reaching substring(1, 0), which would throw.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getCpuCores() {
        // The number of processors available to the JVM right now; the count can change while the
        // app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * The type name of the active network ("WIFI", "MOBILE" ...), or "" when there is none.
     */
    public static String getNetworkName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            return network != null ? network.getTypeName() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
