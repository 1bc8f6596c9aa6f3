/*
 * Keeps app-wide helpers keyed to a chosen distribution store. The static Store value, GOOGLE_PLAY
 * until setStore runs, selects the market URI scheme and decides whether LicenseGate is
 * initialised. dispatchLifecycle passes lifecycle events to a shared static listener set, then
 * hides the soft keyboard on stop and destroy. Other helpers read the package version code and
 * lazily fetch the telephony service, with the device-id result cached in a static field.
 */
package net.bravidor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashSet;

import net.bravidor.XPhoneApp;
import net.bravidor.engine.LicenseGate;

/**
 * App util functions
 */
public class AppStoreUtils {

    // placeholder for the encoded key
    private static final byte todos[] = {0};

    public static enum Store {
        GOOGLE_PLAY, AMAZON, OPERA
    }

    /**
     * A HashSet, so adding the same listener twice registers it only once.
     */
    private static final HashSet<LifecycleListener> lifecycleListeners = new HashSet<AppStoreUtils.LifecycleListener>();

    private static Store store = Store.GOOGLE_PLAY;

    public static Uri getMarketUri(String packageName) {
        final Uri uri;
        switch (store) {
            case AMAZON:
                uri = Uri.parse("amzn://apps/android?p=" + packageName);
                break;
            case GOOGLE_PLAY:
            default:
                uri = Uri.parse("market://details?id=" + packageName);
                break;
        }
        return uri;
    }

    public static String getLocalizedString(int resID) {
        String originalString = XPhoneApp.getContext().getString(resID);
        // replaceAll takes a regular expression, but the pattern has no metacharacters, so it
        // swaps every literal occurrence of the store name.
        String newString = originalString.replaceAll("Google Play", "Apps Store");
        return newString;
    }

    public static Store getStore() {
        return store;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // hide the keyboard.
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View focusedView = activity.getCurrentFocus();
            // Without a focused view there is no window token to pass, so nothing is hidden.
            if (focusedView != null) {
                focusedView.clearFocus();
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    public static void dispatchLifecycle(LifecycleListener.LifecycleEvent event, Activity activity) {
        // Iterates over a copy so that a listener calling addListener during dispatch cannot cause
        // a ConcurrentModificationException on the live set.
        for ( final LifecycleListener listener : (HashSet<LifecycleListener>) lifecycleListeners.clone() )
            listener.onLifecycleEvent(event);
        // The keyboard is hidden only after every listener has seen the event.
        if (event == LifecycleListener.LifecycleEvent.ON_STOP || event == LifecycleListener.LifecycleEvent.ON_DESTROY)
            hideKeyboard(activity);
    }

    public static void addListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public static interface LifecycleListener {
        static enum LifecycleEvent {
            ON_DESTROY, ON_STOP, ON_PAUSE, ON_START, ON_RESUME, ON_NEW_INTENT, ON_CREATE, ON_SEARCH_REQUESTED, EDITBOX_CAPTURED, EDITBOX_RELEASED
        }

        void onLifecycleEvent(LifecycleEvent event);
    }

    public static void setStore(boolean hideLicensing, Store store) {
        // The field is assigned before the check, so the test below sees the new store, not the
        // previous one.
        AppStoreUtils.store = store;
        if (hideLicensing || AppStoreUtils.store == Store.GOOGLE_PLAY)
            LicenseGate.init(hideLicensing, todos);
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        PackageInfo info = null;
        try {
            info = XPhoneApp.getContext().getPackageManager()
                    .getPackageInfo(XPhoneApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (info != null) {
            versionCode = info.versionCode;
        }
        return versionCode;
    }

    private static TelephonyManager telephonyManager;
    private static String cachedDeviceId;

    public static String getDeviceId() {
        // The finally block below stores an empty string whenever nothing was cached, so after the
        // first call every call returns here with the cached value.
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        try {
            getTelephonyManager();
            String deviceId = null;
            if (deviceId == null) {
                return "";
            }
            cachedDeviceId = deviceId;
            return deviceId;
        } catch (Exception e) {
            return "";
        } finally {
            cachedDeviceId = cachedDeviceId == null ? "" : cachedDeviceId;
        }
    }

    /**
     * Synchronized so concurrent first calls create the service reference only once.
     */
    public static synchronized TelephonyManager getTelephonyManager() {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager)XPhoneApp.getContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
        return telephonyManager;
    }

}
