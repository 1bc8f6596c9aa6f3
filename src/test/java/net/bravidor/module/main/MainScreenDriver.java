/*
 * Helpers that run the main launcher activity against in-memory contact and call-log providers.
 * addContact writes a contact, its raw contact and two data rows, with ids from a counter that
 * lasts the whole run. start builds the launcher, idles until its first refresh and lays the
 * window out at 480x800. The idle helpers advance the main looper and also sleep in real time so
 * background loaders can finish. texts, findText, touch and swipeAndTap then read and drive the
 * laid-out view tree.
 */
package net.bravidor.module.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.bravidor.TestContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the launcher in tests: the providers, the start, the idle loop, the layout of the
 * window and the texts shown.
 */
public class MainScreenDriver {

    /** The launcher, counting the refreshes that MainPresenter asks for. */
    public static class Launcher extends XPhoneActivity {
        /**
         * Counts every refresh call; start polls it to know that the first load has reached the
         * screen.
         */
        public int refreshes;
        /**
         * Counts onRingtoneSaved calls, so a test can wait for the ringtone report.
         */
        public int ringtonesSaved;

        @Override
        public void refresh() {
            refreshes++;
            super.refresh();
        }

        @Override
        public void onRingtoneSaved() {
            ringtonesSaved++;
            super.onRingtoneSaved();
        }
    }

    public static TestContactsProvider contactsProvider() {
        // Registers TestContactsProvider under the contacts authority, so the app's contact
        // queries reach it.
        return Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * The contact, raw contact and data rows ids are new for the whole test run: the app keeps its
     * contact models in static fields, so a contact id that another test used (and whose contact
     * was then removed) would not come back. Returns the contact id (also its raw contact id).
     */
    public static long addContact(TestContactsProvider provider, String name, String number) {
        long id = nextId++;
        ContentValues contact = new ContentValues();
        contact.put("_id", id);
        contact.put("display_name", name);
        contact.put("display_name_alt", name);
        contact.put("lookup", "lookup-" + id);
        provider.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        ContentValues raw = new ContentValues();
        raw.put("_id", id);
        raw.put("contact_id", id);
        raw.put("account_name", "phone");
        raw.put("account_type", "local");
        provider.insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        ContentValues phone = new ContentValues();
        // Data row ids are derived from the contact id so they never collide: contact 10000 gets
        // phone row 100001 and name row 100002.
        phone.put("_id", id * 10 + 1);
        phone.put("raw_contact_id", id);
        phone.put("contact_id", id);
        phone.put("display_name", name);
        phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put("data1", number);
        phone.put("data2", String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
        phone.put("is_primary", 1);
        provider.insert(ContactsContract.Data.CONTENT_URI, phone);
        ContentValues structured = new ContentValues();
        structured.put("_id", id * 10 + 2);
        structured.put("raw_contact_id", id);
        structured.put("contact_id", id);
        structured.put("display_name", name);
        structured.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        structured.put("data1", name);
        provider.insert(ContactsContract.Data.CONTENT_URI, structured);
        return id;
    }

    /**
     * Starts high and only grows for the whole run; addContact explains why ids must not be
     * reused.
     */
    private static long nextId = 10000;

    /** The id of the phone data row of a contact that addContact added. */
    public static long phoneId(long contactId) {
        // Must match the id formula in addContact: contact 10001 gives 100011.
        return contactId * 10 + 1;
    }

    public static TestContactsProvider callLogProvider() {
        // The same provider class also serves the call-log authority, as a separate instance.
        return Robolectric.setupContentProvider(TestContactsProvider.class, CallLog.AUTHORITY);
    }

    /** Starts the launcher with the intent (null: as the launcher icon does) and waits for its first refresh. */
    public static ActivityController<Launcher> start(Intent intent) {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, intent).setup();
        final Launcher activity = controller.get();
        // Waits for the first refresh, then 200 ms more, so work started by that refresh can land
        // before layout.
        idleUntil(() -> activity.refreshes > 0);
        idle(200);
        layout(activity);
        return controller;
    }

    public static void idleUntil(BooleanSupplier done) {
        // Polls at most 300 times at 20 ms, about 6 s, and returns quietly if done never turns
        // true; the caller's asserts then fail.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(20);
        }
    }

    /** Lets the main looper and the app's worker threads run for about ms. */
    public static void idle(long ms) {
        // Runs in 20 ms steps, so ms is rounded up: idle(50) runs three steps, 60 ms.
        for (long t = 0; t < ms; t += 20) {
            // Advancing the looper clock fires delayed main-thread tasks, and the real sleep gives
            // other threads wall time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Measures and lays out the window as a 480x800 screen. */
    public static void layout(XPhoneActivity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full 480x800, whatever size it would ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Idles until the view shows the text (laying the window out again each time). */
    public static void idleUntilShown(XPhoneActivity activity, View view, String text) {
        idleUntil(() -> {
            // Each poll lays the window out first, because RecyclerView rows are only created
            // during layout.
            layout(activity);
            return texts(view).contains(text);
        });
    }

    /** The texts of the visible text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so its children are not
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first visible child under view that shows the text. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact against the whole text. The walk is depth-first, so the first match
        // in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, and the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a row of the list sideways by dx, then taps the list at tapX on that row. */
    public static void swipeAndTap(View list, View row, float dx, float tapX) {
        // Touches land at the row's vertical centre in the list's coordinates; getTop works for
        // this because row() returns a direct child of the list.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves spread dx evenly: with dx 200 the pointer goes to x+20, x+40 and so on up to
        // x+200.
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
        }
        touch(list, MotionEvent.ACTION_UP, x + dx, y);
        // The 400 ms pause lets whatever the swipe started on the looper run before the tap.
        idle(400);
        touch(list, MotionEvent.ACTION_DOWN, tapX, y);
        touch(list, MotionEvent.ACTION_UP, tapX, y);
    }

    /** The list row that holds the view. */
    public static View row(View view) {
        // Climbs parents until the one above is a RecyclerView, so the view returned is a direct
        // child of the list; the view must sit inside one.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
