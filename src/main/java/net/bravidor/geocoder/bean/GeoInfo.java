/*
 * Holds one phone number's geographic lookup result: location text, phone, language, region code,
 * a type tag drawn from the string constants, plus an id, time marker and list position. Equality
 * and hashing use only location, phone, language, region code and type.
 */
package net.bravidor.geocoder.bean;

import com.dalneno.common.bean.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoInfo extends BaseInfo {

    /**
     * Values for the type field; the JSON constructor always sets ONLINE, and other values arrive
     * only through setType.
     */
    public static final String OFFLINE = "offline";
    public static final String ONLINE = "online";
    public static final String AIRPLAN_MODE = "airplan";
    public static final String SERVER_ERROR = "online_error";
    public static final String BOTH = "off_online";

    private String mGeoLocation;

    private String mPhone;

    private int id;

    private String mLanguage;

    private String mTimeMarker;

    private String mRegionCode;

    private String mType;

    private int mShowListPostion;

    public GeoInfo() {

    }

    /**
     * Reads only the "geo" key; JSONObject.getString throws JSONException if that key is missing,
     * and every other field keeps its default of null or 0.
     */
    public GeoInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        mGeoLocation = jsonObject.getString("geo");
        mType = ONLINE;
    }

    @Override
    public boolean equals(Object paramObject) {
        if (this == paramObject) {
            return true;
        } else {
            if (paramObject instanceof GeoInfo) {
                GeoInfo info = (GeoInfo) paramObject;
                // Calls equals on this object's own fields, so location, phone, language, region
                // code and type must all be non-null here; id, time marker and list position play
                // no part.
                return (mGeoLocation.equals(info.mGeoLocation)
                        && mPhone.equals(info.mPhone)
                        && mLanguage.equals(info.mLanguage)
                        && mRegionCode.equals(info.mRegionCode) &&
                        mType.equals(info.mType)
                );
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with multiplier 31: hash values 1,2,3,4,5 give
        // 31*1+2=33, 31*33+3=1026, 31*1026+4=31810, 31*31810+5=986115.
        return (((31 * (31 * (31 * (31 * mGeoLocation.hashCode() + mPhone.hashCode()) + mLanguage.hashCode())
                + mRegionCode.hashCode())) + mType.hashCode()));
    }

    public String getGeoLocation() {
        return mGeoLocation;
    }

    public void setGeoLocation(String geoLocation) {
        this.mGeoLocation = geoLocation;
    }


    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public String getTimeMarker() {
        return mTimeMarker;
    }

    public void setTimeMarker(String timeMarker) {
        this.mTimeMarker = timeMarker;
    }

    public String getRegionCode() {
        return mRegionCode;
    }

    public void setRegionCode(String regionCode) {
        this.mRegionCode = regionCode;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public int getShowListPostion() {
        return mShowListPostion;
    }

    public void setShowListPostion(int mShowListPostion) {
        this.mShowListPostion = mShowListPostion;
    }
}
