/*
 * Copies favorites kept under indexed keys in the DataPreferences store into FavoriteManager, one
 * CallLogInfo for each contact that can still be found. migrateFavoritesOnce runs the copy only
 * while the favorite_store_flg preference is false and then sets it; migrateGroups repeats it
 * unconditionally. Both loop over GROUPS_COUNT groups and hand each group key to migrateGroup.
 */
package net.bravidor.module.contacts.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalneno.common.prefs.Preferences;

import java.util.List;

import net.bravidor.XPhoneApp;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.Contact.ContactEntry;
import net.bravidor.calllog.Contact.DataKind;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.FavoriteManager;

/**
 * Migrates favorites stored in the old format (DataPreferences).
 */
public class FavoriteMigrator {
    public static void migrateFavoritesOnce() {
        // The flag is set even when there are no groups, but stays unset if the preferences object
        // is null.
        if (!Preferences.getBoolean(XPhoneApp.getContext(), "favorite_store_flg", false)) {
            SharedPreferences prefs = XPhoneApp.getContext().getSharedPreferences("DataPreferences", Context.MODE_PRIVATE);
            if (prefs != null) {
                int count = prefs.getInt("GROUPS_COUNT", 0);
                if (count != 0) {
                    for (int i = 0; i < count; i++) {
                        String groupKey = "GROUP" + i;
                        migrateGroup(prefs, groupKey);
                    }
                }
                Preferences.putBoolean(XPhoneApp.getContext(), "favorite_store_flg", true);
            }
        }
    }

    private static void migrateGroup(SharedPreferences prefs, String groupKey) {
        // Keys nest: for group 0, face 2, the id is read from GROUP0FACE2ID and the chosen phone
        // entry id from GROUP0FACE2MDID.
        int faceCount = prefs.getInt(groupKey + "COUNT", 0);
        long mdid = 0;
        for (int i = 0; i < faceCount; i++) {
            String faceKey = groupKey + "FACE" + i;
            long id = prefs.getLong(faceKey + "ID", 0);
            String name = prefs.getString(faceKey + "df_fdnn", "");
            String number = prefs.getString(faceKey + "df_fp", "");
            // Faces whose contact is not found are skipped, as are contacts without phone entries.
            Contact contact = ContactData.findContactByNameAndPhone(id, name, number);
            if (contact != null) {
                // Without a stored MDID, the previous face's value is reused, starting from 0.
                mdid = prefs.getLong(faceKey + "MDID", mdid);
                List<ContactEntry> numbers = contact.getEntries(DataKind.PHONE);
                if (numbers != null && numbers.size() != 0) {
                    // Use the stored phone entry if present, otherwise the first one
                    ContactEntry entry = numbers.get(0);
                    for (int k = 0; k < numbers.size(); k++) {
                        if (numbers.get(k).getId() == mdid) {
                            entry = numbers.get(k);
                            break;
                        }
                    }
                    // The fields carry contact data: start time holds the contact id cast to int,
                    // number the name, type and label the entry's type and value, timestamp the
                    // entry id, note the current time in milliseconds, and end time the photo id.
                    CallLogInfo callLogInfo = new CallLogInfo();
                    callLogInfo.setStartTime((int) contact.getId());
                    callLogInfo.setNumber(contact.getName());
                    callLogInfo.setType(entry.getType());
                    callLogInfo.setLabel(entry.getValue());
                    callLogInfo.setTimestamp(entry.getId());
                    callLogInfo.setNote(System.currentTimeMillis() + "");
                    callLogInfo.setEndTime(contact.getPhotoId());
                    FavoriteManager.insertFavorite(callLogInfo);
                }
            }
        }
    }


    /**
     * Migrates all stored groups without checking the migration flag.
     */
    public static void migrateGroups() {
        // Leaves favorite_store_flg unchanged, so a later migrateFavoritesOnce can still run its
        // own copy.
        SharedPreferences prefs = XPhoneApp.getContext().getSharedPreferences("DataPreferences", Context.MODE_PRIVATE);
        if (prefs != null) {
            int count = prefs.getInt("GROUPS_COUNT", 0);
            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    String groupKey = "GROUP" + i;
                    migrateGroup(prefs, groupKey);
                }
            }
        }
    }
}
