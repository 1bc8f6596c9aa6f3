/*
 * Builds the in-memory contact, group, favorite and speed-dial state from the system contacts
 * provider and a favorites provider, then asks the view to refresh. The constructor registers the
 * loaders. Each callback stores its cursor, sets or clears a flag, and calls updateIfReady, which
 * is the only place where cursor data is passed to ContactData, GroupManager, FavoriteManager and
 * SpeedDial. For the three contact loaders, a MatrixCursor delivery does not count as loaded.
 * onActivityResult handles a ringtone picker result (request 20) and a picked contact for a
 * speed-dial slot (request 8).
 */
package net.bravidor.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Pair;

import java.util.List;
import java.util.Set;

import net.bravidor.XPhoneApp;
import net.bravidor.base.BasePresenter;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.FavoriteManager;
import net.bravidor.engine.data.GroupManager;
import net.bravidor.engine.data.db.FavoriteProvider;
import net.bravidor.module.contacts.favorite.FavoriteMigrator;
import net.bravidor.settings.SpeedDial;
import net.bravidor.utils.AppSettings;
import net.bravidor.utils.Logger2;

/**
 * Joins five cursor loaders and rebuilds the contact, group and favorite models in two stages.
 * Contacts, raw contacts and data must all arrive first; groups and a first favorites cursor must
 * then arrive before the second stage runs.
 */
public class MainPresenter extends BasePresenter<MainView> {
    /**
     * Static, so it outlives any single presenter: FavoriteManager.removeOrphans runs only on the
     * first second-stage run in the process.
     */
    private static boolean firstLoad = true;
    /**
     * Public and static so other code can set it. While it is true, the next groups delivery
     * reloads groups and calls onRingtoneSaved instead of entering updateIfReady, then clears the
     * flag.
     */
    public static boolean pickingRingtone = false;

    private final LoaderManager loaderManager;

