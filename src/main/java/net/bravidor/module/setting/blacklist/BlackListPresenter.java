/*
 * Turns the blocked numbers from BlackListStore into BlacklistEntry items with any matching
 * contact, and pushes them to the view through showBlackList. Two cursor loaders, one over
 * contacts and one over contact data, feed ContactData. Each finished load rebuilds the list, but
 * ContactData is reloaded only once both cursors of a round have arrived.
 */
package net.bravidor.module.setting.blacklist;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Pair;

import java.util.ArrayList;

import net.bravidor.XPhoneApp;
import net.bravidor.base.BasePresenter;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.data.ContactData;
import net.bravidor.module.main.MainPresenter;
import net.bravidor.utils.Logger2;

public class BlackListPresenter extends BasePresenter<BlackListView> {
	/**
	 * One list object is reused and passed to the view every time, so the adapter keeps this same
	 * reference and sees each clear and refill.
	 */
	ArrayList<BlacklistEntry> entries = new ArrayList<BlacklistEntry>();
	private final LoaderManager loaderManager;

	public BlackListPresenter(Context context, LoaderManager loaderManager,
			BlackListView l) {
		super(context, l);
		this.loaderManager = loaderManager;
	}

	public void loadBlacklist() {
		ArrayList<String> blacklist = BlackListStore.getInstance(mContext).loadBlackList();

		entries.clear();
		for (String number : blacklist) {
			BlacklistEntry e = new BlacklistEntry();
			e.phoneNumber = number;
			// A number with no match keeps contact null, and the adapter then shows the bare
			// number.
			Pair contact_match = ContactSearch.findBestPhoneContact(number);
			if (contact_match != null)
				e.contact = (Contact) contact_match.first;

			entries.add(e);
		}
		iView.showBlackList(entries);
	}

	private Cursor contactCursor;
	private Cursor dataCursor;
	private boolean contactsLoaded = false;
	private boolean dataLoaded = false;
	private boolean pending = false;

	/**
	 * Example: the contacts cursor finishes first, so only contactsLoaded is true; ContactData is
	 * left as it is and the list is rebuilt from the current data. When the data cursor then
	 * finishes, both flags are true, so ContactData is reloaded from both cursors, the flags reset
	 * so the next reload again waits for both, and the list is rebuilt.
	 */
	private void refreshIfReady() {
		if (contactsLoaded && dataLoaded) {
			pending = true;
			ContactData.loadContacts(contactCursor);
			ContactData.ContactFieldLoader.loadFields(dataCursor);
			dataLoaded = false;
			contactsLoaded = false;
		}
		if (pending) {
			pending = false;
		}
		loadBlacklist();
	}

	// loaders
	protected final LoaderManager.LoaderCallbacks<Cursor> contactsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(XPhoneApp.getAppContext(), ContactsContract.Contacts.CONTENT_URI,
					MainPresenter.contactProjection, null, null, "DISPLAY_NAME ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			Logger2.logWithCaller("MainPresenter base onLoadFinished");
			contactsLoaded = true;
			contactCursor = data;
			refreshIfReady();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
		}
	};
	protected final LoaderManager.LoaderCallbacks<Cursor> dataCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(XPhoneApp.getAppContext(), ContactsContract.Data.CONTENT_URI,
					MainPresenter.dataProjection, null, null, "display_name ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			Logger2.logWithCaller("MainPresenter field onLoadFinished");
			dataLoaded = true;
			dataCursor = data;
			refreshIfReady();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
		}
	};

	public void initLoaders() {
		// reload cursor resources
		Loader<Cursor> l = loaderManager.getLoader(27);
		if (l == null) {
			// first setup
			loaderManager.initLoader(27, null, contactsCallbacks);
			loaderManager.initLoader(28, null, dataCallbacks);
		}
	}
}
