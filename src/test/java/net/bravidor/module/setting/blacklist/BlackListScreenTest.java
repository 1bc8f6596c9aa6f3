/*
 * Tests the block list screen as reached from the launcher, against a fake contacts provider.
 * Entries are added directly through BlackListStore or through the screen's add dialog, and the
 * rows on screen are then checked. Rows are found by their visible text, which is the contact's
 * name when the number belongs to a contact and the raw number otherwise. Each check waits on
 * idle(), so the screen's delayed refreshes have run before the rows are read.
 */
package net.bravidor.module.setting.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.blacklist.BlackListStoreTest;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.data.ContactData;
import net.bravidor.module.contacts.contact.detail.ContactDetailActivity;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.module.setting.SettingsFromLauncher;
import net.bravidor.settings.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlackListScreenTest {

    private TestContactsProvider contacts;
    /**
     * The contact id returned for the test contact, expected later as the contactId extra of the
     * detail screen.
     */
    private long ann;

    @Before
    public void setUp() throws Exception {
        BlackListStoreTest.newProcess();
        // Registering the fake provider under ContactsContract.AUTHORITY routes the app's contacts
        // queries to it.
        contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        ann = contacts.addContact("Ann Blocklist", "5550001");
    }

    private static void idle() {
        // idleFor advances the main looper's clock by 500 ms, so messages posted with a delay
        // inside that window also run, not just the due ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The app's way in: the launcher loads the contacts, the settings' root row 1 opens their
     * function category, and its row 101 starts the block list; the manifest declares it.
     */
    private BlackListActivity openBlockList() throws Exception {
        XPhoneActivity main = Robolectric.buildActivity(XPhoneActivity.class).setup().get();
        // Contacts load outside the main thread. This polls up to 300 times with 20 ms sleeps,
        // about 6 s, and idles each round so loader results get delivered. The assert below fails
        // if the contact never appears.
        for (int i = 0; i < 300 && !contactsLoaded(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(contactsLoaded());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // whatever the main screen started on its own
        }
        SettingActivity setting = SettingsFromLauncher.openCategory(main, 1, 1);
        Intent blockList = SettingsFromLauncher.clickRow(setting, 101);
        assertEquals(BlackListActivity.class.getName(), blockList.getComponent().getClassName());
        // A non-null resolve shows that the manifest declares an activity for this intent.
        assertNotNull(setting.getPackageManager().resolveActivity(blockList, 0));
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class, blockList).setup().get();
        idle();
        return activity;
    }

    /** The contacts of this test are in the app's contact cache (the main screen's loaders). */
    private static boolean contactsLoaded() {
        for (Contact contact : ContactData.getContactsList()) {
            if ("Ann Blocklist".equals(contact.getName())) {
                return true;
            }
        }
        return false;
    }

    private static View rowWithText(View view, String text) {
        // This is a depth-first search returning the first TextView whose whole text equals the
        // given text. Partial matches do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(BlackListActivity activity, String text) {
        View list = activity.findViewById(R.id.black_list_view);
        View label = rowWithText(list, text);
        if (label == null) {
            return null;
        }
        View row = label;
        // This climbs from the matched label to the list's direct child, which is the row that
        // owns the click handler and the delete button.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void theScreenListsNamesRemovesOpensAndTogglesBlockUnknownNumbers() throws Exception {
        BlackListActivity activity = openBlockList();
        // With an empty store, the empty layout is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());

        BlackListStore store = BlackListStore.getInstance(activity);
        // 5550001 belongs to the contact, so its row shows "Ann Blocklist". 5550999 matches no
        // contact, so its row shows the number itself.
        store.block("5550001");
        store.block("5550999");
        idle();
        // When entries exist, the empty layout becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertNotNull(row(activity, "Ann Blocklist"));
        assertNotNull(row(activity, "5550999"));

        row(activity, "5550999").findViewById(R.id.black_delete).performClick();
        idle();
        assertFalse(store.isBlocked("5550999"));
        assertNull(row(activity, "5550999"));

        // Tapping a row that maps to a contact opens that contact's detail screen.
        row(activity, "Ann Blocklist").performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ann, detail.getLongExtra("contactId", 0));

        CheckBox blockUnknown = activity.findViewById(R.id.setting_checkbox);
        // The flag's current value is read rather than assumed, so the toggle check holds
        // whichever way it starts.
        boolean before = Settings2.getInstance().isFlagEnabled(Settings2.Flag.BLOCK_UNKNOWN_NUMBER);
        assertEquals(before, blockUnknown.isChecked());
        blockUnknown.performClick();
        assertEquals(!before, Settings2.getInstance().isFlagEnabled(Settings2.Flag.BLOCK_UNKNOWN_NUMBER));
    }

    private static AlertDialog openAddDialog(BlackListActivity activity) {
        activity.findViewById(R.id.black_add_btn).performClick();
        // The add dialog is shown through a fragment transaction. Running pending transactions
        // makes it exist before getLatestDialog is read.
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void thePlusButtonAddsATypedOrPickedNumberAndRefusesAnEmptyOne() throws Exception {
        BlackListActivity activity = openBlockList();
        BlackListStore store = BlackListStore.getInstance(activity);

        // Confirming with empty input shows the phone_num_empty toast and stores nothing.
        openAddDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.phone_num_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.loadBlackList().size());

        // The typed "555 0123" is stored and shown as "5550123", with the space dropped.
        AlertDialog dialog = openAddDialog(activity);
        ((EditText) dialog.findViewById(R.id.black_list_input)).setText("555 0123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(store.isBlocked("5550123"));
        assertNotNull(row(activity, "5550123"));

        openAddDialog(activity).findViewById(R.id.add_contact_btn).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
        long phoneRow;
        // This looks up the id of the fake provider's phone data row for 5550001, where data1 is
        // the number column.
        try (Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"_id"}, "data1=?", new String[]{"5550001"}, null)) {
            c.moveToFirst();
            phoneRow = c.getLong(0);
        }
        // The pick result points at that data row. The screen reads the number from it and puts it
        // into the add dialog's input.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(phoneRow))));
        activity.getFragmentManager().executePendingTransactions();
        idle();
        // The dialog that holds the picked number is the latest one shown after the result.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("5550001", ((EditText) dialog.findViewById(R.id.black_list_input)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(row(activity, "Ann Blocklist"));
    }
}
