/*
 * Keeps an in-memory cache of call-log rows read from the system call log provider, and diffs each
 * new read against that cache. A load runs queryCursor; readCursor then builds a CallLogChanges
 * holding newly seen and vanished rows, and applySnapshot merges it into cachedRecords and the
 * per-number index recordsByNumber. Each new record gets the contact location of an earlier record
 * with the same number, or else a fresh contact search. While reading, readCursor keeps the last
 * three distinct values of a detected column in static fields, which sortNumbers orders into min,
 * mid and max for the static getters. Vendor call types are remapped through a lazily built table,
 * and deletes run on a background thread.
 */
package net.bravidor.engine.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.bravidor.XPhoneApp;
import net.bravidor.calllog.CallRecord;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.LongSparseArray;
import net.bravidor.utils.StringUtils;

/**
 * Singleton reached through getInstance. The static fields are shared by all callers, and
 * readCursor and sortNumbers update them.
 */
public class CallLogManager extends UriObserver {
    /**
     * Built once in queryCursor from the slot arrays when isLg or isSamsung is set. Until then it
     * is null, and mapCallType returns types unchanged.
     */
    private static LongSparseArray<Integer> typeMap;
    /**
     * Null means detection has not run yet. An empty string means detection ran and found no
     * usable column, so later reads skip that column.
     */
    private static String numberColumn;
    private static boolean isLg;
    private static boolean isSamsung;
    /**
     * When set, sortNumbers orders three values (last, prev, old) instead of two.
     */
    private static boolean tripleMode;
    private static String minNumber;
    private static String midNumber;
    private static String maxNumber;
    /**
     * lastNumber, prevNumber and oldNumber form a rotation. A new valid value shifts last into
     * prev, and shifts prev into old only if the new value also differs from prev.
     */
    private static String lastNumber;
    private static String prevNumber;
    private static String oldNumber;
    private static final int loaderId = getLoadCount();
    /**
     * Keyed by call id. Only applySnapshot adds or removes entries, so readCursor compares against
     * the state left by the previous apply.
     */
    private LongSparseArray<CallRecord> cachedRecords = new LongSparseArray<>();
    /**
     * Reused scratch array. readCursor refills it from cachedRecords and strips it down to the ids
     * that vanished from the cursor.
     */
    private LongSparseArray<CallRecord> previousRecords = new LongSparseArray<>();
    /**
     * Groups records by getPhoneNumber(), so that a number's contact location is looked up once
     * and then copied to later records.
     */
    private final HashMap<String, Set<CallRecord>> recordsByNumber = new HashMap<>(512);
    /**
     * Ranges from 0 to 4. An even stage uses all columns and an odd stage uses callLogColumns.
     * Stages below 2 use the alternative logs URI.
     */
    private int queryStage = 0;
    /**
     * Candidate names stay encoded and are passed through StringUtils.decode one at a time in
     * readCursor, in this order of priority.
     */
    public final static String[] candidateColumnNames = new String[]{
            "vlpqxp",
            "vlplg",
            "vlpblg",
            "prghblg",
            "vxeblg",
            "vlpbvorwbw|sh",
            "vxevorwfdug",
            "skrqhbw|sh",
            "suhihubvlpblg",
            "lfflg",
            "qhwzrun",
            "qhwzrunw|sh",
            "vxew|sh",
            "qhwzrunbw|sh",
            "prgxohw|sh",
            "qhww|sh",
            "vlpw|sh",
            "w|shgldo",
            "skrqhlg",
            "vlpblqgh{",
            "vxevfulswlrqblg",
            "vxevfulswlrq",
    };
    /**
     * Each type here becomes 1 in typeMap, and each type in samsungSlot2Types becomes 2.
     */
    private static final int[] samsungSlot1Types = new int[]{
            4,
            5,
            13,
            14,
            15,
    };
    private static final int[] samsungSlot2Types = new int[]{
            11,
            12,
            50,
    };
    /**
     * The lgSlot1Types, lgSlot2Types and lgSlot3Types values become types 1, 2 and 3 in typeMap. A
     * value listed twice is simply put again with the same result.
     */
    private static final int[] lgSlot1Types = new int[]{
            5,
            10,
            6002,
            6501,
            6517,
            6518,
            6519,
            6520,
            6521,
            6522,
            6523,
            6524,
            6525,
            6526,
            6527,
            6528,
            6570,
            1312,
            13,
            14,
            15,
            16,
            111,
            112,
            113,
            114,
            611,
            613,
            614,
            612,
            1211,
            1212,
            1213,
            1214,
            1012,
            1224,
            9001,
            9004,
    };
    private static final int[] lgSlot2Types = new int[]{
            6,
            6001,
            6502,
            6506,
            6507,
            6508,
            6509,
            6510,
            6511,
            6512,
            6513,
            6514,
            6515,
            6516,
            6507,
            6508,
            11,
            711,
            712,
            713,
            12,
            214,
            213,
            217,
            215,
            7001,
            216,
            911,
            621,
            1111,
            1112,
            1013,
            1225,
            9002,
            9005,
    };
    private static final int[] lgSlot3Types = new int[]{
            7,
            6003,
            6503,
            6529,
            6530,
            6531,
            6532,
            6533,
            6534,
            6535,
            6536,
            6537,
            6538,
            6539,
            6540,
            6541,
            6542,
            6543,
            6544,
            6545,
            6546,
            6547,
            6548,
            6549,
            6550,
            6551,
            6552,
            6569,
            1311,
            4001,
            4002,
            4003,
            4004,
            4101,
            4102,
            4103,
            4104,
            4501,
            4503,
            4504,
            4502,
            4005,
            4006,
            4007,
            4008,
            4105,
            4106,
            4107,
            4108,
            4505,
            4507,
            4508,
            4506,
            4601,
            4602,
            4603,
            4604,
            4605,
            4606,
            4607,
            4608,
            1011,
            1226,
            9003,
            9006,
    };

