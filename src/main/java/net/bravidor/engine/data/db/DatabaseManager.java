/*
 * Lazily created, process-wide wrapper around one writable connection from DatabaseHelper; every
 * method forwards straight to that connection and returns its result unchanged.
 */
package net.bravidor.engine.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作类
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    //数据库创建工具类
    DatabaseHelper helper;
    SQLiteDatabase db;

    /**
     * Opens the database eagerly, so the first getInstance call runs any onCreate or onUpgrade
     * work on the calling thread.
     */
    private DatabaseManager(Context context, SQLiteDatabase.CursorFactory factory) {
        helper = new DatabaseHelper(context, factory);
        db = helper.getWritableDatabase();
    }

    /**
     * The context is used only by the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static DatabaseManager getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseManager(context, null);
        }
        return instance;
    }

    // 更新
    public int update(String tableName, ContentValues contentValues,
            String whereClause, String[] whereArgs) {
        int result = -1;
        result = db.update(tableName, contentValues, whereClause, whereArgs);
        return result;
    }

    // 删除
    public int delete(String tableName, String whereClause, String[] whereArgs) {

        return db.delete(tableName, whereClause, whereArgs);

    }

    // 插入
    public long insert(String tableName, String nullColumnHack,
            ContentValues values) {
        // Returns the new row id, or -1 when SQLite reports a failure.
        long result = -1;
        result = db.insert(tableName, nullColumnHack, values);
        return result;
    }

    // 查询
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String tableName, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        return db.query(tableName, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    // 删除表
    public void dropTable(String tab, String createTableSql) {
        // The table must already exist, since the statement has no IF EXISTS; the optional SQL
        // then recreates it empty.
        db.execSQL("drop table " + tab);
        if ((createTableSql != null) && (createTableSql.length() > 0)) {
            db.execSQL(createTableSql);
        }
    }
}
