/*
 * Tests the launcher activity itself, each test going through MainScreenDriver so the contacts
 * provider is in place and the first refresh has run. One test sets finishPending and checks that
 * resume replaces the activity. One replays the intent that a contact action starts, and one sends
 * the package's Launch actions through start and newIntent. The last feeds picker results back and
 * checks what reaches the speed-dial slot and the ringtone report. The @After method clears the
 * static input text that the edit test fills.
 */
package net.bravidor.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.data.ContactData;
import net.bravidor.module.main.MainScreenDriver.Launcher;
import net.bravidor.settings.SpeedDial;
import net.bravidor.utils.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher's own jobs: recreating after finishPending, the "edit before call" extra, the
 * shortcut actions and the results it passes to MainPresenter.
 */
@RunWith(RobolectricTestRunner.class)
public class XPhoneActivityTest {

    @After
    public void clearTheField() {
        AppSettings.getInstance().setInputText("");
    }

    /**
     * The phone page counts as shown only when it is visible and the contacts page is fully GONE,
     * not merely hidden.
     */
    private static boolean phonePageShown(Activity activity) {
        return activity.findViewById(R.id.phone_page).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.contacts_page).getVisibility() == View.GONE;
    }

    @Test
    public void finishPendingRecreatesTheScreenOnResume() {
        MainScreenDriver.addContact(MainScreenDriver.contactsProvider(), "Ann Archer", "5550001");
        ActivityController<Launcher> controller = MainScreenDriver.start(null);
        Launcher first = controller.get();

        // finishPending is static, so it is set directly; pause then resume is what makes the
        // launcher act on it.
        XPhoneActivity.finishPending = true;
        controller.pause().resume();
        MainScreenDriver.idle(100);
        // The flag is cleared again, the controller now holds a new activity, and the old one is
        // destroyed.
        assertFalse(XPhoneActivity.finishPending);
        assertNotSame(first, controller.get());
        assertTrue(first.isDestroyed());
    }

    @Test
    public void editBeforeCallOpensThePhonePageWithTheNumber() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        long ann = MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        Launcher home = MainScreenDriver.start(null).get();
        // The contact action starts an intent instead of acting in place; the intent is taken from
        // the application's queue so it can be replayed.
        ContactActions.handleContactAction(6, ContactData.getContact(ann), home);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // setClass points the captured intent at the counting Launcher, so start can wait for its
        // refresh.
        Launcher activity = MainScreenDriver.start(edit.setClass(home, Launcher.class)).get();
        assertTrue(phonePageShown(activity));
        assertEquals("5550001", ((TextView) activity.findViewById(R.id.phone_number)).getText().toString());
        // The number is both shown and stored in AppSettings, which is static, hence the @After
        // reset.
        assertEquals("5550001", AppSettings.getInstance().getInputText());
    }

    @Test
    public void theShortcutActionsOpenTheirPage() {
        MainScreenDriver.addContact(MainScreenDriver.contactsProvider(), "Ann Archer", "5550001");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Each action is the package name plus a suffix, and start passes it as the activity's
        // first intent.
        ActivityController<Launcher> controller = MainScreenDriver.start(new Intent(pkg + ".LaunchPhone"));
        assertTrue(phonePageShown(controller.get()));

        // newIntent delivers to the running activity, testing the onNewIntent path rather than a
        // fresh start.
        controller.newIntent(new Intent(pkg + ".LaunchContacts"));
        assertFalse(phonePageShown(controller.get()));
        // Going back to the phone page first makes the favourites check prove a switch away from
        // it.
        controller.newIntent(new Intent(pkg + ".LaunchPhone"));
        controller.newIntent(new Intent(pkg + ".LaunchFavorites"));
        assertFalse(phonePageShown(controller.get()));
    }

    @Test
    public void aContactPickedForASpeedDialSlotAndARingtoneReachThePresenter() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        long bob = MainScreenDriver.addContact(contacts, "Bob Baker", "5550002");
        contacts.addGroup("Friends", bob);
        Launcher activity = MainScreenDriver.start(new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".LaunchPhone")).get();

        // the typed 3 names slot index 2; a long press on the dial button picks its contact
        activity.findViewById(R.id.id_btn_3).performClick();
        activity.findViewById(R.id.dial_button).performLongClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(2, SpeedDial.getInstance().getSelectedIndex());
        Contact bobContact = ContactData.getContact(bob);
        // The pick result must point at the phone data row, not at the contact, so its id is read
        // from the loaded contact.
        long phoneRow = bobContact.getFirstEntry(Contact.DataKind.PHONE).getId();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, phoneRow)));
        // The slot's entry nests pairs; second.second holds the number saved for the contact.
        assertEquals("5550002", SpeedDial.getInstance().getEntry(2).second.second);
        // SpeedDial is a shared instance, so the slot is emptied for the tests that follow.
        SpeedDial.getInstance().updateEntry(2, null);

        // a ringtone picked for a group: the next groups delivery reports it saved
        Intent ringtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Started from the test so the shadow records the request and can route a result back to
        // the activity.
        activity.startActivityForResult(ringtone, 20);
        shadowOf(activity).receiveResult(ringtone, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/1")));
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Groups.CONTENT_URI, null);
        // Waits through the reload that the change notification sets off.
        MainScreenDriver.idleUntil(() -> activity.ringtonesSaved > 0);
        assertEquals(1, activity.ringtonesSaved);
    }
}
