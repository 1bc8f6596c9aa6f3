/*
 * Creates and migrates the single SQLite file shared by the favorites, blacklist and geocoder
 * stores, with each store supplying its own create and upgrade SQL.
 */
package net.bravidor.engine.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.bravidor.blacklist.BlackListStore;
import net.bravidor.engine.data.FavoriteManager;
import net.bravidor.geocoder.store.GeoInfoStore;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "PP_DB.db";

    /**
     * Raising this makes onUpgrade run on existing installs, with the stored version passed as
     * oldVersion.
     */
    public static final int VERSION = 3;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);

    }

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(FavoriteManager.getCreateTableSql());
        db.execSQL(BlackListStore.getCreateTableSql());
        db.execSQL(GeoInfoStore.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each store receives the raw version pair and decides for itself which steps apply to its
        // table.
        BlackListStore.upgrade(db, oldVersion, newVersion);
        GeoInfoStore.upgradeTable(db, oldVersion, newVersion);
        FavoriteManager.onUpgrade(db, oldVersion, newVersion);
    }
}
