/*
 * Builds one settings page as a vertical list and keeps every row showing the stored value. init
 * reads the page type, sets up the title bar, registers a Settings2 listener and creates
 * SettingPresenter. onReady asks the presenter to update the view, and showItems rebuilds the list
 * from the given row ids, with section headers between groups. Each row is tagged with its id.
 * refresh refills all rows after a toggle, an option choice, a dialog's OK, a gallery pick, a
 * resume or any Settings2 change. Option rows go from the row id to a PopupMenu2 list, and from
 * the chosen entry's id back to the value that is stored.
 */
package net.bravidor.module.setting;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

import de.psdev.licensesdialog.LicensesDialog;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.calllog.Contact.NameFormat;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.LanguageHelper;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.BitmapUtils;
import net.bravidor.utils.PopupMenu2;

/**
 * Settings screen for one category, given by the extra setting_type (0, the root list, when
 * missing; the other values are SettingPresenter's categories). SettingItemHelper creates, fills
 * and runs each row: a tap runs the row's action, and on a switch-only row it flips the switch. An
 * option row opens a single-choice list built by PopupMenu2 and the choice is stored at once in
 * Settings2, FontManager or DualSimSettings. It also hosts the shortcut dialog, the backup and
 * restore task, and the gallery picks for a shortcut icon (request 4) and the SIM icons (1 to 3).
 */
public class SettingActivity extends BaseActivity<SettingPresenter> implements SettingView {
    /**
     * Which screen a launcher shortcut opens.
     */
    public enum LaunchTarget {
        PHONE,
        CONTACTS,
        FAVORITES
    }

    /**
     * The page category read from the intent; it picks the title and is passed to
     * SettingPresenter.
     */
    private int settingType;
    /**
     * Holds the section headers and the rows; each row's tag is its item id, which refresh and
     * getItemTitle look up.
     */
    private LinearLayout list;
    /**
     * Kept past its own dismissal: the gallery result (request 4) needs its name and target.
     */
    private ShortcutDialogFragment shortcutDialog;

