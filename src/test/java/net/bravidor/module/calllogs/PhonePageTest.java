package net.bravidor.module.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CallLog;
import android.util.Pair;
import android.view.View;

import java.util.List;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.data.ContactData;
import net.bravidor.module.main.MainScreenDriver;
import net.bravidor.module.main.MainScreenDriver.Launcher;
import net.bravidor.settings.Settings2;
import net.bravidor.settings.SpeedDial;
import net.bravidor.utils.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The phone page of the launcher: the dial pad typing into the number field, the T9 matches,
 * dialing, and the call log.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePageTest {

    private Launcher activity;
    private long bob;

    @After
    public void clearTheField() {
        AppSettings.getInstance().setInputText("");
        Settings2.setVibraStrength(Settings2.VibraStrength.NONE);
    }

    private Launcher startOnThePhonePage(TestContactsProvider contacts) {
        MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        bob = MainScreenDriver.addContact(contacts, "Bob Baker", "5550002");
        activity = MainScreenDriver.start(new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".LaunchPhone")).get();
        return activity;
    }

    private String field() {
        return ((android.widget.TextView) activity.findViewById(R.id.phone_number)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A call-log row with its own id, as the system writes it. */
    private static void addCall(long id, String number, long minutesAgo, int type) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls._ID, id);
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        call.put(CallLog.Calls.DURATION, 30);
        call.put(CallLog.Calls.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    @Test
    public void aKeyPressTypesItsCharacterWithToneAndVibrationAndDeleteKeepsTheInputInStep() {
        Settings2.setDtmfStrength(Settings2.DtmfStrength.NORMAL);
        Settings2.setVibraStrength(Settings2.VibraStrength.NORMAL);
        startOnThePhonePage(MainScreenDriver.contactsProvider());

        activity.findViewById(R.id.id_btn_1).performClick();
        activity.findViewById(R.id.id_btn_2).performClick();
        MainScreenDriver.idle(200);
        assertEquals("12", field());
        assertEquals("12", AppSettings.getInstance().getInputText());
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertEquals(ToneGenerator.TONE_DTMF_2, tones.get(tones.size() - 1).type());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);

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

        activity.findViewById(R.id.id_btn_0).performLongClick();
        activity.findViewById(R.id.id_btn_x).performLongClick();
        assertEquals("+,", field());
        activity.findViewById(R.id.phone_delete).performLongClick();

        Contact bobContact = ContactData.getContact(bob);
        SpeedDial.getInstance().updateEntry(1, Pair.create(bobContact, bobContact.getFirstEntry(Contact.DataKind.PHONE).getId()));
        activity.findViewById(R.id.id_btn_2).performLongClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550002"), call.getData());
        assertEquals("", field());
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

        activity.findViewById(R.id.dial_button).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:266"), call.getData());
    }

    @Test
    public void theCallLogShowsItsGroupsAndATapCallsBack() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        MainScreenDriver.callLogProvider();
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
        assertTrue(shown.toString(), shown.get(3).replaceAll("[^0-9]", "").endsWith("5550009"));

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
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        MainScreenDriver.idleUntilShown(activity, list, "Bob Baker");
        assertEquals("Bob Baker", MainScreenDriver.texts(list).get(0));
    }
}
