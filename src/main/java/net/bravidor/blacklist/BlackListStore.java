/*
 * Keeps the app's set of blocked phone numbers, persisted in the shared DatabaseManager and
 * consulted by the call-screening service. Numbers pass through ContactSearch.stripNonDialChars
 * before they are cached, stored or compared, so formatting differences do not prevent a match.
 * block, unblock and clear each edit both the cached list and the table, then schedule listener
 * callbacks on the main thread. The contact helpers apply the same per-number operations to every
 * phone entry of a Contact. migrateLegacyTable copies numbers from a separate old database through
 * block.
 */
package net.bravidor.blacklist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.data.db.DatabaseManager;
import net.bravidor.utils.AppUtils;

/**
 * Single block list stored in black_list_info and mirrored in memory as numbers stripped of
 * non-dial characters. The cache fills on first use.
 */
public class BlackListStore {
    /**
     * Created by the first getInstance call; context arguments passed in later calls are ignored.
     */
    private static BlackListStore instance;
    DatabaseManager database;
    /**
     * Stays null until loadBlackList runs, then holds stripped numbers in load and insertion
     * order.
     */
    ArrayList<String> blackNumbers;
    ArrayList<BlackListListener> listeners = new ArrayList<>();

    private BlackListStore(Context context) {
        database = DatabaseManager.getInstance(context);
    }

    public static BlackListStore getInstance(Context context) {
        if (instance == null)
            instance = new BlackListStore(context);
        return instance;
    }

    public static String getCreateTableSql() {
        String sql = "create table if not exists black_list_info(phone_num varchar primary key)";
        return sql;
    }

