/*
 * Value object: the four strings are set only in the constructors and no setter exists, so a
 * unit's hash stays fixed while it sits in a HashSet or serves as a HashMap key.
 */
package net.bravidor.geocoder.bean;

import android.text.TextUtils;

/**
 * Key of one geo query (phone, region, language and query type) that GeoInfoStore records as
 * already issued. Two units with the same four values are equal.
 */
public class GeoUnit {

    private String mPhone;

    private String mRegionCode;

    private String mLanguage;

    private String mQueryType;

    /**
     * The unit of a stored result: its type is the query type.
     */
    public GeoUnit(GeoInfo info) {
        // The info's getType() fills the query-type slot, so a stored result and a fresh query
        // compare equal when all four values match.
        this(info.getPhone(), info.getRegionCode(), info.getLanguage(), info.getType());
    }

    public GeoUnit(String phone, String region, String language, String queryType) {
        mPhone = phone;
        mRegionCode = region;
        mLanguage = language;
        mQueryType = queryType;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getRegsionCode() {
        return mRegionCode;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getQueryType() {
        return mQueryType;
    }

    @Override
    public boolean equals(Object paramObject) {
        if (this == paramObject) {
            return true;
        }
        if (!(paramObject instanceof GeoUnit)) {
            return false;
        }
        GeoUnit unit = (GeoUnit) paramObject;
        // TextUtils.equals treats two nulls as equal, so e.g. two units that both lack a language
        // still match if the other three fields do.
        return TextUtils.equals(mPhone, unit.mPhone)
                && TextUtils.equals(mRegionCode, unit.mRegionCode)
                && TextUtils.equals(mLanguage, unit.mLanguage)
                && TextUtils.equals(mQueryType, unit.mQueryType);
    }

    @Override
    public int hashCode() {
        // Same four fields as equals; a null field counts as 0.
        int result = mPhone != null ? mPhone.hashCode() : 0;
        result = 31 * result + (mRegionCode != null ? mRegionCode.hashCode() : 0);
        result = 31 * result + (mLanguage != null ? mLanguage.hashCode() : 0);
        result = 31 * result + (mQueryType != null ? mQueryType.hashCode() : 0);
        return result;
    }
}
