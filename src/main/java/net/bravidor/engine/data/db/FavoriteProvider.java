/*
 * Exposes the favorite_info table through a content provider whose authority is this class's
 * canonical name. URIs ending in favorite_info address the whole table (match code 0), and
 * favorite_info/<number> addresses one row by its id column (code 1). Each call fetches the
 * database from DatabaseHelper itself, so nothing is opened until the first request.
 */
package net.bravidor.engine.data.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

public class FavoriteProvider extends ContentProvider{
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Clients build item URIs by appending a row id to this, which the matcher maps to code 1.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"+FavoriteProvider.class.getCanonicalName()+"/favorite_info");

    static{

        URI_MATCHER.addURI(FavoriteProvider.class.getCanonicalName(), "favorite_info", 0);//0 添加一条记录
        URI_MATCHER.addURI(FavoriteProvider.class.getCanonicalName(), "favorite_info/#", 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For an item URI, delete and update replace the caller's selection with the id filter.
        // On the table URI a null selection affects every row.
        db = dbHelper.getWritableDatabase();
        if(URI_MATCHER.match(uri)==1){
            selection = "id = ?";
            selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri)) };
        }
        int count = db.delete("favorite_info", selection, selectionArgs);
        return count;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {

        // Code 0 yields the directory MIME type and code 1 the single-item type; anything else is
        // rejected.
        switch(URI_MATCHER.match(uri)){
            case 0:
                return "vnd.android.cursor.dir/favorite_info";
            case 1:
                return "vnd.android.cursor.item/favorite_info";
            default:
                throw new IllegalArgumentException("Unknown URI: "+uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI is accepted; the new row's id comes from the insert, not from the
        // caller.
        if(URI_MATCHER.match(uri)!=0){
            throw new IllegalArgumentException("Wrong URI: "+uri);
        }
        db = dbHelper.getWritableDatabase();
        long rowid = db.insert("favorite_info", null, values);
        // SQLite returns -1 when the insert fails, so a failed insert still yields a URI, one
        // ending in -1.
        uri = ContentUris.withAppendedId(uri, rowid);//转换成指定id的Uri
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened lazily by the first query, insert,
        // update or delete.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db = dbHelper.getReadableDatabase();
        // Unlike delete and update, query throws for any URI the matcher does not recognise.
        switch(URI_MATCHER.match(uri)){
            case 0:
                break;
            case 1:
                long id = ContentUris.parseId(uri);

                selection = "id = ?";
                selectionArgs = new String[]{String.valueOf(id) };
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: "+uri);
        }
        Cursor c = db.query("favorite_info", projection, selection, selectionArgs, null, null, sortOrder);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        db = dbHelper.getWritableDatabase();
        // An unmatched URI is not rejected here; it falls through to the caller's selection on the
        // whole table.
        if(URI_MATCHER.match(uri)==1){
            selection = "id = ?";
            selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri)) };
        }
        int count = db.update("favorite_info", values, selection, selectionArgs);
        return count;
    }
}