    /**
     * Rows show values that other dialogs and screens change, so every change refills them.
     */
    private final Settings2.ChangeListener changeListener = new Settings2.ChangeListener() {
        @Override
        public void onChanged(Enum<?> type) {
            // refresh changes views, so it runs on the UI thread; runOnUiThread runs it at once
            // when the change already comes from that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.setting_layout;
    }

    @Override
    protected void init() {
        settingType = getIntent().getIntExtra("setting_type", 0);
        list = (LinearLayout) findViewById(R.id.setting_list);
        setupTitleBar();
        // The listener is removed again in onDestroy; until then every Settings2 change refills
        // the rows.
        Settings2.addListener(changeListener);
        presenter = new SettingPresenter(this, this, settingType);
        presenter.init();
    }

    private void setupTitleBar() {
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int titleId;
        // Types without a case, 0 among them, show the generic settings title.
        switch (settingType) {
            case 1: titleId = R.string.setting_function; break;
            case 2: titleId = R.string.setting_display; break;
            case 3: titleId = R.string.prefs_plugin_shortcuts; break;
            case 4: titleId = R.string.prefs_screen_backup_restore; break;
            case 5: titleId = R.string.setting_version; break;
            case 6: titleId = R.string.prefs_plugin_dual_sim; break;
            case 7: titleId = R.string.setting_gesture; break;
            case 8: titleId = R.string.prefs_default_screen_contacts; break;
            case 9: titleId = R.string.pro_call_recorder; break;
            default: titleId = R.string.setting_title; break;
        }
        ((TextView) findViewById(R.id.title)).setText(titleId);
        findViewById(R.id.title_layout).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));
    }

    @Override
    public void onReady() {
        presenter.updateView();
    }

    /**
     * One row per id, with a group title before each new group of SettingItemHelper's
     * getCategoryPair (rows of group -1 get none).
     */
    @Override
    public void showItems(ArrayList<Integer> items) {
        // Clearing the list first lets a second call rebuild it instead of adding the rows twice.
        list.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // Starting at -1 means the first group that has a title always gets a header.
        int group = -1;
        for (final Integer item : items) {
            Pair<Integer, String> category = SettingItemHelper.getCategoryPair(this, item);
            if (category.first != -1 && category.first != group && !TextUtils.isEmpty(category.second)) {
                // Inflated against list but not attached, so the XML layout params apply and
                // addView attaches the header below.
                View header = inflater.inflate(R.layout.section_header, list, false);
                TextView headerText = (TextView) header.findViewById(R.id.sector_header);
                headerText.setText(category.second);
                headerText.setTextColor(ThemeManager.getThemeColor(R.color.header_text));
                header.findViewById(R.id.header_line).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.header_list_line_s5));
                list.addView(header);
            }
            // group follows every row, untitled ones too. Example: groups 1, -1, 1 put a header
            // before the first and the third row, and so do groups 1, 1, 2.
            group = category.first;

            final View row = SettingItemHelper.createItemView(inflater, item);
            // The tag is a boxed Integer, and findViewWithTag compares with equals, so the boxed
            // int that getItemTitle passes finds the row.
            row.setTag(item);
            final CheckBox check = (CheckBox) row.findViewById(R.id.setting_checkbox);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without an action of their own are switches: the tap flips the switch.
                    if (!SettingItemHelper.onItemClick(SettingActivity.this, item)
                            && check.getVisibility() == View.VISIBLE && check.isEnabled()) {
                        check.performClick();
                    }
                }
            });
            // A click listener, not a checked-change one, so that filling a row never runs the
            // toggle action.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingItemHelper.onToggleChanged(SettingActivity.this, item, check.isChecked());
                    // A toggle can change what other rows show, so all rows are filled again.
                    refresh();
                }
            });
            list.addView(row);
        }
        // New rows are empty until they are filled, so they get their values here.
        refresh();
    }

    /**
     * Fills every row again from the current settings.
     */
    private void refresh() {
        // list is null until init has run, so an earlier call does nothing.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Headers are not SettingItemView, so only rows are filled and coloured.
            if (row instanceof SettingItemView) {
                int item = (Integer) row.getTag();
                SettingItemHelper.fillItem(this, (SettingItemView) row, item);
                // Plain icons take the theme's icon colour; the language flags and SIM icons
                // (SettingItemHelper.isEnabled false) keep their own colours.
                ImageView icon = (ImageView) row.findViewById(R.id.setting_icon);
                if (SettingItemHelper.isEnabled(item)) {
                    // SRC_IN paints the icon's opaque pixels in the theme colour and keeps its
                    // shape.
                    icon.setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
                } else {
                    icon.clearColorFilter();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up changes made on other screens while this one was hidden.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // After this, Settings2 changes no longer call refresh on a finished screen.
        Settings2.removeListener(changeListener);
        super.onDestroy();
    }

    private CharSequence getItemTitle(int item) {
        View row = list.findViewWithTag(item);
        // Returns null when the page has no such row, and the dialog then has no title.
        return row == null ? null : ((TextView) row.findViewById(R.id.setting_text)).getText();
    }

    /**
     * The single-choice list of an option row, with current as its checked entry (rows that pass
     * null find it themselves). The chosen entry is stored at once.
     */
    public void showOptionDialog(final int item, Enum<?> current) {
        final PopupMenu2 menu;
        // Each option row id picks its list builder; an id without a case returns without showing
        // a dialog.
        switch (item) {
            case 3: menu = PopupMenu2.createOptionListMenu(item, this); break;
            case 107: menu = PopupMenu2.createVibrationMenu(item, this, current); break;
            // The two language lists are keyed by their preference view ids, not by the row id.
            case 109: menu = PopupMenu2.createStringChoiceMenu(R.id.pref_customize_global_language, this); break;
            case 110: menu = PopupMenu2.createStringChoiceWithNoneMenu(R.id.pref_customize_global_system_language, this); break;
            case 111: menu = PopupMenu2.createDefaultScreenMenu(item, this, current); break;
            case 113: menu = PopupMenu2.createDtmfMenu(item, this, current); break;
            case 203: menu = PopupMenu2.createFontSizeMenu(item, this, current); break;
            case 206: menu = PopupMenu2.createTextSizeMenu(item, this, current); break;
            case 10205: menu = PopupMenu2.createSimSelectMenu(item, this, current); break;
            case 10206: menu = PopupMenu2.createSimSelectDontChangeMenu(item, this, current); break;
            case 10211: menu = PopupMenu2.createSwapMenu(item, this, current); break;
            // The phone page's taps act on call-log rows, so they may open the history; the
            // swipe menus with history and delete are those of the phone and contacts lists.
            case 10501:
            case 10502:
            case 10503: menu = PopupMenu2.createCallActionMenu(R.id.calllog_item, this, current); break;
            case 10506:
            case 10507:
            case 10508: menu = PopupMenu2.createCallActionMenu(R.id.favorites_item, this, current); break;
            case 10504:
            case 10505:
            case 10509:
            case 10510: menu = PopupMenu2.createDialpadActionMenu(R.id.phone_item, this, current); break;
            case 20501: menu = PopupMenu2.createNameOrderNicknameMenu(item, this, current); break;
            case 20502: menu = PopupMenu2.createSizeMenu(item, this, current); break;
            case 20503: menu = PopupMenu2.createNameOrderMenu(item, this, current); break;
            default: return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getItemTitle(item));
        // getSelected gives the position to tick, and getItemId turns a tapped position back into
        // the PopupMenu2 id.
        builder.setSingleChoiceItems(menu.getLabels(), menu.getSelected(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap both closes the list and stores the choice; there is no OK step.
                dialog.dismiss();
                onOptionChosen(item, menu.getItemId(which));
            }
        });
        // Cancel closes the list and stores nothing.
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.show();
    }

    /**
     * id is the chosen entry's PopupMenu2 id: the enum ordinal, or the position in LanguageHelper's
     * lists for the language rows.
     */
    private void onOptionChosen(int item, int id) {
        // A negative id stores nothing and also skips the refresh.
        if (id < 0) {
            return;
        }
        switch (item) {
            case 3:
                Settings2.getInstance().setUiLanguage(LanguageHelper.languageEntries.get(id).first, true);
                // Every text of the screen changes with the language.
                recreate();
                break;
            // values()[id] relies on the id being the ordinal: id 2 picks the third constant, and
            // an id past the last constant throws ArrayIndexOutOfBoundsException.
            case 107: Settings2.setVibraStrength(Settings2.VibraStrength.values()[id]); break;
            case 109: Settings2.setPrimaryLanguage(LanguageHelper.supportedLanguages[id]); break;
            case 110:
                // The last entry, after the supported languages, is "none".
                Settings2.setSecondaryLanguage(id < LanguageHelper.supportedLanguages.length
                        ? LanguageHelper.supportedLanguages[id] : LanguageHelper.Language.NONE);
                break;
            case 111: Settings2.setDefaultScreen(Settings2.DefaultScreen.values()[id], true); break;
            case 113: Settings2.setDtmfStrength(Settings2.DtmfStrength.values()[id]); break;
            case 203: FontManager.setFontSize(FontManager.FontSize.values()[id]); break;
            case 206: Settings2.setDialpadSize(Settings2.DialpadSize.values()[id]); break;
            case 10205: DualSimSettings.setSimMode(DualSimSettings.SimMode.values()[id]); break;
            case 10206: DualSimSettings.setBluetoothSimMode(DualSimSettings.SimMode.values()[id]); break;
            case 10211: Settings2.setDualSimSelection(DualSimSettings.SwapMode.values()[id]); break;
            case 10501: Settings2.setPhonepadShortTap(Settings2.TapAction.values()[id]); break;
            case 10502: Settings2.setPhonepadDoubleTap(Settings2.TapAction.values()[id]); break;
            case 10503: Settings2.setPhonepadLongPress(Settings2.TapAction.values()[id]); break;
            case 10504: Settings2.setHistorySwipeRight(Settings2.SwipeAction.values()[id]); break;
            case 10505: Settings2.setHistorySwipeLeft(Settings2.SwipeAction.values()[id]); break;
            case 10506: Settings2.setContactsShortTap(Settings2.TapAction.values()[id]); break;
            case 10507: Settings2.setContactsDoubleTap(Settings2.TapAction.values()[id]); break;
            case 10508: Settings2.setContactsLongPress(Settings2.TapAction.values()[id]); break;
            case 10509: Settings2.setContactsSwipeRight(Settings2.SwipeAction.values()[id]); break;
            case 10510: Settings2.setContactsSwipeLeft(Settings2.SwipeAction.values()[id]); break;
            case 20501: Settings2.setDisplayNameOrder(NameFormat.values()[id]); break;
            case 20502: Settings2.setItemSize(Settings2.ItemSize.values()[id]); break;
            case 20503: Settings2.setDefaultSortOrder(NameFormat.values()[id]); break;
        }
        // Refills the rows whichever store took the choice: Settings2, FontManager or
        // DualSimSettings.
        refresh();
    }

    /**
     * Which gestures ask before calling (row 106). The stored set always holds NONE, as the
     * default set does, so an empty choice is stored too.
     */
    public void showCallConfirmDialog() {
        final ArrayList<Settings2.Gesture> gestures = new ArrayList<>();
        for (Settings2.Gesture g : Settings2.Gesture.values()) {
            // Settings2.getGestureName has no name for these two.
            if (g != Settings2.Gesture.NONE && g != Settings2.Gesture.DUAL_SIM) {
                gestures.add(g);
            }
        }
        String[] labels = new String[gestures.size()];
        final boolean[] checked = new boolean[gestures.size()];
        for (int i = 0; i < gestures.size(); i++) {
            labels[i] = Settings2.getGestureName(gestures.get(i));
            // The ticks start from the stored set, so OK without any change stores the same
            // gestures again.
            checked[i] = Settings2.getEnabledGestures().contains(gestures.get(i));
        }
        showChoicesDialog(R.string.prefs_call_confirmation, labels, checked, new Runnable() {
            @Override
            public void run() {
                // The set is built anew on OK, so only NONE and the ticked gestures are stored;
                // DUAL_SIM is never in the set after OK.
                HashSet<Settings2.Gesture> enabled = new HashSet<>();
                enabled.add(Settings2.Gesture.NONE);
                for (int i = 0; i < gestures.size(); i++) {
                    if (checked[i]) {
                        enabled.add(gestures.get(i));
                    }
                }
                Settings2.setEnabledGestures(enabled);
            }
        });
    }

    /**
     * Which contact fields the dial pad's T9 search looks in (row 108).
     */
    public void showSearchFieldsDialog() {
        // Settings2.getContactFieldName has no name for OTHER.
        final ContactSearch.SearchField[] fields = Arrays.copyOf(ContactSearch.SearchField.values(),
                ContactSearch.SearchField.OTHER.ordinal());
        String[] labels = new String[fields.length];
        final boolean[] checked = new boolean[fields.length];
        for (int i = 0; i < fields.length; i++) {
            labels[i] = Settings2.getContactFieldName(fields[i]);
            checked[i] = Settings2.getPhonepadSearchFields().contains(fields[i]);
        }
        showChoicesDialog(R.string.prefs_phone_t9_contact_fields, labels, checked, new Runnable() {
            @Override
            public void run() {
                // An enum's natural order is its ordinal, so the stored set keeps the declaration
                // order.
                TreeSet<ContactSearch.SearchField> chosen = new TreeSet<>();
                for (int i = 0; i < fields.length; i++) {
                    if (checked[i]) {
                        chosen.add(fields[i]);
                    }
                }
                Settings2.setPhonepadSearchFields(chosen);
            }
        });
    }

    /**
     * A multi-choice dialog whose ticks go into checked; OK runs save and shows the rows again.
     */
    private void showChoicesDialog(int title, String[] labels, final boolean[] checked, final Runnable save) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // The listener mirrors each tick into checked, the same array that save reads.
        builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only save reads the ticks, so Cancel drops them and stores nothing.
                save.run();
                refresh();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.show();
    }

    public void createShortcut(LaunchTarget target) {
        // A new dialog is made each time, and the field then points at the latest one, whose name
        // and target the gallery pick uses.
        shortcutDialog = new ShortcutDialogFragment();
        shortcutDialog.setType(target);
        shortcutDialog.setPresenter(presenter);
        shortcutDialog.show(getFragmentManager(), "shortcut");
    }

    public void backupSettings() {
        presenter.startBackupTask(0, true, this);
    }

    public void restoreSettings() {
        presenter.startBackupTask(0, false, this);
    }

    public void showOpenSourceLicenses() {
        // Shows the notices from the raw resource together with the library's own license.
        new LicensesDialog.Builder(this)
                .setNotices(R.raw.open_source_notices)
                .setIncludeOwnLicense(true)
                .build()
                .show();
    }

    /**
     * Called by the restore task once the restored preferences are loaded. The screen is built
     * anew, so it shows the restored values and theme.
     */
    public void onRestoreFinished() {
        recreate();
    }

    /**
     * Gallery picks: 4 makes the pending shortcut with the image as its icon; 1, 2 and 3 become
     * the icon of SIM 1, 2 or 3 (SimIconDialogFragment starts them).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an image Uri change nothing and skip the refresh.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        switch (requestCode) {
            case 4:
                // When no shortcut dialog was opened on this instance, the pick is dropped.
                if (shortcutDialog != null) {
                    // The icon is null when the image cannot be read; the shortcut is still made.
                    AppUtils.createShortcut(this, null, shortcutDialog.getPendingName(),
                            loadPickedImage(data.getData()), shortcutDialog.getType());
                }
                break;
            case 1:
                DualSimSettings.setSimIcon(DualSimSettings.SimSlot.SIM1, loadPickedImage(data.getData()));
                break;
            case 2:
                DualSimSettings.setSimIcon(DualSimSettings.SimSlot.SIM2, loadPickedImage(data.getData()));
                break;
            case 3:
                DualSimSettings.setSimIcon(DualSimSettings.SimSlot.SIM3, loadPickedImage(data.getData()));
                break;
        }
        // Refills the rows so that a new SIM icon shows at once.
        refresh();
    }

    /**
     * The picked image's centre square at the launcher's icon size, or null when it cannot be
     * read.
     */
    private Bitmap loadPickedImage(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            Bitmap picked = BitmapUtils.decodeStream(in);
            if (picked == null) {
                return null;
            }
            // Example: an 800 × 600 image gives side 600, cut from x 100, y 0.
            int side = Math.min(picked.getWidth(), picked.getHeight());
            Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side);
            // The square is then scaled to this pixel size in both width and height.
            int size = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getLauncherLargeIconSize();
            return BitmapUtils.createScaledBitmap(square, size, size, true);
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed on every path; an error while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
