/*
 * Runs the launcher on its phone page against fake contacts and call-log providers. It checks the
 * dial pad, T9 matching, dialing, the call-log list, its gestures and more menu, and the marks
 * report. One LocalServer serves the whole class through ServerBase.PROPERTY. After each test the
 * shared input text, vibration and double-tap settings go back to their defaults, since they live
 * in singletons and settings that outlast an activity. Helpers add contacts and call rows, read
 * and click the latest dialog's list, and wait for a named row before touching it.
 */
package net.bravidor.module.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CallLog;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import example.appservice.LocalServer;

import java.io.File;
import java.util.List;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.blacklist.BlackListStoreTest;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.data.ContactData;
import net.bravidor.module.main.MainScreenDriver;
import net.bravidor.module.main.MainScreenDriver.Launcher;
import net.bravidor.module.marks.MarkManager;
import net.bravidor.module.marks.MarksActivity;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.module.setting.SettingsFromLauncher;
import net.bravidor.netcommon.request.ServerBase;
import net.bravidor.settings.Settings2;
import net.bravidor.settings.SpeedDial;
import net.bravidor.utils.AppSettings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The phone page of the launcher: the dial pad typing into the number field, the T9 matches,
 * dialing, and the call log with its gestures, more menu and the marks report. The app starts
 * with the local server stand-in as its servers.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePageTest {

    /**
     * Shared by all tests; it is started once before the first test and stopped after the last.
     */
    private static LocalServer server;
    /**
     * The launcher of the running test, set by startOnThePhonePage and read by field and callRow.
     */
    private Launcher activity;
    /**
     * Contact id of the second contact added, used by the speed-dial test.
     */
    private long bob;

    @BeforeClass
    public static void startTheServer() throws Exception {
        server = LocalServer.start(new File(LocalServer.DEFAULT_DATA_DIR));
        // Set before any launcher starts, so the app's requests reach the local server, whose
        // request log the marks tests read.
        System.setProperty(ServerBase.PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop();
        System.clearProperty(ServerBase.PROPERTY);
    }

    @Before
    public void newProcess() throws Exception {
        // Runs before each test builds its providers and starts its launcher.
        BlackListStoreTest.newProcess();
    }

    @After
    public void clearTheField() {
        // The typed number is also stored in AppSettings, which outlives the activity, so it is
        // emptied after every test.
        AppSettings.getInstance().setInputText("");
        // Some tests turn vibration and double tap on; both go back to NONE so later tests start
        // without them.
        Settings2.setVibraStrength(Settings2.VibraStrength.NONE);
        Settings2.setPhonepadDoubleTap(Settings2.TapAction.NONE);
    }

    /**
     * Adds two contacts, then starts the launcher with the package's LaunchPhone action so it
     * opens on the phone page. bob keeps the second contact's id.
     */
    private Launcher startOnThePhonePage(TestContactsProvider contacts) {
        MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        bob = MainScreenDriver.addContact(contacts, "Bob Baker", "5550002");
        activity = MainScreenDriver.start(new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".LaunchPhone")).get();
        return activity;
    }

    private String field() {
        return ((android.widget.TextView) activity.findViewById(R.id.phone_number)).getText().toString();
    }

    /**
     * Pops the oldest activity the app started, or returns null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A call-log row with its own id, as the system writes it. */
    private static void addCall(long id, String number, long minutesAgo, int type) {
        // The explicit _ID lets a test find or delete this exact row later, as the delete test
        // does with _id=701.
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls._ID, id);
        call.put(CallLog.Calls.NUMBER, number);
        // DATE lies minutesAgo before now, so a smaller value is a newer call: 3 minutes ago is
        // newer than 5.
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        call.put(CallLog.Calls.DURATION, 30);
        call.put(CallLog.Calls.TYPE, type);
        // Writes through the content resolver, so the call-log provider must already be in place;
        // every test calls MainScreenDriver.callLogProvider before this.
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** The texts of the latest dialog's list. */
    private static List<String> menuItems() {
        // Throws a cast or null exception if the latest dialog is not an AlertDialog with a list.
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            texts.add(items.getItemAtPosition(i).toString());
        }
        return texts;
    }

    /** Clicks the item that shows the text in the latest dialog's list. */
    private static void chooseItem(String text) {
        // Matches the whole text exactly, and the first item with that text wins; a missing item
        // fails the test with its text in the message.
        int i = menuItems().indexOf(text);
        if (i < 0) fail("no item " + text);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(i);
    }

    private View callRow(String name) {
        View list = activity.findViewById(R.id.calllog_list);
        // The call log loads after start, so this waits until the row with the name is shown
        // before it is looked up.
        MainScreenDriver.idleUntilShown(activity, list, name);
        // findText locates the view showing the name, and row gives the list row around it, which
        // receives the clicks.
        return MainScreenDriver.row(MainScreenDriver.findText(list, name));
    }

    @Test
    public void aKeyPressTypesItsCharacterWithToneAndVibrationAndDeleteKeepsTheInputInStep() {
        // Both are set to NORMAL so that a key press must produce both a tone and a vibration.
        Settings2.setDtmfStrength(Settings2.DtmfStrength.NORMAL);
        Settings2.setVibraStrength(Settings2.VibraStrength.NORMAL);
        startOnThePhonePage(MainScreenDriver.contactsProvider());

        activity.findViewById(R.id.id_btn_1).performClick();
        activity.findViewById(R.id.id_btn_2).performClick();
        // Idles 200 ms so that delayed key feedback has run before it is checked.
        MainScreenDriver.idle(200);
        assertEquals("12", field());
        assertEquals("12", AppSettings.getInstance().getInputText());
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // The last tone played must match the last key pressed, 2.
        assertEquals(ToneGenerator.TONE_DTMF_2, tones.get(tones.size() - 1).type());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);

        // A click deletes one character and a long click clears everything; the field and the
        // stored input must match after each.
        activity.findViewById(R.id.phone_delete).performClick();
        assertEquals("1", field());
        assertEquals("1", AppSettings.getInstance().getInputText());
        activity.findViewById(R.id.phone_delete).performLongClick();
        assertEquals("", field());
        assertEquals("", AppSettings.getInstance().getInputText());
    }

    @Test
    public void longPressesGivePlusAndCommaAndDialASpeedDialEntry() {
        startOnThePhonePage(MainScreenDriver.contactsProvider());

        // A long press on 0 gives + and one on the x key gives a comma, so the field reads "+,".
        activity.findViewById(R.id.id_btn_0).performLongClick();
        activity.findViewById(R.id.id_btn_x).performLongClick();
        assertEquals("+,", field());
        // Clears the field again before the speed-dial press.
        activity.findViewById(R.id.phone_delete).performLongClick();

        Contact bobContact = ContactData.getContact(bob);
        // Speed-dial slot 1 is given the contact and the id of its first phone entry; the long
        // press on key 2 must then call that entry's number, tel:5550002.
        SpeedDial.getInstance().updateEntry(1, Pair.create(bobContact, bobContact.getFirstEntry(Contact.DataKind.PHONE).getId()));
        activity.findViewById(R.id.id_btn_2).performLongClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550002"), call.getData());
        // Dialing from speed dial leaves the field empty.
        assertEquals("", field());
        // Slot 1 is emptied again because SpeedDial is a singleton shared with the other tests.
        SpeedDial.getInstance().updateEntry(1, null);
    }

    @Test
    public void typedDigitsShowTheT9MatchesAndTheNumberIsDialed() {
        startOnThePhonePage(MainScreenDriver.contactsProvider());
        View list = activity.findViewById(R.id.calllog_list);

        // A-N-N on the keys 2-6-6
        activity.findViewById(R.id.id_btn_2).performClick();
        activity.findViewById(R.id.id_btn_6).performClick();
        activity.findViewById(R.id.id_btn_6).performClick();
        MainScreenDriver.idleUntilShown(activity, list, "Ann Archer");
        List<String> shown = MainScreenDriver.texts(list);
        assertTrue(shown.toString(), shown.contains("Ann Archer") && !shown.contains("Bob Baker"));

        // The dial button calls the typed digits, not the matched contact: the result is tel:266.
        activity.findViewById(R.id.dial_button).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:266"), call.getData());
    }

    @Test
    public void theCallLogShowsItsGroupsAndATapCallsBack() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.callLogProvider();
        // The two calls from 5550001, 5 and 3 minutes ago, form one group shown as the contact
        // name followed by (2). The hour-old outgoing call to 5550009 comes after that group, with
        // its number as the fourth text.
        addCall(401, "5550001", 5, CallLog.Calls.MISSED_TYPE);
        addCall(402, "5550001", 3, CallLog.Calls.INCOMING_TYPE);
        addCall(403, "5550009", 60, CallLog.Calls.OUTGOING_TYPE);
        startOnThePhonePage(contacts);
        View list = activity.findViewById(R.id.calllog_list);
        MainScreenDriver.idleUntilShown(activity, list, "Ann Archer");

        List<String> shown = MainScreenDriver.texts(list);
        System.out.println("Call log rows: " + shown + " list height " + list.getHeight());
        assertEquals("Ann Archer", shown.get(0));
        assertEquals("(2)", shown.get(1));
        // The number may be shown formatted, so only its digits are kept and compared by their
        // ending.
        assertTrue(shown.toString(), shown.get(3).replaceAll("[^0-9]", "").endsWith("5550009"));

        // A tap on the group calls back the group's number.
        MainScreenDriver.row(MainScreenDriver.findText(list, "Ann Archer")).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550001"), call.getData());
    }

    @Test
    public void aChangeInTheCallLogReloadsTheList() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.callLogProvider();
        addCall(501, "5550009", 60, CallLog.Calls.OUTGOING_TYPE);
        startOnThePhonePage(contacts);
        View list = activity.findViewById(R.id.calllog_list);

        addCall(502, "5550002", 1, CallLog.Calls.INCOMING_TYPE);
        // The notice tells observers the call log changed; the list must reload and put the new
        // one-minute-old call at the top.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        MainScreenDriver.idleUntilShown(activity, list, "Bob Baker");
        assertEquals("Bob Baker", MainScreenDriver.texts(list).get(0));
    }

    /** A double tap chosen in the gesture settings sends a message; a swipe to the right calls back. */
    @Test
    public void theGestureSettingsDecideWhatACallRowDoes() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.callLogProvider();
        addCall(601, "5550001", 5, CallLog.Calls.INCOMING_TYPE);
        startOnThePhonePage(contacts);
        // Walks from the launcher's settings to the screen started with type 7 and clicks its row
        // 10502; the choice list that opens then gets the send-message action name.
        SettingsFromLauncher.row(SettingsFromLauncher.openCategory(activity, 1, 1), 105).performClick();
        SettingActivity gestures = SettingsFromLauncher.startNextSettings(7);
        SettingsFromLauncher.row(gestures, 10502).performClick();
        chooseItem(Settings2.getTapActionName(Settings2.TapAction.SEND_MESSAGE));

        View row = callRow("Ann Archer");
        // Two clicks in a row make a double tap, which now opens a message to the number.
        row.performClick();
        row.performClick();
        Intent message = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals(Uri.fromParts("smsto", "5550001", null), message.getData());
        // After 400 ms idle nothing else may have started, so the two clicks did not also count as
        // a tap that calls.
        MainScreenDriver.idle(400);
        assertNull(nextStarted());

        // A 300-pixel swipe to the right, starting 10 pixels in from the left edge, calls the
        // number.
        MainScreenDriver.swipeAndTap(activity.findViewById(R.id.calllog_list), row, 300, 10);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550001"), call.getData());
    }

    /** A long press opens the more menu: "delete call" deletes the group once confirmed; "add to block list" blocks the number. */
    @Test
    public void theMoreMenuDeletesACallGroupAndBlocksTheNumber() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.callLogProvider();
        addCall(701, "5550001", 5, CallLog.Calls.INCOMING_TYPE);
        addCall(702, "5550002", 10, CallLog.Calls.INCOMING_TYPE);
        startOnThePhonePage(contacts);

        // The long press opens the more menu; delete asks for a confirmation, answered with the
        // positive button.
        callRow("Ann Archer").performLongClick();
        chooseItem(activity.getString(R.string.item_options_menu_delete_call));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array, so the lambda can pass the count out.
        int[] left = {1};
        // The row is not gone when the click returns, so the provider is queried again until row
        // 701 is deleted.
        MainScreenDriver.idleUntil(() -> {
            try (Cursor calls = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "_id=701", null, null)) {
                left[0] = calls.getCount();
            }
            return left[0] == 0;
        });
        assertEquals(0, left[0]);

        // Blocking is checked right after the choice, with no waiting.
        callRow("Bob Baker").performLongClick();
        chooseItem(activity.getString(R.string.item_options_menu_add_blacklist_and_report));
        assertTrue(BlackListStore.getInstance(activity).isBlocked("5550002"));
    }

    /** A number in no contact offers "Save" in its more menu, which opens the choice of a new or an existing contact; a contact's calls keep "Contact" and "Edit contact". */
    @Test
    public void theMoreMenuOfANumberInNoContactSavesIt() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.callLogProvider();
        addCall(901, "5550001", 5, CallLog.Calls.INCOMING_TYPE);
        addCall(902, "5550009", 10, CallLog.Calls.INCOMING_TYPE);
        startOnThePhonePage(contacts);
        String save = activity.getString(R.string.item_options_menu_save);
        String contact = activity.getString(R.string.item_options_menu_contact);
        String edit = activity.getString(R.string.item_options_menu_edit_contact);

        callRow("Ann Archer").performLongClick();
        // A number that belongs to a contact offers contact and edit, but not save.
        assertTrue(menuItems().toString(), menuItems().containsAll(List.of(contact, edit)) && !menuItems().contains(save));
        // Dismissed so the dialog opened by the next long press becomes the latest one.
        ShadowAlertDialog.getLatestDialog().dismiss();

        View list = activity.findViewById(R.id.calllog_list);
        String number = null;
        // The row for 5550009 may be formatted, so its text is found by its digits and then used
        // to locate the row.
        for (String text : MainScreenDriver.texts(list)) {
            if (text.replaceAll("[^0-9]", "").endsWith("5550009")) number = text;
        }
        MainScreenDriver.row(MainScreenDriver.findText(list, number)).performLongClick();
        assertTrue(menuItems().toString(), menuItems().contains(save) && !menuItems().contains(contact) && !menuItems().contains(edit));
        // Save opens a second list; the new-contact choice starts an insert that carries the
        // number as its phone extra.
        chooseItem(save);
        chooseItem(activity.getString(R.string.menu_contacts_contact_new));
        Intent add = nextStarted();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("5550009", add.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
    }

    /** "Add to block list and report" opens the marks dialog for the number, with the marks the app asked for at its start. */
    private MarksActivity reportFromTheMoreMenu() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.callLogProvider();
        addCall(801, "5550002", 5, CallLog.Calls.INCOMING_TYPE);
        startOnThePhonePage(contacts);
        // Waits until MarkManager has markable data, so the marks screen has marks to show.
        MainScreenDriver.idleUntil(MarkManager::hasMarkable);

        callRow("Bob Baker").performLongClick();
        chooseItem(activity.getString(R.string.item_options_menu_add_blacklist_and_report));
        // The report opens MarksActivity for the number, which is then created from that intent so
        // its views can be used.
        Intent report = nextStarted();
        assertEquals(MarksActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("5550002", report.getStringExtra("phone_num"));
        return Robolectric.buildActivity(MarksActivity.class, report).setup().get();
    }

    @Test
    public void blockAndReportSendsTheChosenMarkToTheServer() {
        MarksActivity marks = reportFromTheMoreMenu();
        // The second entry of the marks group must be labelled Fraud before it is picked.
        TextView fraud = (TextView) ((ViewGroup) marks.findViewById(R.id.marks_group)).getChildAt(1).findViewById(R.id.mark_label);
        assertEquals("Fraud", fraud.getText().toString());
        fraud.performClick();
        marks.findViewById(R.id.btn_mark_commit).performClick();

        // The local server logs each request as the original host and path, so the commit is
        // recognised by this prefix.
        String commit = "/marks.appservice.example/api/mark/commit?";
        // The commit is sent in the background, so this waits until the last logged request is the
        // commit; it must carry markid=2 and the reported number.
        MainScreenDriver.idleUntil(() -> server.getRequests().get(server.getRequests().size() - 1).startsWith(commit));
        String sent = server.getRequests().get(server.getRequests().size() - 1);
        assertTrue(sent, sent.startsWith(commit) && sent.contains("markid=2") && sent.contains("phone=5550002"));
    }

    @Test
    public void theMarksCheckWithNothingChosenAsksForAMarkAndStaysOpen() {
        MarksActivity marks = reportFromTheMoreMenu();
        // Committing with no mark chosen must show the no_mark_hint toast and leave the screen
        // open.
        marks.findViewById(R.id.btn_mark_commit).performClick();

        assertEquals(marks.getString(R.string.no_mark_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(marks.isFinishing());
    }
}
