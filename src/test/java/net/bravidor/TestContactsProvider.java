package net.bravidor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * The contacts provider for tests: contacts, raw contacts, data rows and groups in an in-memory
 * database, queried by the first path segment of the URI.
 */
public class TestContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                + " display_name_alt TEXT, photo_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT,"
                + " starred INTEGER DEFAULT 0, custom_ringtone TEXT, has_phone_number INTEGER DEFAULT 1,"
                + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0,"
                + " contact_last_updated_timestamp INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, display_name TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY,"
                + " raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
                + " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0, display_name TEXT,"
                + " lookup TEXT, photo_id INTEGER, starred INTEGER DEFAULT 0, custom_ringtone TEXT");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, version INTEGER DEFAULT 1,"
                + " account_type TEXT, account_name TEXT, title TEXT, system_id TEXT,"
                + " group_visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, sourceid TEXT,"
                + " notes TEXT, summ_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER,"
                + " duration INTEGER DEFAULT 0, type INTEGER, name TEXT, new INTEGER DEFAULT 0, is_read INTEGER DEFAULT 0)");
        return true;
    }

    private static String table(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        return first.equals("phones") ? "data" : first;
    }

    /** Adds a contact with one raw contact and one phone number; returns the contact id. */
    public long addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("display_name_alt", name);
        contact.put("lookup", "lookup-" + name);
        long contactId = db.insert("contacts", null, contact);
        ContentValues raw = new ContentValues();
        raw.put("contact_id", contactId);
        raw.put("account_name", "phone");
        raw.put("account_type", "local");
        long rawId = db.insert("raw_contacts", null, raw);
        ContentValues phone = new ContentValues();
        phone.put("raw_contact_id", rawId);
        phone.put("contact_id", contactId);
        phone.put("display_name", name);
        phone.put("lookup", "lookup-" + name);
        phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put("data1", number);
        phone.put("data2", String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
        phone.put("is_primary", 1);
        db.insert("data", null, phone);
        ContentValues structured = new ContentValues();
        structured.put("raw_contact_id", rawId);
        structured.put("contact_id", contactId);
        structured.put("display_name", name);
        structured.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        structured.put("data1", name);
        db.insert("data", null, structured);
        return contactId;
    }

    /** Adds a visible group with the contacts as members; returns the group id. */
    public long addGroup(String title, long... contactIds) {
        ContentValues group = new ContentValues();
        group.put("title", title);
        group.put("account_name", "phone");
        group.put("account_type", "local");
        long groupId = db.insert("groups", null, group);
        for (long contactId : contactIds) {
            ContentValues member = new ContentValues();
            member.put("contact_id", contactId);
            member.put("raw_contact_id", contactId);
            member.put("mimetype", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            member.put("data1", String.valueOf(groupId));
            db.insert("data", null, member);
        }
        return groupId;
    }

    /** Adds a call-log row (registered for CallLog.AUTHORITY); returns its id. */
    public long addCall(String number, long date, long duration, int type) {
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("date", date);
        call.put("duration", duration);
        call.put("type", type);
        return db.insert("calls", null, call);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // as a real provider does: a change notified for the URI reloads the loaders that read it
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // as a real provider does: the URI of one row (data/7) updates that row alone
        if (uri.getPathSegments().size() == 2 && TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