    public MainPresenter(Context context, LoaderManager loaderManager, MainView mainView) {
        super(context, mainView);
        this.loaderManager = loaderManager;

        LoaderManager.enableDebugLogging(false);
        GroupManager.setDebug(false);

        // Any exception is printed and swallowed, and the remaining initLoader calls are skipped.
        // A failure here leaves later loaders unregistered, and updateIfReady never sees their
        // cursors.
        try {
            this.loaderManager.initLoader(1, null, contactsCallback);
            this.loaderManager.initLoader(3, null, rawContactsCallback);
            this.loaderManager.initLoader(4, null, dataCallback);
            this.loaderManager.initLoader(6, null, groupsCallback);
            this.loaderManager.initLoader(5, null, favoritesCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Cursor contactCursor;
    /**
     * Set on each real delivery and cleared by the first stage of updateIfReady, so each rebuild
     * needs a fresh contacts cursor.
     */
    private boolean contactLoaded = false;
    protected final LoaderManager.LoaderCallbacks<Cursor> contactsCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // contactProjection fixes the column positions that readers of this cursor rely on.
            return new CursorLoader(XPhoneApp.getAppContext(), ContactsContract.Contacts.CONTENT_URI, contactProjection, null, null, "DISPLAY_NAME ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Logger2.logWithCaller("MainPresenter base onLoadFinished");
            contactLoaded = true;
            contactCursor = data;

            // A MatrixCursor is still stored but leaves the flag false, so the first stage cannot
            // run on it. It waits for the next non-MatrixCursor delivery.
            if (data instanceof MatrixCursor) {
                contactLoaded = false;
            } else {
                contactLoaded = true;
            }

            // Every delivery re-checks both stages, because this may be the last cursor the first
            // stage was waiting for.
            updateIfReady();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private Cursor rawContactCursor;
    private boolean rawContactLoaded = false;
    protected final LoaderManager.LoaderCallbacks<Cursor> rawContactsCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The selection drops raw contacts flagged as deleted, and _id ordering keeps rows in
            // id order for the account loader.
            return new CursorLoader(XPhoneApp.getAppContext(), ContactsContract.RawContacts.CONTENT_URI, rawContactProjection, "NOT deleted", null, "_id ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Logger2.logWithCaller("MainPresenter raw onLoadFinished");
            rawContactLoaded = true;
            rawContactCursor = data;

            // Same MatrixCursor rule as the contacts callback: only a real provider cursor lets
            // the first stage proceed.
            if (data instanceof MatrixCursor) {
                rawContactLoaded = false;
            } else {
                rawContactLoaded = true;
            }

            updateIfReady();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private Cursor dataCursor;
    private boolean dataLoaded = false;
    /**
     * Set by the first stage and cleared by the second. Groups and favorites that arrive after the
     * contact cursors still pair with the contact set that was already loaded.
     */
    private boolean dataReady = false;
    protected final LoaderManager.LoaderCallbacks<Cursor> dataCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Data rows for every contact, sorted by display name and read by position through
            // dataProjection.
            return new CursorLoader(XPhoneApp.getAppContext(), ContactsContract.Data.CONTENT_URI, dataProjection, null, null, "display_name ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Logger2.logWithCaller("MainPresenter field onLoadFinished");
            dataCursor = data;

            // A MatrixCursor keeps dataLoaded false. Unlike the other two callbacks, dataLoaded is
            // never set true before this check.
            if (data instanceof MatrixCursor) {
                dataLoaded = false;
            } else {
                dataLoaded = true;
            }

            updateIfReady();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * There is no loaded flag for favorites, and this field is never reset to null. After the
     * first delivery, the second stage waits only on dataReady and groupLoaded, and it reads
     * whatever favorites cursor was delivered last.
     */
    private Cursor favoriteCursor;
    protected final LoaderManager.LoaderCallbacks<Cursor> favoritesCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A null projection returns every column of the favorites provider, oldest
            // favorite_time first.
            return new CursorLoader(XPhoneApp.getAppContext(), FavoriteProvider.CONTENT_URI, null, null, null, "favorite_time ASC");
        }

        // The second stage waits for the first favorites cursor, so its arrival re-checks
        // readiness.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            favoriteCursor = data;
            updateIfReady();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private Cursor groupCursor;
    private boolean groupLoaded = false;
    protected final LoaderManager.LoaderCallbacks<Cursor> groupsCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // groupSelection excludes deleted groups, and groupProjection fixes the columns.
            return new CursorLoader(XPhoneApp.getAppContext(), ContactsContract.Groups.CONTENT_URI, groupProjection, groupSelection, null, "_id ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            groupCursor = data;
            groupLoaded = true;

            // This is the ringtone path. Groups are reloaded straight from this cursor and
            // updateIfReady is skipped. groupLoaded is cleared so this delivery cannot also
            // satisfy a later second stage.
            if (pickingRingtone) {
                pickingRingtone = false;
                groupLoaded = false;
                GroupManager.loadGroups(groupCursor);
                iView.onRingtoneSaved();
            } else {
                updateIfReady();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * First stage: all three contact cursors are needed. dataReady carries its completion to the
     * second stage, which also needs groups and favorites. Flags are reset after each stage, so
     * every stage waits for fresh deliveries.
     */
    private void updateIfReady() {
        // For example, if contacts and raw contacts have arrived but data is still a MatrixCursor,
        // nothing happens until a real data cursor arrives.
        if (contactLoaded && rawContactLoaded && dataLoaded) {
            dataReady = true;
            // Contacts load first. The empty-list check runs right after, so an empty result calls
            // FavoriteManager.clearAll before raw contacts and fields are read.
            ContactData.loadContacts(contactCursor);

            if (ContactData.getContactsList().size() == 0) {
                FavoriteManager.clearAll();
            }

            // Account rows and data fields are read after the contact list has been rebuilt from
            // contactCursor.
            ContactData.ContactAccountLoader.loadRawContacts(rawContactCursor);
            ContactData.ContactFieldLoader.loadFields(dataCursor);
            // All three flags are cleared here, so the next first stage needs a new delivery from
            // each of the three contact loaders.
            dataLoaded = false;
            rawContactLoaded = false;
            contactLoaded = false;

            // Speed-dial entries and the photo cache are refreshed only after fields have been
            // loaded.
            SpeedDial.getInstance().reloadEntries();
            ContactData.clearPhotoCache();
        }

        // The second stage needs a completed first stage, a fresh groups delivery and at least one
        // favorites cursor.
        if (dataReady && groupLoaded && favoriteCursor != null) {
            // Flags are cleared before the work, so a delivery made during it cannot re-trigger
            // this stage with stale flags.
            groupLoaded = false;
            dataReady = false;
            GroupManager.loadGroups(groupCursor);
            // Groups load and migrateFavoritesOnce runs before favorites are adjusted and loaded.
            FavoriteMigrator.migrateFavoritesOnce();

            // Favorites are removed for the contacts the last load removed. They are then updated
            // for the contacts it changed.
            Set<Contact> layoutChanged = ContactData.getRemovedContacts();

            for (Contact contact : layoutChanged) {
                FavoriteManager.removeForContact(contact);
            }

            layoutChanged = ContactData.getChangedContacts();

            for (Contact contact : layoutChanged) {
                FavoriteManager.updateFromContact(contact);
            }

            // The favorites cursor is loaded after the per-contact removals and updates.
            FavoriteManager.loadFromCursor(favoriteCursor);

            if (firstLoad) {
                firstLoad = false;
                FavoriteManager.removeOrphans();
            }

            FavoriteManager.setDebug(false);

            // The view is refreshed once per completed second stage, never after the first stage
            // alone.
            iView.refresh();
        }
    }

    /**
     * Returns true when request 20 or 8 is handled, including a cancelled ringtone pick. Returns
     * false for any other request code, or when a request 8 result has no contact URI.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The ringtone is applied only on RESULT_OK with a non-null picked URI, to the contact
            // set GroupManager.getContacts returns; a null set is skipped.
            case 20: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    if (ringtoneUri != null) {
                        Set<Contact> contacts = GroupManager.getContacts();

                        if (contacts != null) {
                            GroupManager.setCustomRingtone(contacts, ringtoneUri);
                        }
                    }
                }
                return true;
            }

            case 8: {
                if (data != null) {
                    Uri contactUri = data.getData();

                    if (contactUri == null) {
                        return false;
                    }

                    // A null pair leaves speed dial unchanged and nothing is saved.
                    Pair<Contact, Long> contactNumber = ContactData.getContactFromUri(contactUri);

                    if (contactNumber != null) {
                        SpeedDial speedDial = SpeedDial.getInstance();
                        // The picked contact goes into the currently selected slot. The selection
                        // is then reset from the speed-dial slot stored in AppSettings.
                        speedDial.updateEntry(speedDial.getSelectedIndex(), contactNumber);
                        speedDial.setSelectedIndex(SpeedDial.parseSlotIndex(AppSettings.getInstance().getSpeedDialSlot()));

                        // The save is marked pending before save is called.
                        DataPreferencesManager.markPendingSave();
                        DataPreferencesManager.save();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same column order as contactProjection, except that index 0 is Data.CONTACT_ID. Code that
     * reads by position can read both cursors. DISPLAY_NAME_PRIMARY is used from Honeycomb on, and
     * DISPLAY_NAME before that.
     */
    public static final String[] contactIdProjection = new String[]{
            Data.CONTACT_ID,                                                                                // int 0
            Contacts.LOOKUP_KEY,                                                                            // str 1
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME,    // str 2
            Contacts.PHOTO_ID,                                                                              // int 3
            Contacts.STARRED,                                                                               // int 4
            Contacts.CUSTOM_RINGTONE                                                                        // str 5
    };

    /**
     * Readers of the contacts cursor use the index noted beside each column, so reordering breaks
     * them. On Honeycomb and later, index 2 is DISPLAY_NAME_PRIMARY.
     */
    public static final String[] contactProjection = new String[]{
            Contacts._ID,                                                                                   // int 0
            Contacts.LOOKUP_KEY,                                                                            // str 1
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME,    // str 2
            Contacts.PHOTO_ID,                                                                              // int 3
            Contacts.STARRED,                                                                               // int 4
            Contacts.CUSTOM_RINGTONE                                                                        // str 5
    };

    /**
     * ACCOUNT_TYPE sits at index 3, after account name.
     */
    public static final String[] rawContactProjection = new String[]{
            RawContacts._ID,                                                                                // int 0
            Data.CONTACT_ID,         // Contact id int 1
            RawContacts.ACCOUNT_NAME,  // str 2
            RawContacts.ACCOUNT_TYPE,
    };

    /**
     * DATA11 to DATA13 are left out, so DATA14 is at index 13. IS_PRIMARY is 14, IS_SUPER_PRIMARY
     * 15 and DATA_VERSION 16.
     */
    public static final String[] dataProjection = new String[]{
            Data._ID,                                                                                       // int 0
            Data.RAW_CONTACT_ID,                                                                            // int 1
            Data.MIMETYPE,                                                                                  // str 2
            Data.DATA1,         // str 3
            Data.DATA2,         // str 4
            Data.DATA3,         // str 5
            Data.DATA4,         // str 6
            Data.DATA5,         // str 7
            Data.DATA6,         // str 8
            Data.DATA7,         // str 9
            Data.DATA8,         // str 10
            Data.DATA9,         // str 11
            Data.DATA10,         // str 12
            Data.DATA14,         // str 13
            Data.IS_PRIMARY,    // int 14
            Data.IS_SUPER_PRIMARY,
            Data.DATA_VERSION,
    };

    public static final String[] groupProjection = new String[]{
            ContactsContract.Groups._ID,
            ContactsContract.Groups.VERSION,
            ContactsContract.Groups.ACCOUNT_TYPE,
            ContactsContract.Groups.ACCOUNT_NAME,
            ContactsContract.Groups.TITLE,
            ContactsContract.Groups.SYSTEM_ID,
            ContactsContract.Groups.GROUP_VISIBLE,
    };

    /**
     * Used as the groups loader selection, so groups flagged as deleted are left out.
     */
    public static final String groupSelection = "NOT deleted";
}
