/*
 * Checks the launcher's contacts page through MainScreenDriver. Each test fills a
 * TestContactsProvider, sometimes with a favorite or a blocked number, before starting the
 * Launcher, so the first load already holds the data. The tests then read the list's texts and
 * drive taps, long presses, sidebar touches, typing and swipes. They assert on the list, the
 * dialog menu, the block list or the next started intent. Started intents are read one at a time
 * from the application shadow, so each test consumes them in the order its actions start them.
 */
package net.bravidor.module.contacts.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.Collections;
import java.util.List;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.engine.data.FavoriteManager;
import net.bravidor.module.contacts.contact.detail.ContactDetailActivity;
import net.bravidor.module.main.MainScreenDriver;
import net.bravidor.module.main.MainScreenDriver.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The contacts page of the launcher: favorites and contacts, the letter sidebar, search, swipe and
 * tap actions, the empty state and the return from the background.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPageTest {

    /**
     * Pops the oldest intent the application recorded as started; each call consumes one, and it
     * gives null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Looked up again on each call rather than kept, so every test reads the current view.
     */
    private static RecyclerView list(Launcher activity) {
        return (RecyclerView) activity.findViewById(R.id.contact_list);
    }

    /** Adds Ann Archer (5550001) with her number as a favorite. */
    private static void addFavoriteAnn(TestContactsProvider contacts) {
        // The returned contact id ties the favorite below to this contact.
        long ann = MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        CallLogInfo favorite = new CallLogInfo();
        // The contact id, name, number and phone id go through setStartTime, setNumber, setLabel
        // and setTimestamp in that order; the favorite must match the contact inserted above.
        favorite.setStartTime(ann);
        favorite.setNumber("Ann Archer");
        favorite.setLabel("5550001");
        favorite.setTimestamp(MainScreenDriver.phoneId(ann));
        FavoriteManager.insertFavorite(favorite);
    }

    @Test
    public void favoritesComeFirstThenTheContactsAndATapOpensTheContact() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        addFavoriteAnn(contacts);
        long bob = MainScreenDriver.addContact(contacts, "Bob Baker", "5550002");
        Launcher activity = MainScreenDriver.start(null).get();

        // The texts are in display order: the favorites header, Ann's favorite tile, then the
        // contacts with Ann before Bob.
        List<String> shown = MainScreenDriver.texts(list(activity));
        assertEquals(activity.getString(R.string.app_name_favorites), shown.get(0));
        assertEquals(shown.toString(), "Ann Archer", shown.get(1));
        assertEquals(shown.toString(), "Ann Archer", shown.get(2));
        assertEquals(shown.toString(), "Bob Baker", shown.get(3));

        // Bob's row, not a favorite, is tapped, so the detail screen must carry his contact id.
        MainScreenDriver.row(MainScreenDriver.findText(list(activity), "Bob Baker")).performClick();
        Intent detail = nextStarted();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison.
        assertEquals(bob, detail.getLongExtra("contactId", -1));
    }

    @Test
    public void aFavoritesMenuSendsTheMessageToItsNumber() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        addFavoriteAnn(contacts);
        Launcher activity = MainScreenDriver.start(null).get();

        // the first "Ann Archer" is the favorite tile; its menu: contact, message, unfavorite
        MainScreenDriver.row(MainScreenDriver.findText(list(activity), "Ann Archer")).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent message = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        // The message goes to the favorite's number as an smsto URI.
        assertEquals(Uri.fromParts("smsto", "5550001", null), message.getData());
    }

    @Test
    public void aContactsMenuUnblocksItsBlockedSecondNumber() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        long cora = MainScreenDriver.addContact(contacts, "Cora Cole", "5550003");
        ContentValues work = new ContentValues();
        // A second phone row for Cora, with its _id derived from her id (contact 1 gives 13). It
        // is linked through both raw_contact_id and contact_id, and data1 holds the number.
        work.put("_id", cora * 10 + 3);
        work.put("raw_contact_id", cora);
        work.put("contact_id", cora);
        work.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        work.put("data1", "5550033");
        contacts.insert(ContactsContract.Data.CONTENT_URI, work);
        BlackListStore blackList = BlackListStore.getInstance(RuntimeEnvironment.getApplication());
        // Only the second number is blocked, so the menu must offer removing it even though the
        // first number is free.
        blackList.block("5550033");
        Launcher activity = MainScreenDriver.start(null).get();

        MainScreenDriver.row(MainScreenDriver.findText(list(activity), "Cora Cole")).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int remove = 0;
        // Finds the item by its label rather than by a fixed position.
        while (!activity.getString(R.string.item_options_menu_remove_blacklist).equals(items.getItem(remove).toString())) {
            remove++;
        }
        shadowOf(menu).clickOnItem(remove);
        // The dialog action must have cleared the second number from the store.
        assertFalse(blackList.isBlocked("5550033"));
    }

    @Test
    public void theLetterSidebarJumpsToTheLetter() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            // Names and numbers follow the letter, for example 'A' gives Alpha A with 5550165 and
            // 'Z' gives Zlpha Z with 5550190.
            MainScreenDriver.addContact(contacts, letter + "lpha " + letter, "55501" + (int) letter);
        }
        Launcher activity = MainScreenDriver.start(null).get();
        View sidebar = activity.findViewById(R.id.section_sidebar);

        // the bottom of the sidebar holds the last letter
        MainScreenDriver.touch(sidebar, MotionEvent.ACTION_DOWN, sidebar.getWidth() / 2f, sidebar.getHeight() - 2);
        MainScreenDriver.touch(sidebar, MotionEvent.ACTION_UP, sidebar.getWidth() / 2f, sidebar.getHeight() - 2);
        MainScreenDriver.idle(100);
        // Lays the list out again so findFirstVisibleItemPosition reflects the jump.
        MainScreenDriver.layout(activity);
        int first = ((GridLayoutManager) list(activity).getLayoutManager()).findFirstVisibleItemPosition();
        // Z is the last of 26 contacts, so a jump there leaves the first visible position at 20 or
        // more, with Zlpha Z among the laid-out rows.
        assertTrue("first visible " + first, first >= 20);
        assertTrue(MainScreenDriver.texts(list(activity)).contains("Zlpha Z"));
    }

    @Test
    public void typingSearchesTheContactsAndShowsTheMatches() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        MainScreenDriver.addContact(contacts, "Bob Baker", "5550002");
        Launcher activity = MainScreenDriver.start(null).get();

        ((EditText) activity.findViewById(R.id.contacts_search)).setText("bak");
        MainScreenDriver.idleUntil(() -> {
            MainScreenDriver.layout(activity);
            return !MainScreenDriver.texts(list(activity)).contains("Ann Archer");
        });
        assertEquals("[Bob Baker]", MainScreenDriver.texts(list(activity)).toString());
        // The sidebar stays hidden while search results are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.section_sidebar).getVisibility());
    }

    @Test
    public void swipingRightCallsAndSwipingLeftSendsAMessage() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        Launcher activity = MainScreenDriver.start(null).get();
        View row = MainScreenDriver.row(MainScreenDriver.findText(list(activity), "Ann Archer"));

        // A positive swipe offset must start a call to the row's number.
        MainScreenDriver.swipeAndTap(list(activity), row, 300, 10);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550001"), call.getData());

        MainScreenDriver.idle(400);
        // The second swipe goes the other way with -300, and its last argument is the list width
        // minus 10, mirroring the first.
        MainScreenDriver.swipeAndTap(list(activity), row, -300, list(activity).getWidth() - 10);
        Intent message = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals(Uri.fromParts("smsto", "5550001", null), message.getData());
    }

    @Test
    public void withoutContactsTheEmptyStateShows() {
        // The provider is set up but left without rows.
        MainScreenDriver.contactsProvider();
        Launcher activity = MainScreenDriver.start(null).get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_content_contact).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void backFromTheBackgroundTheListIsAtTheTop() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            MainScreenDriver.addContact(contacts, letter + "lpha " + letter, "55501" + (int) letter);
        }
        ActivityController<Launcher> controller = MainScreenDriver.start(null);
        Launcher activity = controller.get();
        // Scrolls well down so the reset to the top is observable.
        list(activity).scrollToPosition(25);
        MainScreenDriver.layout(activity);
        GridLayoutManager layout = (GridLayoutManager) list(activity).getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);

        // the user leaves the app: its process is no longer in the foreground when the screen stops
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        // This cached entry is the only listed process, so the app reads as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // A full round trip from pause back to resume; afterwards the list must be back at
        // position 0.
        controller.pause().stop().restart().start().resume();
        MainScreenDriver.idle(100);
        MainScreenDriver.layout(activity);
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }
}
