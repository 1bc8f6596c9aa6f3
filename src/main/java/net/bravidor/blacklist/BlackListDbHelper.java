/*
 * Thin SQLiteOpenHelper subclass that passes the name, factory and version straight to the
 * superclass.
 */
package net.bravidor.blacklist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the old standalone block-list database (pp_black_list) so that
 * BlackListStore.migrateLegacyTable can move its black_list_info rows into the shared database.
 * It creates nothing: the caller reads the table only if an older version left it there.
 */
public class BlackListDbHelper extends SQLiteOpenHelper {

    public BlackListDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs when the file did not exist yet; the file stays empty, so a caller must check that
     * black_list_info exists before reading it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * A version above the file's stored one only updates that stored number; the old rows stay as
     * they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
