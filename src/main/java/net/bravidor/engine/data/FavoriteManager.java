/*
 * Keeps an in-memory list of favorite phone entries in step with the favorite_info table, which it
 * reaches through FavoriteProvider's content URI. Each favorite is a CallLogInfo whose fields
 * carry the table columns: count holds the row id, startTime the contact id, timestamp the phone
 * id, endTime the photo id, number the display name, label the phone number and note the favorite
 * time. loadFromCursor fills the list from a query, sorted by favorite time. insertFavorite,
 * deleteFavorite and the contact methods then change the list and the table together, and call
 * notifyChange so that observers of the URI query again. The list can also be written to a
 * plain-text backup file and rebuilt from it against the current contacts.
 */
package net.bravidor.engine.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravidor.XPhoneApp;
import net.bravidor.engine.data.db.FavoriteProvider;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.Contact.ContactEntry;
import net.bravidor.calllog.Contact.DataKind;
import net.bravidor.calllog.Contact.PhoneEntry;
import net.bravidor.settings.Settings2;

/**
 * Every member except getInstance is static, so all shared state lives in the static fields and an
 * instance carries none.
 */
public class FavoriteManager {

    private static final String TAG = FavoriteManager.class.getSimpleName();
    /**
     * Gates every Log.d call in the class and is changed only through setDebug.
     */
    private static boolean debugEnabled = false;

    /**
     * setFavorites, loadFromCursor and clearAll replace this with a new ArrayList rather than
     * clearing it, so a reference taken earlier from getFavorites keeps pointing at the old list.
     */
    private static List<CallLogInfo> favorites = new ArrayList<CallLogInfo>();
    /**
     * Starts true and is only ever set to false: by loadFromCursor after a successful load, or
     * when it gets an empty cursor. After that, loadFromCursor ignores every further cursor.
     */
    private static boolean needsReload = true;
    private static FavoriteManager instance;

    /**
     * The table favorite_info has an autoincrement id that becomes CallLogInfo.count and is the
     * key for per-row update and delete. favorite_time is text because it stores the millisecond
     * string kept in note.
     */
    public static String getCreateTableSql() {
        String sb = "create table if not exists favorite_info(" +
                "id INTEGER primary key autoincrement, " +
                " contact_id INTEGER, " +
                " photo_id INTEGER, " +
                " phone_id INTEGER, " +
                " display_name text, " +
                " type INTEGER, " +
                " phone_num text, " +
                " favorite_time text)";
        return sb;
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 or 2 get the favorites table. Because the SQL uses "if not
        // exists", running it again on a database that already has the table leaves it untouched.
        switch (oldVersion) {
            case 1:
            case 2:
                db.execSQL(getCreateTableSql());
                break;
            default:
                break;
        }
    }

    /**
     * Creates the instance lazily on first call and returns that same object afterwards.
     */
    public static FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    /**
     * Counts favorites that share the entry's contact id and stops at two. True means at least two
     * list entries belong to that contact, and the count includes the entry itself when it is in
     * the list. For example, a contact-5 entry that is in the list, plus one other contact-5
     * favorite, gives true.
     */
    public static final boolean isDuplicate(CallLogInfo entry) {
        int matchingCount = 0;
        for (CallLogInfo next : favorites) {
            if (entry.getStartTime() == next.getStartTime()) {
                matchingCount++;
            }
            if (matchingCount >= 2) {
                break;
            }
        }
        return (matchingCount >= 2);
    }

    /**
     * Same two-match test as isDuplicate, but run over the caller's list instead of favorites.
     */
    public static final boolean hasDuplicateIn(List<CallLogInfo> favs,
                                               CallLogInfo entry) {
        int matchingCount = 0;
        for (CallLogInfo next : favs) {
            if (entry.getStartTime() == next.getStartTime()) {
                matchingCount++;
            }
            if (matchingCount >= 2) {
                break;
            }
        }
        return (matchingCount >= 2);
    }

