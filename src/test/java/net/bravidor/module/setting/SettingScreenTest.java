/*
 * Covers the settings screens as reached from the launcher. SettingsFromLauncher starts the main
 * activity and opens a settings category, and row(activity, item) finds a row by its item number.
 * Each test clicks rows, then reads the dialog, next started intent, toast or pinned shortcut that
 * results. Persistence is checked by DataPreferencesManager.save, a change in memory, then load,
 * which must bring the saved value back. Backup and restore need mounted external storage, and
 * restore sets the static XPhoneActivity.finishPending, which the tests clear again.
 */
package net.bravidor.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.bravidor.module.setting.SettingsFromLauncher.row;
import static net.bravidor.module.setting.SettingsFromLauncher.startNextSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.module.assistant.web.WebViewActivity;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.settings.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    /**
     * Each round advances the main looper clock by 50 ms so delayed tasks fire, then sleeps 20 ms
     * for worker threads; up to 300 rounds.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The app's way in: the launcher, then SettingsFromLauncher.openCategory. */
    private static SettingActivity openFromMain(int rootRow, int category) {
        // Each test gets a fresh contacts provider, so the launcher started next has something to
        // query.
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        return SettingsFromLauncher.openCategory(SettingsFromLauncher.startMain(), rootRow, category);
    }

    private static String desc(SettingActivity activity, int item) {
        // A row's subtitle, where the screens show the current value of a setting.
        return ((TextView) row(activity, item).findViewById(R.id.setting_sub_text)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Idles first, so a dialog shown by a posted task exists before ShadowAlertDialog is asked
        // for the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void theRootListShowsItsRowsAndARowOpensItsCategory() {
        SettingActivity display = openFromMain(2, 2);

        assertEquals(display.getString(R.string.setting_display), ((TextView) display.findViewById(R.id.title)).getText().toString());
        // All of these item numbers, including 109 and 110, must appear as visible rows in this
        // category.
        for (int item : new int[]{201, 202, 203, 204, 208, 205, 206, 109, 110, 207}) {
            assertEquals(View.VISIBLE, row(display, item).getVisibility());
        }
        assertEquals(display.getString(R.string.prefs_full_screen),
                ((TextView) row(display, 201).findViewById(R.id.setting_text)).getText().toString());
        // Row 205 opens another settings category, which startNextSettings builds from the next
        // started intent.
        row(display, 205).performClick();
        SettingActivity contacts = startNextSettings(8);
        row(contacts, 20503);
    }

    @Test
    public void aSwitchRowChangesItsFlagAndTheFlagSurvivesAFreshLoad() {
        SettingActivity display = openFromMain(2, 2);
        boolean before = Settings2.getInstance().isFlagEnabled(Settings2.Flag.HISTORY_24_HOUR_FORMAT);
        // The checkbox starts in step with the stored flag, whichever way an earlier run left it.
        CheckBox check = (CheckBox) row(display, 208).findViewById(R.id.setting_checkbox);
        assertEquals(before, check.isChecked());

        // Clicking the row, not the checkbox, flips both the flag and the checkbox.
        row(display, 208).performClick();

        assertEquals(!before, Settings2.getInstance().isFlagEnabled(Settings2.Flag.HISTORY_24_HOUR_FORMAT));
        assertEquals(!before, check.isChecked());
        DataPreferencesManager.save();
        // The in-memory flag is put back before load, so only a value read from storage can flip
        // it again.
        Settings2.getInstance().setFlag(Settings2.Flag.HISTORY_24_HOUR_FORMAT, before);
        DataPreferencesManager.load();
        assertEquals(!before, Settings2.getInstance().isFlagEnabled(Settings2.Flag.HISTORY_24_HOUR_FORMAT));
    }

    @Test
    public void anOptionDialogChoiceIsSavedAndSurvivesAFreshLoad() {
        SettingActivity function = openFromMain(1, 1);
        // Picks whichever of LOUD or SILENT is not current, so the click is always a change.
        Settings2.DtmfStrength chosen = Settings2.getDtmfStrength() == Settings2.DtmfStrength.LOUD
                ? Settings2.DtmfStrength.SILENT : Settings2.DtmfStrength.LOUD;

        row(function, 113).performClick();
        AlertDialog dialog = latestDialog();
        // The dialog items follow the enum order, so the ordinal is the item's position.
        shadowOf(dialog).clickOnItem(chosen.ordinal());

        assertEquals(chosen, Settings2.getDtmfStrength());
        assertEquals(Settings2.getDtmfName(chosen), desc(function, 113));
        DataPreferencesManager.save();
        // NONE differs from the chosen strength, so load must restore the choice from storage.
        Settings2.setDtmfStrength(Settings2.DtmfStrength.NONE);
        DataPreferencesManager.load();
        assertEquals(chosen, Settings2.getDtmfStrength());
    }

    @Test
    public void theSyncAndMissedCallRowsOpenTheirSystemSettings() {
        // Row 103 shows where the device has the notification-listener settings
        android.content.pm.ResolveInfo listenerSettings = new android.content.pm.ResolveInfo();
        listenerSettings.activityInfo = new android.content.pm.ActivityInfo();
        listenerSettings.activityInfo.packageName = "com.android.settings";
        listenerSettings.activityInfo.name = "NotificationAccessSettings";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), listenerSettings);
        SettingActivity function = openFromMain(1, 1);
        row(function, 104).performClick();
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_SYNC_SETTINGS, sync.getAction());
        // Sync settings open filtered to the contacts authority, passed as the first entry of the
        // authorities extra.
        assertEquals(ContactsContract.AUTHORITY, sync.getStringArrayExtra(android.provider.Settings.EXTRA_AUTHORITIES)[0]);
        row(function, 103).performClick();
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** Row 204 lists the phone formats; an edit keeps only the characters a format may hold and is saved. */
    @Test
    public void aPhoneFormatIsEditedWithItsInputFilteredAndSaved() {
        SettingActivity display = openFromMain(2, 2);
        row(display, 204).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        net.bravidor.module.setting.phoneformat.PhoneFormatActivity formats = Robolectric.buildActivity(
                net.bravidor.module.setting.phoneformat.PhoneFormatActivity.class, next).setup().get();
        android.widget.ListView list = (android.widget.ListView) formats.findViewById(R.id.phone_format_list);
        // The list numbers its rows from 1, while the formats are indexed from 0.
        assertEquals("1. " + Settings2.getPhoneFormats().get(0), list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = latestDialog();
        android.widget.EditText field = (android.widget.EditText) dialog.findViewById(R.id.edit_contact_field);
        // The text is appended piece by piece so the input filter sees each edit: the x is refused
        // and +1 ### kept.
        field.setText("");
        field.append("+1 ###");
        field.append("x");
        assertEquals("+1 ###", field.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so work posted by the OK button runs before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1. +1 ###", list.getAdapter().getItem(0));
        // A save is marked pending first; save and load then read the edited format back from
        // storage.
        DataPreferencesManager.markPendingSave();
        DataPreferencesManager.save();
        DataPreferencesManager.load();
        assertEquals("+1 ###", Settings2.getPhoneFormats().get(0));
    }

    @Test
    public void theSearchFieldsDialogStoresTheTickedFields() {
        SettingActivity function = openFromMain(1, 1);
        ContactSearch.SearchField field = ContactSearch.SearchField.NOTE;
        boolean before = Settings2.getPhonepadSearchFields().contains(field);

        row(function, 108).performClick();
        AlertDialog dialog = latestDialog();
        // The list ticks its rows as it lays them out, as on the screen.
        View list = dialog.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Clicking the field's row toggles its tick, so NOTE flips its membership in the stored
        // set.
        shadowOf(dialog).clickOnItem(field.ordinal());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(!before, Settings2.getPhonepadSearchFields().contains(field));
        // The row subtitle lists the names of the ticked fields.
        assertEquals(!before, desc(function, 108).contains(Settings2.getContactFieldName(field)));
        DataPreferencesManager.save();
        DataPreferencesManager.load();
        assertEquals(!before, Settings2.getPhonepadSearchFields().contains(field));
    }

    @Test
    public void theAboutRowsShowTheVersionAndOpenPrivacyAndLicences() throws Exception {
        SettingActivity about = openFromMain(6, 5);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // String.valueOf keeps the check from throwing if versionName is null; it then looks for
        // the text null.
        assertTrue(((TextView) row(about, 604).findViewById(R.id.setting_text)).getText().toString().contains(String.valueOf(version)));
        // Facebook, Google+ and Twitter: the vendor's pages
        for (int item = 601; item <= 603; item++) {
            row(about, item).performClick();
            Uri page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
            assertEquals("http", page.getScheme());
            assertEquals("www.vendor.example", page.getHost());
        }

        row(about, 606).performClick();
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy row opens the in-app web view, with the policy page's address in
        // bundle_key_url.
        assertEquals("http://www.vendor.example/en/policy.html", privacy.getStringExtra("bundle_key_url"));

        row(about, 607).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The licences row shows a dialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The shortcut the launcher was asked to pin (Android 8 and later). */
    private static ShortcutInfo lastPinnedShortcut() {
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // The newest pin is last; the result is null when nothing was pinned, so callers assert
        // non-null first.
        return pinned.isEmpty() ? null : pinned.get(pinned.size() - 1);
    }

    @Test
    public void aShortcutIsMadeWithTheChosenNameForItsScreen() {
        SettingActivity shortcuts = openFromMain(4, 3);

        row(shortcuts, 402).performClick();
        AlertDialog dialog = latestDialog();
        TextView name = (TextView) dialog.findViewById(R.id.shortcut_name);
        // The name field starts with the phone screen's label and is replaced before OK.
        assertEquals(shortcuts.getString(R.string.app_name_phone), name.getText().toString());
        name.setText("Calls");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShortcutInfo made = lastPinnedShortcut();
        assertNotNull(made);
        assertEquals("Calls", made.getShortLabel().toString());
        assertEquals("net.bravidor.LaunchPhone", made.getIntent().getAction());
        // getIcon is hidden from the public ShortcutInfo API, so it is called by reflection.
        Icon icon = ReflectionHelpers.callInstanceMethod(made, "getIcon");
        assertEquals(R.drawable.icon_shortcut_phone_0, icon.getResId());
        // The launcher's intent opens the main screen.
        assertEquals(XPhoneActivity.class.getName(),
                shortcuts.getPackageManager().resolveActivity(made.getIntent(), 0).activityInfo.name);
    }

    /** Turned while the shortcut dialog is open, the screen shows it again, and OK still makes the phone's shortcut. */
    @Test
    public void theShortcutDialogStillMakesItsShortcutAfterTheScreenTurns() {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        // The controller is kept so the activity can be recreated, as a screen turn does.
        ActivityController<SettingActivity> turned = SettingsFromLauncher.categoryController(SettingsFromLauncher.startMain(), 4, 3);
        row(turned.get(), 402).performClick();
        latestDialog();
        turned.recreate();
        // latestDialog now returns the dialog the recreated activity shows, and its OK must still
        // pin the phone shortcut.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("net.bravidor.LaunchPhone", lastPinnedShortcut().getIntent().getAction());
    }

    @Test
    public void aGalleryImageBecomesTheShortcutIcon() {
        SettingActivity shortcuts = openFromMain(4, 3);
        row(shortcuts, 401).performClick();
        AlertDialog dialog = latestDialog();
        // The neutral button asks for an image, started for result from the settings activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(shortcuts).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri image = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Reads of that URI return a 300x200 PNG, the picture the result will point at.
        shadowOf(shortcuts.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(shortcuts).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        ShortcutInfo made = lastPinnedShortcut();
        assertNotNull(made);
        assertEquals("net.bravidor.LaunchContacts", made.getIntent().getAction());
        Icon icon = ReflectionHelpers.callInstanceMethod(made, "getIcon");
        assertEquals(Icon.TYPE_BITMAP, icon.getType());
        // The 300x200 picture must come out as a square icon.
        assertEquals(icon.getBitmap().getWidth(), icon.getBitmap().getHeight());
    }

    @Test
    public void aBackupRestoredBringsAChangedSettingBack() throws Exception {
        // Backup and restore need mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity backup = openFromMain(5, 4);
        // Takes whichever of LARGE and SMALL is not current, so the backed-up value is a real
        // change.
        Settings2.DialpadSize saved = Settings2.getDialpadSize() == Settings2.DialpadSize.LARGE
                ? Settings2.DialpadSize.SMALL : Settings2.DialpadSize.LARGE;
        Settings2.setDialpadSize(saved);
        DataPreferencesManager.save();

        final String backedUp = backup.getString(R.string.message_backup_success);
        row(backup, 501).performClick();
        // The backup runs off the main thread; its toast text is the sign that it has finished.
        idleUntil(() -> backedUp.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(backedUp, ShadowToast.getTextOfLatestToast());

        // With a backup present, the restore row no longer shows its no-backup text.
        assertNotEquals(backup.getString(R.string.prefs_backup_restore_desc_none), desc(backup, 502));
        // MEDIUM is neither of the values chosen above, so only the restore can bring back saved.
        Settings2.setDialpadSize(Settings2.DialpadSize.MEDIUM);
        DataPreferencesManager.save();

        final String restored = backup.getString(R.string.message_restore_success);
        row(backup, 502).performClick();
        idleUntil(() -> restored.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(restored, ShadowToast.getTextOfLatestToast());
        assertEquals(saved, Settings2.getDialpadSize());
        // Restore asks the launcher to recreate itself; the static flag is cleared so later tests
        // do not see it.
        assertTrue(XPhoneActivity.finishPending);
        XPhoneActivity.finishPending = false;
    }

    /** A list stored as indexed keys (the T9 search fields) comes back as backed up, without the items added since. */
    @Test
    public void aRestoredListSettingHoldsOnlyTheBackedUpItems() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity backup = openFromMain(5, 4);
        // Copies are handed over, so saved stays the expected value whatever Settings2 does with
        // its set.
        TreeSet<ContactSearch.SearchField> saved = new TreeSet<>(EnumSet.of(ContactSearch.SearchField.NAME, ContactSearch.SearchField.PHONE));
        Settings2.setPhonepadSearchFields(new TreeSet<>(saved));
        DataPreferencesManager.save();
        final String backedUp = backup.getString(R.string.message_backup_success);
        row(backup, 501).performClick();
        idleUntil(() -> backedUp.equals(ShadowToast.getTextOfLatestToast()));

        // The range NAME to WEB holds more fields than the backup, so leftover indexed keys would
        // show up as extra items.
        Settings2.setPhonepadSearchFields(new TreeSet<>(EnumSet.range(ContactSearch.SearchField.NAME, ContactSearch.SearchField.WEB)));
        DataPreferencesManager.save();
        final String restored = backup.getString(R.string.message_restore_success);
        row(backup, 502).performClick();
        idleUntil(() -> restored.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, Settings2.getPhonepadSearchFields());
        XPhoneActivity.finishPending = false;
    }

    /** Row 207 opens the contact filter; an unchecked account's contacts leave the lists. */
    @Test
    public void theContactFilterLeavesOutTheContactsOfAnUncheckedAccount() throws Exception {
        TestContactsProvider provider = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        provider.addContact("Ann Archer", "5550001");
        XPhoneActivity main = Robolectric.buildActivity(XPhoneActivity.class).setup().get();
        // Waits until the loaders have filled the phone contacts.
        idleUntil(() -> !net.bravidor.engine.data.ContactData.getPhoneContacts().isEmpty());
        // Drains the started-activity queue, so the next read is the settings screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // whatever the main screen started on its own
        }
        // The settings screen is opened from the launcher the way the app does it, then built from
        // its queued intent.
        ContactActions.openSettings(main, 2);
        SettingActivity display = startNextSettings(2);

        row(display, 207).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        net.bravidor.module.setting.contactfilter.ContactFilterActivity filter = Robolectric.buildActivity(
                net.bravidor.module.setting.contactfilter.ContactFilterActivity.class, next).setup().get();
        android.widget.ListView accounts = (android.widget.ListView) filter.findViewById(R.id.contact_filter_list);
        // One account, from the contact added above, checked by default.
        assertEquals(1, accounts.getCount());
        assertTrue(accounts.isItemChecked(0));

        // Each click toggles the account: unchecking empties the phone contacts, and checking
        // again brings the one contact back.
        shadowOf(accounts).performItemClick(0);
        assertTrue(net.bravidor.engine.data.ContactData.getPhoneContacts().isEmpty());
        shadowOf(accounts).performItemClick(0);
        assertEquals(1, net.bravidor.engine.data.ContactData.getPhoneContacts().size());
    }

    /** Row 605 opens the feedback form; the typed text goes out through a mail app. */
    @Test
    public void theFeedbackFormSendsTheTypedTextByMail() {
        SettingActivity about = openFromMain(6, 5);
        row(about, 605).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        net.bravidor.module.setting.feedback.FeedbackActivity form = Robolectric.buildActivity(
                net.bravidor.module.setting.feedback.FeedbackActivity.class, next).setup().get();
        ((TextView) form.findViewById(R.id.feedback_text)).setText("The dial pad is great");
        form.findViewById(R.id.feedback_send).performClick();

        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The mail goes out as SENDTO with a mailto address and the typed text as the body extra.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("The dial pad is great", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