    /**
     * Sets the static vendor flags used later by queryCursor. Starts at stage 0 (alternative URI,
     * all columns) only on API 23+ with isSamsung; every other device starts at stage 2 (standard
     * URI, all columns).
     */
    private CallLogManager() {
        super(XPhoneApp.c().getContentResolver(), CallLog.Calls.CONTENT_URI, loaderId);
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        isLg = manufacturer.contains("lge");
        isSamsung = manufacturer.contains("samsung");
        if ((23 <= Build.VERSION.SDK_INT) && isSamsung) {
            queryStage = 0;
        } else {
            queryStage = 2;
        }
    }

    /**
     * Returns the mapped standard type when typeMap has an entry, and otherwise the raw type. For
     * example, with isLg and raw type 6002 the result is 1; a raw type of 2 with no entry stays 2.
     */
    public static int mapCallType(int type) {
        if (typeMap != null) {
            Integer mapped = typeMap.getValue((long) type);
            if (mapped != null) {
                return mapped;
            }
        }
        return type;
    }

    private static boolean enabled = true;

    /**
     * With a reference record, copies its group and position so that records for one number share
     * a location. Without one, it uses the contact search; a null result gives a null group and
     * position -1.
     */
    private void applyLocation(CallRecord reference, CallRecord target) {
        if (reference != null) {
            target.setGroup(reference.getGroup(), reference.getGroupPosition());
        } else {
            Pair<Contact, Integer> best = ContactSearch.findBestPhoneContact(target.getPhoneNumber());
            target.setGroup(best == null ? null : best.first, best == null ? -1 : best.second);
        }
    }

    /**
     * Re-sorts at once, so the min, mid and max getters reflect the new mode without waiting for
     * another load.
     */
    public static void setTripleMode(boolean enabled) {
        tripleMode = enabled;
        sortNumbers();
    }

    /**
     * A null argument never matches, even when minNumber is null.
     */
    public static boolean isMinNumber(String number) {
        return number != null && TextUtils.equals(minNumber, number);
    }

