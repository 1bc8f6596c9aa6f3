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
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    /** The launcher, counting the refreshes that follow its loaders. */
    public static class LoadedXPhoneActivity extends XPhoneActivity {
        int refreshes;

        @Override
        public void refresh() {
            refreshes++;
            super.refresh();
        }
    }

    private TestContactsProvider contacts;
    private long ann, bob, cy, friends;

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
        friends = contacts.addGroup("Friends", bob, ann);
        final LoadedXPhoneActivity main = Robolectric.buildActivity(LoadedXPhoneActivity.class).setup().get();
        idleUntil(() -> main.refreshes > 0);
    }

    private static Intent groupIntent(Class<?> screen, long groupId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("groupId", groupId);
    }

    private static Intent nextStarted(android.app.Activity activity, Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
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
        assertEquals("A", adapter.getSections()[0]);
        assertEquals("B", adapter.getSections()[1]);

        detail.findViewById(R.id.action_add_contact).performClick();
        assertEquals(friends, nextStarted(detail, GroupSelectContactActivity.class).getLongExtra("groupId", 0));

        detail.onMenuItemClick(new RoboMenuItem(R.id.more_send_sms));
        Intent action = nextStarted(detail, GroupActionSelectContactActivity.class);
        assertEquals(friends, action.getLongExtra("groupId", 0));
        assertEquals(1, action.getIntExtra("action", 0));
    }

    /** The contacts provider tells of a change on its whole authority; here each URI the screens read. */
    private static void providerChanged() {
        for (android.net.Uri uri : new android.net.Uri[]{ContactsContract.Contacts.CONTENT_URI,
                ContactsContract.Data.CONTENT_URI, ContactsContract.Groups.CONTENT_URI}) {
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
        }
    }

    /** The menu renames the group twice, then deletes it: each acts on the group as it is now. */
    @Test
    public void aGroupRenamedTwiceIsThenDeleted() throws Exception {
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                groupIntent(GroupDetailActivity.class, friends)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) detail.findViewById(R.id.title);
        for (String name : new String[]{"Pals", "Mates"}) {
            detail.onMenuItemClick(new RoboMenuItem(R.id.more_rename_group));
            AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) rename.findViewById(R.id.edit_group_name)).setText(name);
            rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            providerChanged();
            idleUntil(() -> name.equals(title.getText().toString()));
            assertEquals(name, title.getText().toString());
        }

        detail.onMenuItemClick(new RoboMenuItem(R.id.more_remove_group));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        providerChanged();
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
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        select.findViewById(R.id.action_done).performClick();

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
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(1).performClick();
        select.findViewById(R.id.action_done).performClick();

        Intent sms = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550002", sms.getData().toString());
        assertTrue(select.isFinishing());
    }
}
