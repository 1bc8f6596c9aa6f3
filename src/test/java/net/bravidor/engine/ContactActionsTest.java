/*
 * Checks that ContactActions' numeric action codes start the matching intents. Its fake contacts
 * provider holds two contacts, an email row for each and one group with both. The main activity is
 * set up first so the app's contact and group caches load, and the test waits until the groups
 * show before calling any action. After each action the next started activity is read from the
 * shadow application, which hands intents back in start order, so each action must be matched by
 * exactly one read. Actions that open a choice dialog are finished by clicking an item in the
 * latest AlertDialog.
 */
package net.bravidor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import net.bravidor.TestContactsProvider;
import net.bravidor.calllog.CallRecord;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.GroupManager;
import net.bravidor.module.contacts.contact.detail.ContactDetailActivity;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.module.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {

    /** The menu actions on a contact and on its group start the intents and screens they name. */
    @Test
    public void theActionsOnAContactAndAGroupStartWhatTheyName() throws Exception {
        // Registers the fake provider under the contacts authority, so every ContactsContract
        // query the app makes reaches it.
        TestContactsProvider provider = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        long ann = provider.addContact("Ann Archer", "5550001");
        long bob = provider.addContact("Bob Baker", "5550002");
        // Adds one email data row per contact, using raw column names; the group email action at
        // the end reads these.
        for (long id : new long[]{ann, bob}) {
            ContentValues email = new ContentValues();
            email.put("contact_id", id);
            email.put("raw_contact_id", id);
            email.put("mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            email.put("data1", id == ann ? "ann@example.org" : "bob@example.org");
            provider.insert(ContactsContract.Data.CONTENT_URI, email);
        }
        // Both contacts share one group, so each group action has to gather two recipients.
        provider.addGroup("Friends", ann, bob);
        XPhoneActivity screen = Robolectric.buildActivity(XPhoneActivity.class).setup().get();
        // Loading runs off the main thread: polls for up to 300 rounds of 20 ms (about 6 s),
        // idling the looper each round so posted results are delivered.
        for (int i = 0; i < 300 && GroupManager.getAllGroups().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Both objects come from the caches the main activity filled, not from the provider
        // directly.
        Contact contact = ContactData.getContactById(ann);
        ContactGroup group = GroupManager.getAllGroups().iterator().next();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // Code 1 on a contact opens an smsto URI built from its number.
        ContactActions.handleContactAction(1, contact, screen);
        assertEquals(Uri.parse("smsto:5550001"), app.getNextStartedActivity().getData());
        // A call-log row: the number, not the SIM column the record also carries
        CallRecord call = new CallRecord(1, System.currentTimeMillis(), 10, android.provider.CallLog.Calls.INCOMING_TYPE, "5550009", "1");
        // The same code on a call-log record takes the record's number.
        ContactActions.handleContactAction(1, call, screen);
        assertEquals(Uri.parse("smsto:5550009"), app.getNextStartedActivity().getData());
        // Code 6 reopens the main activity and passes the number in the edit_phone extra.
        ContactActions.handleContactAction(6, contact, screen);
        Intent edit = app.getNextStartedActivity();
        assertEquals(XPhoneActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("5550001", edit.getStringExtra("edit_phone"));
        // Code 3 opens the detail screen and passes the contact id in contactId.
        ContactActions.handleContactAction(3, contact, screen);
        Intent detail = app.getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ann, detail.getLongExtra("contactId", -1));
        // Code 9 starts an intent whose title extra carries the contact's name.
        ContactActions.handleContactAction(9, contact, screen);
        String appointment = app.getNextStartedActivity().getStringExtra("title");
        assertTrue(appointment, appointment.contains("Ann Archer"));
        ContactActions.openSettings(screen, 2);
        assertEquals(SettingActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // Code 8 shows a choice dialog; item 1 shares a text holding the name and the number.
        ContactActions.handleContactAction(8, contact, screen);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String shared = app.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Ann Archer") && shared.contains("5550001"));
        // Code 2 also shows a dialog; item 0 starts an ACTION_INSERT intent.
        ContactActions.handleContactAction(2, contact, screen);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_INSERT, app.getNextStartedActivity().getAction());

        // Group code 1 builds one URI whose scheme-specific part lists the numbers of both
        // members.
        ContactActions.handleGroupAction(1, group, screen);
        String recipients = app.getNextStartedActivity().getData().getSchemeSpecificPart();
        assertTrue(recipients, recipients.contains("5550001") && recipients.contains("5550002"));
        // Group code 21 does the same with the email addresses of both members.
        ContactActions.handleGroupAction(21, group, screen);
        String addresses = app.getNextStartedActivity().getData().getSchemeSpecificPart();
        assertTrue(addresses, addresses.contains("ann@example.org") && addresses.contains("bob@example.org"));
    }
}
