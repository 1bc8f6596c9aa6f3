/*
 * Drives the contact detail screen end to end under Robolectric. Each test fills two in-memory
 * providers, registered under the contacts and call log authorities, and starts the launcher or
 * main screen so its loaders run. It then triggers the action that opens the detail and builds
 * ContactDetailActivity from the intent the launcher started. idleUntil pumps the main looper
 * until a condition holds, and open waits until the detail's name and call history are filled
 * before any assertion. Clicks, long presses and dialog items are then checked against started
 * intents, the clipboard, provider rows, favorites, media player states and files.
 */
package net.bravidor.module.contacts.contact.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.callrecorder.RecordingManager;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.FavoriteManager;
import net.bravidor.module.main.MainScreenDriver;
import net.bravidor.module.main.XPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    /** The launcher, counting the refreshes that follow its loaders. */
    public static class LoadedXPhoneActivity extends XPhoneActivity {
        /**
         * Incremented before the real refresh runs, so a nonzero value tells startApp that the
         * launcher has gone through at least one refresh.
         */
        int refreshes;

        @Override
        public void refresh() {
            refreshes++;
            super.refresh();
        }
    }

    private TestContactsProvider contacts;
    private TestContactsProvider calls;
    private final long now = System.currentTimeMillis();

    /**
     * Polls at most 300 times, idling the main looper and sleeping 20 ms each round, so it gives
     * up after roughly six seconds. It returns quietly on timeout, which is why every caller
     * asserts the awaited state afterwards. The sleep gives background loaders time to deliver
     * results that the next idle then runs.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void providers() {
        // Two separate provider instances back the contacts and the call log, so rows from
        // contacts.addContact and calls.addCall live apart. Both are registered before each test
        // so any resolver query the app makes reaches them.
        contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        calls = Robolectric.setupContentProvider(TestContactsProvider.class, CallLog.AUTHORITY);
    }

    private LoadedXPhoneActivity startApp() throws InterruptedException {
        // setup runs the full create, start and resume cycle; the wait after it is still needed
        // because the launcher's data arrives asynchronously.
        final LoadedXPhoneActivity main = Robolectric.buildActivity(LoadedXPhoneActivity.class).setup().get();
        idleUntil(() -> main.refreshes > 0);
        return main;
    }

    private ContactDetailActivity open(Intent started) throws InterruptedException {
        // Fails at once if the action under test started some other screen, before trying to build
        // the detail from that intent.
        assertEquals(ContactDetailActivity.class.getName(), started.getComponent().getClassName());
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, started).setup().get();
        final RecyclerView history = (RecyclerView) detail.findViewById(R.id.contact_detail_history);
        final TextView name = (TextView) detail.findViewById(R.id.contact_detail_name);
        // Both conditions are awaited because the name and the history are filled independently,
        // and the tests read them without further waiting.
        idleUntil(() -> history.getAdapter().getItemCount() > 0 && name.length() > 0);
        return detail;
    }

    /** A contact's row (tap: open contact) opens its detail: name, numbers with stars, its own calls. */
    @Test
    public void aContactOpensItsDetailAndAStarTogglesTheFavorite() throws Exception {
        // Bob's call is newer and belongs to another number, so a history count of 1 shows that
        // only Ann's call is listed.
        long ann = contacts.addContact("Ann Archer", "5550001");
        contacts.addContact("Bob Baker", "5550002");
        calls.addCall("5550001", now - 60000, 42, CallLog.Calls.OUTGOING_TYPE);
        calls.addCall("5550002", now, 10, CallLog.Calls.INCOMING_TYPE);
        LoadedXPhoneActivity main = startApp();

        // Action code 3 must start the detail screen, which open checks through the started
        // intent's component.
        ContactActions.handleContactAction(3, ContactData.getContact(ann), main);
        ContactDetailActivity detail = open(shadowOf(main).getNextStartedActivity());

        assertEquals("Ann Archer", ((TextView) detail.findViewById(R.id.contact_detail_name)).getText().toString());
        RecyclerView history = (RecyclerView) detail.findViewById(R.id.contact_detail_history);
        assertEquals(1, history.getAdapter().getItemCount());

        RecyclerView numbers = (RecyclerView) detail.findViewById(R.id.contact_detail_numbers);
        // Rows exist as child views only after layout, so the wait is needed before clicking the
        // first number.
        idleUntil(() -> numbers.getChildCount() > 0);
        assertEquals(1, numbers.getAdapter().getItemCount());
        numbers.getChildAt(0).performClick();
        // The newest favorite is taken as the last element of the list; its start time is expected
        // to hold the contact id and its label the number.
        CallLogInfo favorite = FavoriteManager.getFavorites().get(FavoriteManager.getFavorites().size() - 1);
        assertEquals(ann, favorite.getStartTime());
        assertEquals("5550001", favorite.getLabel());
        assertNotNull(FavoriteManager.findFavorite(favorite));

        // A second click on the same star must remove the very favorite the first click added.
        numbers.getChildAt(0).performClick();
        assertNull(FavoriteManager.findFavorite(favorite));
    }

    private void addEntry(long contactId, int n, String mimeType, String value) {
        ContentValues row = new ContentValues();
        // Row ids are derived from the contact id so tests can find the row again: contact 7 with
        // n = 3 gives _id 73, which is how the primary check and the extra-entry check compute ann
        // * 10 + 3 and ann * 10 + 6.
        row.put("_id", contactId * 10 + n);
        row.put("raw_contact_id", contactId);
        row.put("contact_id", contactId);
        row.put("mimetype", mimeType);
        // The value goes into data1, the column the detail screen is expected to show and to build
        // its intents from in these tests.
        row.put("data1", value);
        contacts.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /** From the contacts page: under the numbers, the e-mail, web page and address open mailto, http and geo; the menu copies and sets the primary flag. */
    @Test
    public void theOtherEntriesOpenTheirIntentsAndTheirMenuCopiesAndSetsPrimary() throws Exception {
        // Unlike the launcher-based tests, this one opens the detail by tapping the contact's row
        // in the main screen's contact list.
        long ann = MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        addEntry(ann, 3, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ann@example.com");
        addEntry(ann, 4, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, "www.example.com");
        addEntry(ann, 5, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "1 Main Street");
        calls.addCall("5550001", now, 42, CallLog.Calls.OUTGOING_TYPE);
        XPhoneActivity main = MainScreenDriver.start(null).get();
        MainScreenDriver.row(MainScreenDriver.findText(main.findViewById(R.id.contact_list), "Ann Archer")).performClick();
        ContactDetailActivity detail = open(shadowOf(main).getNextStartedActivity());

        ViewGroup entries = (ViewGroup) detail.findViewById(R.id.contact_detail_entries);
        String[] values = {"ann@example.com", "www.example.com", "1 Main Street"};
        // The website gets an http scheme added and the address is passed as a geo query with zero
        // coordinates, so each entry's intent data must match its position in values.
        String[] uris = {"mailto:ann@example.com", "http://www.example.com", "geo:0,0?q=1 Main Street"};
        assertEquals(3, entries.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(values[i], ((TextView) entries.getChildAt(i).findViewById(R.id.main_content)).getText().toString());
            entries.getChildAt(i).performClick();
            assertEquals(uris[i], shadowOf(detail).getNextStartedActivity().getData().toString());
        }

        // Item 0 of the long-press dialog copies the value; item 1, chosen after a second long
        // press, marks the data row as primary.
        entries.getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ann@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        entries.getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // Row ann * 10 + 3 is the e-mail row added above, so is_primary must be 1 on that exact
        // row after the menu action.
        Cursor row = contacts.query(ContactsContract.Data.CONTENT_URI, new String[]{"is_primary"}, "_id = ?", new String[]{String.valueOf(ann * 10 + 3)}, null);
        row.moveToFirst();
        assertEquals(1, row.getInt(0));
        row.close();
    }

    /** A parser of the contacts structure that declares the MIME type with data1 as its detail, as an app's resources hand it out. */
    private static XmlResourceParser contactsStructure(String mimeType) throws Exception {
        // The XML holds one ContactsDataKind element with the given MIME type and detailColumn set
        // to data1.
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader("<ContactsSource><ContactsDataKind mimeType=\"" + mimeType + "\" detailColumn=\"data1\"/></ContactsSource>"));
        AttributeSet attrs = Xml.asAttributeSet(xml);
        // A dynamic proxy implements XmlResourceParser over the pull parser. Object methods go to
        // the pull parser, and methods declared on AttributeSet go to the attribute view of that
        // same parser. Every other method, including those declared on XmlResourceParser itself,
        // is looked up by name and parameter types on XmlPullParser and called on the pull parser.
        return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                    // close is answered with null without reaching the pull parser, so nothing
                    // underneath is released.
                    if (method.getName().equals("close")) return null;
                    if (method.getDeclaringClass() == Object.class) return method.invoke(xml, args);
                    Class<?> type = method.getDeclaringClass() == AttributeSet.class ? AttributeSet.class : XmlPullParser.class;
                    return type.getMethod(method.getName(), method.getParameterTypes()).invoke(type == AttributeSet.class ? attrs : xml, args);
                });
    }

    /** Another app's sync adapter, as the system lists it, whose contacts structure declares the MIME type. */
    private static void addSyncAdapterDeclaring(String mimeType) {
        // The package must be installed so the package manager knows it, and its applicationInfo
        // is shared with the service declared below.
        PackageInfo sync = new PackageInfo();
        sync.packageName = "org.example.sync";
        sync.applicationInfo = new ApplicationInfo();
        sync.applicationInfo.packageName = sync.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sync);
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // These Resources are registered for the package and answer getXml with a fresh parser for
        // every id, so whichever id the metadata names yields the declared structure.
        ShadowPackageManager.resources.put("org.example.sync", new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    return contactsStructure(mimeType);
                } catch (Exception e) {
                    // getXml cannot throw checked exceptions, so a failure while building the
                    // parser is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
        ServiceInfo service = new ServiceInfo();
        service.packageName = "org.example.sync";
        service.name = "org.example.sync.SyncService";
        service.applicationInfo = sync.applicationInfo;
        service.metaData = new Bundle();
        // The value 1 only has to be some resource id, since getXml above ignores the id it is
        // given.
        service.metaData.putInt("android.provider.CONTACTS_STRUCTURE", 1);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = service;
        // Registering the resolve info for the sync adapter intent makes a service query for that
        // action return this service, with its metadata.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("android.content.SyncAdapter"), info);
    }

    /** From the contacts page: an entry of another app's MIME type views its own data row, with that type. */
    @Test
    public void anExtraEntryViewsItsOwnDataRow() throws Exception {
        // The adapter is declared before the contact is added and before the app starts, so it is
        // in place whenever the detail screen looks for it.
        String mimeType = "vnd.android.cursor.item/vnd.org.example.profile";
        addSyncAdapterDeclaring(mimeType);
        long ann = MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        addEntry(ann, 6, mimeType, "Ann's profile");
        calls.addCall("5550001", now, 42, CallLog.Calls.OUTGOING_TYPE);
        XPhoneActivity main = MainScreenDriver.start(null).get();
        MainScreenDriver.row(MainScreenDriver.findText(main.findViewById(R.id.contact_list), "Ann Archer")).performClick();
        ContactDetailActivity detail = open(shadowOf(main).getNextStartedActivity());

        // findText returns the view holding the text; the loop then climbs to the direct child of
        // the entries container, so the click lands on the entry row itself.
        View entry = MainScreenDriver.findText(detail.findViewById(R.id.contact_detail_entries), "Ann's profile");
        while (entry.getParent() != detail.findViewById(R.id.contact_detail_entries)) entry = (View) entry.getParent();
        entry.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data uri names the entry's own row, ann * 10 + 6, under the contacts data uri, and
        // the intent carries the entry's MIME type as its type.
        assertEquals("content://com.android.contacts/data/" + (ann * 10 + 6), view.getData().toString());
        assertEquals(mimeType, view.getType());
    }

    /** A number of no contact (blacklist, call log) shows the number and only its calls. */
    @Test
    public void anUnknownNumberShowsItsNumberAndItsCalls() throws Exception {
        // There are two calls for the unknown number and one for another number, so a count of 2
        // shows the history is filtered to that number.
        calls.addCall("5559999", now - 1000, 5, CallLog.Calls.INCOMING_TYPE);
        calls.addCall("5559999", now - 500, 0, CallLog.Calls.MISSED_TYPE);
        calls.addCall("5550003", now, 7, CallLog.Calls.OUTGOING_TYPE);
        LoadedXPhoneActivity main = startApp();

        // With -1L as the contact id, the detail must open from the number alone, and its name
        // line shows the number.
        ContactActions.openContactDetail(main, -1L, "5559999");
        ContactDetailActivity detail = open(shadowOf(main).getNextStartedActivity());

        assertEquals("5559999", ((TextView) detail.findViewById(R.id.contact_detail_name)).getText().toString());
        RecyclerView history = (RecyclerView) detail.findViewById(R.id.contact_detail_history);
        assertEquals(2, history.getAdapter().getItemCount());
        assertTrue(history.isShown());
    }

    /** A call's row dials its number on a tap; a long press offers "delete", which removes the call. */
    @Test
    public void aCallRowDialsAndItsMenuDeletesTheCall() throws Exception {
        long ann = contacts.addContact("Ann Archer", "5550001");
        // With a single call, the history has exactly one row, so the delete can be checked by the
        // call log becoming empty.
        calls.addCall("5550001", now, 42, CallLog.Calls.OUTGOING_TYPE);
        LoadedXPhoneActivity main = startApp();

        // An empty number is passed, so the history must be filled from the contact id alone.
        ContactActions.openContactDetail(main, ann, "");
        ContactDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
        RecyclerView history = (RecyclerView) detail.findViewById(R.id.contact_detail_history);
        idleUntil(() -> history.getChildCount() > 0);
        View row = history.getChildAt(0).findViewById(R.id.content_layout);

        row.performClick();
        // The dial intent is read from the application's started-activity list, and its data's
        // scheme-specific part must be the call's number.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("5550001", dial.getData().getSchemeSpecificPart());

        row.performLongClick();
        // Item 1 of the row's menu opens a confirmation dialog, and its positive button performs
        // the removal.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal is awaited by polling the call log until it is empty, then asserted.
        idleUntil(() -> countCalls() == 0);
        assertEquals(0, countCalls());
    }

    private int countCalls() {
        // Queries through the app's resolver, which reaches the provider registered for the call
        // log authority; a null projection and selection count every row.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The recording of a call shows under its row: it plays, pauses and is deleted there. */
    @Test
    public void aCallsRecordingPlaysPausesAndIsDeletedInline() throws Exception {
        long ann = contacts.addContact("Ann Archer", "5550001");
        calls.addCall("5550001", now, 42, CallLog.Calls.OUTGOING_TYPE);
        // The recording goes under external storage, with a name built from the call's number and
        // two times that surround the call's start at now.
        File dir = new File(Environment.getExternalStorageDirectory(), "PixelPhone/callRecorder");
        dir.mkdirs();
        File recording = new File(dir, "5550001-1-" + (now - 1000) + "-" + (now + 60000) + ".amr");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int i = 0; i < 100; i++) {
                byte[] frame = new byte[32];
                frame[0] = 0x3C;
                out.write(frame);
            }
        }
        // Robolectric's media player shadow needs media info for a data source before it can
        // prepare it; this declares a 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        final java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
        // The shadow of every media player created from here on is collected, so the test can read
        // the state of the first player the screen creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The saved recording is announced before the launcher starts.
        RecordingManager.getInstance(RuntimeEnvironment.getApplication()).onRecordingSaved(recording.getAbsolutePath());
        LoadedXPhoneActivity main = startApp();

        ContactActions.openContactDetail(main, ann, "");
        ContactDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
        RecyclerView history = (RecyclerView) detail.findViewById(R.id.contact_detail_history);
        idleUntil(() -> history.getChildCount() > 0);
        ViewGroup recordings = (ViewGroup) history.getChildAt(0).findViewById(R.id.recorder_layout);
        // The recordings panel starts hidden, and only the recorder button on the row shows it,
        // with one row for the single file.
        assertEquals(View.GONE, recordings.getVisibility());
        history.getChildAt(0).findViewById(R.id.contact_calllog_recorder).performClick();
        assertEquals(View.VISIBLE, recordings.getVisibility());
        assertEquals(1, recordings.getChildCount());

        View play = recordings.getChildAt(0).findViewById(R.id.play_btn);
        play.performClick();
        // The first press must start the player; the second must leave it in END, the state a
        // released player reaches.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // Deleting asks for confirmation; after the positive button and one idle pass, the file
        // must be gone from disk and its row gone from the panel.
        recordings.getChildAt(0).findViewById(R.id.play_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!recording.exists());
        assertEquals(0, recordings.getChildCount());
    }
}
