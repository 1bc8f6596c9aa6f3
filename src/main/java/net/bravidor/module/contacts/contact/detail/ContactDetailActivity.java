/*
 * Shows one contact's numbers, other fields and calls, or only the calls of a number that belongs
 * to no contact. init reads the extras, resolves the contact, creates the presenter, registers it
 * as a blacklist listener and starts it. onReady then builds the views, opens a page and starts
 * the calls loader. showContact fills the header, number list and field rows, then restarts the
 * loader, because isOwnCall matches calls against the contact it has just stored. Each load keeps
 * the matching calls, sorts them newest first and hands them to the history adapter. onDestroy
 * stops playback and removes the listener.
 */
package net.bravidor.module.contacts.contact.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.calllog.CallRecord;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.ContactSearch.FieldKind;
import net.bravidor.engine.LongSparseArray;
import net.bravidor.engine.data.CallLogManager;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.contacts.contact.detail.callhistory.ContactCallHistoryAdapter;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.PopupMenu2;

/**
 * Contact detail and call-history screen. It is started with the extras contactId (-1 for a number
 * that belongs to no contact), showHistory (open on the call history) and phone (the number to
 * show calls for when there is no contact). The contact and its numbers come from
 * ContactDetailPresenter; the calls are read from the call log with loader 15 and kept when they
 * match one of the contact's numbers, or the given number.
 */
public class ContactDetailActivity extends BaseActivity<ContactDetailPresenter> implements ContactDetailView {
    /**
     * Used both by initLoader in onReady and by restartLoader in showContact, so the second call
     * replaces the first load.
     */
    private static final int CALLS_LOADER = 15;
    /** The handleDetailAction index of a field kind is its position here; other kinds open nothing. */
    private static final List<FieldKind> DETAIL_ACTIONS = Arrays.asList(FieldKind.SIP, FieldKind.EMAIL, FieldKind.IM,
            FieldKind.WEB, FieldKind.ADDRESS, null, FieldKind.EVENT, null, null, FieldKind.EXTRA);

    /**
     * -1 when the extra is missing; only ids above 0 are looked up.
     */
    private long contactId;
    private boolean showHistory;
    private String phone;
    /**
     * Null for a number-only screen; showContact replaces it with the presenter's contact.
     */
    private Contact contact;

