/*
 * Keeps a static in-memory mirror of the device contacts, fed by three cursors: contact rows
 * through loadContacts, raw contacts with their accounts through ContactAccountLoader, and data
 * rows through ContactFieldLoader. Each loader compares its cursor with the cached state and
 * applies only the additions, removals and changes, noting affected contacts in result sets that
 * callers read afterwards. Fields reach a contact through the raw-contact map, so contacts and raw
 * contacts have to be loaded before fields. Other methods answer lookups, filter contacts by
 * account, run cancellable searches, resolve account labels and icons, save the account selection
 * and load photos through a per-contact cache.
 */
package net.bravidor.engine.data;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.Contact.ContactEntry;
import net.bravidor.calllog.Contact.EmailEntry;
import net.bravidor.calllog.Contact.ExtraEntry;
import net.bravidor.calllog.Contact.GroupEntry;
import net.bravidor.calllog.Contact.ImEntry;
import net.bravidor.calllog.Contact.NameEntry;
import net.bravidor.calllog.Contact.NicknameEntry;
import net.bravidor.calllog.Contact.OrganizationEntry;
import net.bravidor.calllog.Contact.PhoneEntry;
import net.bravidor.calllog.Contact.PhotoEntry;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.calllog.TimeRange;
import net.bravidor.engine.AccountInfo;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.LongSparseArray;
import net.bravidor.engine.ThreadedTask;
import net.bravidor.module.contacts.ContactsLayout;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.BitmapUtils;

/**
 * All contact state lives in static fields. The private singleton only carries label resource ids,
 * the account selection, the phones-only flag and the blob-query flag. Static methods that write
 * getInstance().contacts or similar still reach the same static fields.
 */
