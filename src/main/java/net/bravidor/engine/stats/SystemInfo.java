/*
 * Collects device, screen and network details into public static fields that the rest of the
 * program reads directly. initDisplayMetrics fills the screen values and collectSystemInfo fills
 * most of the others, so the fields keep their declared defaults until these are called with a
 * Context. collectSystemInfo relies on getNetworkType, which uses getMobileNetworkLevel to turn
 * cellular types into codes. getCarrierName and isAirplaneModeOn are standalone lookups.
 * getCarrierName reads the shared application context, not a passed one.
 */
package net.bravidor.engine.stats;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import net.bravidor.XPhoneApp;
import net.bravidor.netcommon.language.LanguageCode;
import net.bravidor.utils.DeviceUtils;
import net.bravidor.utils.Logger2;
import net.bravidor.utils.SimCardUtils;

public class SystemInfo {

    public static String getDefaultValue() {
        return "";
    }

    /**
     * A subId of -1 skips the per-SIM lookup and uses the device-wide operator name. Every path
     * returns either an upper-cased name or an empty string, never null.
     */
    public static String getCarrierName(int subId) {
        String carrierName = "";
        if (-1 == subId) {
            carrierName = DeviceUtils.getOperatorName(XPhoneApp.getAppContext());
            return TextUtils.isEmpty(carrierName) ? "" : carrierName.toUpperCase();
        }
        // On API levels below 22, the per-SIM branch is skipped and the device-wide name is always
        // used.
        if (Build.VERSION.SDK_INT >= 22) {
            try {
                SimCardUtils simCardUtils = SimCardUtils.getInstance(XPhoneApp.getAppContext());
                // Exactly one SIM is ready: ask for that subscription's name, and fall back to the
                // device-wide name if it is empty.
                if (simCardUtils.isSim1Ready() && !simCardUtils.isSim2Ready() || !simCardUtils.isSim1Ready() && simCardUtils.isSim2Ready()) {
                    carrierName = simCardUtils.getOperatorName(subId);
                    if (TextUtils.isEmpty(carrierName)) {
                        carrierName = DeviceUtils.getOperatorName(XPhoneApp.getAppContext());
                    }
                } else if (!simCardUtils.isSim1Ready() || !simCardUtils.isSim2Ready()) {
                    carrierName = DeviceUtils.getOperatorName(XPhoneApp.getAppContext());
                } else {
                    // Both SIMs are ready: same lookup and fallback as the single-SIM case.
                    carrierName = simCardUtils.getOperatorName(subId);
                    if (TextUtils.isEmpty(carrierName)) {
                        carrierName = DeviceUtils.getOperatorName(XPhoneApp.getAppContext());
                    }
                }
            } catch (Exception ex) {
                // Any exception from the SIM helpers falls back to the device-wide name instead of
                // failing.
                carrierName = DeviceUtils.getOperatorName(XPhoneApp.getAppContext());
            }
        } else {
            carrierName = DeviceUtils.getOperatorName(XPhoneApp.getAppContext());
        }
        return TextUtils.isEmpty(carrierName) ? "" : carrierName.toUpperCase();
    }

    public static String imei = "";
    public static String carrierCode = "0";
    public static String channelId = "";
    public static int networkGeneration = 1;
    public static String mobileId = "";
    public static String androidId = "";
    public static String macAddress = "";
    public static String wifiName = "";
    /**
     * Holds a getNetworkType code; it is "0" (unknown) until collectSystemInfo runs.
     */
    public static String networkCode = "0";
    public static String osVersion = "";
    public static String brand = "";
    public static String model = "";
    public static String subscriberId = "";
    public static int cpuCores = 7;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static String appChannel = "";
    public static String productId = "";
    public static String timeZoneName = "";
    public static String language = "en";
    public static String extraInfo = "";
    public static String networkName = "";
    public static String userId = "";