    private void notifyListeners() {
        // Callbacks run after the given delay, so listeners observe the list as it is after the
        // change.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (BlackListListener l : listeners) {
                    l.onBlackListChange();
                }
            }
        }, 100);
    }

    public void addListener(BlackListListener listener) {
        // Removing before adding means a listener registered twice is called once and moves to the
        // end of the order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public boolean isBlocked(String number) {
        // Null or empty input returns here, before the cache is loaded.
        if (TextUtils.isEmpty(number)) return false;
        if (blackNumbers == null) {
            loadBlackList();
        }
        // The cache holds stripped values, so the query is stripped too and a number written with
        // separators still matches its digits.
        number = ContactSearch.stripNonDialChars(number);
        return blackNumbers.contains(number);
    }

    public boolean isContactBlocked(Contact contact) {
        if (contact == null) return false;
        ArrayList<Contact.ContactEntry> contactEntries = contact.getEntries(Contact.DataKind.PHONE);
        if (contactEntries == null) return false;
        for (int i = 0; i < contactEntries.size(); i++) {
            String value = contact.getEntryText(contactEntries.get(i));
            if (isBlocked(value)) return true;
        }
        return false;
    }

    public int unblock(String number) {
        // The cache drops the stripped form. The table loses rows in both the raw and the stripped
        // form, and the result sums both deletes; if the two forms are equal, the second delete
        // finds nothing.
        loadBlackList().remove(ContactSearch.stripNonDialChars(number));
        int count = database.delete("black_list_info", "phone_num=?", new String[]{number});
        count = count + database.delete("black_list_info", "phone_num=?", new String[]{ContactSearch.stripNonDialChars(number)});
        notifyListeners();
        return count;
    }

    public int unblockContacts(Contact contact) {
        int count = 0;
        if (contact == null) return count;
        List<Contact.ContactEntry> contactEntries = contact.getEntries(Contact.DataKind.PHONE);
        if (contactEntries == null || contactEntries.size() <= 0) return count;
        for (int i = 0; i < contactEntries.size(); i++) {
            // Sums the rows deleted for each phone entry; a missing or empty entry list gives 0.
            count += unblock(contactEntries.get(i).getValue());
        }
        return count;
    }

    public ArrayList<String> loadBlackList() {
        // The cache fills only once; after that, block, unblock and clear edit it directly. If the
        // query throws, whatever was read so far stays and is not reloaded.
        if (blackNumbers == null) {
            blackNumbers = new ArrayList<>();
            Cursor c = null;
            try {
                c = database.query("black_list_info", null, null, null, null, null, null);
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String value = c.getString(0);
                        // Stripping as rows are read lets a row stored with formatting still match
                        // a stripped query.
                        value = ContactSearch.stripNonDialChars(value);
                        blackNumbers.add(value);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return blackNumbers;
    }

    // Moves numbers from the old standalone database into the shared one, then drops the old table.
    public void migrateLegacyTable(Context context) {
        ArrayList<String> numbers = new ArrayList<>();
        BlackListDbHelper old = new BlackListDbHelper(context, "pp_black_list", null, 1);
        SQLiteDatabase db = old.getWritableDatabase();
        // Checking sqlite_master first skips the copy when the old database has no such table.
        String sql = "select count(*) from sqlite_master where type ='table' and name ='black_list_info' ";
        Cursor c = db.rawQuery(sql, null);
        boolean exists = false;
        // Only the first row of the count result is read.
        while (c.moveToNext()) {
            int count = c.getInt(0);
            if (count > 0) {
                exists = true;
            }
            break;
        }
        if (exists) {
            Cursor c2 = null;
            try {
                c2 = db.query("black_list_info", null, null, null, null, null, null);
                if (c2.getCount() > 0) {
                    while (c2.moveToNext()) {
                        String value = c2.getString(0);
                        numbers.add(value);
                    }
                }
                // block strips each number, skips ones already present and notifies listeners for
                // each insert. On a rerun, numbers that were already copied are skipped.
                for (String number : numbers) {
                    block(number);
                }
                // The drop happens only after every number has been copied; if any step throws,
                // the old table is kept.
                db.execSQL("drop table " + "black_list_info");
            } catch (Exception e) {
            } finally {
                if (c2 != null)
                    c2.close();
            }
        }
        // The count cursor and the old database are closed whether or not the table existed.
        try {
            c.close();
        } catch (Exception ee) {
        } finally {
            if (db != null)
                db.close();
        }
    }

    public void removeListener(BlackListListener listener) {
        listeners.remove(listener);
    }

    public int countBlockedContacts(Contact contact) {
        int count = 0;
        if (contact == null) return count;
        List<Contact.ContactEntry> contactEntries = contact.getEntries(Contact.DataKind.PHONE);
        if (contactEntries == null || contactEntries.size() <= 0) return count;
        for (int i = 0; i < contactEntries.size(); i++) {
            // Blocks every phone entry of the contact and counts the inserts whose result is
            // positive; entries that are already blocked add nothing.
            long retCode = block(contactEntries.get(i).getValue());
            if (retCode > 0) {
                count++;
            }
        }
        return count;
    }

    public long block(String number) {
        if (number == null || number.length() <= 0) return 0;
        number = ContactSearch.stripNonDialChars(number);
        // isBlocked loads the cache, so blackNumbers is non-null on the next line; a number
        // already present returns 0 and writes nothing.
        if (isBlocked(number)) return 0;
        blackNumbers.add(number);
        ContentValues cv = new ContentValues();
        cv.put("phone_num", number);
        // The stripped number is also passed as the insert's second argument. Callers receive this
        // result, and countBlockedContacts counts it only when it is above zero.
        long retCode = database.insert("black_list_info", number, cv);
        notifyListeners();
        return retCode;
    }

    public String serialize() {
        // Joins cached numbers with a bar and no trailing separator: numbers 123 and 456 give
        // "123|456".
        StringBuffer sb = new StringBuffer();
        ArrayList<String> blacklist = loadBlackList();
        if (blacklist != null) {
            for (int i = 0; i < blacklist.size(); i++) {
                sb.append(blacklist.get(i));
                if (i != blacklist.size() - 1) {
                    sb.append("|");
                }
            }
        }
        return sb.toString();
    }

    public void clear() {
        // The create statement passed here matches getCreateTableSql. Afterwards the cache is
        // emptied but stays non-null.
        database.dropTable("black_list_info", "create table if not exists black_list_info(phone_num varchar primary key)");
        loadBlackList().clear();
        notifyListeners();
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