public class ContactData {
    // 字段信息获取任务
    public static class ContactFieldLoader {
        /**
         * Compares a data-table cursor with contactFields, keyed by data row id. A row is new when
         * no entry is cached under its id, a replacement when the cached entry's version differs,
         * and skipped when the versions match. Ids that are cached but absent from the cursor are
         * removed. Entries are attached to or detached from their contact, and that contact goes
         * into changedContacts. A field whose raw contact or contact is unknown at this point is
         * cached but never attached, and later loads skip it while its version stays the same.
         */
        public static void loadFields(Cursor cursor) {
            if (cursor == null) return;
            try {
                // A loader hands its cursor over again when the activity restarts, so every read
                // starts before the first row.
                cursor.moveToPosition(-1);
                final int _ID                 = cursor.getColumnIndex(BaseColumns._ID);
                final int RAW_CONTACT_ID      = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
                final int MIMETYPE            = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                final int DATA1               = cursor.getColumnIndex(ContactsContract.Data.DATA1);
                final int FAMILY_NAME         = cursor.getColumnIndex(ContactsContract.Data.DATA2);
                final int GIVEN_NAME          = cursor.getColumnIndex(ContactsContract.Data.DATA3);
                final int PREFIX              = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX);
                final int MIDDLE_NAME         = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
                final int SUFFIX              = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX);
                final int DATA2               = cursor.getColumnIndex(ContactsContract.Data.DATA2);
                final int DATA3               = cursor.getColumnIndex(ContactsContract.Data.DATA3);
                final int DATA4               = cursor.getColumnIndex(ContactsContract.Data.DATA4);
                final int DATA5               = cursor.getColumnIndex(ContactsContract.Data.DATA5);
                final int DATA6               = cursor.getColumnIndex(ContactsContract.Data.DATA6);
                final int IS_PRIMARY          = cursor.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
                final int IS_SUPER_PRIMARY    = cursor.getColumnIndex(ContactsContract.Data.IS_SUPER_PRIMARY);
                final int DATA_VERSION        = cursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);
                final int PHOTO_FILE_ID       = cursor.getColumnIndex(ContactsContract.Data.DATA14);
                // Total rows, compared below with the new plus cached entries to decide whether
                // any field was removed.
                final int count = cursor.getCount();
                // Head-room over the row count for the first full load: 1,000 rows give room for
                // 5,096 entries before the array has to grow.
                int cacheSize = count + 4096;
                List<ExtraDataKind> dataKinds = null;
                // Pre-sized only when the cache is empty, that is on the first load, when every
                // row is new. Later loads allocate it on the first new row.
                LongSparseArray<ContactEntry> newFields = contactFields.isEmpty()? new LongSparseArray<>(cacheSize): null;
                List<Pair<ContactEntry, ContactEntry>> changedFields = null;
                while (cursor.moveToNext()) {
                    try {
                        final long dataId = cursor.getLong(_ID);
                        final int version = cursor.getInt(DATA_VERSION);
                        final ContactEntry currEntry = contactFields.getValue(dataId);
                        // The cached entry's sort order holds the DATA_VERSION it was built from,
                        // so an equal version means the row is unchanged. With cached version 3, a
                        // row at version 3 is skipped and a row at version 4 becomes a
                        // replacement.
                        if (currEntry != null && currEntry.getSortOrder() == version) {
                            continue;
                        }
                        ContactEntry entry = null;
                        final String mimeType = cursor.getString(MIMETYPE);
                        // Each built-in mime type copies its DATA columns into its own entry type.
                        // Any other mime type is matched against the sync-adapter kinds and ends
                        // as OTHER if no adapter declares it.
                        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            PhoneEntry pEntry = new PhoneEntry();
                            pEntry.setNumber(cursor.getString(DATA1));
                            pEntry.setType(cursor.getInt(DATA2));
                            pEntry.setSubValue(cursor.getString(DATA3));
                            entry = pEntry;
                        } else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            NameEntry nEntry = new NameEntry();
                            nEntry.setMiddleName(cursor.getString(MIDDLE_NAME));
                            nEntry.setFamilyName(cursor.getString(FAMILY_NAME));
                            nEntry.setGivenName(cursor.getString(GIVEN_NAME));
                            nEntry.setPrefix(cursor.getString(PREFIX));
                            nEntry.setSuffix(cursor.getString(SUFFIX));
                            entry = nEntry;
                        } else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            GroupEntry gEntry = new GroupEntry();
                            gEntry.setGroupId(cursor.getLong(DATA1));
                            entry = gEntry;
                        } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            PhotoEntry pEntry = new PhotoEntry();
                            // The index is -1 when the cursor has no DATA14 column, and a null
                            // value leaves the photo id unset.
                            if (PHOTO_FILE_ID != -1 && !cursor.isNull(PHOTO_FILE_ID)) {
                                pEntry.setPhotoId(cursor.getLong(PHOTO_FILE_ID));
                            }
                            entry = pEntry;
                        } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            OrganizationEntry oEntry = new OrganizationEntry();
                            oEntry.setCompany(cursor.getString(DATA1));
                            oEntry.setType(cursor.getInt(DATA2));
                            oEntry.setSubValue(cursor.getString(DATA3));
                            oEntry.setTitle(cursor.getString(DATA4));
                            oEntry.setDepartment(cursor.getString(DATA5));
                            entry = oEntry;
                        } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            entry = new EmailEntry();
                            entry.setValue(cursor.getString(DATA1));
                            entry.setType(cursor.getInt(DATA2));
                            entry.setSubValue(cursor.getString(DATA3));
                        } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            entry = new ContactEntry(Contact.DataKind.EVENT);
                            entry.setValue(cursor.getString(DATA1));
                            entry.setType(cursor.getInt(DATA2));
                            entry.setSubValue(cursor.getString(DATA3));
                        } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            final String value = cursor.getString(DATA1);
                            entry = new ContactEntry(Contact.DataKind.NOTE);
                            // A note is kept only when it is non-empty and not wrapped in angle
                            // brackets. "<x>" leaves the entry without a value, while "<x" or "x>"
                            // is kept.
                            if (!TextUtils.isEmpty(value) && (value.charAt(0) != '<' || value.charAt(value.length() - 1) != '>')) {
                                entry.setValue(value);
                            }
                        } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            entry = new ContactEntry(Contact.DataKind.ADDRESS);
                            entry.setType(cursor.getInt(DATA2));
                            entry.setValue(cursor.getString(DATA1));
                            entry.setSubValue(cursor.getString(DATA3));
                        } else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            ImEntry iEntry = new ImEntry();
                            iEntry.setValue(cursor.getString(DATA1));
                            iEntry.setType(cursor.getInt(DATA2));
                            iEntry.setProtocol(cursor.getInt(DATA5));
                            iEntry.setCustomLabel(cursor.getString(DATA6));
                            iEntry.setSubValue(cursor.getString(DATA3));
                            entry = iEntry;
                        } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            entry = new ContactEntry(Contact.DataKind.WEB);
                            entry.setValue(cursor.getString(DATA1));
                            entry.setType(cursor.getInt(DATA2));
                            entry.setSubValue(cursor.getString(DATA3));
                        } else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            entry = new NicknameEntry(cursor.getString(DATA1));
                            entry.setType(cursor.getInt(DATA2));
                            entry.setSubValue(cursor.getString(DATA3));
                        } else if (ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            entry = new ContactEntry(Contact.DataKind.RELATION);
                            entry.setValue(cursor.getString(DATA1));
                            entry.setType(cursor.getInt(DATA2));
                            entry.setSubValue(cursor.getString(DATA3));
                        } else if (ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            entry = new ContactEntry(Contact.DataKind.SIP);
                            entry.setValue(cursor.getString(DATA1));
                            entry.setType(cursor.getInt(DATA2));
                            entry.setSubValue(cursor.getString(DATA3));
                        } else {
                            // Sync-adapter kinds are read once per call, on the first unrecognised
                            // mime type. Their column indexes are resolved against this cursor
                            // because they depend on its projection.
                            if (dataKinds == null) {
                                dataKinds = ExtraDataKind.loadDataKinds();
                                for (ExtraDataKind dataKind : dataKinds) {
                                    // An empty column name, or one missing from the cursor, gives
                                    // -1, which later yields a null text instead of a read.
                                    dataKind.summaryColumnIndex =  TextUtils.isEmpty(dataKind.summaryColumn)?  -1: cursor.getColumnIndex(dataKind.summaryColumn);
                                    dataKind.detailColumnIndex  =  TextUtils.isEmpty(dataKind.detailColumn)?   -1: cursor.getColumnIndex(dataKind.detailColumn);
                                }
                            }
                            // The loop does not stop at a match, so when two adapters declare the
                            // same mime type, the later one in the list wins.
                            for (ExtraDataKind dataKind : dataKinds) {
                                if (dataKind.mimeType.equals(mimeType)) {
                                    entry = new ExtraEntry(
                                        dataKind. mimeType,
                                        dataKind. packageName,
                                        dataKind. detailColumnIndex  != -1? cursor.getString(dataKind.detailColumnIndex):  null,
                                        dataKind. summaryColumnIndex != -1? cursor.getString(dataKind.summaryColumnIndex): null,
                                        dataKind. iconRes
                                    );
                                }
                            }
                            if (entry == null) {
                                entry = new ContactEntry(Contact.DataKind.OTHER);
                            }
                        }

                        if (entry == null) continue;
                        entry.setId(dataId);
                        // The data id slot holds the raw contact id, which getContactOfRawContact
                        // uses to find the owning contact.
                        entry.setDataId(cursor.getLong(RAW_CONTACT_ID));
                        // Storing the version here is what lets the next load skip this row while
                        // it is unchanged.
                        entry.setSortOrder(version);
                        entry.setPrimary(cursor.getInt(IS_PRIMARY) != 0);
                        entry.setSuperPrimary(cursor.getInt(IS_SUPER_PRIMARY) != 0);
                        // A missing cached entry means a new field. Otherwise the old and new
                        // entries are paired so the old one can be swapped out of its contact.
                        if (currEntry == null) {
                            if (newFields == null) newFields = new LongSparseArray<>(16);
                            newFields.append(dataId, entry);
                        } else {
                            if (changedFields == null) changedFields = new ArrayList<>(16);
                            changedFields.add(Pair.create(currEntry, entry));
                        }
                    } catch (Exception e) {
                        // A failing row is logged and left out. It counts neither as new nor as
                        // cached, so the removal scan below runs.
                        e.printStackTrace();
                    }
                }
                // 游标中已不存在的字段视为已删除
                LongSparseArray<ContactEntry> removedFields = null;
                final int oldSize = contactFields.size();
                // When every cursor row is either cached or new, count equals new plus old,
                // nothing can have been removed, and the rescan is skipped. With 100 cached, 5 new
                // and 103 rows, the sum 105 differs, and the rescan finds the 2 missing ids.
                if (count != (newFields == null ? 0 : newFields.size()) + oldSize) {
                    // The backup array is reused as scratch. It starts as a full copy, and every
                    // id still in the cursor is deleted from it, leaving only the removed fields.
                    contactFieldsBackup.copyFrom(contactFields);
                    removedFields = contactFieldsBackup;
                    if (cursor.moveToFirst()) {
                        do {
                            removedFields.delete(cursor.getLong(_ID));
                        } while (cursor.moveToNext());
                    }
                }
                // 新元素添加到联系人
                if (newFields != null) {
                    // Grows the cache once for all new entries instead of on each append.
                    contactFields.ensureCapacity(contactFields.size() + newFields.size());
                    for (int i = 0; i < newFields.size(); ++i) {
                        final ContactEntry entry = newFields.valueAt(i);
                        final long rawContactId = entry.getDataId();
                        // The contact is found through rawContacts and contactsById, so both must
                        // already hold this raw contact and its contact.
                        final Contact contact = getContactOfRawContact(rawContactId);
                        if (contact != null) {
                            contact.addEntry(entry);
                            changedContacts.add(contact);
                            // With several new fields for one contact, the last one processed sets
                            // the contact's raw contact id.
                            contact.setRawContactId(rawContactId);
                        }
                        contactFields.append(newFields.valueAt(i).getId(), entry);
                    }
                }
                // 从联系人中移除已删除的字段
                if (removedFields != null) {
                    for (int i = 0; i < removedFields.size(); ++i) {
                        final ContactEntry entry = removedFields.valueAt(i);
                        final Contact contact = getContactOfRawContact(entry.getDataId());
                        if (contact != null) {
                            contact.removeEntry(entry);
                            changedContacts.add(contact);
                        }
                        // The field is dropped from the cache even when its contact could not be
                        // found.
                        contactFields.delete(removedFields.valueAt(i).getId());
                    }
                }
                // 替换已改变的字段
                if (changedFields != null) {
                    for (final Pair<ContactEntry, ContactEntry> pair : changedFields) {
                        final Contact contact = getContactOfRawContact(pair.first.getDataId());
                        if (contact != null) {
                            // The old entry is removed before the new one is added, so the contact
                            // never holds both versions; the cache key stays the data row id.
                            contact.removeEntry(pair.first);
                            contact.addEntry(pair.second);
                            changedContacts.add(contact);
                        }
                        contactFields.delete(pair.first.getId());
                        contactFields.append(pair.first.getId(), pair.second);
                    }
                }
                if (DEBUG) Log.d(TAG, "ContactField load size " + contactFields.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One custom data kind declared in a sync adapter's contacts-structure XML: its mime type,
     * owning package, icon, and the column names used for its detail and summary text. The two
     * index fields are filled per cursor by the loaders and are -1 when the column cannot be used.
     */
    static class ExtraDataKind {
        String packageName;
        String mimeType;
        /**
         * -1 stands for no declared icon and is also the default passed to
         * getAttributeResourceValue.
         */
        int iconRes = -1;
        String summaryColumn;
        String detailColumn;
        boolean detailSocialSummary;
        int summaryColumnIndex;
        int detailColumnIndex;

        /**
         * Queries every service that handles the SyncAdapter intent, together with its meta-data,
         * opens its CONTACTS_STRUCTURE XML, and collects each ContactsDataKind element found
         * anywhere under the ContactsSource root. A new list is built on each call. A service
         * without that meta-data, or with a different root element, contributes nothing.
         */
        static List<ExtraDataKind> loadDataKinds() {
            ArrayList<ExtraDataKind> dataKinds = new ArrayList<>();
            final PackageManager pm = XPhoneApp.getContext().getPackageManager();
            final Intent intent = new Intent("android.content.SyncAdapter");
            final List<ResolveInfo> list = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
            for (ResolveInfo resolveInfo : list) {
                final ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                XmlResourceParser parser = serviceInfo.loadXmlMetaData(pm, "android.provider.CONTACTS_STRUCTURE");
                if (parser != null) {
                    final AttributeSet attrs = Xml.asAttributeSet(parser);
                    try {
                        int type;
                        // Skips the prolog to the first start tag, or stops at an empty document.
                        while (true) {
                            type = parser.next();
                            if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                        }
                        // Moves on to the next service when the root is not ContactsSource.
                        if (type != XmlPullParser.START_TAG || !"ContactsSource".equals(parser.getName())) {
                            continue;
                        }
                        // Parsing stops at the end tag that closes the root, found by comparing
                        // depths.
                        final int depth = parser.getDepth();
                        while (true) {
                            int tagType = parser.next();
                            if ((tagType == XmlPullParser.END_TAG && parser.getDepth() <= depth) || tagType == XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                            // End tags, text events (which have no name) and other elements are
                            // passed over.
                            if (tagType == XmlPullParser.END_TAG || !"ContactsDataKind".equals(parser.getName())) {
                                continue;
                            }
                            final ExtraDataKind dataKind = new ExtraDataKind();
                            // attrs is a view over the parser, so it reports the attributes of the
                            // current ContactsDataKind element.
                            final int attrCount = attrs.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                final String attrName = attrs.getAttributeName(i);
                                if (TextUtils.equals(attrName, "mimeType")) {
                                    dataKind.mimeType = attrs.getAttributeValue(i);
                                } else if (TextUtils.equals(attrName, "icon")) {
                                    dataKind.iconRes = attrs.getAttributeResourceValue(i, -1);
                                } else if (TextUtils.equals(attrName, "summaryColumn")) {
                                    dataKind.summaryColumn = attrs.getAttributeValue(i);
                                } else if (TextUtils.equals(attrName, "detailColumn")) {
                                    dataKind.detailColumn = attrs.getAttributeValue(i);
                                } else if (TextUtils.equals(attrName, "detailSocialSummary")) {
                                    dataKind.detailSocialSummary = attrs.getAttributeBooleanValue(i, false);
                                }
                            }
                            // Kinds without a mime type are dropped; the loaders call
                            // mimeType.equals on every kind, so they rely on it being set.
                            if (!TextUtils.isEmpty(dataKind.mimeType)) {
                                dataKind.packageName = serviceInfo.packageName;
                                dataKinds.add(dataKind);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // A parse error ends only that service's XML. Kinds added before it stay in the list,
            // and the next service is read.
            return dataKinds;
        }
    }

    // 账号信息获取任务
    public static class ContactAccountLoader {
        /**
         * Compares a raw-contacts cursor with rawContacts, where each TimeRange holds the raw
         * contact id as start, the contact id as end and the account as info. Every account seen
         * is added to accountTypes. On the first call with a cursor, the saved account selection
         * from loadAccounts is resolved into visibleAccounts.
         */
        public static void loadRawContacts(Cursor cursor) {
            if (cursor == null) return;
            try {
                // A loader hands its cursor over again when the activity restarts, so every read
                // starts before the first row.
                cursor.moveToPosition(-1);
                final int _ID  = cursor.getColumnIndex(BaseColumns._ID);
                final int CID  = cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
                final int ANI  = cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME);
                final int ATN  = cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE);
                final int count = cursor.getCount();
                // Pre-sized only on the first load, when the map is empty and every row will be
                // new.
                LongSparseArray<TimeRange> newRange = rawContacts.isEmpty()?  new LongSparseArray<TimeRange>(count + 128): null;
                List<Pair<TimeRange, TimeRange>> changedRange = null;
                while (cursor.moveToNext()) {
                    try {
                        final long rawContactId = cursor.getLong(_ID);
                        final long contactId = cursor.getLong(CID);
                        final TimeRange oldRange = rawContacts.getValue(rawContactId);
                        if (oldRange != null) {
                            // An unchanged contact id means there is nothing to do. A raw contact
                            // that moved to another contact is paired with a range that keeps its
                            // old account.
                            if (oldRange.getEnd() == contactId) {
                                continue;
                            }
                            if (changedRange == null) changedRange = new ArrayList<>(4);
                            changedRange.add(Pair.create(oldRange, new TimeRange(rawContactId, contactId, oldRange.getInfo())));
                        }
                        // A moved raw contact also reaches this point and is put into newRange
                        // with its freshly read account.
                        final String name = cursor.getString(ANI);
                        // Null account names and types become empty strings, so raw contacts
                        // without an account all share AccountInfo("", "").
                        final String accountName = name == null? "": name;
                        final String type = cursor.getString(ATN);
                        final String accountType = type == null? "": type;
                        final AccountInfo accountInfo = new AccountInfo(accountName, accountType);
                        boolean found = false;
                        // A scan with equals keeps one AccountInfo per distinct account. Entries
                        // are never removed, so accountTypes only grows.
                        for (AccountInfo info : accountTypes) {
                            if (info.equals(accountInfo)) {
                                found = true;
                            }
                        }
                        if (!found) {
                            accountTypes.add(accountInfo);
                        }
                        TimeRange contact2Account = new TimeRange(rawContactId, contactId, accountInfo);
                        // Allocated lazily on later loads, when most rows are already cached.
                        if (newRange == null) newRange = new LongSparseArray<>();
                        newRange.append(rawContactId, contact2Account);
                    } catch (Exception ignored) {
                    }
                }
                // 游标中已不存在的原始联系人视为已删除
                LongSparseArray<TimeRange> removedRange = null;
                final int oldSize = rawContacts.size();
                // Same shortcut as for fields: if every row is cached or new, nothing was removed
                // and the cursor is not walked again.
                if (count != (newRange == null ? 0 : newRange.size()) + oldSize) {
                    rawContactsBackup.copyFrom(rawContacts);
                    removedRange = rawContactsBackup;
                    if (cursor.moveToFirst()) {
                        do {
                            removedRange.delete(cursor.getLong(_ID));
                        } while (cursor.moveToNext());
                    }
                }
                if (newRange != null) {
                    rawContacts.ensureCapacity(rawContacts.size() + newRange.size());
                    for (int i = 0; i < newRange.size(); ++i) {
                        // Keyed by the range start, that is the raw contact id.
                        rawContacts.append(newRange.valueAt(i).getStart(), newRange.valueAt(i));
                    }
                }
                if (removedRange != null) {
                    for (int i = 0; i < removedRange.size(); ++i) {
                        rawContacts.delete(removedRange.valueAt(i).getStart());
                    }
                }
                if (changedRange != null) {
                    // Pairs are applied last, so for a moved raw contact the stored range is the
                    // pair's: the contact id from the cursor and the account from before.
                    for (Pair<TimeRange, TimeRange> pair : changedRange) {
                        rawContacts.delete(pair.first.getStart());
                        rawContacts.append(pair.second.getStart(), pair.second);
                    }
                }
            } catch (Exception ignored) {
            }
            // accountsPending starts true and is cleared here, so the selection read by
            // loadAccounts is applied once, on the first call that gets past the null-cursor
            // check; a later loadAccounts only refills pendingAccounts. A saved account that is
            // not among the collected accounts is dropped, and with nothing saved, visibleAccounts
            // ends up empty.
            if (accountsPending) {
                getInstance().visibleAccounts.clear();
                for (AccountInfo info : pendingAccounts) {
                    if (accountTypes.contains(info)) {
                        getInstance().visibleAccounts.add(info);
                    }
                }
                pendingAccounts.clear();
                accountsPending = false;
            }
        }
    }

    // 搜索结果监听器
    public interface SearchListener {
        /**
         * Receives the ordered matches of one search together with the string they were computed
         * for. The matches are null when the search reported failure.
         */
        void onSearchResults(TreeSet<ContactSearch.SearchMatch> results, String searchString);
    }

    private static boolean accountsPending = true;
    private static final List<SearchListener> listeners = new ArrayList<>();
    /**
     * At most one search is tracked; startSearch cancels the previous task before replacing it.
     */
    private static ThreadedTask<TreeSet<ContactSearch.SearchMatch>> searchTask;
    /**
     * Task id allocated once for the class and reused by every search task.
     */
    private static final int searchTaskId = ThreadedTask.allocateId();

    public static void addListener(SearchListener listener) {
        // Removing first keeps each listener registered once and moves it to the end of the
        // notification order.
        listeners.remove(listener);
        listeners.add(listener);
    }
    public static void removeListener(SearchListener listener) {
        listeners.remove(listener);
    }

    // =============================================================================================
    // 单例实例
    // =============================================================================================
    private static class Holder {
        static ContactData instance = new ContactData();
    }
    public static ContactData getInstance() {
        // The holder class is initialised on first access, so the class loader creates the
        // instance lazily and once.
        return Holder.instance;
    }
    // =============================================================================================

    // ContactData数据信息
    static boolean DEBUG = true;
    static final String TAG = ContactData.class.getSimpleName();
    private static final int labelTaskId = ThreadedTask.allocateId();
    /**
     * Set to false for the rest of the process the first time the UNION photo query throws or
     * returns no cursor.
     */
    private boolean blobQuerySupported = true;
    /**
     * Refreshed from the CONTACTS_WITH_PHONES flag by getPhoneContacts before every collection.
     */
    private boolean phonesOnly = false;

    /**
     * Resource ids for device and SIM account labels and names. They stay 0 until
     * setLabelResources is called, and the account label methods read them.
     */
    private int phoneLabelRes;
    private int phoneNameRes;
    private int simLabelRes;
    private int simNameRes;

    /**
     * Replaced wholesale by setVisibleAccounts, and rebuilt from the saved selection by the first
     * raw-contact load.
     */
    private ArrayList<AccountInfo> visibleAccounts = new ArrayList<>();
    private HashSet<ContactGroup> selectedGroups = new HashSet<>();
    private HashSet<Contact> selectedContacts = new HashSet<>();

    // 图片缓存
    private static Paint roundPaint;
    /**
     * Photos keyed by contact id; entries are only removed by clearPhotoCache.
     */
    private static HashMap<Long, Bitmap> photoCache = new HashMap<>();
    /**
     * Contact ids whose photo lookup failed at every source. loadPhoto appends on every full miss,
     * consults the list only when caching, and scans it linearly.
     */
    private static ArrayList<Long> missingPhotoIds = new ArrayList<>();

    // 联系人字段类型
    private static Contact.DataKind[] dataKinds = {
        Contact.DataKind.PHONE, Contact.DataKind.NICKNAME, Contact.DataKind.RELATION, Contact.DataKind.ORGANIZATION, Contact.DataKind.NOTE,
        Contact.DataKind.EMAIL, Contact.DataKind.IM, Contact.DataKind.WEB, Contact.DataKind.ADDRESS
    };

    // 所有联系人的集合
    private static List<Contact> contacts = new ArrayList<>();
    private static Map<Long, Contact> contactsById = new HashMap<>();
    // 此次加载操作发生改变的联系人
    private static List<Contact>  newContacts = new ArrayList<>();
    private static Set<Contact>   removedContacts = new HashSet<>();
    private static Set<Contact>   changedContacts = new HashSet<>();
    // 联系人和账号对应表
    private static LongSparseArray<TimeRange> rawContacts = new LongSparseArray<>();
    private static LongSparseArray<TimeRange> rawContactsBackup = new LongSparseArray<>();
    // 联系人字段缓存
    private static LongSparseArray<ContactEntry> contactFields = new LongSparseArray<>();
    private static LongSparseArray<ContactEntry> contactFieldsBackup = new LongSparseArray<>();
    // 所有账号信息
    private static final HashSet<AccountInfo> accountTypes = new HashSet<>();
    /**
     * Account selection read by loadAccounts, waiting for the first raw-contact load.
     */
    private static ArrayList<AccountInfo> pendingAccounts = new ArrayList<>();

    private ContactData() {
    }

    // 更新数据行的值及主要标记, 返回更新的行数
    public static int updateData(long dataId, String value, Boolean primary) {
        // Writes straight to the provider and leaves the in-memory cache alone. A null primary
        // leaves both primary flags untouched; otherwise IS_PRIMARY and IS_SUPER_PRIMARY are set
        // together. A null value leaves DATA1 untouched. A dataId of -1, or any exception, returns
        // 0.
        int updated = 0;
        if (dataId != -1L) {
            try {
                ContentValues values = new ContentValues();
                if (primary != null) {
                    values.put(ContactsContract.Data.IS_PRIMARY, primary ? 1 : 0);
                    values.put(ContactsContract.Data.IS_SUPER_PRIMARY, primary ? 1 : 0);
                }
                if (value != null) {
                    values.put(ContactsContract.Data.DATA1, value);
                }
                Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                updated = XPhoneApp.getContext().getContentResolver().update(uri, values, null, null);
            } catch (Exception ignored) {
            }
        }
        return updated;
    }

    public static void startSearch(final String searchString) {
        // Only one search runs: the previous task is cancelled so its late results are not
        // delivered.
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = new ThreadedTask<TreeSet<ContactSearch.SearchMatch>>(searchTaskId, false) {
            @Override
            protected TreeSet<ContactSearch.SearchMatch> compute() {
                return buildSearchResults();
            }

            @Override
            protected void onResult(TreeSet<ContactSearch.SearchMatch> object) {
                // A cancelled task delivers nothing. Otherwise every listener receives the same
                // set, together with the search string captured when the search started.
                if (!isCancelled()) {
                    for (SearchListener listener : listeners) {
                        listener.onSearchResults(object, searchString);
                    }
                }
            }

            protected TreeSet<ContactSearch.SearchMatch> buildSearchResults() {
                // Matches are kept in the order given by ContactSearch.byNameSection.
                TreeSet<ContactSearch.SearchMatch> searchResults = new TreeSet<>(ContactSearch.byNameSection);
                List<Contact> contacts = new ArrayList<>();
                // With the hidden-contacts flag, the whole contact list is searched; otherwise the
                // account- and phone-filtered set is. Either way, a copy is searched.
                contacts.addAll(Settings2.getInstance().isFlagEnabled(Settings2.Flag.CONTACTS_SEARCH_IN_HIDED_CONTACTS)? getContactsList(): getPhoneContacts());
                // The task itself is passed along. When searchContacts returns false, the
                // listeners are given null instead of partial results.
                return ContactSearch.searchContacts(false, searchString, contacts, searchResults, this)? searchResults: null;
            }
        };
        searchTask.start2();
    }

    // 获取对 CONTACTS_WITH_PHONES 设置和账号设置做出响应的联系人集合
    public static List<Contact> getPhoneContacts() {
        // Reads the phones-only flag before collecting, so each call reflects the current setting.
        // The result is a new list in name order.
        getInstance().phonesOnly = Settings2.getInstance().isFlagEnabled(Settings2.Flag.CONTACTS_WITH_PHONES);
        return new ArrayList<>(getInstance().collectVisibleContacts());
    }
    // 获取总的联系人个数.
    public static int getContactCount() {
        return getInstance().contacts.size();
    }

    // 获取所有联系人的集合
    public static List<Contact> getContactsList() {
        // Returns the live list that loadContacts mutates and re-sorts, not a copy.
        return getInstance().contacts;
    }

    // 按Id、名称和号码查找联系人
    public static Contact findContactByNameAndPhone(long contactId, String name, String number) {
        // The id hit is accepted when either the name or the mobile-or-first number matches, so a
        // renamed contact with the same number is still found. Otherwise the list is scanned from
        // the end for a contact that matches both name and number.
        Contact contact = getInstance().contactsById.get(contactId);
        if (contact != null) {
            if (TextUtils.equals(name, contact.getName())) {
                return contact;
            }
            final PhoneEntry entry = contact.getPrimaryPhone(Contact.PhonePick.MOBILE_OR_FIRST);
            // A contact without phones compares as "", so it matches only an empty number, not
            // null.
            final String compatValue = entry == null ? "" : entry.getNumber();
            if (TextUtils.equals(compatValue, number)) {
                return contact;
            }
        }
        final List<Contact> contacts = getInstance().contacts;
        for (int i = contacts.size() - 1; i >= 0; --i) {
            contact = contacts.get(i);
            if (TextUtils.equals(name, contact.getName())) {
                final PhoneEntry entry = contact.getPrimaryPhone(Contact.PhonePick.MOBILE_OR_FIRST);
                final String compatValue = entry == null ? "" : entry.getNumber();
                if (TextUtils.equals(compatValue, number)) {
                    return contact;
                }
            }
        }
        return null;
    }

    public static HashSet<AccountInfo> getAccountTypes() {
        // Live set that grows as raw-contact loads see new accounts.
        return getInstance().accountTypes;
    }

    private TreeSet<Contact> collectVisibleContacts() {
        // Starts from every known account and removes those in visibleAccounts. A contact is
        // collected when one of its raw contacts belongs to an account left in this set. With
        // accounts A and B and visibleAccounts [A], only contacts that have a raw contact in B are
        // collected.
        HashSet<AccountInfo> hiddenAccounts = (HashSet<AccountInfo>) accountTypes.clone();
        hiddenAccounts.removeAll(visibleAccounts);
        // The TreeSet gives name order and adds a contact with raw contacts in several such
        // accounts only once. Contacts that the comparator ranks equal also collapse into one.
        TreeSet<Contact> collectedContacts = new TreeSet<>(DataSorter.ITEM_NAME_ORDER);
        for (int i = rawContacts.size() - 1; i >= 0; --i) {
            TimeRange range = rawContacts.valueAt(i);
            if (hiddenAccounts.contains(range.getInfo())) {
                Contact contact = contactsById.get(range.getEnd());
                // With phonesOnly set, contacts without any phone entry are left out. Raw contacts
                // whose contact is not loaded are skipped.
                if (contact != null && (!phonesOnly || contact.countEntries(Contact.DataKind.PHONE) != 0)) {
                    collectedContacts.add(contact);
                }
            }
        }
        return collectedContacts;
    }

    public void setLabelResources(int labelPhoneRes, int namePhoneRes, int labelSimRes, int nameSimRes) {
        phoneLabelRes = labelPhoneRes;
        phoneNameRes = namePhoneRes;
        simLabelRes = labelSimRes;
        simNameRes = nameSimRes;
    }

    public static void cancelSearch() {
        // Cancelling keeps the pending results from reaching listeners; the task reference itself
        // is kept.
        if (searchTask != null) {
            searchTask.cancel();
        }
    }

    public static String getAccountLabel(AccountInfo accountInfo) {
        // Device and SIM accounts use the label resources set by setLabelResources. Other accounts
        // take the label of the authenticator with the same type, read from that package's
        // resources. If loading it fails or no authenticator matches, the raw type name is
        // returned.
        if (accountInfo.isDevice()) {
            return XPhoneApp.getContext().getString(getInstance().phoneLabelRes);
        } else if (accountInfo.isSim()) {
            return XPhoneApp.getContext().getString(getInstance().simLabelRes);
        }
        final AuthenticatorDescription[] types =  AccountManager.get(XPhoneApp.getContext()).getAuthenticatorTypes();
        for (AuthenticatorDescription type : types) {
            if (TextUtils.equals(type.type, accountInfo.getTypeName())) {
                try {
                    final Context sourceContext = XPhoneApp.getContext().createPackageContext(type.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    return sourceContext.getResources().getText(type.labelId).toString();
                } catch (Exception ignored) {
                    // A failure ends the search rather than trying another authenticator with the
                    // same type.
                    break;
                }
            }
        }
        return accountInfo.getTypeName();
    }

    public static String getAccountDisplayName(AccountInfo accountInfo) {
        if (accountInfo.isDevice()) {
            // Device and SIM accounts get the configured name resources; other accounts use their
            // account name.
            return XPhoneApp.getContext().getString(getInstance().phoneNameRes);
        } else if (accountInfo.isSim()) {
            return XPhoneApp.getContext().getString(getInstance().simNameRes);
        }
        return accountInfo.getName();
    }

    public static Bitmap getAccountIcon(AccountInfo accountInfo, int size) {
        // A matching authenticator's icon wins, scaled to size by size. The cast fails for a
        // drawable that is not a BitmapDrawable; the SIM or phone fallback is then used, or null
        // for other accounts.
        AuthenticatorDescription[] types =  AccountManager.get(XPhoneApp.getContext()).getAuthenticatorTypes();
        for (AuthenticatorDescription type : types) {
            if (TextUtils.equals(type.type, accountInfo.getTypeName())) {
                try {
                    final Context sourceContext = XPhoneApp.getContext().createPackageContext(type.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    return Bitmap.createScaledBitmap(((BitmapDrawable) sourceContext.getResources().getDrawable(type.iconId)).getBitmap(), size, size, true);
                } catch (Exception ignored) {
                    break;
                }
            }
        }
        if (accountInfo.isSim()) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) XPhoneApp.getContext().getResources().getDrawable(R.drawable.list_icon_sim_blue)).getBitmap(), size, size, true);
        }
        if (accountInfo.isDevice()) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) XPhoneApp.getContext().getResources().getDrawable(R.drawable.list_icon_phone_mobile)).getBitmap(), size, size, true);
        }
        return null;
    }

    public static void setVisibleAccounts(ArrayList<AccountInfo> accouts) {
        // Stores the given list itself, so later changes by the caller show through. It then saves
        // the preferences and asks settings listeners to reload the data.
        getInstance().visibleAccounts = accouts;
        DataPreferencesManager.markPendingSave();
        DataPreferencesManager.save();
        Settings2.notifyListeners(Settings2.ChangeType.DATA_BASE_RELOAD);
    }
    public static ArrayList<AccountInfo> getVisibleAccounts() {
        return getInstance().visibleAccounts;
    }

    // 保存用户设置的账号信息
    public static void saveAccounts(SharedPreferences.Editor editor) {
        // Writes the count under CF_ACC_CNT and each account's type and name under CF_ACC_<i>T and
        // CF_ACC_<i>N, e.g. CF_ACC_0T and CF_ACC_0N for the first. The editor is not committed
        // here. Keys left from a longer earlier list stay, but lie beyond the stored count.
        final int size = getInstance().visibleAccounts.size();
        editor.putInt("CF_ACC_CNT", size);
        for (int i = 0; i < size; ++i) {
            final String key = "CF_ACC_" + i;
            editor.putString(key + "T", getInstance().visibleAccounts.get(i).getTypeName());
            editor.putString(key + "N", getInstance().visibleAccounts.get(i).getName());
        }
    }
    // 读取用户设置的账号信息
    public static void loadAccounts(SharedPreferences data) {
        // Reads the selection written by saveAccounts into pendingAccounts, which only becomes
        // visibleAccounts at the first raw-contact load. A count of 0 leaves pendingAccounts
        // empty.
        final int count = data.getInt("CF_ACC_CNT", 0);
        getInstance().pendingAccounts.clear();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            final String key = "CF_ACC_" + i;
            final String type = data.getString(key + "T", "");
            final String name = data.getString(key + "N", "");
            // AccountInfo takes the name before the type, the same order loadRawContacts uses.
            AccountInfo visibleAcc = new AccountInfo(name, type);
            pendingAccounts.add(visibleAcc);
        }
    }

    // 清除照片缓存
    public static void clearPhotoCache() {
        // Both are cleared together, so contacts marked as missing are looked up again.
        photoCache.clear();
        missingPhotoIds.clear();
    }

    // 获取加载结果
    public static Set<Contact> getChangedContacts() {
        // Live set from the latest load, replaced by each loadContacts.
        return changedContacts;
    }
    // 获取加载结果
    public static Set<Contact> getRemovedContacts() {
        return removedContacts;
    }


    public static ArrayList<Long> getRawContactIds(Contact contact) {
        // Scans every raw contact for the contact id, so the cost grows with the number of raw
        // contacts. Ids come out from the highest array index down.
        ArrayList<Long>  rawIdArray = new ArrayList<>(16);
        for (int i = rawContacts.size() - 1; i >= 0; --i) {
            final TimeRange range = rawContacts.valueAt(i);
            if (range.getEnd() == contact.getId()) {
                rawIdArray.add(range.getStart());
            }
        }
        return rawIdArray;
    }

    // 根据RawContact的Id获取联系人
    private static Contact getContactOfRawContact(long rawContactId) {
        // Two lookups: raw contact to contact id, then id to loaded contact. Returns null when
        // either is unknown.
        TimeRange timeRange = rawContacts.getValue(rawContactId);
        return timeRange == null? null: contactsById.get(timeRange.getEnd());
    }
    // 根据RawContact的Id获取原始联系人的Account
    public static AccountInfo getAccountOfRawContact(long rawContactId) {
        final TimeRange range = rawContacts.getValue(rawContactId);
        // Null for a raw contact that has not been loaded.
        return range == null? null: range.getInfo();
    }
    // 根据Contact的Id获取Contact
    public static Contact getContactById(long contactId) {
        // A linear scan of the list, unlike getContact, which uses the id map.
        for (Contact contact: contacts) {
            if (contact.getId() == contactId) {
                return contact;
            }
        }
        return null;
    }

    // 根据Id获取联系人
    public static Contact getContact(long contactId) {
        // Lookup by id only, through the id map.
        return findContact(contactId, null);
    }

    // 从lookupKey和联系人Id中获取联系人, 优先HashMap中查找
    public static Contact findContact(long contactId, String lookupKey) {
        // The id map is tried first. With a lookup key, a missing or mismatching hit triggers a
        // scan from the end of the list for that key. If the scan finds nothing, the id hit is
        // returned anyway: id 5 holding key a, asked for key b, yields contact 5, or null when id
        // 5 was not loaded.
        Contact contact = getInstance().contactsById.get(contactId);
        if (lookupKey != null) {
            if (contact == null || !contact.getLookupKey().equals(lookupKey)) {
                final List<Contact> contacts = getInstance().contacts;
                for (int i = contacts.size() - 1; i >= 0; --i) {
                    Contact cachedContact = contacts.get(i);
                    if (lookupKey.equals(cachedContact.getLookupKey())) {
                        return cachedContact;
                    }
                }
            }
        }
        return contact;
    }

    // 从Uri提取联系人及其号码字段的Id
    public static Pair<Contact, Long> getContactFromUri(Uri uri) {
        // Long.decode accepts decimal, 0x hex and leading-zero octal, so "26" and "0x1A" both give
        // 26. It throws NumberFormatException on anything else, which is not caught here.
        Long entryId = uri.getLastPathSegment() == null? null: Long.decode(uri.getLastPathSegment());
        // The segment is taken as a data row id and followed to its raw contact and on to the
        // contact.
        ContactEntry entry = entryId != null && getInstance().contactFields != null ? getInstance().contactFields.getValue(entryId) : null;
        TimeRange timeRange = entry != null && getInstance().rawContacts != null ? getInstance().rawContacts.getValue(entry.getDataId()) : null;
        Contact contact = timeRange == null? null: getContact(timeRange.getEnd());
        if (contact == null) {
            return null;
        } else if (contact.indexOfEntryId(Contact.DataKind.PHONE, entryId) == -1) {
            if (contact.countEntries(Contact.DataKind.PHONE) == 0) {
                return null;
            } else {
                ContactEntry primaryPhone = contact.getFirstEntry(Contact.DataKind.PHONE);
                if (primaryPhone != null) {
                    entryId = primaryPhone.getId();
                }
            }
        }
        return Pair.create(contact, entryId);
    }

    public static int countPhoneContacts() {
        // Counts contacts with at least one phone entry, regardless of account visibility and the
        // phones-only flag.
        int phoneContactCount = 0;
        for (int i = 0; i < contacts.size(); ++i) {
            if (contacts.get(i).countEntries(Contact.DataKind.PHONE) != 0) {
                phoneContactCount ++;
            }
        }
        return phoneContactCount;
    }

    // 从账号类型和账号名称获取账号信息
    public static AccountInfo findAccount(String type, String name) {
        // Compares both type and name against every known account without failing on null; returns
        // null when none matches.
        final Set<AccountInfo> accounts = getInstance().accountTypes;
        for (AccountInfo accountInfo : accounts) {
            if (TextUtils.equals(type, accountInfo.getTypeName()) && TextUtils.equals(name, accountInfo.getName())) {
                return accountInfo;
            }
        }
        return null;
    }

    public static HashSet<Contact> getContactsOfAccount(AccountInfo info) {
        final List<Contact> contacts = getInstance().contacts;
        // Sized for all contacts as an upper bound. A raw contact matches by the same AccountInfo
        // object, or by equal name and type, so its contact is included even when the objects
        // differ.
        HashSet<Contact> inAccount = new HashSet<>(contacts.size());
        for (int i = rawContacts.size() - 1; i >= 0; --i) {
            TimeRange timeRange = rawContacts.valueAt(i);
            if (info == timeRange.getInfo() || (info.getName().equals(timeRange.getInfo().getName()) && info.getTypeName().equals(timeRange.getInfo().getTypeName()))) {
                Contact contact = getInstance().contactsById.get(timeRange.getEnd());
                if (contact != null) {
                    inAccount.add(contact);
                }
            }
        }
        return inAccount;
    }

    // 加载联系人照片
    public static Bitmap loadPhoto(long contactId, long rawContactId, long photoFileId, boolean shouldCache) {
        // Sources are tried in order: the cache and missing list when shouldCache is set, then the
        // display_photo file when photoFileId is non-zero, then the contact's photo stream, then a
        // photo blob from the data table. A total miss records the contact as missing.
        if (shouldCache) {
            Bitmap photo = photoCache.get(contactId);
            if (photo != null && !photo.isRecycled()) {
                return photo;
            }
            // Linear scan of the ids already known to have no photo.
            for (int i = 0; i < missingPhotoIds.size(); i++) {
                if (contactId == missingPhotoIds.get(i)) {
                    return null;
                }
            }
        }
        final ContentResolver contentResolver = XPhoneApp.getContext().getContentResolver();
        Bitmap photo = null;
        if (photoFileId != 0) {
            Uri photoUri = ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "display_photo"), photoFileId);
            try {
                AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(photoUri, "r");
                if (fd != null) {
                    try {
                        InputStream is = fd.createInputStream();
                        if (is != null) {
                            photo = decodePhoto(is, contactId, shouldCache);
                            // Returning here still runs the finally block that closes the
                            // descriptor.
                            if (photo != null) return photo;
                        }
                    } finally {
                        fd.close();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Now try loading the contact's photo stream
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // Falls back to the stream the platform offers for the contact's photo, which is the
        // thumbnail.
        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactUri);
        if (is != null) {
            photo = decodePhoto(is, contactId, shouldCache);
            if (photo != null) return photo;
        }
        // 从Data表中提取特定的图片信息, 优先使用UNION查询
        final String[] ROW_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO};
        // Matches the data row whose _ID equals the rawContactId argument and whose mime type is
        // the photo type; both values are quoted into the SQL.
        final String where = ContactsContract.Data._ID + "='" + rawContactId + "' AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
        Cursor cursor = null;
        try {
            if (getInstance().blobQuerySupported) {
                // The selection embeds a UNION ALL over view_data. When the provider does not
                // accept it, the query throws or returns null, and the flag below stops further
                // attempts.
                final String union = "1=0) UNION ALL SELECT " + ContactsContract.CommonDataKinds.Photo.PHOTO + " FROM view_data WHERE (" + where;
                try {
                    cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, ROW_PROJECTION, union, null, null);
                } catch (Exception ignored) {
                }
                if (cursor == null) {
                    // Either a thrown exception or a null cursor disables the UNION form for every
                    // later call.
                    getInstance().blobQuerySupported = false;
                }
            }

            if (cursor == null) {
                // The plain selection is used when the UNION form is disabled or has just failed.
                cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, ROW_PROJECTION, where, null, null);
            }
            // The first row with a non-null blob is decoded and returned, and cached when
            // requested.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    byte[] photoData = cursor.getBlob(0);
                    if (photoData != null) {
                        photo = BitmapUtils.decodeStream(new ByteArrayInputStream(photoData));
                        if (shouldCache) {
                            cachePhoto(contactId, photo);
                        }
                        return photo;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Recorded even when shouldCache is false, so a later cached lookup returns null at once.
        missingPhotoIds.add(contactId);
        return null;
    }

    /**
     * Decodes the stream and closes it. A decoded photo is cached when shouldCache is set.
     */
    private static Bitmap decodePhoto(InputStream is, long contactId, boolean shouldCache) {
        // A decoding exception still propagates after the stream is closed. loadPhoto catches it
        // for the photo file, but not for the contact stream.
        try {
            Bitmap photo = BitmapUtils.decodeStream(is);
            if (photo != null && shouldCache) cachePhoto(contactId, photo);
            return photo;
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static void cachePhoto(long contactId, Bitmap photo) {
        // The target edge in pixels is the layout photo size times the item scale, truncated to
        // int; 48 × 1.5 gives 72.
        int contactSize = (int) (ContactsLayout.photoSize * Settings2.getItemScale(Settings2.getItemSize()));
        // A photo with either side at or below the target is cached unchanged; with a target of
        // 72, a 60×200 photo stays as it is.
        if (photo.getWidth() <= contactSize || photo.getHeight() <= contactSize) {
            photoCache.put(contactId, photo);
        } else {
            // A default paint is created once and reused for every downscale.
            if (roundPaint == null) {
                roundPaint = new Paint();
            }
            Bitmap bitmap = BitmapUtils.createBitmap(contactSize, contactSize, Bitmap.Config.ARGB_8888);
            // The whole photo is drawn into a square target, so a 720×480 photo becomes 72×72 and
            // loses its aspect ratio.
            new Canvas(bitmap).drawBitmap(photo, null, new RectF(0, 0, contactSize, contactSize), roundPaint);
            photoCache.put(contactId, bitmap);
        }
    }

    public static void loadContacts(Cursor cursor) {
        // The result sets are replaced before the null check, so even a null cursor clears the
        // previous results.
        newContacts = new ArrayList<>();
        removedContacts = new HashSet<>();
        changedContacts = new HashSet<>();
        if (cursor == null) return;
        // A loader hands its cursor over again when the activity restarts, so every read
        // starts before the first row.
        cursor.moveToPosition(-1);
        if (DEBUG) Log.d(TAG, "ContactBase load cursor " + (cursor == null) + "" + cursor.isFirst() + " count " + cursor.getCount());
        try {
            final int _idColId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            final int nameId = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            final int lookupId = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
            final int photoId = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
            // The value stored as the photo uri is read from the CUSTOM_RINGTONE column; null
            // becomes "".
            final int photoUriId = cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);
            final int starredId = cursor.getColumnIndex(ContactsContract.Contacts.STARRED);
            // Starts as a copy of all known contacts. Each row found in the cursor removes its
            // contact, so whatever is left at the end has disappeared.
            final List<Contact> disappearingContacts = new ArrayList<>();
            disappearingContacts.addAll(contacts);
            while (cursor.moveToNext()) {
                try {
                    final long _id = cursor.getLong(_idColId);
                    final Contact disappearingContact = contactsById.get(_id);
                    // A fresh Contact is built for every row but kept only when the id is new.
                    // Known contacts are updated in place, so references held elsewhere stay
                    // valid.
                    Contact contact = new Contact(_id);
                    final String lookupKey = (cursor.getString(lookupId));
                    final String newName = (cursor.getString(nameId));
                    final String newPhotoUri = cursor.isNull(photoUriId)? "": cursor.getString(photoUriId);
                    // Starred only when the column holds exactly 1.
                    boolean isStarred = (cursor.getInt(starredId) == 1);
                    // A null photo id becomes -1, the value that change detection compares
                    // against.
                    final long p = cursor.isNull(photoId) ? -1L : cursor.getLong(photoId);
                    contact.setLookupKey(lookupKey);
                    contact.setName(newName);
                    contact.setPhotoUri(newPhotoUri);
                    contact.setPhotoId(p);
                    contact.setStarred(isStarred);
                    if (disappearingContact != null) {
                        boolean isContactChanged = false;
                        // Any difference in lookup key, starred flag, photo id, name or photo uri
                        // counts as a change. A null lookup key or name from the cursor is not
                        // compared.
                        if (lookupKey != null && !lookupKey.equals(disappearingContact.getLookupKey())) {
                            isContactChanged = true;
                        } else if (isStarred != disappearingContact.isStarred()
                                || p != disappearingContact.getPhotoId()) {
                            isContactChanged = true;
                        } else if (newName != null && !newName.equals(disappearingContact.getName())) {
                            isContactChanged = true;
                        } else if (newPhotoUri != null && !newPhotoUri.equals(disappearingContact.getPhotoUri())) {
                            isContactChanged = true;
                        }
                        // 仍然存在, 不再视为已删除; 发生改变时更新原联系人的属性
                        disappearingContacts.remove(disappearingContact);
                        if (isContactChanged) {
                            // All five values are copied, including a null key or name that was
                            // not compared.
                            disappearingContact.setLookupKey(lookupKey);
                            disappearingContact.setName(newName);
                            disappearingContact.setPhotoUri(newPhotoUri);
                            disappearingContact.setPhotoId(p);
                            disappearingContact.setStarred(isStarred);
                            changedContacts.add(disappearingContact);
                        }
                    } else {
                        // 新增
                        contacts.add(contact);
                        newContacts.add(contact);
                        contactsById.put(_id, contact);
                    }
                } catch (Exception e) {
                    // A failing row is logged. If it belonged to a known contact not yet marked as
                    // present, that contact stays in disappearingContacts and is reported as
                    // removed.
                    e.printStackTrace();
                }
            }
            // Removed contacts leave the contacts list and the id map, and are reported through
            // removedContacts.
            for (Contact contact : disappearingContacts) {
                removedContacts.add(contact);
                contacts.remove(contact);
                contactsById.remove(contact.getId());
            }

            // Sorting after the additions and removals keeps the list in name order for every
            // reader.
            Collections.sort(contacts, DataSorter.ITEM_NAME_ORDER);

            if (DEBUG) Log.d(TAG, "ContactBase load size " + contacts.size());
        } catch (final Exception ignored) {
        }
    }

    // 读取游标中的联系人, 返回最后一个读取的联系人
    public static Contact readContact(Cursor cursor) {
        // Builds detached Contact objects from a contacts cursor without touching the cache, and
        // returns only the last row's. Returns null for a null or empty cursor. If the last row
        // fails after its Contact was created, that partly filled object is returned.
        Contact contact = null;
        if (cursor == null) return contact;
        try {
            // A loader hands its cursor over again when the activity restarts, so every read
            // starts before the first row.
            cursor.moveToPosition(-1);
            final int _idColId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            final int nameId = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            final int lookupId = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
            final int photoId = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
            final int photoUriId = cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);
            final int starredId = cursor.getColumnIndex(ContactsContract.Contacts.STARRED);
            while (cursor.moveToNext()) {
                try {
                    final long _id = cursor.getLong(_idColId);
                    contact = new Contact(_id);
                    final String lookupKey = (cursor.getString(lookupId));
                    final String name = (cursor.getString(nameId));
                    final String photoUri = cursor.isNull(photoUriId)? "": cursor.getString(photoUriId);
                    boolean isStarred = (cursor.getInt(starredId) == 1);
                    final long p = cursor.isNull(photoId) ? -1L : cursor.getLong(photoId);
                    contact.setLookupKey(lookupKey);
                    contact.setName(name);
                    contact.setPhotoUri(photoUri);
                    contact.setPhotoId(p);
                    contact.setStarred(isStarred);
                } catch (Exception ignored) {
                }
            }
        } catch (final Exception ignored) {
        }
        return contact;
    }

    // 读取游标中的字段并添加到指定联系人
    public static void readContactFields(Cursor cursor, Contact contact) {
        // Parses a data cursor with the same mapping as loadFields, but without the cache or the
        // version check. It collects every row's entry and adds them all to the given contact.
        // Rows that throw are dropped silently.
        if (cursor == null) return;
        try {
            // A loader hands its cursor over again when the activity restarts, so every read
            // starts before the first row.
            cursor.moveToPosition(-1);
            final int _ID                 = cursor.getColumnIndex(BaseColumns._ID);
            final int RAW_CONTACT_ID      = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
            final int MIMETYPE            = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
            final int DATA1               = cursor.getColumnIndex(ContactsContract.Data.DATA1);
            final int FAMILY_NAME         = cursor.getColumnIndex(ContactsContract.Data.DATA2);
            final int GIVEN_NAME          = cursor.getColumnIndex(ContactsContract.Data.DATA3);
            final int PREFIX              = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX);
            final int MIDDLE_NAME         = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
            final int SUFFIX              = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX);
            final int DATA2               = cursor.getColumnIndex(ContactsContract.Data.DATA2);
            final int DATA3               = cursor.getColumnIndex(ContactsContract.Data.DATA3);
            final int DATA4               = cursor.getColumnIndex(ContactsContract.Data.DATA4);
            final int DATA5               = cursor.getColumnIndex(ContactsContract.Data.DATA5);
            final int DATA6               = cursor.getColumnIndex(ContactsContract.Data.DATA6);
            final int IS_PRIMARY          = cursor.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
            final int IS_SUPER_PRIMARY    = cursor.getColumnIndex(ContactsContract.Data.IS_SUPER_PRIMARY);
            final int DATA_VERSION        = cursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);
            final int PHOTO_FILE_ID       = cursor.getColumnIndex(ContactsContract.Data.DATA14);
            cursor.getCount();
            // Sync-adapter kinds are loaded lazily per call here too, on the first unrecognised
            // mime type.
            List<ExtraDataKind> dataKinds = null;
            LongSparseArray<ContactEntry> fields = new LongSparseArray<>();
            while (cursor.moveToNext()) {
                try {
                    final long dataId = cursor.getLong(_ID);
                    // The version is still stored as the sort order, matching the entries built by
                    // loadFields.
                    final int version = cursor.getInt(DATA_VERSION);
                    ContactEntry entry = null;
                    final String mimeType = cursor.getString(MIMETYPE);
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        PhoneEntry pEntry = new PhoneEntry();
                        pEntry.setNumber(cursor.getString(DATA1));
                        pEntry.setType(cursor.getInt(DATA2));
                        pEntry.setSubValue(cursor.getString(DATA3));
                        entry = pEntry;
                    } else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        NameEntry nEntry = new NameEntry();
                        nEntry.setMiddleName(cursor.getString(MIDDLE_NAME));
                        nEntry.setFamilyName(cursor.getString(FAMILY_NAME));
                        nEntry.setGivenName(cursor.getString(GIVEN_NAME));
                        nEntry.setPrefix(cursor.getString(PREFIX));
                        nEntry.setSuffix(cursor.getString(SUFFIX));
                        entry = nEntry;
                    } else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        GroupEntry gEntry = new GroupEntry();
                        gEntry.setGroupId(cursor.getLong(DATA1));
                        entry = gEntry;
                    } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        PhotoEntry pEntry = new PhotoEntry();
                        if (PHOTO_FILE_ID != -1 && !cursor.isNull(PHOTO_FILE_ID)) {
                            pEntry.setPhotoId(cursor.getLong(PHOTO_FILE_ID));
                        }
                        entry = pEntry;
                    } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        OrganizationEntry oEntry = new OrganizationEntry();
                        oEntry.setCompany(cursor.getString(DATA1));
                        oEntry.setType(cursor.getInt(DATA2));
                        oEntry.setSubValue(cursor.getString(DATA3));
                        oEntry.setTitle(cursor.getString(DATA4));
                        oEntry.setDepartment(cursor.getString(DATA5));
                        entry = oEntry;
                    } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new EmailEntry();
                        entry.setValue(cursor.getString(DATA1));
                        entry.setType(cursor.getInt(DATA2));
                        entry.setSubValue(cursor.getString(DATA3));
                    } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new ContactEntry(Contact.DataKind.EVENT);
                        entry.setValue(cursor.getString(DATA1));
                        entry.setType(cursor.getInt(DATA2));
                        entry.setSubValue(cursor.getString(DATA3));
                    } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        final String value = cursor.getString(DATA1);
                        entry = new ContactEntry(Contact.DataKind.NOTE);
                        if (!TextUtils.isEmpty(value) && (value.charAt(0) != '<' || value.charAt(value.length() - 1) != '>')) {
                            entry.setValue(value);
                        }
                    } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new ContactEntry(Contact.DataKind.ADDRESS);
                        entry.setType(cursor.getInt(DATA2));
                        entry.setValue(cursor.getString(DATA1));
                        entry.setSubValue(cursor.getString(DATA3));
                    } else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ImEntry iEntry = new ImEntry();
                        iEntry.setValue(cursor.getString(DATA1));
                        iEntry.setType(cursor.getInt(DATA2));
                        iEntry.setProtocol(cursor.getInt(DATA5));
                        iEntry.setCustomLabel(cursor.getString(DATA6));
                        iEntry.setSubValue(cursor.getString(DATA3));
                        entry = iEntry;
                    } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new ContactEntry(Contact.DataKind.WEB);
                        entry.setValue(cursor.getString(DATA1));
                        entry.setType(cursor.getInt(DATA2));
                        entry.setSubValue(cursor.getString(DATA3));
                    } else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new NicknameEntry(cursor.getString(DATA1));
                        entry.setType(cursor.getInt(DATA2));
                        entry.setSubValue(cursor.getString(DATA3));
                    } else if (ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new ContactEntry(Contact.DataKind.RELATION);
                        entry.setValue(cursor.getString(DATA1));
                        entry.setType(cursor.getInt(DATA2));
                        entry.setSubValue(cursor.getString(DATA3));
                    } else if (ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new ContactEntry(Contact.DataKind.SIP);
                        entry.setValue(cursor.getString(DATA1));
                        entry.setType(cursor.getInt(DATA2));
                        entry.setSubValue(cursor.getString(DATA3));
                    } else {
                        if (dataKinds == null) {
                            dataKinds = ExtraDataKind.loadDataKinds();
                            for (ExtraDataKind dataKind : dataKinds) {
                                dataKind.summaryColumnIndex =  TextUtils.isEmpty(dataKind.summaryColumn)?  -1: cursor.getColumnIndex(dataKind.summaryColumn);
                                dataKind.detailColumnIndex  =  TextUtils.isEmpty(dataKind.detailColumn)?   -1: cursor.getColumnIndex(dataKind.detailColumn);
                            }
                        }
                        for (ExtraDataKind dataKind : dataKinds) {
                            if (dataKind.mimeType.equals(mimeType)) {
                                entry = new ExtraEntry(
                                    dataKind. mimeType,
                                    dataKind. packageName,
                                    dataKind. detailColumnIndex  != -1? cursor.getString(dataKind.detailColumnIndex):  null,
                                    dataKind. summaryColumnIndex != -1? cursor.getString(dataKind.summaryColumnIndex): null,
                                    dataKind. iconRes
                                );
                            }
                        }
                        if (entry == null) {
                            entry = new ContactEntry(Contact.DataKind.OTHER);
                        }
                    }

                    if (entry == null) continue;
                    entry.setId(dataId);
                    entry.setDataId(cursor.getLong(RAW_CONTACT_ID));
                    entry.setSortOrder(version);
                    entry.setPrimary(cursor.getInt(IS_PRIMARY) != 0);
                    entry.setSuperPrimary(cursor.getInt(IS_SUPER_PRIMARY) != 0);
                    fields.append(entry.getId(), entry);
                } catch (Exception ignored) {
                }
            }
            // Entries are added only after the whole cursor has been read, in the order the array
            // holds them.
            for (int i = 0; i < fields.size(); i++) {
                contact.addEntry(fields.valueAt(i));
            }
        } catch (Exception ignored) {
        }
    }

}