    private ImageView photoView;
    private TextView nameView;
    private TextView numberView;
    private TextView emptyView;
    private TextView infoTab;
    private TextView historyTab;
    private RecyclerView numbersList;
    private LinearLayout entriesView;
    private RecyclerView historyList;
    private FavoriteNumbersAdapter numbersAdapter;
    private ContactCallHistoryAdapter historyAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.contact_detail_layout;
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        contactId = intent.getLongExtra("contactId", -1);
        showHistory = intent.getBooleanExtra("showHistory", false);
        phone = intent.getStringExtra("phone");
        // A contact not in memory is read from the provider by its id.
        if (contactId > 0) {
            contact = ContactData.getContact(contactId);
            if (contact == null) {
                contact = new Contact(contactId);
            }
        }
        // The presenter gets the loader manager, the contact (null for a bare number) and this
        // activity as its view.
        presenter = new ContactDetailPresenter(this, getSupportLoaderManager(), contact, this);
        // Removed in onDestroy. A blacklist change shows the contact again.
        BlackListStore.getInstance(this).addListener(presenter);
        // Started only after the listener is registered, so a blacklist change is not missed.
        presenter.init();
    }

    @Override
    public void onReady() {
        findViewById(R.id.title_layout).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));
        photoView = (ImageView) findViewById(R.id.contact_detail_photo);
        nameView = (TextView) findViewById(R.id.contact_detail_name);
        numberView = (TextView) findViewById(R.id.contact_detail_number);
        emptyView = (TextView) findViewById(R.id.contact_detail_empty);
        infoTab = (TextView) findViewById(R.id.tab_information);
        historyTab = (TextView) findViewById(R.id.tab_history);
        nameView.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
        numberView.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        numbersList = (RecyclerView) findViewById(R.id.contact_detail_numbers);
        numbersList.setLayoutManager(new LinearLayoutManager(this));
        numbersAdapter = new FavoriteNumbersAdapter(this);
        numbersList.setAdapter(numbersAdapter);
        entriesView = (LinearLayout) findViewById(R.id.contact_detail_entries);
        historyList = (RecyclerView) findViewById(R.id.contact_detail_history);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new ContactCallHistoryAdapter(this);
        historyList.setAdapter(historyAdapter);

        infoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(false);
            }
        });
        historyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(true);
            }
        });

        // Without a contact no data is loaded from the presenter; the name line shows the number,
        // or the unknown label when phone is empty.
        if (contact == null) {
            // An unknown number has no information page: its number and its calls are shown.
            infoTab.setVisibility(View.GONE);
            nameView.setText(TextUtils.isEmpty(phone) ? getString(R.string.unknown_number) : phone);
            setPhoto(null);
            showPage(true);
        } else {
            // The extra decides the first page; loadData later fills it through showContact.
            showPage(showHistory);
            presenter.loadData();
        }
        // Started on both branches; without a contact the calls are matched against phone.
        getSupportLoaderManager().initLoader(CALLS_LOADER, null, callsLoaderCallbacks);
    }

    /**
     * Shows the call history or the numbers of the contact.
     */
    private void showPage(boolean history) {
        // Stored so updateEmpty and later loads know which page is showing.
        showHistory = history;
        historyList.setVisibility(history ? View.VISIBLE : View.GONE);
        findViewById(R.id.contact_detail_info).setVisibility(history ? View.GONE : View.VISIBLE);
        int selected = ThemeManager.getThemeColor(R.color.list_main_text);
        int other = ThemeManager.getThemeColor(R.color.list_second_text);
        historyTab.setTextColor(history ? selected : other);
        infoTab.setTextColor(history ? other : selected);
        updateEmpty();
    }

    private void updateEmpty() {
        // The empty text appears only on the history page with no calls, never on the information
        // page.
        boolean empty = showHistory && historyAdapter.getItemCount() == 0;
        emptyView.setText(R.string.detail_no_calls);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void setPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        } else {
            Drawable placeholder = ThemeManager.getThemeDrawable(R.drawable.setting_contact);
            if (placeholder != null) {
                placeholder.setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
            }
            photoView.setImageDrawable(placeholder);
        }
    }

    @Override
    public void showContact(Contact contact) {
        this.contact = contact;
        nameView.setText(contact.getDisplayName(Settings2.getSortOrder()));
        // The first phone entry, formatted, or an empty line when the contact has no phone.
        numberView.setText(contact.countEntries(Contact.DataKind.PHONE) == 0 ? "" :
                ((Contact.PhoneEntry) contact.getEntryAt(Contact.DataKind.PHONE, 0)).getFormattedNumber());
        setPhoto(contact.getPhoto(false));
        numbersAdapter.setContact(contact);
        numbersAdapter.notifyDataSetChanged();
        // showEntries reads the contact field, so it runs after the field is set above.
        showEntries();
        // The numbers are known only now, so the calls are matched again.
        getSupportLoaderManager().restartLoader(CALLS_LOADER, null, callsLoaderCallbacks);
    }

    /**
     * Under the numbers, one row per other field of the contact, in the order of
     * collectSortedFields (groups and ringtone hold no entry and are left out): its value and its
     * label. A tap opens the entry by the handleDetailAction index of its kind; a long press shows
     * the entry menu.
     */
    private void showEntries() {
        // Cleared first, since every showContact builds all rows again.
        entriesView.removeAllViews();
        ArrayList<Pair<FieldKind, Integer>> fields = new ArrayList<>();
        ContactSearch.collectSortedFields(contact, fields);
        for (Pair<FieldKind, Integer> field : fields) {
            final Contact.ContactEntry entry = ContactSearch.getContactField(contact, field.first, field.second);
            // Phones are already shown by the numbers list, and kinds without an entry are
            // skipped.
            if (field.first == FieldKind.PHONE || entry == null) continue;
            // E-mail gives 1; a kind absent from DETAIL_ACTIONS gives -1, which is passed on to
            // handleDetailAction unchanged.
            final int action = DETAIL_ACTIONS.indexOf(field.first);
            final String value = ContactSearch.getDisplayValue(contact, field.first, field.second, true);
            View row = getLayoutInflater().inflate(R.layout.item_contact_favorite_number, entriesView, false);
            TextView main = (TextView) row.findViewById(R.id.main_content);
            TextView sub = (TextView) row.findViewById(R.id.sub_content);
            main.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontManager.getTitleSize());
            sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontManager.getSubSize());
            main.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
            sub.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
            main.setText(value);
            // Only the label of the label and type pair is shown.
            sub.setText(ContactSearch.getLabelAndType(contact, field.first, field.second).first);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactActions.handleDetailAction(action, entry, ContactDetailActivity.this, contact);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showEntryMenu(entry, value);
                    return true;
                }
            });
            entriesView.addView(row);
        }
    }

    /**
     * The entry menu: copy (7) puts the shown value on the clipboard; primary (36, e-mail only
     * here) sets or clears the row's primary flag in the contacts provider.
     */
    private void showEntryMenu(final Contact.ContactEntry entry, final String value) {
        final PopupMenu2 menu = PopupMenu2.createEntryMenu(entry, this);
        new AlertDialog.Builder(this).setItems(menu.getLabels(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int itemId = menu.getItemId(which);
                // Any other item id in the menu does nothing here.
                if (itemId == 7) {
                    ContactActions.copyToClipboard(ContactDetailActivity.this, value);
                } else if (itemId == 36) {
                    ContactData.updateData(entry.getId(), null, !entry.isPrimary());
                }
            }
        }).show();
    }

    @Override
    public void showEmpty() {
        // Clears the header text and hides both lists; the loader is left running.
        nameView.setText("");
        numberView.setText("");
        numbersList.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
    }

    @Override
    public void showNotFound() {
        // A contact that cannot be found closes the screen.
        finish();
    }

    /**
     * A call belongs here when its number matches one of the contact's numbers, or, without a
     * contact, the number the screen was started with.
     */
    private boolean isOwnCall(CallRecord record) {
        String number = record.getPhoneNumber();
        // Calls without a number never belong to this screen.
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        if (contact != null) {
            // With a contact, any of its numbers may match, through findPhoneMatch.
            return ContactSearch.findPhoneMatch(contact, number) != null;
        }
        // The start number is reduced to dial characters; an empty result matches no call.
        String own = ContactSearch.stripNonDialChars(phone);
        return !TextUtils.isEmpty(own) && ContactSearch.isPrefixMatch(number, own);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> callsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reads every column and every call, newest first; filtering is done here in Java
            // rather than by a selection.
            return new CursorLoader(ContactDetailActivity.this, CallLog.Calls.CONTENT_URI, null, null, null,
                    CallLog.Calls.DATE + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            ArrayList<CallRecord> calls = new ArrayList<>();
            // A null cursor gives an empty list, which still reaches the adapter and the empty
            // text.
            LongSparseArray<CallRecord> records = data == null ? null : CallLogManager.getInstance().readRecords(data);
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    if (isOwnCall(records.valueAt(i))) {
                        calls.add(records.valueAt(i));
                    }
                }
            }
            // Newest first.
            Collections.sort(calls, new Comparator<CallRecord>() {
                @Override
                public int compare(CallRecord lhs, CallRecord rhs) {
                    // Comparing rhs before lhs reverses the order: dates 100 and 200 give 200
                    // first.
                    return Long.compare(rhs.getDate(), lhs.getDate());
                }
            });
            historyAdapter.setCallItems(calls);
            // Run after the items change, so the empty text follows the new count.
            updateEmpty();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null when onReady never ran.
        if (historyAdapter != null) {
            historyAdapter.stopPlayback();
        }
        // Pairs with the addListener in init.
        BlackListStore.getInstance(this).removeListener(presenter);
    }
}
