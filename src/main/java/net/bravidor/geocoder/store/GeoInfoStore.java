/*
 * Caches phone-number location lookups in the geo_coder_info table and in memory. The constructor
 * loads every stored row into geoInfoCache. save puts each new result at the front of that cache
 * and inserts or updates its row. find answers later lookups only from the cache, picking entries
 * by lookup type. A separate geoUnitCache, filled by isQueryRecorded and trimmed by
 * removeFromCache, remembers which query keys have already been issued.
 */
package net.bravidor.geocoder.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

import net.bravidor.engine.data.db.DatabaseManager;
import net.bravidor.geocoder.bean.GeoInfo;
import net.bravidor.geocoder.bean.GeoUnit;
import net.bravidor.utils.Logger2;

public class GeoInfoStore {
    private final DatabaseManager dbManager;
    private static GeoInfoStore instance;

    /**
     * Holds the rows read at startup plus every saved result, with the newest saves first; one key
     * may have several entries.
     */
    private final ArrayList<GeoInfo> geoInfoCache = new ArrayList<GeoInfo>();

    /**
     * Query keys seen by isQueryRecorded; its only removals happen in removeFromCache.
     */
    private final ArrayList<GeoUnit> geoUnitCache = new ArrayList<GeoUnit>();

    /**
     * Fresh databases get time_marker directly; version-1 tables receive it through upgradeTable.
     */
    public static String createTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists geo_coder_info(");
        builder.append("id INTEGER primary key autoincrement, ");
        builder.append(" phone_num text, ");
        builder.append(" geo_location text, ");
        builder.append(" language text, ");
        builder.append(" type text, ");
        builder.append(" region text, ");
        builder.append(" time_marker text)");
        return builder.toString();
    }

