/*
 * Builds and wires the main screen: two pages switched by tabs. The contacts page has an
 * all/groups switch and a search field. On the phone page a single RecyclerView swaps between the
 * call log adapter and the T9 match adapter. init creates and starts MainPresenter, while the
 * views are bound in onReady. showPage and handleIntent read views that onReady assigns, so
 * onReady must have run before init reaches them. Data comes in through refresh, the call log
 * loader and the background search task. Results from other screens go on to the presenter through
 * onActivityResult.
 */
package net.bravidor.module.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalneno.common.prefs.Preferences;
import com.dalneno.common.task.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.ContactSearch.SearchMatch;
import net.bravidor.engine.DialerLauncher;
import net.bravidor.engine.ThreadedTask;
import net.bravidor.engine.data.CallLogManager;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.GroupManager;
import net.bravidor.module.assistant.business.CardBusiness;
import net.bravidor.module.assistant.model.AssistantBanner;
import net.bravidor.module.assistant.model.AssistantItem;
import net.bravidor.module.calllogs.CalllogAdapter;
import net.bravidor.module.calllogs.dialpad.DialpadView;
import net.bravidor.module.calllogs.dialpad.T9EditText;
import net.bravidor.module.contacts.contact.ContactAdpter;
import net.bravidor.module.contacts.contact.ContactFragment;
import net.bravidor.module.contacts.contact.ContactPresenter;
import net.bravidor.module.contacts.group.detail.GroupDetailActivity;
import net.bravidor.module.contacts.contact.library.ContactRenderer;
import net.bravidor.module.contacts.contact.library.SwipeMenu;
import net.bravidor.module.contacts.contact.library.SwipeMenuRecyclerView;
import net.bravidor.settings.Settings2;
import net.bravidor.settings.SpeedDial;
import net.bravidor.utils.PopupMenu2;

/**
 * The launcher: the app's main screen with the contacts page and the phone page. MainPresenter
 * rebuilds the contact, group and favorite models and calls refresh() when they are ready.
 * The phone page holds the call log (CallLogManager fed by a cursor loader, which reloads when the
 * call log changes), the number field the dial pad types into, and the T9 matches of the typed
 * digits, which replace the call log while digits are typed. The contacts page shows all contacts
 * or the groups of GroupManager; its Add offers a new group.
 */
public class XPhoneActivity extends BaseActivity<MainPresenter> implements MainView {

    /**
     * Set by screens that change the whole look (swipe actions, theme, a restore): the main
     * screen is recreated when it comes back, so that it is built anew.
     */
    public static boolean finishPending;

    /**
     * Loader id of the call log; MainPresenter uses 1, 3, 4, 5 and 6.
     */
    private static final int CALL_LOG_LOADER = 7;
    /**
     * One id shared by every search task of this class, allocated once when the class is loaded.
     */
    private static final int searchTaskId = ThreadedTask.allocateId();

