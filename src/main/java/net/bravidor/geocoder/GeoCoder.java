/*
 * Turns a parsed phone number into a readable place name for a given locale. getDescription
 * classifies the number through the Geocoder singleton. Fixed-line and mobile numbers are first
 * looked up in offline data that GeoResolver reads from the geo directory. Other known types, and
 * offline misses, fall back to a country name derived from the number's country code. The single
 * instance is created on first request, using a directory chosen once when the class loads.
 */
package net.bravidor.geocoder;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.bravidor.XPhoneApp;
import net.bravidor.geocoder.bean.PhoneNumberInfo;
import net.bravidor.geocoder.lookup.GeoResolver;
import net.bravidor.geocoder.support.AssetCopier;
import net.bravidor.geocoder.support.Geocoder;

/**
 *  用来获取手机号归属地
 */
public class GeoCoder {
    private final Geocoder phoneNumberHelper;
    private static GeoCoder instance = null;
    private GeoResolver offlineLookup = null;

    /**
     * Set when the class loads. When storage is mounted and the external files dir is available,
     * it is that dir plus /geo. Otherwise it is the internal files dir plus /geo, or empty if that
     * fails too. A non-null external dir with an empty path gives an empty string rather than
     * falling back.
     */
    private static String geoDirectory;
    static {

        if (AssetCopier.isExternalStorageMounted()) {

            File dir = XPhoneApp.getAppContext().getExternalFilesDir(null);
            if (dir != null){
                if (!TextUtils.isEmpty(dir.toString())) {
                    geoDirectory = dir.toString() + "/geo";
                } else {
                    geoDirectory = "";
                }
            } else {
                File fileDir = XPhoneApp.getAppContext().getFilesDir();
                if (fileDir != null){
                    if (!TextUtils.isEmpty(fileDir.getPath())) {
                        geoDirectory = fileDir.getPath() + "/geo";
                    } else {
                        geoDirectory = "";
                    }
                } else {
                    geoDirectory = "";
                }
            }
        } else {
            File fileDir = XPhoneApp.getAppContext().getFilesDir();
            if (fileDir != null){
                if (!TextUtils.isEmpty(fileDir.getPath())) {
                    geoDirectory = fileDir.getPath() + "/geo";
                } else {
                    geoDirectory = "";
                }
            } else {
                geoDirectory = "";
            }
        }
    }

    public static synchronized GeoCoder getInstance() {
        if (instance == null) {
            instance = new GeoCoder(geoDirectory);
        }

        return instance;
    }

    /**
     * Returns an empty string for null, "ZZ" or "001"; any other code becomes a country-only
     * Locale whose name is shown in the requested language.
     */
    private String getCountryName(String regionCode, Locale locale) {
        return (regionCode != null && !regionCode.equals("ZZ")
                && !regionCode.equals("001")) ?
                (new Locale("", regionCode)).getDisplayCountry(locale) : "";
    }

    private boolean isMobileType(Geocoder.PhoneNumberType phoneNumberType) {
        return (phoneNumberType == Geocoder.PhoneNumberType.FIXED_LINE
                || phoneNumberType == Geocoder.PhoneNumberType.MOBILE
                || phoneNumberType == Geocoder.PhoneNumberType.FIXED_LINE_OR_MOBILE);
    }

    /**
     * When a country code is shared by several regions, a region is named only if exactly one of
     * them accepts the number. For example, if two candidates both accept it the result is empty,
     * and if none does, region stays "ZZ" and the result is also empty.
     */
    private String getRegionDescription(PhoneNumberInfo.GeoLocation info, Locale locale) {
        String region = "ZZ";
        List<String> regionCodes = this.phoneNumberHelper.getRegionCodes(info.getCountryCode());

        // A single region is used directly, without asking whether the number is valid for it.
        if (regionCodes.size() == 1) {
            return getCountryName(regionCodes.get(0), locale);
        }

        // 只有恰好一个地区匹配时才返回该地区名称
        for (String regionCode : regionCodes) {
            if (phoneNumberHelper.isValidForRegion(info, regionCode)) {
                if (!region.equals("ZZ")) {
                    return "";
                }

                region = regionCode;
            }
        }
        return getCountryName(region, locale);
    }

    /**
     * 获取归属地
     */
    public String getDescription(PhoneNumberInfo.GeoLocation info, Locale locale) {
        String description = "";
        Geocoder.PhoneNumberType phoneNumberType = phoneNumberHelper.getNumberType(info);
        if(phoneNumberType == Geocoder.PhoneNumberType.UNKNOWN){
            return "";
        } else if(!isMobileType(phoneNumberType)){
            //非固话或手机号，按国家/地区描述
            description = getRegionDescription(info, locale);
        } else {
            //优先使用离线归属地数据
            description = getOfflineDescription(info, locale);
        }
        return description;
    }

    public String getOfflineDescription(PhoneNumberInfo.GeoLocation info, Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String description = this.offlineLookup.getLocationName(info, language, "", country);
        // An empty offline result falls back to the region-level name, so callers can still get a
        // country.
        if(description.length() <= 0){
            description = getRegionDescription(info, locale);
        }
        return description;
    }

    GeoCoder(String dir) {
        this.phoneNumberHelper = Geocoder.getInstance();
        this.offlineLookup = new GeoResolver(dir);
    }

}