    public static GeoInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new GeoInfoStore(context);
        }
        return instance;
    }

    /**
     * Only an upgrade starting at version 1 adds time_marker. Existing rows get the upgrade time
     * in milliseconds as their default, so isExpired treats them as written at that moment.
     * Upgrades starting from 2 change nothing here.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int currentVersion) {
        switch (oldVersion){
            case 1:
                String alterTableSql = "ALTER TABLE geo_coder_info ADD COLUMN time_marker text DEFAULT "+System.currentTimeMillis();
                db.execSQL(alterTableSql);
                Logger2.debug("table update","geo_coder_info add column");
                break;
            default:
                break;
        }
    }

    ArrayList<Object> records = new ArrayList<>();

    /**
     * True when more than two days have passed: 2*24*60*60*1000 = 172,800,000 ms. So a marker
     * three days old (259,200,000 ms) is expired, while one exactly two days old is not.
     */
    private boolean isExpired(long time){
        return (2 * 24 * 60 * 60 * 1000) < System.currentTimeMillis() - time;
    }

    /**
     * Matches on phone, language, type and region, returning the id of the first row found, or -1
     * when none matches.
     */
    private int findRecordId(GeoInfo info){
        int id = -1;
        String sql = "SELECT * FROM geo_coder_info WHERE phone_num =? and language = ? and type = ? and region = ?";
        Cursor cursor = this.dbManager.rawQuery(sql, new String[]{info.getPhone(),
                info.getLanguage(), info.getType(), info.getRegionCode()});
        if(cursor.moveToFirst()){
            id = cursor.getInt(cursor.getColumnIndex("id"));
            Logger2.debug("GeoData", "record exist phone number ：" + info.getPhone() + " region :"+info.getRegionCode() + " language :" + info.getLanguage() + " id :"+ id);
        }
        cursor.close();
        return id;
    }

    /**
     * Removes only the first cached GeoInfo equal to the given one, then asks geoUnitCache to drop
     * a GeoUnit built from the same info.
     */
    private void removeFromCache(GeoInfo info){
        for (int i=0;i < geoInfoCache.size(); ++i){
            GeoInfo gi = geoInfoCache.get(i);
            if(gi.equals(info)) {
                geoInfoCache.remove(i);
                GeoUnit gu = new GeoUnit(info);
                geoUnitCache.remove(gu);
                return;
            }
        }
    }

    public long save(GeoInfo geoInfo) {
        // 优化，对于错误不记录
        long result = -1L;
        if (geoInfo != null) {
            // The cache add comes before the type check, so "online_error" results live only in
            // memory and are never written. Updates also add a second cache entry, put first so
            // that find returns it rather than the old one.
            geoInfoCache.add(0, geoInfo);
            if (!(geoInfo.getType().equals("online_error"))) {
                // An existing row keeps its key columns; only geo_location and time_marker are
                // rewritten.
                if(findRecordId(geoInfo) != -1){
                    ContentValues values = new ContentValues();
                    values.put("geo_location", geoInfo.getGeoLocation());
                    values.put("time_marker", geoInfo.getTimeMarker());
                    Logger2.debug("GeoData", "update geo location phone number ：" + geoInfo.getPhone() + " region :"+geoInfo.getRegionCode() + " language :" + geoInfo.getLanguage() + " time_marker :"+ geoInfo.getTimeMarker());
                    String whereClause = "id =?";
                    String[] whereArgs = new String[]{String.valueOf(findRecordId(geoInfo))};
                    // On this path the result is the number of updated rows, while the insert path
                    // returns the new row id; -1 is left for null or online_error input.
                    result = this.dbManager.update("geo_coder_info", values, whereClause, whereArgs);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("phone_num", geoInfo.getPhone());
                    values.put("geo_location", geoInfo.getGeoLocation());
                    values.put("language", geoInfo.getLanguage());
                    values.put("type", geoInfo.getType());
                    values.put("region", geoInfo.getRegionCode());
                    values.put("time_marker", geoInfo.getTimeMarker());
                    result = this.dbManager.insert("geo_coder_info", null, values);
                }
            }
        }
        return result;
    }

    public GeoInfo find(String phoneNum, String language, String type, String region) {
        GeoInfo result = null;
        // Each branch scans geoInfoCache only, never the database; an unrecognised type returns
        // null.
        if (type.equals("offline")) {
            // Exact match on all four keys; because save inserts at index 0, the most recently
            // saved match wins.
            for (GeoInfo info : this.geoInfoCache){
                if ((info.getPhone().equals(phoneNum)) &&
                        (info.getLanguage().equals(language)) && (info.getType().equals(type)) &&
                        (info.getRegionCode().equals(region))) {
                    return info;
                }
            }
        } else if (type.equals("airplan")) {
            //首先查询在线数据，如果无则查询离线数据
            HashSet<GeoInfo> set = new HashSet<GeoInfo>();
            for (GeoInfo info : this.geoInfoCache){
                if ((info.getPhone().equals(phoneNum)) &&
                        (info.getLanguage().equals(language))) {
                    set.add(info);
                }
            }

            for (GeoInfo info : set) {
                if (info.getType().equals("online")) {
                    return info;
                }
            }
            for (GeoInfo info : set) {
                if (info.getType().equals("offline")) {
                    return info;
                }
            }
        } else if (type.equals("off_online")) {
            //首先查询在线数据，如果无则查询离线数据
            HashSet<GeoInfo> set = new HashSet<GeoInfo>();
            for (GeoInfo info : this.geoInfoCache){
                if ((info.getPhone().equals(phoneNum)) &&
                        (info.getLanguage().equals(language)) &&
                        (info.getRegionCode().equals(region))) {
                    set.add(info);
                }
            }

            for (GeoInfo info : set) {
                if (info.getType().equals("online")) {
                    return info;
                }
            }

            for (GeoInfo info : set) {
                if (info.getType().equals("offline")) {
                    return info;
                }
            }
        } else if (type.equals("online")) {
            for (GeoInfo info : this.geoInfoCache){
                if ((info.getPhone().equals(phoneNum)) &&
                        (info.getLanguage().equals(language)) && (info.getType().equals(type)) &&
                        (info.getRegionCode().equals(region))) {
                    // A missing time marker counts as not expired.
                    String time = info.getTimeMarker();
                    boolean isTimeout = false;
                    if(!TextUtils.isEmpty(time)){
                        long timeL = Long.parseLong(time);
                        isTimeout = isExpired(timeL);
                    }
                    // Only an online entry with an empty location and a marker more than two days
                    // old is evicted and reported as a miss; an entry with a non-empty location is
                    // returned whatever its age.
                    if(("".equals(info.getGeoLocation())) && isTimeout) {
                        removeFromCache(info);
                        return null;
                    }
                    return info;
                }
            }
        }
        return result;
    }

    /**
     * Appends every row to the cache without clearing it and returns the live cache list rather
     * than a copy; any exception is printed, and whatever was loaded so far is kept.
     */
    public ArrayList<GeoInfo> loadAll() {
        try{
            Cursor cursor = this.dbManager.query("geo_coder_info", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                GeoInfo info = null;
                while (cursor.moveToNext()) {
                    info = new GeoInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    info.setPhone(cursor.getString(cursor.getColumnIndex("phone_num")));
                    info.setGeoLocation(cursor.getString(cursor
                            .getColumnIndex("geo_location")));
                    info.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
                    info.setType(cursor.getString(cursor.getColumnIndex("type")));
                    info.setRegionCode(cursor.getString(cursor.getColumnIndex("region")));
                    info.setTimeMarker(cursor.getString(cursor.getColumnIndex("time_marker")));
                    this.geoInfoCache.add(info);
                }
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return this.geoInfoCache;
    }

    public GeoInfoStore(Context context) {
        this.dbManager = DatabaseManager.getInstance(context);
        loadAll();
    }

    /**
     * Works as test-and-set: the first call for a phone, region, language and query type records
     * the key and returns false, and later calls with the same key return true.
     */
    public synchronized boolean isQueryRecorded(String phone, String language, String queryType, String region){
        for(GeoUnit unit:geoUnitCache){
            if(TextUtils.equals(unit.getPhone(),phone)&&unit.getRegsionCode().equals(region)
                    &&TextUtils.equals(unit.getLanguage(),language)
                    && TextUtils.equals(unit.getQueryType(),queryType)){
                return true;
            }
        }

        GeoUnit geoUnit = new GeoUnit(phone, region, language, queryType);
        geoUnitCache.add(geoUnit);
        return false;
    }
}