    /**
     * Null until onReady; its getContactsList may still return null, so callers check it first.
     */
    private ContactFragment contactFragment;
    private View contactsPage;
    private View phonePage;
    private T9EditText numberField;
    private DialpadView dialpad;
    private RecyclerView callList;
    private CalllogAdapter callLogAdapter;
    private ContactAdpter matchAdapter;
    /**
     * The running number search, cancelled and replaced on each change of the number field.
     */
    private ThreadedTask<TreeSet<SearchMatch>> searchTask;
    private ListView groupList;
    private ArrayAdapter<String> groupAdapter;
    /**
     * Kept parallel to groupAdapter: index i in both is the same group, which the group list's
     * click handlers rely on.
     */
    private final ArrayList<ContactGroup> groups = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        // The activity is passed both as the context and as the MainView that gets onReady,
        // refresh and onRingtoneSaved.
        presenter = new MainPresenter(this, getSupportLoaderManager(), this);
        presenter.init();
        // The page from the settings is shown first; handleIntent may then switch it for a
        // shortcut or an edit_phone extra.
        showPage(Settings2.getDefaultScreen() == Settings2.DefaultScreen.PHONE);
        handleIntent(getIntent());
    }

    @Override
    public void onReady() {
        contactsPage = findViewById(R.id.contacts_page);
        phonePage = findViewById(R.id.phone_page);
        // After a recreation the fragment manager already holds the fragment, so it is looked up
        // first and added only when absent.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contacts_container);
        if (fragment instanceof ContactFragment) {
            contactFragment = (ContactFragment) fragment;
        } else {
            contactFragment = new ContactFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.contacts_container, contactFragment).commit();
        }
        // Typing searches the contacts; the results come back to the fragment as a ContactData
        // listener. An empty field shows all contacts again.
        ((EditText) findViewById(R.id.contacts_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the fragment's list does not exist yet, the keystroke is ignored.
                ContactPresenter contacts = contactFragment.getContactsList();
                if (contacts == null) {
                    return;
                }
                if (s.length() == 0) {
                    contacts.loadContacts();
                } else {
                    contacts.searchContacts(s.toString());
                }
            }
        });
        findViewById(R.id.tab_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the shown page goes back to its top
                if (contactsPage.getVisibility() == View.VISIBLE && contactFragment.getContactsList() != null) {
                    contactFragment.getContactsList().scrollToTop();
                }
                showPage(false);
            }
        });
        findViewById(R.id.tab_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(true);
            }
        });
        findViewById(R.id.main_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActions.openSettings(XPhoneActivity.this, 0);
            }
        });

        groupList = (ListView) findViewById(R.id.contacts_groups);
        groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        groupList.setAdapter(groupAdapter);
        View.OnClickListener section = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both section tabs; the tapped view's id decides whether the
                // group list or the contact container is shown.
                boolean showGroups = v.getId() == R.id.contacts_tab_groups;
                groupList.setVisibility(showGroups ? View.VISIBLE : View.GONE);
                findViewById(R.id.contacts_container).setVisibility(showGroups ? View.GONE : View.VISIBLE);
            }
        };
        findViewById(R.id.contacts_tab_all).setOnClickListener(section);
        findViewById(R.id.contacts_tab_groups).setOnClickListener(section);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes groups, which refresh fills in the same order as the
                // adapter rows.
                startActivity(new Intent(XPhoneActivity.this, GroupDetailActivity.class).putExtra("groupId", groups.get(position).getId()));
            }
        });
        // A group's more menu; each item id is a ContactActions group action
        groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu carries the group as its tag, and the dialog's index maps both to a
                // label and to an item id.
                final PopupMenu2 menu = PopupMenu2.createGroupMenu(groups.get(position), XPhoneActivity.this);
                new AlertDialog.Builder(XPhoneActivity.this).setTitle(groups.get(position).getName())
                        .setItems(menu.getLabels(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ContactActions.handleGroupAction(menu.getItemId(which), (ContactGroup) menu.getTag(), XPhoneActivity.this);
                            }
                        }).show();
                return true;
            }
        });
        findViewById(R.id.contacts_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(XPhoneActivity.this)
                        .setItems(new CharSequence[]{getString(R.string.contacts_add_group)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog has a single item, so any choice opens the add-group
                                // dialog.
                                ContactActions.showAddGroupDialog(XPhoneActivity.this);
                            }
                        }).show();
            }
        });

        callList = (RecyclerView) findViewById(R.id.calllog_list);
        callList.setLayoutManager(new LinearLayoutManager(this));
        callLogAdapter = new CalllogAdapter(this);
        // The call groups' rows (view type -1) get the history swipe menus
        final ContactRenderer historyMenus = Settings2.createContactRenderer(this);
        ((SwipeMenuRecyclerView) callList).setSwipeMenuCreator(new ContactRenderer() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Other view types get no swipe menu.
                if (viewType == -1) {
                    // The history renderer is asked with view type 1002 in place of -1.
                    historyMenus.onCreateMenu(leftMenu, rightMenu, 1002);
                }
            }
        });
        // Built once and kept; searchNumber swaps the list between this adapter and
        // callLogAdapter.
        matchAdapter = new ContactAdpter(this, 1);
        callList.setAdapter(callLogAdapter);
        // Called after callLogAdapter exists, since the card callback writes into it.
        requestCards();

        numberField = (T9EditText) findViewById(R.id.phone_number);
        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change restarts the search, including changes made by the dial pad and the
                // delete button.
                searchNumber();
            }
        });
        dialpad = new DialpadView(this);
        dialpad.setT9EditText(numberField);
        ((FrameLayout) findViewById(R.id.dialpad_container)).addView(dialpad);

        View delete = findViewById(R.id.phone_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberField.deleteChar();
            }
        });
        delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numberField.clear();
                return true;
            }
        });
        View dial = findViewById(R.id.dial_button);
        dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberField.getText().toString();
                // A tap on an empty field does nothing.
                if (!TextUtils.isEmpty(number)) {
                    DialerLauncher.dialDefault(XPhoneActivity.this, number);
                }
            }
        });
        // A long press assigns a contact to the speed-dial slot that the typed digits name; the
        // pick comes back to MainPresenter as request 8.
        dial.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int slot = SpeedDial.parseSlotIndex(numberField.getText().toString());
                // A negative index means the digits name no slot. Returning false leaves the long
                // press unconsumed, so the click listener can still run on release.
                if (slot < 0) {
                    return false;
                }
                // The slot is stored before the picker starts, so it is in place when the pick
                // comes back.
                SpeedDial.getInstance().setSelectedIndex(slot);
                ContactActions.pickContact(XPhoneActivity.this, 8);
                return true;
            }
        });

        // Started last, after callLogAdapter exists, because onLoadFinished writes into it.
        getSupportLoaderManager().initLoader(CALL_LOG_LOADER, null, callLogCallback);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> callLogCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return CallLogManager.getInstance().createLoader(XPhoneActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A URI or projection the device does not serve gives no cursor: try the next one
            if (data == null) {
                // The loader is restarted only while advanceQueryStage returns true; otherwise no
                // records are set from this load.
                if (CallLogManager.getInstance().advanceQueryStage()) {
                    getSupportLoaderManager().restartLoader(CALL_LOG_LOADER, null, this);
                }
                return;
            }
            // The cursor is read into CallLogManager's cache, and the adapter gets the cached
            // records, not the cursor.
            CallLogManager.getInstance().refreshFromCursor(data);
            callLogAdapter.setRecords(CallLogManager.getCachedRecords());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Asks the server for the life services and events, then for the assistant's cards, which go
     * to the call list: the cards that list those two read them from the cache when they are built.
     * Without the server no card comes, and the call list shows the calls alone.
     */
    private void requestCards() {
        final CardBusiness cards = CardBusiness.getInstance(getApplicationContext());
        // Receives the card config; a failure leaves the adapter without cards.
        final TaskCallback<List<AssistantItem>> shown = new TaskCallback<List<AssistantItem>>() {
            @Override
            public void onSuccess(List<AssistantItem> result) {
                // Once the GOT_IT preference is true, items with uiType 1 are dropped before the
                // list reaches the adapter. Removal goes through the iterator so the loop can go
                // on.
                if (Preferences.getBoolean(XPhoneActivity.this, "GOT_IT", false)) {
                    for (Iterator<AssistantItem> it = result.iterator(); it.hasNext(); ) {
                        if (it.next().uiType == 1) it.remove();
                    }
                }
                callLogAdapter.setCards(result);
            }

            @Override
            public void onFailed(Exception e) {
            }
        };
        TaskCallback<List<AssistantBanner>> lists = new TaskCallback<List<AssistantBanner>>() {
            // Counts the answers of the two list requests; a success and a failure count alike.
            private int answers;

            @Override
            public void onSuccess(List<AssistantBanner> result) {
                answered();
            }

            @Override
            public void onFailed(Exception e) {
                answered();
            }

            private void answered() {
                // Example: the first answer brings answers to 1 and nothing happens. The second
                // brings it to 2 and the card config is requested, only once, since later answers
                // give 3 and up.
                if (++answers == 2) {
                    cards.requestCardConfig(shown, 1);
                }
            }
        };
        // Both requests share one callback, so the card config waits for both, whichever answers
        // first.
        cards.requestListService("http://config.appservice.example/api/client/lifes", lists);
        cards.requestActivityList("http://config.appservice.example/api/client/events", lists);
    }

    /**
     * Shows the phone page, or the contacts page.
     */
    private void showPage(boolean phone) {
        // Exactly one page is visible after each call.
        phonePage.setVisibility(phone ? View.VISIBLE : View.GONE);
        contactsPage.setVisibility(phone ? View.GONE : View.VISIBLE);
    }

    /**
     * The shortcut actions open their page; "edit before call" opens the phone page with the
     * number in the field.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // The shortcut actions are built from the package name.
        if ((getPackageName() + ".LaunchPhone").equals(action)) {
            showPage(true);
        } else if ((getPackageName() + ".LaunchContacts").equals(action)) {
            showPage(false);
        } else if ((getPackageName() + ".LaunchFavorites").equals(action)) {
            // The favorites head the contacts page
            showPage(false);
            if (contactFragment.getContactsList() != null) {
                contactFragment.getContactsList().scrollToTop();
            }
        }
        // Checked after the action, so an edit_phone extra wins over a contacts or favorites
        // shortcut.
        if (intent.hasExtra("edit_phone")) {
            showPage(true);
            numberField.setNumber(intent.getStringExtra("edit_phone"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent for later readers.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Typed digits search the contacts with the T9 letters of the settings; an empty field shows
     * the call log again.
     */
    private void searchNumber() {
        final String query = numberField.getText().toString();
        if (searchTask != null) {
            // The old search is cancelled first so that it cannot overwrite newer matches.
            // onResult also checks isCancelled for a task that finishes after the cancel.
            searchTask.cancel();
        }
        if (query.length() == 0) {
            // matchAdapter keeps its old results until the next search.
            callList.setAdapter(callLogAdapter);
            return;
        }
        searchTask = new ThreadedTask<TreeSet<SearchMatch>>(searchTaskId, false) {
            @Override
            protected TreeSet<SearchMatch> compute() {
                // Matches are ordered by ContactSearch.byRankThenKey as they are inserted, so the
                // list handed to the adapter is already sorted.
                TreeSet<SearchMatch> matches = new TreeSet<>(ContactSearch.byRankThenKey);
                // The task itself is passed to the search; a false return gives null, which
                // onResult ignores.
                return ContactSearch.searchContacts(true, query, ContactData.getPhoneContacts(), matches, this) ? matches : null;
            }

            @Override
            protected void onResult(TreeSet<SearchMatch> matches) {
                if (!isCancelled() && matches != null) {
                    // query is the text captured for this search, not the field's current text, so
                    // the results and their query always belong together.
                    matchAdapter.setSearchResults(new ArrayList<>(matches), query);
                    // The adapter is swapped only when it differs, so the list is not reset on
                    // every keystroke.
                    if (callList.getAdapter() != matchAdapter) {
                        callList.setAdapter(matchAdapter);
                    }
                }
            }
        };
        searchTask.start2();
    }

    @Override
    public void refresh() {
        ContactPresenter contacts = contactFragment.getContactsList();
        if (contacts != null) {
            contacts.loadContacts();
        }
        // Each group with its member count
        groups.clear();
        groupAdapter.clear();
        for (int i = 0; i < GroupManager.getGroups().size(); i++) {
            ContactGroup group = GroupManager.getGroups().valueAt(i);
            groups.add(group);
            // Example: a group named Family with 3 members is shown as "Family (3)".
            groupAdapter.add(group.getName() + " (" + group.getItems().size() + ")");
        }
        // The calls take the names of the contacts just loaded
        CallLogManager.getInstance().collectChanged();
        callLogAdapter.setRecords(CallLogManager.getCachedRecords());
        // A pending number search is run again so its matches reflect the reloaded contacts.
        if (numberField.length() > 0) {
            searchNumber();
        }
    }

    @Override
    public void onRingtoneSaved() {
        // Only the contact list is refreshed; the groups and the call log are left as they are.
        ContactPresenter contacts = contactFragment.getContactsList();
        if (contacts != null) {
            contacts.refreshContacts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishPending) {
            // Cleared before recreate, since the static flag survives the recreation and would
            // otherwise make the new instance recreate again.
            finishPending = false;
            recreate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The next groups delivery then reports the saved ringtone
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            MainPresenter.pickingRingtone = true;
        }
        // The presenter gets every result, request 20 included after the flag above is set, and
        // the speed-dial pick of request 8.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
