/*
 * Loads a group and its members from the contacts provider and passes them to the view sorted by
 * name. loadGroupData binds three cursor loaders, for contacts, contact data fields and the group
 * rows. Each loader's callback stores its cursor and sets a flag before calling tryDeliverData.
 * Contacts and fields are parsed into ContactData only when both have arrived, and the group is
 * rebuilt and shown only after that parse and the group cursor are both ready. Blacklist changes
 * re-sort the members of the held group without reloading.
 */
package net.bravidor.module.contacts.group.detail;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.bravidor.XPhoneApp;
import net.bravidor.base.BasePresenter;
import net.bravidor.blacklist.BlackListListener;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.DataSorter;
import net.bravidor.engine.data.GroupManager;
import net.bravidor.module.main.MainPresenter;
import net.bravidor.utils.Logger2;

public class GroupDetailPresenter extends BasePresenter<GroupDetailView> implements BlackListListener {

    /**
     * Current group; loadGroupData sets it before any loader starts because the group query is
     * built from it, and showGroup replaces it with each rebuilt group.
     */
    private ContactGroup group;
    private final LoaderManager loaderManager;
    /**
     * Each flag is set by its loader callback and cleared by tryDeliverData once used, so each
     * delivery needs fresh results.
     */
    private boolean contactsLoaded = false;
    private boolean fieldsLoaded = false;
    private boolean dataReady = false;
    private boolean groupLoaded = false;
    /**
     * The CursorLoaders manage these cursors; the fields only hold the latest ones until
     * tryDeliverData reads them.
     */
    private Cursor contactsCursor;
    private Cursor fieldsCursor;
    private Cursor groupCursor;

    public GroupDetailPresenter(Context context, LoaderManager loaderManager, GroupDetailView iView) {
        super(context, iView);
        this.loaderManager = loaderManager;
    }

    // Contacts and fields are parsed once both cursors arrive; the group is shown once that and the group cursor are ready.
    private void tryDeliverData() {
        // For example if the group cursor arrives first, groupLoaded waits; when contacts and then
        // fields arrive, the second call parses both and, with groupLoaded already true, shows the
        // group in the same pass.
        if (contactsLoaded && fieldsLoaded) {
            dataReady = true;
            ContactData.loadContacts(contactsCursor);
            ContactData.ContactFieldLoader.loadFields(fieldsCursor);
            // Clearing both means a later re-query of only one of them is not parsed until the
            // other also reports.
            contactsLoaded = fieldsLoaded = false;
        }
        if (dataReady && groupLoaded) {
            groupLoaded = dataReady = false;
            // readGroup gets the group cursor and the current group; a null result makes showGroup
            // close the view.
            showGroup(GroupManager.readGroup(groupCursor, group));
        }
    }

    /**
     * Re-sorts and redisplays the members already held in group, with no query; with no group the
     * view is closed.
     */
    public void refreshGroupContacts() {
        if (group == null) {
            iView.close();
        } else {
            HashSet<Contact> newItems = group.getItems();
            ArrayList<Contact> list = new ArrayList<>(newItems);
            Collections.sort(list, DataSorter.ITEM_NAME_ORDER);
            iView.showContacts(list, group.getName());
        }
    }


    public void startAction(int i) {

        iView.startAction(i);

    }

    /**
     * Binds this presenter to the contacts and fields loaders, and starts or restarts the group
     * loader so its rows match this.group.
     */
    public void loadGroupData(ContactGroup group) {
        this.group = group;
        if (this.group != null) {
            final int INIT_CONTACTS = 17;
            final int INIT_FIELDS = 18;
            final int INIT_GROUP = 16;
            // Looked up before the inits so the check below tells a first load from a repeat one.
            Loader<Cursor> groupLoader = loaderManager.getLoader(INIT_GROUP);
            // initLoader reuses an existing loader with the same id, so calling this again leaves
            // the contacts and fields loaders running.
            loaderManager.initLoader(INIT_CONTACTS, null, contactsLoaderCallbacks);
            loaderManager.initLoader(INIT_FIELDS, null, fieldsLoaderCallbacks);
            if (groupLoader == null) {
                loaderManager.initLoader(INIT_GROUP, null, groupLoaderCallbacks);
            } else {
                // Restarting is needed because onCreateLoader builds the group query from
                // this.group; reusing the old loader would keep the old id clause.
                loaderManager.restartLoader(INIT_GROUP, null, groupLoaderCallbacks);
            }
        }
    }

    protected final LoaderManager.LoaderCallbacks<Cursor> contactsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(XPhoneApp.getAppContext(),
                    ContactsContract.Contacts.CONTENT_URI,
                    MainPresenter.contactProjection, null, null,
                    "DISPLAY_NAME ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Logger2.logWithCaller("MainPresenter base onLoadFinished");
            contactsLoaded = true;
            contactsCursor = data;
            tryDeliverData();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    protected final LoaderManager.LoaderCallbacks<Cursor> fieldsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(XPhoneApp.getAppContext(),
                    ContactsContract.Data.CONTENT_URI, MainPresenter.dataProjection,
                    null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Logger2.logWithCaller("MainPresenter field onLoadFinished");
            fieldsLoaded = true;
            fieldsCursor = data;
            tryDeliverData();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    protected final LoaderManager.LoaderCallbacks<Cursor> groupLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Builds the id clause: with getIds returning 3 and 7 it becomes " in (3,7)" with no
            // arguments; with no ids it becomes " = ?" bound to the group's own id.
            final Set<Long> itemIds = group.getIds();
            String clause;
            String[] params = null;
            if (itemIds == null || itemIds.size() == 0) {
                params = new String[]{group.getId() + ""};
                clause = " = ?";
            } else {
                StringBuffer sb = new StringBuffer(" in (");
                for (Long string : itemIds) {
                    sb.append(string);
                    sb.append(",");
                }
                // Drops the trailing comma left by the loop; this branch runs only with at least
                // one id, so a comma is always there.
                sb.deleteCharAt(sb.lastIndexOf(","));
                sb.append(")");
                clause = sb.toString();
            }
            return new CursorLoader(XPhoneApp.getAppContext(),
                    ContactsContract.Groups.CONTENT_URI,
                    MainPresenter.groupProjection,
                    MainPresenter.groupSelection + " and " + ContactsContract.Groups._ID + clause,
                    params,
                    ContactsContract.Groups._ID + " ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            groupCursor = data;
            groupLoaded = true;
            tryDeliverData();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Stores the group for later refreshes and shows its members sorted by
     * DataSorter.ITEM_NAME_ORDER, or closes the view when the group is null.
     */
    public void showGroup(ContactGroup group) {
        this.group = group;
        if (group == null) {
            iView.close();
        } else {
            HashSet<Contact> newItems = group.getItems();
            List<Contact> list = new ArrayList<>(newItems);
            Log.d("Group contacts size", list.size() + "");
            Collections.sort(list, DataSorter.ITEM_NAME_ORDER);
            iView.showContacts(list, group.getName());
        }
    }

    @Override
    public void onBlackListChange() {
        // Redraws from the held group; no loader is restarted.
        refreshGroupContacts();
    }
}
