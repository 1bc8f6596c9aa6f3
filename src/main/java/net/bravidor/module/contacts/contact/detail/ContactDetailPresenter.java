/*
 * Loads one contact from the Contacts provider and its data rows from the Data provider through
 * two support loaders, then hands the merged Contact to the view once both loads have finished.
 * Each loader callback stores its cursor, raises its own flag and calls updateView. updateView
 * does nothing until both flags are set, then clears them, reads the contact from the first cursor
 * and its fields from the second. loadData must be called to start or repeat the loads. A
 * blacklist change re-shows the contact already held, without querying again.
 */
package net.bravidor.module.contacts.contact.detail;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import java.util.ArrayList;

import net.bravidor.XPhoneApp;
import net.bravidor.base.BasePresenter;
import net.bravidor.blacklist.BlackListListener;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.data.ContactData;
import net.bravidor.module.main.MainPresenter;

class ContactDetailPresenter extends BasePresenter<ContactDetailView>
        implements BlackListListener {

    /**
     * Loader manager of the host screen; this presenter uses ids 11 and 14 in it, one for the
     * contact row and one for its data rows.
     */
    private final LoaderManager loaderManager;

    /**
     * Starts as the contact passed in and is replaced by the freshly read one in updateView; it
     * becomes null when that read finds nothing, after which loadData reports not found.
     */
    private Contact contact;
    /**
     * One flag per loader; both must be true before updateView builds anything, and they are reset
     * so the next pair of results is awaited.
     */
    private boolean contactLoaded = false, favoritesLoaded = false;
    /**
     * Latest cursor from each loader, held until updateView reads both.
     */
    private Cursor contactCursor, favoritesCursor;

    ContactDetailPresenter(Context context, LoaderManager loaderManager, Contact contact, ContactDetailView iView) {
        super(context, iView);
        this.loaderManager = loaderManager;
        // A null contact leaves the field null, so loadData shows not found instead of starting
        // loaders.
        if (contact != null)
            this.contact = contact;
    }

    /**
     * Whichever loader finishes second triggers the display; the first finisher only sets its
     * flag.
     */
    private void updateView() {
        if (contactLoaded && favoritesLoaded) {
            contactLoaded = false;
            favoritesLoaded = false;
            // The contact is rebuilt from the contact cursor, so the view always receives provider
            // data rather than the object passed to the constructor.
            contact = ContactData.readContact(contactCursor);
            if (contact == null) {
                iView.showNotFound();
            } else {
                // Data rows such as phone entries are added onto the contact just read.
                ContactData.readContactFields(favoritesCursor, contact);
                iView.showContact(contact);
            }
        }
    }

    void loadData() {
        // Support loaders reject a null loader, so without a contact nothing is loaded.
        if (contact == null) {
            iView.showNotFound();
            return;
        }
        // Both loaders are always created together here, so checking id 11 alone tells whether
        // both exist; restarting makes each run a new query instead of replaying its last result.
        if (loaderManager.getLoader(11) == null) { // 初始化 loader
            loaderManager.initLoader(11, null, contactLoaderCallbacks);
            loaderManager.initLoader(14, null, favoritesLoaderCallbacks);
        } else { // 重新开始 loader
            loaderManager.restartLoader(11, null, contactLoaderCallbacks);
            loaderManager.restartLoader(14, null, favoritesLoaderCallbacks);
        }
    }

    void showEmpty() {
        iView.showEmpty();
    }

    /**
     * Queries the Contacts table by primary key, so the cursor holds at most one row for the
     * current contact.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> contactLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // The id is turned into a string selection argument, e.g. id 42 gives the
                    // argument "42" for "_id = ?".
                    return contact == null ? null :
                            new CursorLoader(XPhoneApp.getAppContext(),
                                    ContactsContract.Contacts.CONTENT_URI,
                                    MainPresenter.contactProjection,
                                    ContactsContract.Contacts._ID + " = ?",
                                    new String[]{contact.getId() + ""},
                                    "DISPLAY_NAME ASC");
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    contactCursor = data;
                    contactLoaded = true;
                    updateView();
                }

                // Nothing is released here; the stored cursor reference stays until the next load
                // replaces it.
                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };
    /**
     * Queries the Data table for every row belonging to the contact's raw contacts, which supplies
     * the numbers and other fields.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> favoritesLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    CursorLoader cursorLoader = null;
                    if (contact != null) {
                        ArrayList<Long> rawContactIds = ContactData.getRawContactIds(contact);
                        // An empty list is kept out of this branch because the join below reads
                        // the element at size() - 1.
                        if (rawContactIds != null && rawContactIds.size() != 0) {
                            StringBuffer sb = new StringBuffer();
                            int i = 0;
                            // All ids but the last are followed by a comma, and the last is
                            // appended alone; for ids [3, 7, 9] this gives "3,7,9" and the
                            // selection "RAW_CONTACT_ID in (3,7,9)".
                            for (; i < rawContactIds.size() - 1; i++)
                                sb.append(rawContactIds.get(i)).append(",");
                            sb.append(rawContactIds.get(rawContactIds.size() - 1));
                            cursorLoader = new CursorLoader(XPhoneApp.getAppContext(), ContactsContract.Data.CONTENT_URI,
                                    MainPresenter.dataProjection,
                                    ContactsContract.Data.RAW_CONTACT_ID + " in" + " (" + sb.toString() + ")", null,
                                    ContactsContract.Data.DISPLAY_NAME + " ASC");
                            Log.d("LoaderManager", "onCreateLoader");
                        } else {
                            // Support loaders reject null, so without raw contact ids the rows
                            // are found by the contact id.
                            cursorLoader = new CursorLoader(XPhoneApp.getAppContext(), ContactsContract.Data.CONTENT_URI,
                                    MainPresenter.dataProjection,
                                    ContactsContract.Data.CONTACT_ID + " = ?", new String[]{contact.getId() + ""},
                                    ContactsContract.Data.DISPLAY_NAME + " ASC");
                        }
                    }
                    // Null only when there is no contact; otherwise one of the two branches has
                    // built a loader.
                    return cursorLoader;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    Log.d("LoaderManager", "onLoadFinished");
                    // Both branches mark the data load as done and call updateView; the
                    // null-loader branch keeps whatever cursor was stored before.
                    if (loader == null) {
                        favoritesLoaded = true;
                        updateView();
                    } else {
                        favoritesCursor = data;
                        favoritesLoaded = true;
                        updateView();
                    }

                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    Log.d("LoaderManager", "onLoaderReset");
                }
            };

    @Override
    public void onBlackListChange() { // 黑名单发生变化
        if (null == contact) showEmpty();
        else iView.showContact(contact);
    }
}