    /**
     * A match needs both the same contact id (startTime) and the same phone id (timestamp). The
     * first match is returned, or null when no favorite has that pair.
     */
    public static CallLogInfo findFavorite(CallLogInfo entry) {
        CallLogInfo ret = null;
        for (CallLogInfo next : favorites) {
            if (entry.getStartTime() == next.getStartTime()
                    && entry.getTimestamp() == next.getTimestamp()) {
                ret = next;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the live list, so callers see later inserts and deletes until the field is replaced.
     */
    public static List<CallLogInfo> getFavorites() {
        return favorites;
    }

    public static void setDebug(boolean d) {
        debugEnabled = d;
    }

    /**
     * Copies the entries into a fresh list, so later changes to the caller's list do not reach
     * favorites.
     */
    public static void setFavorites(List<CallLogInfo> list) {
        favorites = new ArrayList<>();
        favorites.addAll(list);
    }

    // 更新联系人信息，如头像，名称，电话
    public static void updateFromContact(Contact c) {
        // Does nothing for a null contact or an empty list. Otherwise each favorite of this
        // contact is matched to a phone entry by phone id, and that entry supplies the new name,
        // photo, type and number.
        if (c == null || favorites == null || favorites.size() == 0) {
            return;
        }

        // Favorites to drop are collected first and deleted after the loop, because deleteFavorite
        // removes from favorites and would break the iteration in progress.
        List<CallLogInfo> toDelete = new ArrayList<>();
        for (CallLogInfo next : favorites) {
            if (next.getStartTime() == c.getId()) {
                boolean found = false;
                int pNum = c.countEntries(DataKind.PHONE);
                for (int i = 0; i < pNum; i++) {
                    PhoneEntry pe = (PhoneEntry) c.getEntryAt(DataKind.PHONE, i);
                    if (next.getTimestamp() == pe.getId()) {
                        // contact change so update item
                        ContentValues values = new ContentValues();
                        values.put("photo_id", c.getPhotoId());
                        values.put("display_name", c
                                .getDisplayName(Settings2.getSortOrder()));
                        values.put("type", pe.getType());
                        values.put("phone_num", pe.getNumber());

                        // The in-memory fields are set to the same values just put into the
                        // ContentValues, following the column mapping: endTime takes the photo id,
                        // number the display name, label the phone number.
                        next.setEndTime(c.getPhotoId());
                        next.setType(pe.getType());
                        next.setNumber(c.getDisplayName(Settings2.getSortOrder()));
                        next.setLabel(pe.getNumber());
                        // The row id kept in count selects the single table row to update.
                        final String[] selectionArgs = {next.getCount() + ""};
                        if (debugEnabled) {
                            Log.d(TAG, "favorites update " + next.getLabel());
                        }
                        final String where = "id = ?";
                        int updated = XPhoneApp
                                .getContext()
                                .getContentResolver()
                                .update(FavoriteProvider.CONTENT_URI, values, where,
                                        selectionArgs);
                        if (updated > 0) {
                            if (debugEnabled) {
                                Log.d(TAG, "favorites update " + updated);
                            }
                        }
                        // 更新生产者，监听生产者的改变
                        XPhoneApp.getContext().getContentResolver()
                                .notifyChange(FavoriteProvider.CONTENT_URI, null);
                        found = true;
                    }
                }
                // No phone entry of the contact has this favorite's phone id any longer, so the
                // favorite is queued for removal.
                if (!found) {
                    if (debugEnabled) {
                        Log.d(TAG, "favorites not find not " + next.getLabel());
                    }
                    toDelete.add(next);
                }
            }
        }

        for (CallLogInfo next : toDelete) {
            deleteFavorite(next);
        }
    }

    /**
     * Removes the item from the list and deletes its row by the id in count. Returns the
     * provider's deleted-row count, or 0 for a null item.
     */
    public static int deleteFavorite(CallLogInfo item) {
        int deleted = 0;
        if (item != null) {
            // List.remove matches by equals, so the in-memory removal depends on how CallLogInfo
            // defines equality.
            favorites.remove(item);
            if (debugEnabled) {
                Log.d(TAG, "favorites delete " + item.getLabel());
            }
            final String where = "id = ?";
            final String[] selectionArgs = {item.getCount() + ""};
            deleted = XPhoneApp.getContext().getContentResolver()
                    .delete(FavoriteProvider.CONTENT_URI, where, selectionArgs);

            XPhoneApp.getContext().getContentResolver()
                    .notifyChange(FavoriteProvider.CONTENT_URI, null);
        }
        return deleted;
    }

    /**
     * Writes every mapped field as a new row. The item joins the list only when the provider
     * returns a URI, and the result is 1 for that case and 0 otherwise.
     */
    public static int insertFavorite(CallLogInfo item) {
        int inserted = 0;
        if (item != null) {
            ContentValues values = new ContentValues();

            values.put("contact_id", item.getStartTime());
            values.put("photo_id", item.getEndTime());
            values.put("display_name", item.getNumber());
            values.put("type", item.getType());
            values.put("phone_num", item.getLabel());
            values.put("favorite_time", item.getNote());
            values.put("phone_id", item.getTimestamp());
            Uri uri = XPhoneApp.getContext().getContentResolver()
                    .insert(FavoriteProvider.CONTENT_URI, values);
            if (uri != null) {
                // The new row's id is parsed from the end of the returned URI and stored in count,
                // so later updates and deletes by "id = ?" can target this row.
                long id = ContentUris.parseId(uri);
                XPhoneApp.getContext().getContentResolver()
                        .notifyChange(FavoriteProvider.CONTENT_URI, null);
                if (debugEnabled) {
                    Log.d(TAG, "favorites add " + item.getLabel());
                }

                item.setCount(id);
                favorites.add(item);
                inserted = 1;
            }
        }

        return inserted;
    }

    /**
     * Toggles a favorite: when findFavorite matches the item (same contact id and phone id) the
     * stored entry is deleted, otherwise the item is inserted. Returns the count of the delete or
     * insert.
     */
    public static int updateFavorite(CallLogInfo item) {
        CallLogInfo stored = findFavorite(item);
        return stored != null ? deleteFavorite(stored) : insertFavorite(item);
    }

    public static void deleteByContactId(long id) {
        // A contact id of -1 is skipped. This method touches only the table, never the in-memory
        // list.
        if (id != -1) {
            final String where = "contact_id = ?";
            final String[] selectionArgs = {id + ""};
            XPhoneApp.getContext().getContentResolver()
                    .delete(FavoriteProvider.CONTENT_URI, where, selectionArgs);

            XPhoneApp.getContext().getContentResolver()
                    .notifyChange(FavoriteProvider.CONTENT_URI, null);
        }
    }

    public static void removeForContact(Contact c) {
        if (c != null) {
            if(debugEnabled) {
                Log.d(TAG, "favorites delete contact favorite " + c.getName());
            }
            // Matching favorites are collected before removal so the list is not changed while it
            // is being iterated.
            List<CallLogInfo> toDelete = new ArrayList<>();
            for (CallLogInfo next : favorites) {
                if (next.getStartTime() == c.getId()) {
                    toDelete.add(next);
                }
            }

            for (CallLogInfo inf : toDelete) {
                favorites.remove(inf);
                if(debugEnabled) {
                    Log.d(TAG, "favorites delete contact favorite " + inf.getLabel());
                }
            }
            // One delete by contact_id then clears all of that contact's rows in the table.
            deleteByContactId(c.getId());
        }
    }

    public static void removeOrphans() {
        // For each favorite whose contact id matches no contact in ContactData's list, that
        // contact's rows are deleted from the table. The in-memory list is left as it is, which
        // also keeps the iteration valid.
        List<Contact> contacts = ContactData.getContactsList();
        for (CallLogInfo next : favorites) {
            boolean found = false;
            for (Contact c : contacts) {
                if (next.getStartTime() == c.getId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deleteByContactId(next.getStartTime());
            }
        }
    }

    /**
     * Returns a new list holding the same CallLogInfo objects. Changing the objects shows through,
     * but adding to or removing from the copy does not.
     */
    public static List<CallLogInfo> copyFavorites() {
        List<CallLogInfo> ret = new ArrayList<>();
        ret.addAll(favorites);

        return ret;
    }

    public static void syncWith(List<CallLogInfo> favs) {
        // First writes each current favorite's note back as its favorite_time. Then every entry of
        // favs is removed from the list and the table through deleteFavorite.
        for (int i = 0; i < favorites.size(); i++) {
            updateTime((CallLogInfo) favorites.get(i));
        }

        for (int i = 0; i < favs.size(); i++) {
            deleteFavorite(favs.get(i));
        }
    }

    /**
     * Updates only the favorite_time column of the row whose id equals count. Returns 1 unless the
     * update reports -1, and 0 for a null item.
     */
    public static int updateTime(CallLogInfo item) {
        int updated = 0;
        if (item != null) {
            ContentValues values = new ContentValues();

            values.put("favorite_time", item.getNote());
            int count = XPhoneApp
                    .getContext()
                    .getContentResolver()
                    .update(FavoriteProvider.CONTENT_URI, values,
                            "id=" + item.getCount(), null);
            if (count != -1) {
                XPhoneApp.getContext().getContentResolver()
                        .notifyChange(FavoriteProvider.CONTENT_URI, null);
                updated = 1;
            }
        }

        return updated;
    }

    /**
     * Once needsReload is false, this returns without reading, and a null cursor is ignored. An
     * empty cursor clears needsReload without touching the list.
     */
    public static void loadFromCursor(Cursor cur) {
        if (cur == null) {
            return;
        }

        boolean first = cur.moveToFirst();
        if (!first) {
            needsReload = false;
            return;
        }

        if (debugEnabled) {
            // This moveToFirst call leaves the cursor on the first row again, so the do-while loop
            // below still starts from the first row.
            Log.d(TAG, "is first " + cur.moveToFirst());
        }

        if (!needsReload) {
            return;
        }

        // The list is replaced before reading, so rows already in memory are dropped rather than
        // duplicated.
        favorites = new ArrayList<>();
        try {
            int idCol = cur.getColumnIndex("id");
            int contactIdCol = cur.getColumnIndex("contact_id");
            int photoIdCol = cur.getColumnIndex("photo_id");
            int nameCol = cur.getColumnIndex("display_name");
            int typeCol = cur.getColumnIndex("type");
            int phoneNumCol = cur.getColumnIndex("phone_num");
            int phoneIdCol = cur.getColumnIndex("phone_id");
            int favoriteTimeCol = cur.getColumnIndex("favorite_time");

            do {
                int id = cur.getInt(idCol);
                CallLogInfo item = new CallLogInfo(id);
                long contactId = cur.getInt(contactIdCol);
                long phoneId = cur.getInt(phoneIdCol);
                long photoId = -1;
                // A NULL photo_id becomes -1. Without this check, getInt would return 0 for the
                // NULL value.
                if (cur.isNull(photoIdCol)) {
                    photoId = -1;
                } else {
                    photoId = cur.getInt(photoIdCol);
                }

                String name = cur.getString(nameCol);
                int type = cur.getInt(typeCol);
                String phoneNum = cur.getString(phoneNumCol);
                String favTime = cur.getString(favoriteTimeCol);

                item.setCount(id);
                item.setStartTime(contactId);
                item.setEndTime(photoId);
                item.setNumber(name);
                item.setType(type);
                item.setLabel(phoneNum);
                item.setNote(favTime);
                item.setTimestamp(phoneId);

                favorites.add(item);

            } while (cur.moveToNext());

            // Sorting by note orders favorites by their favorite_time strings.
            Collections.sort(favorites, NAME_COMPARATOR);

            if (debugEnabled) {
                Log.d(TAG, "favorites size " + favorites.size());
            }

            needsReload = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAll() {
        // Passing a null where clause deletes every row in the table. The in-memory list is then
        // replaced with an empty one.
        XPhoneApp.getContext().getContentResolver().delete(FavoriteProvider.CONTENT_URI, null, null);
        XPhoneApp.getContext().getContentResolver().notifyChange(FavoriteProvider.CONTENT_URI, null);
        favorites = new ArrayList<>();

    }

    public static boolean saveBackup(String base) {
        // Writes one line of contactId:phoneNumber pairs joined by "|". For example, contact 12
        // with 555 and contact 7 with 123 give "12:555|7:123". An empty list writes an empty file.
        File file = new File(base, "favorite_backup");

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < favorites.size(); i++) {
            sb.append(favorites.get(i).getStartTime()).append(":")
                    .append(favorites.get(i).getLabel());
            if (i != favorites.size() - 1) {
                sb.append("|");
            }
        }

        boolean ret = false;
        try {
            FileOutputStream fout = new FileOutputStream(file);
            fout.write(sb.toString().getBytes());
            fout.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean restoreBackup(File base) {
        // Only contact ids and phone numbers are restored. Each pair is resolved against the
        // current contacts, and rows get fresh ids and the current time as their favorite time.
        File file = new File(base, "favorite_backup");
        if (file.exists()) {
            BufferedReader br = null;
            try {
                // Existing favorites are cleared before the file is read, so a read or parse
                // failure later leaves fewer favorites than before.
                clearAll();
                br = new BufferedReader(new FileReader(file));
                String line = br.readLine();
                if (line != null) {
                    // The pipe is escaped because split takes a regular expression, in which a
                    // bare "|" means alternation.
                    String[] tmp = line.split("\\|");
                    if (tmp != null) {
                        for (int i = 0; i < tmp.length; i++) {
                            String[] perTmp = tmp[i].split(":");
                            // Pairs that do not split into exactly two parts are skipped. This
                            // includes a phone number that itself contains ":".
                            if (perTmp != null && perTmp.length == 2) {
                                long id = Long.parseLong(perTmp[0]);
                                String number = perTmp[1];
                                Contact c = ContactData.getContactById(id);
                                if (c != null) {
                                    ArrayList<ContactEntry> entries = c.getEntries(DataKind.PHONE);
                                    if (entries != null && entries.size() != 0) {
                                        for (final ContactEntry entry : entries) {
                                            // Every phone entry of the contact whose value equals
                                            // the saved number becomes a favorite, so duplicate
                                            // numbers on one contact give several rows.
                                            if (TextUtils.equals(entry.getValue(), number)) {
                                                CallLogInfo item = new CallLogInfo();
                                                item.setStartTime((int) c.getId());
                                                item.setNumber(c.getName());
                                                item.setType(entry.getType());
                                                item.setLabel(entry.getValue());
                                                item.setTimestamp(entry.getId());
                                                item.setNote(System.currentTimeMillis() + "");
                                                item.setEndTime(c.getPhotoId());
                                                insertFavorite(item);
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns true whether or not the file existed or could be read.
        return true;
    }

    /**
     * True when any favorite's contact id equals the contact's id. False for a null contact or an
     * empty list.
     */
    public static boolean containsContact(Contact c) {
        boolean ret = false;
        if (c != null) {
            if (favorites != null && favorites.size() != 0) {
                for (final CallLogInfo summary : favorites) {
                    if (summary.getStartTime() == (c.getId())) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Compares favorite_time strings character by character. Millisecond strings of equal length
     * therefore sort oldest first, for example "1000" before "2000".
     */
    public static final Comparator<CallLogInfo> NAME_COMPARATOR = new Comparator<CallLogInfo>() {
        @Override
        public int compare(CallLogInfo object1, CallLogInfo object2) {
            return object1.getNote().compareTo(object2.getNote());
        }
    };

}
