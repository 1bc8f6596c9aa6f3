/*
 * Exercises the group screens under Robolectric against an in-memory contacts provider. Setup adds
 * three contacts, puts Ann and Bob in "Friends" and starts the launcher until its first refresh.
 * Tests either drive the launcher's Groups tab and follow the intents it starts, or build
 * GroupDetailActivity and the two contact pickers directly from an intent carrying the group id.
 * Dialogs are answered through the latest AlertDialog, and asynchronous updates are awaited with
 * idleUntil. Results are read back from list rows, counters, started intents and the provider's
 * Data rows.
 */
package net.bravidor.module.contacts.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.module.contacts.contact.ContactAdpter;
import net.bravidor.module.contacts.group.detail.GroupDetailActivity;
import net.bravidor.module.contacts.group.selectmode.GroupActionSelectContactActivity;
import net.bravidor.module.contacts.group.selectmode.GroupSelectContactActivity;
import net.bravidor.module.main.XPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    /** The launcher, counting the refreshes that follow its loaders. */
    public static class LoadedXPhoneActivity extends XPhoneActivity {
        /**
         * Counts refresh calls so setup can wait until the launcher has loaded its data once.
         */
        int refreshes;

        @Override
        public void refresh() {
            refreshes++;
            super.refresh();
        }
    }

    private TestContactsProvider contacts;
    private long ann, bob, cy, friends;
    private LoadedXPhoneActivity main;

    /**
     * Up to 300 rounds of idling the main looper plus a 20 ms sleep, about six seconds in all; it
     * ends quietly on timeout, so callers assert afterwards.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Three contacts, two of them (Bob and Ann) in "Friends", loaded by the launcher's loaders. */
    @Before
    public void startApp() throws Exception {
        contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        ann = contacts.addContact("Ann Archer", "5550001");
        bob = contacts.addContact("Bob Baker", "5550002");
        cy = contacts.addContact("Cy Cole", "5550003");
        // addGroup receives the member ids, so Friends starts with two members and Cy is the only
        // contact outside it.
        friends = contacts.addGroup("Friends", bob, ann);
        main = Robolectric.buildActivity(LoadedXPhoneActivity.class).setup().get();
        idleUntil(() -> main.refreshes > 0);
    }

    private static Intent groupIntent(Class<?> screen, long groupId) {
        // Screens built directly get the group id under the extra "groupId", the same key the
        // tests read back from intents the detail screen starts.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("groupId", groupId);
    }

    private static Intent nextStarted(android.app.Activity activity, Class<?> screen) {
        // Consumes the next started intent and fails if it targets another screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void clickItem(String label) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Items are found by their label rather than by position, so the tests follow the menu's
        // strings from resources.
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(label));
    }

    /** Types the name into the group name dialog and confirms it. */
    private static void confirmName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_group_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntilListed(ListView list, String row) throws InterruptedException {
        // The assertion message lists the rows present, so a timeout shows what the list held
        // instead.
        idleUntil(() -> rows(list).contains(row));
        assertEquals(row + " in " + rows(list), true, rows(list).contains(row));
    }

    private static java.util.List<String> rows(ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to String, so group rows are expected to be labels such as
            // "Friends (2)", with the member count in parentheses.
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * From the launcher's Group section: a group opens and its member menu removes a member; Add
     * creates a group (an empty name is refused); the group menu renames and deletes.
     */
    @Test
    public void theGroupSectionOpensAddsRenamesAndDeletesGroups() throws Exception {
        main.findViewById(R.id.contacts_tab_groups).performClick();
        ListView groups = (ListView) main.findViewById(R.id.contacts_groups);
        // Only the group from setup is listed, with its two members.
        assertEquals(Arrays.asList("Friends (2)"), rows(groups));

        groups.performItemClick(null, 0, 0);
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                nextStarted(main, GroupDetailActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView members = (RecyclerView) detail.findViewById(R.id.group_contact_list);
        // The list is measured and laid out by hand to 480 by 800, so its first member exists as a
        // child view to long-press.
        members.measure(0, 0);
        members.layout(0, 0, 480, 800);
        members.getChildAt(0).performLongClick();
        clickItem(detail.getString(R.string.menu_contacts_contact_remove_from_group));
        TextView count = (TextView) detail.findViewById(R.id.count);
        idleUntil(() -> count.getText().toString().equals("(1)"));
        assertEquals("(1)", count.getText().toString());
        // Removing a member in the detail screen must also show in the launcher's group list,
        // which is still open behind it.
        idleUntilListed(groups, "Friends (1)");

        main.findViewById(R.id.contacts_add).performClick();
        clickItem(main.getString(R.string.contacts_add_group));
        // A name of a single space counts as empty: it is refused with a toast and no group is
        // created, so a second Add is needed.
        confirmName(" ");
        assertEquals(main.getString(R.string.tip_group_use_empty_title), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.contacts_add).performClick();
        clickItem(main.getString(R.string.contacts_add_group));
        confirmName("Family");
        idleUntilListed(groups, "Family (0)");

        // The long-click listener is called directly for position 0; the rename giving "Pals (1)"
        // shows that this position holds the one-member group, not the new empty one.
        groups.getOnItemLongClickListener().onItemLongClick(groups, null, 0, 0);
        clickItem(main.getString(R.string.dialog_group_name_edit));
        confirmName("Pals");
        idleUntilListed(groups, "Pals (1)");

        groups.getOnItemLongClickListener().onItemLongClick(groups, null, 0, 0);
        clickItem(main.getString(R.string.dialog_group_name_delete));
        // The delete is confirmed in a further dialog, after which only the empty Family group
        // remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows(groups).equals(Arrays.asList("Family (0)")));
        assertEquals(Arrays.asList("Family (0)"), rows(groups));
    }

    /** A group opened from the launcher shows the new count when the user comes back to it after adding a member with "+", and stays open on each later return. */
    @Test
    public void theGroupScreenStaysOpenOnReturnAndShowsTheAddedMember() throws Exception {
        main.findViewById(R.id.contacts_tab_groups).performClick();
        ((ListView) main.findViewById(R.id.contacts_groups)).performItemClick(null, 0, 0);
        org.robolectric.android.controller.ActivityController<GroupDetailActivity> detail =
                Robolectric.buildActivity(GroupDetailActivity.class, nextStarted(main, GroupDetailActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        detail.get().findViewById(R.id.action_add_contact).performClick();
        Intent add = nextStarted(detail.get(), GroupSelectContactActivity.class);
        // Pausing and stopping mimic the picker coming to the front over the detail screen.
        detail.pause().stop();

        GroupSelectContactActivity select = Robolectric.buildActivity(GroupSelectContactActivity.class, add).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.select_contact_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Cy is the only contact outside the group, so the first row is Cy, and adding him makes
        // three members.
        list.getChildAt(0).performClick();
        select.findViewById(R.id.action_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The count is expected to change only after returning, so the restart, start and resume
        // must bring in the new member.
        detail.restart().start().resume();
        TextView count = (TextView) detail.get().findViewById(R.id.count);
        idleUntil(() -> count.getText().toString().equals("(3)"));
        assertEquals("(3)", count.getText().toString());

        // A second leave-and-return cycle must neither finish the screen nor change the count.
        detail.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!detail.get().isFinishing());
        assertEquals("(3)", count.getText().toString());
    }

    /** A group id opens the group: its members sorted by name; "+" and the menu start the pickers. */
    @Test
    public void aGroupShowsItsMembersAndStartsThePickers() throws Exception {
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                groupIntent(GroupDetailActivity.class, friends)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Friends", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("(2)", ((TextView) detail.findViewById(R.id.count)).getText().toString());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.group_contact_list);
        ContactAdpter adapter = (ContactAdpter) list.getAdapter();
        // Sections follow the sorted member names, Ann then Bob, so their initials come out as A
        // and B.
        assertEquals("A", adapter.getSections()[0]);
        assertEquals("B", adapter.getSections()[1]);

        detail.findViewById(R.id.action_add_contact).performClick();
        assertEquals(friends, nextStarted(detail, GroupSelectContactActivity.class).getLongExtra("groupId", 0));

        // The menu handler is called directly with a RoboMenuItem. The send-message entry must
        // start the action picker with action 1, the value the last test passes to get an SMS
        // intent.
        detail.onMenuItemClick(new RoboMenuItem(R.id.more_send_sms));
        Intent action = nextStarted(detail, GroupActionSelectContactActivity.class);
        assertEquals(friends, action.getLongExtra("groupId", 0));
        assertEquals(1, action.getIntExtra("action", 0));
    }

    /** The menu renames the group twice, then deletes it: each acts on the group as it is now. */
    @Test
    public void aGroupRenamedTwiceIsThenDeleted() throws Exception {
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                groupIntent(GroupDetailActivity.class, friends)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) detail.findViewById(R.id.title);
        // Each rename goes through the same menu and dialog, so the second must act on the group
        // as renamed by the first.
        for (String name : new String[]{"Pals", "Mates"}) {
            detail.onMenuItemClick(new RoboMenuItem(R.id.more_rename_group));
            confirmName(name);
            idleUntil(() -> name.equals(title.getText().toString()));
            assertEquals(name, title.getText().toString());
        }

        detail.onMenuItemClick(new RoboMenuItem(R.id.more_remove_group));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, isFinishing is polled until the detail screen finishes.
        idleUntil(detail::isFinishing);
        assertTrue(detail.isFinishing());
    }

    /** "+" lists the contacts outside the group; "done" adds the checked one to the group. */
    @Test
    public void pickingAContactAddsItToTheGroup() throws Exception {
        GroupSelectContactActivity select = Robolectric.buildActivity(GroupSelectContactActivity.class,
                groupIntent(GroupSelectContactActivity.class, friends)).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.select_contact_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Only Cy is outside Friends, so the picker lists exactly one contact.
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        select.findViewById(R.id.action_done).performClick();

        // The provider is queried right after the click without idling. So the membership row,
        // with Cy's raw contact, the group membership type and the group id in data1, must be
        // written before the click returns.
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                null, "raw_contact_id = ? and mimetype = ? and data1 = ?", new String[]{"" + cy,
                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, "" + friends}, null);
        assertEquals(1, rows.getCount());
        rows.close();
        assertTrue(select.isFinishing());
    }

    /** The menu's "send message" lists the members; "done" sends one message to the checked ones. */
    @Test
    public void aGroupActionRunsOnTheCheckedMembers() throws Exception {
        Intent intent = groupIntent(GroupActionSelectContactActivity.class, friends).putExtra("action", 1);
        GroupActionSelectContactActivity select = Robolectric.buildActivity(GroupActionSelectContactActivity.class,
                intent).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.select_contact_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Both members are listed; sorted by name, child 1 is Bob, whose number must appear in the
        // smsto uri.
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(1).performClick();
        select.findViewById(R.id.action_done).performClick();

        // One SENDTO intent is expected for the checked member, and the picker must be finishing
        // afterwards.
        Intent sms = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550002", sms.getData().toString());
        assertTrue(select.isFinishing());
    }
}
