/*
 * Checks the assistant cards mixed into the phone page's call list. A LocalServer gives the card
 * config, the life services and the events, and MainScreenDriver sets up fake contacts and call
 * log providers. Each test gets a fresh server, one incoming call row and a launcher on the phone
 * tab that has waited until the pro-function text shows. The row helper scrolls and lays out
 * before fetching a view holder, because RecyclerView only binds rows that have been laid out. The
 * last test starts the launcher a second time to check that dismissing the welcome card is
 * remembered.
 */
package net.bravidor.module.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import example.appservice.LocalServer;

import java.io.File;
import java.util.List;

import net.bravidor.R;
import net.bravidor.module.main.MainScreenDriver;
import net.bravidor.module.main.MainScreenDriver.Launcher;
import net.bravidor.module.setting.SettingsFromLauncher;
import net.bravidor.netcommon.request.ServerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The assistant's cards in the phone page's call list, from the launcher, on the data the local
 * server gives: the card config, the life services and the events.
 */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {

    private LocalServer server;
    /**
     * Replaced when the last test starts the launcher again; row and the assertions always use the
     * latest one.
     */
    private Launcher activity;
    private RecyclerView list;

    @Before
    public void startTheServerAndTheLauncher() throws Exception {
        server = LocalServer.start(new File(LocalServer.DEFAULT_DATA_DIR));
        System.setProperty(ServerBase.PROPERTY, server.getBaseUrl());
        MainScreenDriver.contactsProvider();
        MainScreenDriver.callLogProvider();
        ContentValues call = new ContentValues();
        // A fixed id and the current time give one known call at the top of the list.
        call.put(CallLog.Calls._ID, 601);
        call.put(CallLog.Calls.NUMBER, "5550009");
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // Runs after the providers and the call exist, so the list's first load already includes
        // them.
        startTheLauncherOnThePhonePage();
    }

    /** Starts the launcher as its icon does and waits for the cards in the phone page's list. */
    private void startTheLauncherOnThePhonePage() {
        activity = MainScreenDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        // Switches to the phone tab so its call list is the one on show.
        activity.findViewById(R.id.tab_phone).performClick();
        list = (RecyclerView) activity.findViewById(R.id.calllog_list);
        // Waits until the pro_function text appears, the sign that the cards have loaded.
        MainScreenDriver.idleUntilShown(activity, list, activity.getString(R.string.pro_function));
    }

    @After
    public void stopTheServer() {
        server.stop();
        System.clearProperty(ServerBase.PROPERTY);
    }

    /** The row of the list at position, scrolled into view. */
    private View row(int position) {
        // scrollToPosition only requests the scroll; the layout pass that follows creates the row.
        list.scrollToPosition(position);
        MainScreenDriver.layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theCardsShowInTheCallListWithTheCalls() {
        // Row 0 is the call: its first text, cut down to digits, ends with the inserted number
        // whatever formatting is applied.
        assertTrue(MainScreenDriver.texts(row(0)).get(0).replaceAll("[^0-9]", "").endsWith("5550009"));
        List<String> shown = MainScreenDriver.texts(row(1));
        // Row 1 is the welcome card, with its title first and a Got it button.
        assertEquals(activity.getString(R.string.card_welcome_title), shown.get(0));
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.card_got_it)));
        // Rows 2 and 3 are grids of four items each; row 4 lists two events.
        assertEquals(4, ((GridView) row(2).findViewById(R.id.gv_card)).getChildCount());
        assertEquals(4, ((GridView) row(3).findViewById(R.id.gv_card)).getChildCount());
        assertEquals(2, ((ListView) row(4).findViewById(R.id.lv_activityList)).getChildCount());
    }

    @Test
    public void theProFunctionShortcutOpensTheCallRecorderSettings() {
        View pro = MainScreenDriver.findText(list, activity.getString(R.string.pro_function));
        // Climbs from the text view to its enclosing ll_main container and clicks that rather than
        // the text itself.
        while (pro.getId() != R.id.ll_main) {
            pro = (View) pro.getParent();
        }
        pro.performClick();
        // The screen opened next must be the settings reached from the launcher, checked with 9.
        SettingsFromLauncher.nextSettings(9);
    }

    /** "Got it" removes the welcome card, and a new start of the main screen leaves it out; the other cards stay. */
    @Test
    public void gotItRemovesTheWelcomeCardForGood() {
        MainScreenDriver.findText(list, activity.getString(R.string.card_got_it)).performClick();
        // Idles, then lays out again so the list shows the removal before its texts are read.
        MainScreenDriver.idle(100);
        MainScreenDriver.layout(activity);
        List<String> shown = MainScreenDriver.texts(list);
        assertTrue(shown.toString(), !shown.contains(activity.getString(R.string.card_welcome_title)));
        // The theme card has moved up to row 1.
        assertEquals(activity.getString(R.string.prefs_general_theme), MainScreenDriver.texts(row(1)).get(0));

        // After a fresh start the welcome card stays gone, and the grid is still at row 2.
        startTheLauncherOnThePhonePage();
        assertEquals(activity.getString(R.string.prefs_general_theme), MainScreenDriver.texts(row(1)).get(0));
        assertEquals(4, ((GridView) row(2).findViewById(R.id.gv_card)).getChildCount());
    }
}