    /** 初始化屏幕属性及设备信息 */
    public static void initDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        // Taking min and max makes these independent of orientation: 1920x1080 and 1080x1920 both
        // give short 1080 and long 1920.
        screenShortSide = Math.min(dm.widthPixels, dm.heightPixels);
        screenLongSide = Math.max(dm.widthPixels, dm.heightPixels);
        imei = NetworkStatus.getImei();
        SystemInfo.model = NetworkStatus.getModel(context);
        // screenWidth and screenHeight come from NetworkStatus, not from DisplayMetrics, so they
        // may differ from the short and long sides.
        int[] screenInfo = NetworkStatus.getScreenSize(context);
        screenWidth = screenInfo[0];
        screenHeight = screenInfo[1];
        // The cast truncates. For example, a short side of 1080 gives 1080 / 1.91 ≈ 565.4, stored
        // as 565.
        adWidth = (int) (screenShortSide / 1.91);
    }

    public static void collectSystemInfo(Context context) {
        // All steps share one try block. If any step throws, the later fields keep their previous
        // values and lastUpdateTime is not refreshed.
        try {
            language = LanguageCode.currentLanguage();
            networkGeneration = NetworkStatus.getNetworkGeneration(context);
            mobileId = NetworkStatus.getMobileId(context);
            appChannel = com.dalneno.analytics.AnalyticsAgent.getAppChannel(context);
            productId = com.dalneno.analytics.AnalyticsAgent.getProductId(context);
            userId = com.dalneno.analytics.AnalyticsAgent.getUserId(context);
            // Uses the application context rather than the context passed in.
            macAddress = NetworkStatus.getMacAddress(XPhoneApp.getAppContext());
            androidId = NetworkStatus.getAndroidId(context);
            // The null and length check guards replace. Separators are stripped, so
            // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
            if ((macAddress != null) && (macAddress.length() > 0)) {
                macAddress = macAddress.replace("-", "");
                macAddress = macAddress.replace(":", "");
            }
            subscriberId = NetworkStatus.getSubscriberId(context);
            wifiName = NetworkStatus.getWifiName(context);
            osVersion = NetworkStatus.getOsVersion();
            cpuCores = NetworkStatus.getCpuCores();
            networkCode = getNetworkType(context);
            brand = NetworkStatus.getBrand();
            networkName = NetworkStatus.getNetworkName(context);
            // Short English name of the default zone, ignoring daylight saving.
            timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH);
            // Stored in whole seconds since the epoch. It is set only when every step above
            // succeeds.
            lastUpdateTime = System.currentTimeMillis() / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps TelephonyManager network type codes to levels 20, 30 or 40. A missing TelephonyManager,
     * type 0, or any code not listed gives 0.
     */
    private static int getMobileNetworkLevel(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return 0;
        int ret = 0;
        // For example, type 13 gives 40, type 8 gives 30, and type 2 gives 20.
        switch (tm.getNetworkType()) {
            case 0:
                ret = 0;
                break;

            case 1: // TelephonyManager.NETWORK_TYPE_GPRS
            case 2: // TelephonyManager.NETWORK_TYPE_EDGE
            case 4: // TelephonyManager.NETWORK_TYPE_CDMA
            case 7: // TelephonyManager.NETWORK_TYPE_1xRTT
            case 11: // TelephonyManager.NETWORK_TYPE_IDEN
                ret = 20;
                break;

            case 3: // TelephonyManager.NETWORK_TYPE_UMTS
            case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0
            case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A
            case 8: // TelephonyManager.NETWORK_TYPE_HSDPA
            case 9: // TelephonyManager.NETWORK_TYPE_HSUPA
            case 10: // TelephonyManager.NETWORK_TYPE_HSPA
            case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
            case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
            case 15: // TelephonyManager.NETWORK_TYPE_HSPAP
                ret = 30;
                break;

            case 13: // TelephonyManager.NETWORK_TYPE_LTE
                ret = 40;
                break;
        }
        return ret;
    }

    public static long lastUpdateTime;

    /**
     * 返回网络类型
     * 0 = 未知
     * 1 = 未连接
     * 10 = WIFI
     * 20 / 30 / 40 = 移动网络等级
     * */
    public static String getNetworkType(Context context) {
        try {
            // A null context is reported as unknown ("0"), not as disconnected.
            if (context == null) {
                return "0";
            }
            // A null ConnectivityManager would throw here; the catch below turns that into "0".
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Having no active network, or one that is not connected, is reported as "1".
            if (network == null) {
                return "1";
            }
            if (!network.isConnected()) {
                return "1";
            }
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                return String.valueOf(10);
            }
            // Cellular results are level strings, for example "40" on LTE.
            if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                return String.valueOf(getMobileNetworkLevel(context));
            }
        } catch (Exception ex) {
            Logger2.error("SystemVal", "Get Network failure");
        }
        // Other connection types, and failures, end up as "0".
        return "0";
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(Context context) {
        // From API 17 the setting is read from Settings.Global, and before that from
        // Settings.System. A missing value defaults to 0, which gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    /**
     * 屏幕像素密度倍率，以160dpi为基准
     */
    public static float density = 0;
    /**
     * 屏幕像素密度 每英寸多少个像素点
     */
    public static int densityDpi = 0;
    /**
     * 屏幕短边长度
     */
    public static int screenShortSide = 0;
    /**
     * 屏幕长边长度
     */
    public static int screenLongSide = 0;
    /**
     * 屏幕短边/1.91
     */
    public static int adWidth = 0;
    public static Rect displayRect = new Rect(0, 0, 0, 0);
    public static Rect visibleRect = new Rect(0, 0, 0, 0);
    public static String userAgent = "";
    public static boolean initialized = false;
    public static boolean logEnabled = false;

}