    /**
     * Runs asynchronously and returns before the rows are deleted. Removal from the cache only
     * happens when a later load sees the ids missing.
     */
    public static void deleteRecords(final Set<CallRecord> records) {
        new Thread() {
            @Override
            public void run() {
                // The builder is reused. Each withSelection call replaces the selection before
                // build, so every operation targets exactly one _id.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CallLog.Calls.CONTENT_URI);
                ArrayList<ContentProviderOperation> operations = new ArrayList<>(records.size());
                for (CallRecord record : records) {
                    if (record != null) {
                        operations.add(builder.withSelection("_id='" + record.getCallId() + "'", null).build());
                    }
                }
                try {
                    // Skips applyBatch for an empty or all-null set. Any provider failure is
                    // swallowed, and the rows simply remain.
                    if (!operations.isEmpty()) {
                        XPhoneApp.c().getContentResolver().applyBatch(
                                CallLog.AUTHORITY, operations);
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public static boolean isMidNumber(String number) {
        return number != null && TextUtils.equals(midNumber, number);
    }

    /**
     * Diffs the cursor against cachedRecords without changing the cache. It returns added rows not
     * yet cached and cached rows whose ids are gone, or null if any column access throws.
     */
    private Snapshot readCursor(Cursor cursor) {
        LongSparseArray<CallRecord> added;
        LongSparseArray<CallRecord> removed = null;
        try {
            int callIdIndex = cursor.getColumnIndex("_id");
            int dateIndex = cursor.getColumnIndex("date");
            int durationIndex = cursor.getColumnIndex("duration");
            int typeIndex = cursor.getColumnIndex("type");
            int numberIndex = cursor.getColumnIndex("number");
            int messageIdIndex = cursor.getColumnIndex("messageid");
            if (messageIdIndex == -1) {
                messageIdIndex = cursor.getColumnIndex("message_id");
            }
            int cursorCount = 0;
            // Reuses the column found by an earlier read. An empty numberColumn yields -1, so the
            // phone value stays null.
            int numberColumnIndex = TextUtils.isEmpty(numberColumn) ? -1 : cursor.getColumnIndex(
                    numberColumn);
            // Pick the first candidate column with a usable value in the last row.
            if (numberColumn == null && cursor.moveToLast()) {
                for (int j = 0; j < candidateColumnNames.length; j++) {
                    // Detection scans candidates in array order against the last row. The first
                    // column whose value is non-empty and does not start with '-' wins. Otherwise
                    // the last column holding an unusable non-null value is kept, or failing that
                    // the first existing column whose value is null.
                    String candidate = StringUtils.decode(candidateColumnNames[j], false);
                    numberColumnIndex = cursor.getColumnIndex(candidate);
                    if (numberColumnIndex == -1) {
                        continue;
                    }
                    if (!cursor.isNull(numberColumnIndex)) {
                        String num = cursor.getString(numberColumnIndex);
                        if (num.length() > 0 && num.charAt(0) != '-') {
                            numberColumn = candidate;
                            break;
                        }
                        numberColumn = candidate;
                    } else if (numberColumn == null) {
                        numberColumn = candidate;
                    }
                }
                if (numberColumn == null) {
                    // The empty string marks detection as done, so the null check above keeps it
                    // from running again on every load.
                    numberColumn = "";
                } else {
                    numberColumnIndex = cursor.getColumnIndex(numberColumn);
                }
            }
            added = new LongSparseArray<>(
                    cachedRecords.isEmpty() ? cursor.getCount() : 4);

            if (cursor.moveToFirst()) {
                do {
                    long callId = cursor.getLong(callIdIndex);
                    // Only cached and newly added rows are counted; a mismatch means records were deleted.
                    if (cachedRecords.containsKey(callId)) {
                        cursorCount++;
                        continue;
                    }
                    // Rows carrying a message id are not calls and are skipped without being
                    // counted.
                    if ((messageIdIndex >= 0) && !cursor.isNull(messageIdIndex)) continue;

                    int typeId = mapCallType(cursor.getInt(typeIndex));
                    if ((typeId == 10) &&
                            (Build.MODEL.startsWith("MI") ||
                                    Build.MODEL.startsWith("Redmi"))) {
                        continue;
                    }
                    // Keeps only mapped types from 1 up to 799. Unmapped vendor types of 800 or
                    // more, and types of 0 or below, are dropped uncounted.
                    if ((typeId < CallLog.Calls.INCOMING_TYPE) || (typeId >= 800)) {
                        continue;
                    }
                    String phone = null;
                    if ((numberColumnIndex != -1) && !cursor.isNull(numberColumnIndex)) {
                        phone = cursor.getString(numberColumnIndex);
                        if ((phone.length() > 0) && (phone.charAt(0) != '-')) {
                            // Example rotation: the values A, B, C in turn leave last=C, prev=B
                            // and old=A. Reading A, B, A instead leaves last=A and prev=B, with
                            // old unchanged, because the new A equals prev.
                            if (!TextUtils.equals(phone, lastNumber)) {
                                if (!TextUtils.equals(phone, prevNumber)) {
                                    oldNumber = prevNumber;
                                }
                                prevNumber = lastNumber;
                                lastNumber = phone;
                            }
                        } else {
                            phone = null;
                        }
                    }
                    if ((typeId == 10) && Build.MODEL.startsWith("MI")) {
                        continue;
                    }
                    CallRecord record = new CallRecord(
                            callId,
                            cursor.getLong(dateIndex),
                            cursor.getLong(durationIndex),
                            typeId,
                            cursor.getString(numberIndex),
                            phone);
                    added.append(callId, record);
                    cursorCount++;
                } while (cursor.moveToNext());
            }
            // Re-sorts after every read, because the rotation above may have changed last, prev
            // and old.
            sortNumbers();

            // Every cached id still present and every added row was counted, so a smaller total
            // means some cached ids are missing. Deleting everything while adding nothing still
            // shows up: for example, 10 cached ids and a cursor with 2 new rows gives 2 against
            // 12.
            if (cursorCount != (cachedRecords.size() + added.size())) {
                previousRecords.copyFrom(cachedRecords);
                removed = previousRecords;
                if (cursor.moveToFirst()) {
                    do {
                        // Stripping every id present in the cursor leaves only the cached records
                        // that were deleted from the provider.
                        removed.removeAndGet(cursor.getLong(callIdIndex));
                    } while (cursor.moveToNext());
                }
            }

            return new CallLogChanges(added, null, removed);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Mutates the cache, so each snapshot must be applied once and in order after its readCursor.
     * A failure while adding or removing stops that half silently, keeping whatever entries were
     * already applied.
     */
    private Snapshot applySnapshot(Snapshot snapshot) {
        if (snapshot != null) {
            CallLogChanges changes = (CallLogChanges) snapshot;

            if (changes.hasAdded()) {
                try {
                    int idx = changes.added.size();
                    cachedRecords.ensureCapacity(cachedRecords.size() + idx);

                    for (int i = 0; i < idx; i++) {
                        CallRecord item = changes.added.valueAt(i);
                        cachedRecords.append(item.getCallId(), item);
                        Set<CallRecord> set = recordsByNumber.get(item.getPhoneNumber());
                        if (set == null) {
                            set = new HashSet<>(6);
                            recordsByNumber.put(item.getPhoneNumber(), set);
                        }
                        // Takes the location from any existing record with the same number before
                        // inserting, so only the first record of a number triggers a contact
                        // search.
                        applyLocation(set.isEmpty() ? null : set.iterator().next(), item);
                        set.add(item);
                    }
                } catch (Exception e) {
                }
            }
            if (changes.hasRemoved()) {
                try {
                    int idx = changes.removed.size();
                    // Walks backwards by index. Each removal deletes by call id, and drops the
                    // number's set once it is empty.
                    while (--idx >= 0) {
                        CallRecord item = changes.removed.valueAt(idx);
                        cachedRecords.removeAndGet(item.getCallId());

                        Set<CallRecord> set = recordsByNumber.get(item.getPhoneNumber());
                        if (set != null) {
                            set.remove(item);
                            if (set.isEmpty()) {
                                recordsByNumber.remove(item.getPhoneNumber());
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Compacts the sparse array after removals.
            cachedRecords.gc();
            if (enabled) {
            } else {
            }
        }
        return snapshot;
    }

    public static boolean isMaxNumber(String number) {
        return number != null && TextUtils.equals(maxNumber, number);
    }

    /**
     * The holder class is initialised on the first call, which builds the instance lazily and runs
     * the constructor once.
     */
    public static CallLogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean hasMinNumber() {
        return minNumber != null;
    }

    public static boolean hasMidNumber() {
        return midNumber != null;
    }

    public static String getMinNumber() {
        return minNumber;
    }

    public static String getMidNumber() {
        return midNumber;
    }

    public static String getMaxNumber() {
        return maxNumber;
    }

    /**
     * True once lastNumber is set and at least one earlier distinct value exists.
     */
    public static boolean hasEnoughNumbers() {
        return (lastNumber != null) && ((prevNumber != null) || (oldNumber != null));
    }

    public static String getLastNumber() {
        return lastNumber;
    }

    public static String getPrevNumber() {
        return prevNumber;
    }

    public static String getOldNumber() {
        return oldNumber;
    }

    public static String getNumberColumn() {
        return numberColumn;
    }

    /**
     * Deletes every call-log row. Returns the provider's count of deleted rows, or -1 if the call
     * threw.
     */
    public static int deleteAll() {
        int result = -1;
        try {
            result = XPhoneApp.c().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns the live cache itself, so callers see later applySnapshot changes and must not
     * modify it.
     */
    public static LongSparseArray<CallRecord> getCachedRecords() {
        return getInstance().cachedRecords;
    }

    /**
     * Ordering uses String.compareTo, which compares character by character, so "10" sorts before
     * "9".
     */
    private static void sortNumbers() {
        // min < mid < max
        // Not enough numbers to sort.
        if (prevNumber == null) {
            minNumber = lastNumber;
            midNumber = null;
            maxNumber = null;
        } else if (lastNumber == null) {
            minNumber = prevNumber;
            midNumber = null;
            maxNumber = null;
        } else if (tripleMode && (oldNumber != null) && !TextUtils.equals(lastNumber, oldNumber) && !TextUtils.equals(prevNumber, oldNumber)) {
            if (lastNumber.compareTo(prevNumber) <= 0) {
                if (lastNumber.compareTo(oldNumber) <= 0) {
                    minNumber = lastNumber;
                    if (prevNumber.compareTo(oldNumber) <= 0) {
                        midNumber = prevNumber;
                        maxNumber = oldNumber;
                    } else {
                        midNumber = oldNumber;
                        maxNumber = prevNumber;
                    }
                } else {
                    minNumber = oldNumber;
                    midNumber = lastNumber;
                    maxNumber = prevNumber;
                }
            } else {
                if (prevNumber.compareTo(oldNumber) <= 0) {
                    minNumber = prevNumber;
                    if (lastNumber.compareTo(oldNumber) <= 0) {
                        midNumber = lastNumber;
                        maxNumber = oldNumber;
                    } else {
                        midNumber = oldNumber;
                        maxNumber = lastNumber;
                    }
                } else {
                    minNumber = oldNumber;
                    midNumber = prevNumber;
                    maxNumber = lastNumber;
                }
            }
        } else {
            // Two-value case: max is cleared, and last and prev are put in order.
            maxNumber = null;
            if (lastNumber.compareTo(prevNumber) <= 0) {
                minNumber = lastNumber;
                midNumber = prevNumber;
            } else {
                minNumber = prevNumber;
                midNumber = lastNumber;
            }
        }

        // With a detected column and no mid value, a lone min of "5", "2" or "3" becomes mid, and
        // "1" is supplied as min. For example, a lone min of "2" ends as min "1", mid "2".
        if (!TextUtils.isEmpty(numberColumn)) {
            if (TextUtils.isEmpty(midNumber)) {
                if (TextUtils.equals(minNumber, "5")) {
                    minNumber = "1";
                    midNumber = "5";
                } else if (TextUtils.equals(minNumber, "2")) {
                    minNumber = "1";
                    midNumber = "2";
                } else if (TextUtils.equals(minNumber, "3")) {
                    minNumber = "1";
                    midNumber = "3";
                }
            }
        }
    }

    /**
     * Stages 0 and 1 use the alternative logs URI; stages 2, 3 and 4 use the standard call log
     * URI.
     */
    private Uri getCallLogUri() {
        return queryStage < 2 ? Uri.parse("content://logs/call") : CallLog.Calls.CONTENT_URI;
    }

    /**
     * Odd stages (1 and 3) request only callLogColumns, and even stages pass null to get every
     * column.
     */
    private String[] getProjection() {
        return ((queryStage % 2) == 1) ? callLogColumns : null;
    }

    /**
     * The minimal column set, used when a query for all columns fails or is requested by an odd
     * stage.
     */
    static public final String[] callLogColumns = new String[]{
            CallLog.Calls._ID,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE,
            CallLog.Calls.DURATION,
            CallLog.Calls.NUMBER
    };

    /**
     * Tries up to four queries, and the first non-null cursor wins: the first URI with all
     * columns, then with callLogColumns, then getUri() with all columns, then with callLogColumns.
     * On API 23+ with isSamsung the first URI is the alternative logs URI; otherwise it is
     * getUri().
     */
    private Cursor queryCursor() {
        // Vendor-specific call types are mapped onto the standard incoming, outgoing and missed types.
        if (isLg && (typeMap == null)) {
            typeMap = new LongSparseArray<>(lgSlot1Types.length + lgSlot2Types.length + lgSlot3Types.length);
            for (int i = 0; i < lgSlot1Types.length; i++) {
                typeMap.put(lgSlot1Types[i], 1);
            }
            for (int i = 0; i < lgSlot2Types.length; i++) {
                typeMap.put(lgSlot2Types[i], 2);
            }
            for (int i = 0; i < lgSlot3Types.length; i++) {
                typeMap.put(lgSlot3Types[i], 3);
            }
        } else if (isSamsung && (typeMap == null)) {
            typeMap = new LongSparseArray<>(samsungSlot1Types.length + samsungSlot2Types.length);
            for (int i = 0; i < samsungSlot1Types.length; i++) {
                typeMap.put(samsungSlot1Types[i], 1);
            }
            for (int i = 0; i < samsungSlot2Types.length; i++) {
                typeMap.put(samsungSlot2Types[i], 2);
            }
        }

        // Orders by ascending _id while isLoaded() is false; afterwards no sort order is
        // requested.
        boolean sortById = !isLoaded();
        ContentResolver cr = XPhoneApp.c().getContentResolver();
        Cursor result = null;
        Uri uri = (23 <= Build.VERSION.SDK_INT) && isSamsung ? Uri.parse("content://logs/call") : getUri();

        try {
            result = cr.query(uri, null, null, null, sortById ? CallLog.Calls._ID + " ASC" : null);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
        }

        try {
            result = cr.query(uri, callLogColumns, null, null, sortById ? CallLog.Calls._ID + " ASC" : null);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
        }

        uri = getUri();
        try {
            result = cr.query(uri, null, null, null, sortById ? CallLog.Calls._ID + " ASC" : null);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
        }
        try {
            result = cr.query(uri, callLogColumns, null, null, sortById ? CallLog.Calls._ID + " ASC" : null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The URI and projection follow queryStage, so calling advanceQueryStage before creating a new
     * loader moves it to the next fallback.
     */
    public CursorLoader createLoader(Context context) {
        return new CursorLoader(context, getCallLogUri(), getProjection(), null, null, null);
    }

    @Override
    protected Snapshot loadSnapshot() {
        // A null cursor yields a null snapshot. Otherwise the cursor is always closed after
        // reading, even if readCursor throws.
        Cursor result = queryCursor();
        if (result == null) {
            return null;
        }
        try {
            return readCursor(result);
        } finally {
            result.close();
        }
    }

    @Override
    protected Snapshot transform(Snapshot snapshot) {
        return applySnapshot(snapshot);
    }

    /**
     * Reads and applies in one step. A null result from readCursor leaves the cache unchanged.
     */
    public void refreshFromCursor(Cursor cursor) {
        applySnapshot(readCursor(cursor));
    }

    /**
     * Treats the first record of the set as representative of all of them. If its group (compared
     * by identity) or position differs from a fresh search, every record in the set is updated and
     * the method returns true.
     */
    public boolean updateLocations(Set<CallRecord> numberRecords) {
        if ((numberRecords != null) && !numberRecords.isEmpty()) {
            CallRecord record = numberRecords.iterator().next();
            Pair<Contact, Integer> best = ContactSearch.findBestPhoneContact(record.getPhoneNumber());
            Contact group = best == null ? null : best.first;
            int position = group == null ? -1 : best.second;
            if ((group != record.getGroup()) || (position != record.getGroupPosition())) {
                for (CallRecord item : numberRecords) {
                    item.setGroup(group, position);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds records from any cursor without touching cachedRecords, the cache diff or the number
     * rotation. It relies on a numberColumn already detected, and otherwise leaves the phone value
     * null. It returns null if reading throws.
     */
    public LongSparseArray<CallRecord> readRecords(Cursor cursor) {
        LongSparseArray<CallRecord> result;
        try {
            int callIdIndex = cursor.getColumnIndex("_id");
            int dateIndex = cursor.getColumnIndex("date");
            int durationIndex = cursor.getColumnIndex("duration");
            int typeIndex = cursor.getColumnIndex("type");
            int numberIndex = cursor.getColumnIndex("number");
            int messageIdIndex = cursor.getColumnIndex("messageid");
            if (messageIdIndex == -1) {
                messageIdIndex = cursor.getColumnIndex("message_id");
            }
            int cursorCount = 0;
            int numberColumnIndex = TextUtils.isEmpty(numberColumn) ? -1 : cursor.getColumnIndex(
                    numberColumn);

            result = new LongSparseArray<>(cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    long callId = cursor.getLong(callIdIndex);

                    if ((messageIdIndex >= 0) && !cursor.isNull(messageIdIndex)) continue;

                    int typeId = mapCallType(cursor.getInt(typeIndex));
                    if ((typeId == 10) &&
                            (Build.MODEL.startsWith("MI") ||
                                    Build.MODEL.startsWith("Redmi"))) {
                        continue;
                    }
                    if ((typeId < CallLog.Calls.INCOMING_TYPE) || (typeId >= 800)) {
                        continue;
                    }
                    String phone = null;
                    if ((numberColumnIndex != -1) && !cursor.isNull(numberColumnIndex)) {
                        phone = cursor.getString(numberColumnIndex);
                        if ((phone.length() == 0) || (phone.charAt(0) == '-')) {
                            phone = null;
                        }
                    }
                    if ((typeId == 10)) {
                        if (Build.MODEL.startsWith("MI")) continue;
                        if (Build.MODEL.startsWith("Redmi")) continue;
                    }
                    CallRecord record = new CallRecord(
                            callId,
                            cursor.getLong(dateIndex),
                            cursor.getLong(durationIndex),
                            typeId,
                            cursor.getString(numberIndex),
                            phone);
                    // Locations come from an indexed record with the same number when one exists,
                    // otherwise from the contact search. A number not yet indexed gets an empty
                    // set entry.
                    Set<CallRecord> set = recordsByNumber.get(record.getPhoneNumber());
                    if (set == null) {
                        set = new HashSet<>(6);
                        recordsByNumber.put(record.getPhoneNumber(), set);
                    }
                    applyLocation(set.isEmpty() ? null : set.iterator().next(), record);
                    result.append(callId, record);
                    cursorCount++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public boolean hasCachedRecords() {
        return !cachedRecords.isEmpty();
    }

    /**
     * Returns false once stage 4 is reached, telling the caller there is no further fallback.
     */
    public boolean advanceQueryStage() {
        if (queryStage < 4) {
            queryStage++;
            return true;
        }
        return false;
    }

    /**
     * Re-runs the contact search once per indexed number and collects every record whose location
     * changed.
     */
    public Set<CallRecord> collectChanged() {
        Set<CallRecord> changed = new HashSet<>(cachedRecords.size());
        for (Set<CallRecord> numberRecords : recordsByNumber.values()) {
            if (updateLocations(numberRecords)) {
                changed.addAll(numberRecords);
            }
        }
        return changed;
    }

    private static class InstanceHolder {
        static CallLogManager INSTANCE = new CallLogManager();
    }

    /**
     * readCursor always passes null for updated, so only added and removed carry data from that
     * path.
     */
    public class CallLogChanges extends Snapshot {
        public final LongSparseArray<CallRecord> added;
        public final Set<CallRecord> updated;
        public final LongSparseArray<CallRecord> removed;

        private CallLogChanges(
                LongSparseArray<CallRecord> added,
                Set<CallRecord> modified,
                LongSparseArray<CallRecord> deleted) {
            this.added = added;
            this.updated = modified;
            this.removed = deleted;
        }

        @Override
        public boolean needsTransform() {
            return hasAdded() || hasUpdated() || hasRemoved();
        }

        public boolean hasAdded() {
            return (added != null) && !added.isEmpty();
        }

        public boolean hasUpdated() {
            return (updated != null) && !updated.isEmpty();
        }

        public boolean hasRemoved() {
            return (removed != null) && !removed.isEmpty();
        }

        @Override
        public String toString() {
            return "";
        }
    }

}
