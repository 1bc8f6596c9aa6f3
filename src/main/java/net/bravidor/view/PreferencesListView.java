/*
 * Paints and drives a scrolling settings list built on ScrollWindow, with a different row set for
 * each PreferencesLayout$Type. loadItems builds the rows. It takes each row's text and icon from
 * describeItem and its height from measureItemHeight or measureSkinHeight, which rely on font
 * metrics that loadItems measures first. drawSlot paints slots through drawHeader and drawItem,
 * while updateFocus and drawFocusedItem pin the current group's header at the top. A touch is
 * recorded by onItemPress in pressedIndex, area and paletteIndex. onItemTap or onItemRelease then
 * call activateSelected, which flips a Settings flag, opens a host dialog or starts another
 * screen.
 */
package net.bravidor.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import de.psdev.licensesdialog.LicensesDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import net.bravidor.PreferencesApplicationActivity;
import net.bravidor.PreferencesBackupActivity;
import net.bravidor.PreferencesContactsActivity;
import net.bravidor.PreferencesDualSIMActivity;
import net.bravidor.PreferencesDualSIMContactsActivity;
import net.bravidor.PreferencesDualSIMMasksActivity;
import net.bravidor.PreferencesFavoritesActivity;
import net.bravidor.PreferencesGeneralActivity;
import net.bravidor.PreferencesPhoneActivity;
import net.bravidor.PreferencesPhoneFormatActivity;
import net.bravidor.PreferencesPluginShortcutsActivity;
import net.bravidor.PreferencesPluginShortcutsActivity$Shortcut;
import net.bravidor.PreferencesThemesActivity;
import net.bravidor.PrefsBlackListActivity;
import net.bravidor.XPhoneApp;
import net.bravidor.XPhoneNotificationServiceManager;
import net.bravidor.blacklist.BlackListCallHistoryActivity;
import net.bravidor.blacklist.BlackPhoneInfo;
import net.bravidor.common.data.SystemVal;
import net.bravidor.data.DataDualSIM;
import net.bravidor.data.DataDualSIM$SIM;
import net.bravidor.data.DataHelper;
import net.bravidor.data.DataHelper$IconDataType;
import net.bravidor.data.DataManager;
import net.bravidor.data.DataPhonepad$CallsGroup;
import net.bravidor.data.Settings;
import net.bravidor.data.Settings$CallConfirmation;
import net.bravidor.data.Settings$Flag;
import net.bravidor.data.Settings$Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents$ActivityListener;
import net.bravidor.engine.BackupRestoreManager;
import net.bravidor.engine.Call;
import net.bravidor.engine.Contact;
import net.bravidor.engine.Contact$DataFieldPhone;
import net.bravidor.engine.Contact$FieldType;
import net.bravidor.engine.Contact$PrimaryPhoneType;
import net.bravidor.engine.ContactsHelper;
import net.bravidor.engine.ContactsHelper$FieldsGroup;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.engine.ScrollWindow;
import net.bravidor.engine.ScrollWindow$Item;
import net.bravidor.engine.ScrollWindow$ItemView;
import net.bravidor.engine.Settings$FontSize;
import net.bravidor.engine.SkinManager;
import net.bravidor.engine.SkinManager$Skin;
import net.bravidor.engine.SkinManager$SkinInfo;
import net.bravidor.engine.SkinManager$SkinInfo$SkinType;
import net.bravidor.engine.TimeHelper;
import net.bravidor.prefs.PrefsFontsActivity;
import net.bravidor.settings.ui.FeedbackActivity;
import net.bravidor.utils.TelephoneUtil;
import net.bravidor.utils.ui.ScreenUtil;
import net.bravidor.view.phonepad.PhonepadListView;

/**
 * Acting as an ActivityEvents$ActivityListener lets the host's pause reach onActivityPause. Every
 * host-specific action in activateSelected casts getContext() to the activity class that matches
 * the layout, so a layout type has to be shown inside its own activity, or that cast throws
 * ClassCastException on the first tap of such a row.
 */
public final class PreferencesListView extends ScrollWindow implements ActivityEvents$ActivityListener {
    /**
     * Replaced by the constructor and fixed from then on. loadItems switches on it to pick the row
     * set. drawItem and measureItemHeight use it for the extra text indent of the APPLICATION and
     * PLUGIN_SHORTCUTS layouts and for the taller THEME row layout with its preview-height
     * centring.
     */
    private PreferencesLayout$Type layoutType = PreferencesLayout$Type.APPLICATION;
    /**
     * paletteIndex is the palette cell hit by the last press on the current skin's row, and
     * loadItems resets it to -1. titleHeight and valueHeight are the one-line heights of an "X" in
     * the title and value fonts. rowHeight is Settings.getItemHeight(), used both as the minimum
     * row height and as the width of the square icon column. All of these are refreshed at the
     * start of loadItems, before any row is measured.
     */
    private int paletteIndex, titleHeight, valueHeight, rowHeight;
    /**
     * Scratch rectangle shared by measureItemHeight, loadItems and drawFocusedItem. measureText
     * leaves its result in the rectangle, so each caller resets the bounds before measuring and
     * reads height() straight after, before another call overwrites it.
     */
    private Rect measureRect = new Rect();
    /**
     * The only child view. It acts as an overlay that drawSlot recognises by identity and paints
     * in the selected style. onLayout parks it at the top while it holds no item, and updateFocus
     * moves it along with its item while the list scrolls.
     */
    private ScrollWindow$ItemView itemView;
    /**
     * Index of the row under the current press, or -1 when there is none. onItemPress sets it,
     * releasePressed clears it, and activateSelected runs the action of the row it names.
     */
    private int pressedIndex = -1;
    /**
     * Index of the header row pinned at the top of the view, or -1 when the top row belongs to no
     * group. updateFocus keeps it current and drawFocusedItem draws it. drawSlot skips that header
     * in its own place, so it is not painted twice.
     */
    private int focusIndex = -1;
    /**
     * Part of the pressed row that was hit: the whole row, the right-edge switch, the right-edge
     * remove icon of a black list row, or a palette cell. loadItems sets it to null, so isItemArea
     * reports false and drawItem draws no pressed row until the next press sets it again.
     */
    private PreferencesListView$ItemArea area = PreferencesListView$ItemArea.ITEM;

    /**
     * Keeps the layout type for the view's lifetime. No rows exist yet, because loadItems needs a
     * non-zero width, so the list is first filled when onSizeChanged runs.
     */
    public PreferencesListView(Context context, PreferencesLayout$Type type) {
        super(context);
        layoutType = type;
        // The overlay is added as a child so onLayout and updateFocus can position it over a row.
        // It starts hidden, so nothing covers the list until it is given an item.
        itemView = new ScrollWindow$ItemView(this, context);
        addView(itemView);
        itemView.setVisibility(View.INVISIBLE);
    }

    /**
     * Two-argument overload for rows that do not stand for a list position, so describeItem gets
     * index 0. The width is first narrowed by ScreenUtil.getScreenSize(), the same amount drawItem
     * subtracts from the row's right edge, so measured text wraps where it will be drawn. For
     * example, w 720 and a returned 24 measure text against 696.
     */
    private int measureItemHeight(int w, PreferencesListView$ItemType type) {
        return measureItemHeight(w - ScreenUtil.getScreenSize(), type, 0);
    }

    /**
     * Returns the height a row needs for its wrapped title and value. A null description, as for
     * HEADER and PANEL, falls back to a fixed one-line-each estimate. Otherwise both strings are
     * measured inside the text column, and the height is the larger of rowHeight and title + value
     * + half spacing + padding on both sides. With rowHeight 96, title 40, value 60, spacing 8 and
     * padding 12 the row is 40 + 60 + 4 + 24 = 128. A value of 20 would give 88, so the row stays
     * at 96.
     */
    private int measureItemHeight(int w, PreferencesListView$ItemType type, int index) {
        Pair<Pair<String, String>, Pair<DataHelper$IconDataType, Bitmap>> item = describeItem(type, index);
        int result = 0;
        if (item == null) {
            // Same sum as the measured branch but with the single-line font heights, so a row
            // without a description is sized as one title line plus one value line, never below
            // rowHeight.
            result = Math.max(rowHeight, DisplayUtils.padding * 2 + titleHeight + valueHeight + DisplayUtils.spacing / 2);
        } else {
            String title = item.first.first;
            String value = item.first.second;
            Bitmap icon = item.second.second;
            DataHelper$IconDataType iconType = item.second.first;
            // Left edge of the text. It is the plain margin when the row has neither a bitmap nor
            // an icon type. Otherwise it lies past the square icon column of rowHeight, plus half
            // a spacing in the APPLICATION and PLUGIN_SHORTCUTS layouts, where drawItem shifts its
            // text by the same half spacing.
            int x1 = icon == null && iconType == null ? DisplayUtils.margin
                    : rowHeight + (layoutType == PreferencesLayout$Type.APPLICATION
                    || layoutType == PreferencesLayout$Type.PLUGIN_SHORTCUTS ? DisplayUtils.spacing / 2 : 0);
            // Right edge of the text. Toggle rows leave room for the switch drawable that drawItem
            // places at the right, and other rows keep only the margin. Math.max keeps the edge
            // from crossing x1 on a very narrow width, which would give the rectangle a negative
            // width.
            int x2 = Math.max(x1, w - (isToggleItem(type) ? ResourcesManager.getDrawableWidth(2130837986).intValue() : DisplayUtils.margin));
            // The starting height is one row. measureText is trusted to grow the rectangle for
            // wrapped text, and the result's height is what gets read.
            int y2 = rowHeight;
            measureRect.set(x1, 0, x2, y2);
            // The same flag 32 is passed here as drawItem uses for non-theme rows, so the measured
            // height matches the height of the drawn text.
            DisplayUtils.measureText(title, measureRect, Settings$Font.LIST_TITLE, 32);
            int titleH = measureRect.height();
            // Reset because the previous measureText call replaced the bounds with the title's
            // measured size.
            measureRect.set(x1, 0, x2, y2);
            DisplayUtils.measureText(value, measureRect, Settings$Font.LIST_VALUE, 32);
            int valueH = measureRect.height();
            // The larger of one row and the wrapped text block. A long value that wraps to three
            // lines therefore makes only its own row taller.
            result = Math.max(rowHeight, titleH + valueH + DisplayUtils.spacing / 2 + DisplayUtils.padding * 2);
        }
        return result;
    }

    /**
     * Height of a theme row. The base is the larger of the preview drawable's height and a text
     * block of one title line, three value lines, one and a half spacings and padding on both
     * sides. Only the current skin adds its palette grid. w / cell width cells fit per line, and
     * the line count is rounded up: with w 720, cell width 96 and 10 palettes, 7 fit per line and
     * (7 + 10 - 1) / 7 = 2 lines are added. drawItem and onItemPress repeat these formulas, so all
     * three must change together.
     */
    private int measureSkinHeight(int w, PreferencesListView$ItemType type, SkinManager$Skin skin) {
        int result = Math.max(ResourcesManager.getDrawableHeight(2130838357).intValue(), DisplayUtils.padding * 2 + DisplayUtils.spacing * 3 / 2 + titleHeight + valueHeight * 3);
        // Compared by reference with SkinManager.getCurrentSkin(), so only the object currently in
        // use counts as current.
        if (skin == SkinManager.getCurrentSkin()) {
            int rowSize = ResourcesManager.getDrawableWidth(2130838356).intValue();
            // Adding (perLine - 1) before the integer division rounds up: 7 palettes with 7 per
            // line give one line, and 8 give two.
            result += ((w / rowSize + skin.getPaletteCount() - 1) / (w / rowSize)) * ResourcesManager.getDrawableHeight(2130838356).intValue();
        }
        return result;
    }

    /**
     * Builds a row's display data as ((title, value), (icon type, bitmap)), or null for HEADER and
     * PANEL. Each case sets titleId and valueId, and a zero id means the literal title or value
     * built in that case is kept. index is read only by rows that stand for a list entry: phone
     * formats, dual SIM masks and contacts, black list numbers and themes. It must be a valid
     * position in that list, or get throws IndexOutOfBoundsException. The method runs both while
     * measuring and on every draw of a row.
     */
    private Pair<Pair<String, String>, Pair<DataHelper$IconDataType, Bitmap>> describeItem(final PreferencesListView$ItemType type, final int index) {
        // defaults kept by the items that set only one of the two ids
        int titleId = 2131231278;
        int valueId = 2131231360;
        String title = "";
        String value = "";
        DataHelper$IconDataType iconType = null;
        Bitmap icon = null;
        switch (type) {
            // valueId is cleared so the final step keeps the current skin's theme name instead of
            // looking up a string id.
            case APPLICATION_THEME:
                titleId = 2131231224;
                valueId = 0;
                icon = ResourcesManager.getBitmap(2130838351);
                value = SkinManager.getCurrentSkin().getThemeName();
                break;
            // getLanguageInfo is read as a pair: the bitmap id for the current language's icon
            // first, and the string id of its name second.
            case APPLICATION_LANGUAGE: {
                Pair<Integer, Integer> resId = PreferencesApplicationActivity.getLanguageInfo(Settings.getLanguage());
                titleId = 2131231226;
                valueId = 0;
                icon = ResourcesManager.getBitmap(resId.first);
                value = ActivityEvents.getString(resId.second);
                break;
            }
            case APPLICATION_GENERAL:
                titleId = 2131231376;
                valueId = 2131231377;
                icon = ResourcesManager.getBitmap(2130837946);
                break;
            case APPLICATION_CONTACTS:
                titleId = 2131231370;
                valueId = 2131231371;
                icon = ResourcesManager.getBitmap(2130837952);
                break;
            case APPLICATION_PHONE:
                titleId = 2131231385;
                valueId = 2131231386;
                icon = ResourcesManager.getBitmap(2130837962);
                break;
            case APPLICATION_FAVORITES:
                titleId = 2131231372;
                valueId = 2131231373;
                icon = ResourcesManager.getBitmap(2130837958);
                break;
            case APPLICATION_BLACK_LIST:
                titleId = 2131231540;
                valueId = 2131231541;
                icon = ResourcesManager.getBitmap(2130837718);
                break;
            case APPLICATION_PLUGIN_DUAL_SIM:
                titleId = 2131231357;
                valueId = 2131231161;
                icon = ResourcesManager.getBitmap(2130837943);
                break;
            case APPLICATION_PLUGIN_MISSED_CALLS:
                titleId = 2131231358;
                valueId = 2131231359;
                icon = ResourcesManager.getBitmap(2130837950);
                break;
            case APPLICATION_PLUGIN_SHORTCUTS:
                titleId = 2131231361;
                valueId = 2131231362;
                icon = ResourcesManager.getBitmap(2130837951);
                break;
            // The value id depends on whether the latest known version code is above the running
            // one. The same comparison is repeated after the switch to put latestVersionName into
            // the newer-version text. Integer.parseInt throws NumberFormatException when
            // latestVersionCode is not a decimal number, and nothing here catches it.
            case APPLICATION_VERSION:
                titleId = 2131231073;
                icon = ResourcesManager.getBitmap(2130837940);
                if (Integer.parseInt(SystemVal.latestVersionCode) > SystemVal.versionCode) {
                    valueId = 2131231535;
                } else {
                    valueId = 2131231536;
                }
                break;
            case APPLICATION_SUPPORT:
                titleId = 2131231534;
                icon = ResourcesManager.getBitmap(2130837923);
                valueId = 2131231069;
                break;
            case APPLICATION_FACEBOOK:
                titleId = 2131231537;
                valueId = 0;
                icon = ResourcesManager.getBitmap(2130837922);
                break;
            case APPLICATION_TWITTER:
                titleId = 2131231539;
                valueId = 0;
                icon = ResourcesManager.getBitmap(2130838363);
                break;
            case APPLICATION_GOOGLE_PLUS:
                titleId = 2131231538;
                valueId = 0;
                icon = ResourcesManager.getBitmap(2130837931);
                break;
            // The licence and privacy rows carry no icon. drawItem still starts their text at the
            // icon column, so they line up with the rows above them that do have icons.
            case APPLICATION_OPENSOUCELICENSES:
                titleId = 2131231532;
                valueId = 0;
                break;
            case APPLICATION_PRIVACYPOLICY:
                titleId = 2131231533;
                valueId = 0;
                break;
            case GENERAL_BACKUP_AND_RESTORE:
                titleId = 2131231368;
                valueId = 2131231369;
                iconType = DataHelper$IconDataType.BACKUP;
                break;
            case GENERAL_FONTS:
                titleId = 2131231407;
                valueId = 2131231375;
                iconType = DataHelper$IconDataType.TEXT_SIZE;
                break;
            case GENERAL_FAVORITES:
                titleId = 2131231372;
                valueId = 2131231191;
                break;
            // Joins the names of every selected confirmation except NONE with ", ". When nothing
            // else is selected, the fallback string is shown: [NONE, A, B] gives "A, B", and
            // [NONE] alone gives the fallback.
            case GENERAL_CALL_CONFIRMATION: {
                titleId = 2131231079;
                valueId = 0;
                StringBuilder sb = new StringBuilder();
                for (Settings$CallConfirmation confirmation : Settings.getCallConfirmations()) {
                    if (confirmation != Settings$CallConfirmation.NONE) {
                        if (sb.length() != 0) {
                            sb.append(", ");
                        }
                        sb.append(Settings.getCallConfirmationName(confirmation));
                    }
                }
                // An empty builder means no real confirmation was chosen. This is also the result
                // when getCallConfirmations returns an empty collection.
                value = sb.length() == 0 ? ActivityEvents.getString(2131230863) : sb.toString();
                iconType = DataHelper$IconDataType.PHONE_OTHER;
                break;
            }
            case GENERAL_FULL_SCREEN:
                titleId = 2131231217;
                valueId = 2131231218;
                break;
            case GENERAL_STAY_IN_MEMORY:
                titleId = 2131231405;
                valueId = 2131231406;
                break;
            case GENERAL_HIDE_AFTER_ACTION:
                titleId = 2131231230;
                valueId = 2131231231;
                break;
            case GENERAL_DEV_LOG:
                titleId = 2131231146;
                valueId = 2131231147;
                break;
            case GENERAL_QUICK_LAUNCH:
                titleId = 2131231222;
                valueId = 0;
                value = Settings.getQuickLaunchName();
                iconType = DataHelper$IconDataType.NOTIFICATION;
                break;
            case GENERAL_SHORTCUTS_INVERSE:
                titleId = 2131231392;
                valueId = 2131231393;
                break;
            case GENERAL_SCREEN_ORIENTATION:
                titleId = 2131231380;
                valueId = 0;
                value = Settings.getScreenOrientationName();
                iconType = DataHelper$IconDataType.ROTATION;
                break;
            case GENERAL_TEXT_SIZE: {
                titleId = 2131231407;
                valueId = 0;
                final Settings$FontSize size = PrefsFontsActivity.getFontSize();
                value = size == null ? ActivityEvents.getString(2131230863) : Settings.getFontSizeName(size);
                iconType = DataHelper$IconDataType.TEXT_SIZE;
                break;
            }
            case GEBERAL_AVATAR_SIZE:
                titleId = 2131231356;
                valueId = 0;
                value = Settings.getValueName(Settings.getAvatarSize());
                iconType = DataHelper$IconDataType.CONTACT;
                break;
            case GENERAL_BACKUP:
                titleId = 2131231077;
                valueId = 2131231078;
                break;
            // getBackupDate returns null when the backup folder holds no backup, which shows the
            // no-backup text. Otherwise its result is put into a format string. isItemEnabled runs
            // the same check, so a restore row without a backup is drawn disabled and ignores
            // taps.
            case GENERAL_RESTORE: {
                String fileName = BackupRestoreManager.getBackupDate(Settings.backupFolder);
                titleId = 2131231074;
                valueId = 0;
                // The name returned by getBackupDate is the argument of the format string, so the
                // value text shows it.
                value = fileName == null ? ActivityEvents.getString(2131231076) : String.format(ActivityEvents.getString(2131231075), fileName);
                break;
            }
            case GENERAL_PHONE_FORMATS:
                titleId = 2131231387;
                valueId = 2131231388;
                iconType = DataHelper$IconDataType.PHONE_FORMAT;
                break;
            case GENERAL_APPOINTMENT_TEXT:
                titleId = 2131231091;
                valueId = 0;
                value = String.format("%s (%s)", Settings.getAppointmentText(), ActivityEvents.getString(2131231092));
                iconType = DataHelper$IconDataType.APPOINTMENT;
                break;
            case GENERAL_PRIMARY_PHONE:
                titleId = 2131231363;
                valueId = 0;
                value = Settings.getValueName(Settings.getPrimaryPhone());
                iconType = DataHelper$IconDataType.PHONE_MOBILE;
                break;
            case GENERAL_DISPLAY_NAME:
                titleId = 2131231096;
                valueId = 0;
                value = Settings.getValueName(Settings.getNameDisplayMode());
                iconType = DataHelper$IconDataType.DISPLAY_NAME;
                break;
            case CONTACTS_CONTACT_SINGLE_CLICK:
                titleId = 2131231316;
                valueId = 0;
                value = Settings.getActionName(Settings.getContactSingleClick());
                iconType = DataHelper$IconDataType.TAP_SINGLE;
                break;
            // No title id is set here, so this row keeps the method's default title, as the phone
            // and favorites double-click rows below also do.
            case CONTACTS_CONTACT_DOUBLE_CLICK:
                valueId = 0;
                value = Settings.getActionName(Settings.getContactDoubleClick());
                iconType = DataHelper$IconDataType.TAP_DOUBLE;
                break;
            case CONTACTS_CONTACT_LONG_PRESS:
                titleId = 2131231311;
                valueId = 0;
                value = Settings.getActionName(Settings.getContactLongPress());
                iconType = DataHelper$IconDataType.LONG_PRESS;
                break;
            case CONTACTS_CONTACT_SLIDE_LEFT:
                titleId = 2131231233;
                valueId = 0;
                value = Settings.getSlideActionName(Settings.getContactSlideLeft());
                iconType = DataHelper$IconDataType.SWIPE_LEFT;
                break;
            case CONTACTS_CONTACT_SLIDE_RIGHT:
                titleId = 2131231234;
                valueId = 0;
                value = Settings.getSlideActionName(Settings.getContactSlideRight());
                iconType = DataHelper$IconDataType.SWIPE_RIGHT;
                break;
            case CONTACTS_DEFAULT_SCREEN:
                titleId = 2131231095;
                valueId = 0;
                value = Settings.getDefaultScreenName(Settings.getContactsDefaultScreen());
                iconType = DataHelper$IconDataType.GROUPS;
                break;
            case CONTACTS_DISPLAY_ORGANIZATION:
                titleId = 2131231126;
                valueId = 2131231127;
                break;
            case CONTACTS_DISPLAY_AVATAR:
                titleId = 2131231122;
                valueId = 2131231123;
                break;
            case CONTACTS_KEYBOARD_AUTOSHOW:
                titleId = 2131231107;
                valueId = 2131231108;
                break;
            case CONTACTS_FILTER_CLEAR_BY_BACK:
                titleId = 2131231103;
                valueId = 2131231104;
                break;
            case CONTACTS_DISPLAY_SORT_ORDER:
                titleId = 2131231094;
                valueId = 0;
                value = Settings.getOptionName(Settings.getSortOrder());
                iconType = DataHelper$IconDataType.SORT_ORDER;
                break;
            // Three states. With the phone-number flag off, one fixed text is shown. A count of
            // exactly 100 shows a second fixed text. Any other count is put into a format string,
            // so a count of 3 shows that format filled with 3.
            case CONTACTS_DISPLAY_PHONES:
                titleId = 2131231130;
                iconType = DataHelper$IconDataType.PHONE_MOBILE;
                if (!Settings.isSet(Settings$Flag.CONTACTS_SHOW_PHONE_NUMBER)) {
                    valueId = 2131231398;
                } else if (Settings.getPhonesCount() == 100) {
                    valueId = 2131231396;
                } else {
                    value = String.format(ActivityEvents.getString(2131231397), Settings.getPhonesCount());
                    valueId = 0;
                }
                break;
            case CONTACTS_CHOOSE_PHONE:
                titleId = 2131231086;
                valueId = 0;
                value = Settings.getOptionName(Settings.getContactsPhoneChoice());
                iconType = DataHelper$IconDataType.PHONE_MOBILE;
                break;
            case CONTACTS_PHONE_FORMATS_NOTE:
                titleId = 2131231314;
                valueId = 2131231315;
                iconType = DataHelper$IconDataType.NOTES;
                break;
            // Phone format rows read entry index of Settings.getPhoneFormats(). The stored pattern
            // is both the numbered title and the source of a sample number built by the loop
            // below.
            case CONTACTS_PHONE_FORMAT: {
                String formatName = Settings.getPhoneFormats().get(index);
                // The number comes from index + 1 because Java adds the two ints before the string
                // is appended: index 0 gives "1. ", and index 9 gives "10. ".
                title = index + 1 + ". " + formatName;
                StringBuilder sb = new StringBuilder();
                for (int i = 0, replaceIndex = 0; i < formatName.length(); i++) {
                    if (formatName.charAt(i) != '#') {
                        sb.append(formatName.charAt(i));
                    } else {
                        // Each # becomes the next digit in the cycle 1..9, 0. "+# (##) ###"
                        // becomes "+1 (23) 456", and the tenth and eleventh # of a long pattern
                        // become 0 and 1.
                        sb.append(++replaceIndex % 10);
                    }
                }
                value = String.format(ActivityEvents.getString(2131231313), sb).toString();
                // Both ids are cleared so the built title and sample text survive the final step.
                titleId = 0;
                valueId = 0;
                break;
            }
            case PHONE_CALL_SINGLE_CLICK:
                titleId = 2131231316;
                valueId = 0;
                value = Settings.getActionName(Settings.getCallSingleClick());
                iconType = DataHelper$IconDataType.TAP_SINGLE;
                break;
            case PHONE_CALL_DOUBLE_CLICK:
                valueId = 0;
                value = Settings.getActionName(Settings.getCallDoubleClick());
                iconType = DataHelper$IconDataType.TAP_DOUBLE;
                break;
            case PHONE_CALL_LONG_PRESS:
                titleId = 2131231311;
                valueId = 0;
                value = Settings.getActionName(Settings.getCallLongPress());
                iconType = DataHelper$IconDataType.LONG_PRESS;
                break;
            case PHONE_CALL_SLIDE_LEFT:
                titleId = 2131231233;
                valueId = 0;
                value = Settings.getSlideActionName(Settings.getCallSlideLeft());
                iconType = DataHelper$IconDataType.SWIPE_LEFT;
                break;
            case PHONE_CALL_SLIDE_RIGHT:
                titleId = 2131231234;
                valueId = 0;
                value = Settings.getSlideActionName(Settings.getCallSlideRight());
                iconType = DataHelper$IconDataType.SWIPE_RIGHT;
                break;
            case PHONE_HISTORY_DISPLAY_COUNTS:
                titleId = 2131231307;
                valueId = 2131231308;
                break;
            case PHONE_HISTORY_GROUP_CALLS:
                titleId = 2131231289;
                valueId = 0;
                value = Settings.getValueName(Settings.getCallsGrouping());
                iconType = DataHelper$IconDataType.GROUPS;
                break;
            case PHONE_HISTORY_LIMIT:
                titleId = 2131231297;
                valueId = 0;
                value = Settings.getValueName(Settings.getHistoryLimit());
                iconType = DataHelper$IconDataType.CALLS;
                break;
            case PHONE_HISTORY_REVERSE:
                titleId = 2131231305;
                valueId = 2131231306;
                break;
            case PHONE_HISTORY_SEPARATE_MISSED:
                titleId = 2131231295;
                valueId = 2131231296;
                break;
            case PHONE_HISTORY_DISPLAY_DATE_SEPARATORS:
                titleId = 2131231291;
                valueId = 2131231292;
                break;
            case PHONE_HISTORY_CLEAR_MISSED_CALLS:
                titleId = 2131231542;
                valueId = 2131231543;
                break;
            // Builds 13:00:00 today and formats it with the current 24-hour flag. The value
            // therefore previews how an afternoon time looks under the setting, and it changes as
            // soon as the flag is toggled.
            case PHONE_HISTORY_24_HOUR_FORMAT: {
                titleId = 2131231284;
                valueId = 0;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, 13);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                value = TimeHelper.formatTime(calendar.getTimeInMillis(), Settings.isSet(Settings$Flag.HISTORY_24_HOUR_FORMAT));
                break;
            }
            // Joins the names of all chosen field groups with ", ". An empty selection gives an
            // empty value, which drawItem draws as a single centred title line.
            case PHONE_T9_SEARCH_IN_FIELDS: {
                titleId = 2131231326;
                valueId = 0;
                StringBuilder sb = new StringBuilder();
                for (ContactsHelper$FieldsGroup group : Settings.getSearchFields()) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(Settings.getFieldsGroupName(group));
                }
                value = sb.toString();
                iconType = DataHelper$IconDataType.TAGS;
                break;
            }
            case PHONE_T9_SEARCH_IN_HISTORY:
                titleId = 2131231349;
                valueId = 2131231350;
                break;
            case PHONE_T9_SEARCH_USE_CALLS_COUNTS:
                titleId = 2131231351;
                valueId = 2131231352;
                break;
            // The language rows take both their name and their icon bitmap from the chosen
            // language, so the icon follows the setting.
            case PHONE_T9_SEARCH_LANGUAGE_MAIN:
                titleId = 2131231346;
                valueId = 0;
                value = Settings.getOptionName(Settings.getMainLanguage());
                icon = ResourcesManager.getBitmap(Settings.getLanguageIcon(Settings.getMainLanguage()));
                break;
            case PHONE_T9_SEARCH_LANGUAGE_ALT:
                titleId = 2131231345;
                valueId = 0;
                value = Settings.getOptionName(Settings.getAltLanguage());
                icon = ResourcesManager.getBitmap(Settings.getLanguageIcon(Settings.getAltLanguage()));
                break;
            case PHONE_T9_SEARCH_FROM_BEGINING_OF_WORDS:
                // The value text follows the flag's current state, unlike most toggle rows, whose
                // description never changes.
                valueId = Settings.isSet(Settings$Flag.PHONEPAD_SEARCH_FIRST_LETTER) ? 2131231117 : 2131231116;
                titleId = 2131231115;
                break;
            case PHONE_T9_SEARCH_IN_TWO_WORDS:
                valueId = Settings.isSet(Settings$Flag.PHONEPAD_SEARCH_ADVANCED) ? 2131231111 : 2131231110;
                titleId = 2131231109;
                break;
            case PHONE_T9_SEARCH_USE_TWO_LANGUAGES:
                titleId = 2131231309;
                valueId = 2131231310;
                break;
            case PHONE_DISPLAY_ORGANIZATION:
                titleId = 2131231126;
                valueId = 2131231127;
                break;
            case PHONE_DISPLAY_PHONE:
                titleId = 2131231128;
                valueId = 2131231129;
                break;
            case PHONE_CHOOSE_PHONE:
                titleId = 2131231086;
                valueId = 0;
                value = Settings.getOptionName(Settings.getPhonePhoneChoice());
                iconType = DataHelper$IconDataType.PHONE_MOBILE;
                break;
            case PHONE_DEFAULT_SCREEN:
                titleId = 2131231140;
                valueId = 0;
                value = Settings.getDefaultScreenName(Settings.getPhoneDefaultScreen());
                iconType = DataHelper$IconDataType.SPEED_DIAL;
                break;
            case PHONE_DIALPAD_AUTOHIDE_HEADER:
                titleId = 2131231252;
                valueId = 2131231253;
                break;
            case PHONE_DIALPAD_AUTOHIDE_PAD:
                titleId = 2131231267;
                valueId = 2131231268;
                break;
            case PHONE_DIALPAD_HIDE_PAD_BY_BACK:
                titleId = 2131231265;
                valueId = 2131231266;
                break;
            case PHONE_DIALPAD_CLEAR_BY_BACK:
                titleId = 2131231254;
                valueId = 2131231255;
                break;
            case PHONE_DIALPAD_FORMAT_FILTER:
                titleId = 2131231261;
                valueId = 2131231262;
                break;
            case PHONE_DIALPAD_VIBRA_FEEDBACK:
                titleId = 2131231273;
                valueId = 0;
                value = Settings.getValueName(Settings.getVibraFeedback());
                iconType = DataHelper$IconDataType.VIBRA;
                break;
            case PHONE_DIALPAD_AUDIO_FEEDBACK:
                titleId = 2131231256;
                valueId = 0;
                value = Settings.getValueName(Settings.getAudioFeedback());
                iconType = DataHelper$IconDataType.SPEAKER;
                break;
            case PHONE_DIALPAD_PAD_SIZE:
                titleId = 2131231269;
                valueId = 0;
                value = Settings.getValueName(Settings.getDialpadSize());
                iconType = DataHelper$IconDataType.DIALPAD_SIZE;
                break;
            case PHONE_DUAL_SIM_INFO:
                titleId = 2131230864;
                valueId = 0;
                value = this.getExtraInfo();
                iconType = DataHelper$IconDataType.NOTES;
                break;
            case PHONE_DUAL_SIM_MODE:
                titleId = 2131231170;
                valueId = 0;
                value = DataDualSIM.getModeName(DataDualSIM.getMode());
                icon = ResourcesManager.getBitmap(2130838307);
                break;
            case PHONE_DUAL_SIM_MODE_BT:
                titleId = 2131231448;
                valueId = 0;
                value = DataDualSIM.getModeName(DataDualSIM.getBluetoothMode());
                icon = ResourcesManager.getBitmap(2130838307);
                break;
            case PHONE_DUAL_SIM_SIM1:
                titleId = 2131231452;
                valueId = 0;
                value = DataDualSIM.getSim1Name();
                icon = DataDualSIM.getSimIcon(DataDualSIM$SIM.SIM1);
                break;
            // Mask rows read entry index of DataDualSIM.getMasks(). The pattern is the title, the
            // sample uses the same # to digit cycle as phone formats, and the icon belongs to the
            // SIM the mask is tied to.
            case PHONE_DUAL_SIM_MASK_ITEM: {
                Pair<DataDualSIM$SIM, String> maskData = DataDualSIM.getMasks().get(index);
                title = maskData.second;
                StringBuilder sb = new StringBuilder();
                for (int i = 0, replaceIndex = 0; i < title.length(); i++) {
                    if (title.charAt(i) != '#') {
                        sb.append(title.charAt(i));
                    } else {
                        sb.append(++replaceIndex % 10);
                    }
                }
                value = String.format(ActivityEvents.getString(2131231313), sb).toString();
                icon = DataDualSIM.getSimIcon(maskData.first);
                titleId = 0;
                valueId = 0;
                break;
            }
            // Contact rows read entry index of DataDualSIM.getContacts(). The stored number is
            // turned into a phone key and looked up. On a match, the contact's display name is the
            // title, and the number is formatted with the format of that phone field, found
            // through the field position in the pair's second element. Without a match, a fixed
            // title id is used and the number is formatted without a field format.
            case PHONE_DUAL_SIM_CONTACT_ITEM: {
                Pair<DataDualSIM$SIM, String> contactData = DataDualSIM.getContacts().get(index);
                Pair contactDesc = ContactsHelper.findContact(ContactsHelper.getPhoneKey(contactData.second));
                if (contactDesc != null) {
                    title = ((Contact) contactDesc.first).getDisplayName(Settings.getNameDisplayMode());
                    Contact$DataFieldPhone phoneField = (Contact$DataFieldPhone) ((Contact) contactDesc.first)
                            .getField(Contact$FieldType.PHONE, ((Integer) contactDesc.second).intValue());
                    // Formatting uses the stored number, not the contact's field text, so the
                    // value shows exactly what was associated with the SIM.
                    value = ContactsHelper.formatPhone(contactData.second, phoneField.getFormat());
                    titleId = 0;
                } else {
                    titleId = 2131230792;
                    value = ContactsHelper.formatPhone(contactData.second, false, null);
                }
                // The icon always shows the associated SIM, whether or not a contact was found.
                icon = DataDualSIM.getSimIcon(contactData.first);
                valueId = 0;
                break;
            }
            case PHONE_DUAL_SIM_SIM2:
                titleId = 2131231454;
                valueId = 0;
                value = DataDualSIM.getSim2Name();
                icon = DataDualSIM.getSimIcon(DataDualSIM$SIM.SIM2);
                break;
            case PHONE_DUAL_SIM_SIM3:
                titleId = 2131231456;
                valueId = 0;
                value = DataDualSIM.getSim3Name();
                icon = DataDualSIM.getSimIcon(DataDualSIM$SIM.SIM3);
                break;
            case PHONE_DUAL_SIM_HISTORY_INVERSE:
                titleId = 2131231162;
                valueId = 2131231163;
                break;
            case PHONE_DUAL_SIM_USE_RULES:
                titleId = 2131231176;
                valueId = 2131231177;
                break;
            case PHONE_DUAL_SIM_SWAP:
                titleId = 2131231149;
                valueId = 2131231150;
                break;
            // Shares its texts with PHONE_DUAL_SIM_HISTORY_INVERSE. loadItems lists this variant
            // only while a third SIM is enabled, and activateSelected opens a dialog for it
            // instead of flipping a flag.
            case PHONE_DUAL_SIM_HISTORY_INVERSE3:
                titleId = 2131231162;
                valueId = 2131231163;
                break;
            case PHONE_DUAL_SIM_MASK_NEW:
                titleId = 2131231165;
                valueId = 0;
                // Two strings joined by a newline, so the value spans at least two lines and
                // measureItemHeight gives this row more height.
                value = String.format("%s\n%s", ActivityEvents.getString(2131231166), ActivityEvents.getString(2131231563));
                iconType = DataHelper$IconDataType.PHONE_FORMAT;
                break;
            case PHONE_DUAL_SIM_CONTACT_NEW:
                titleId = 2131231157;
                valueId = 2131231158;
                iconType = DataHelper$IconDataType.ADD_TO_CONTACTS;
                break;
            case PHONE_DUAL_SIM_NOTE:
                titleId = 2131230840;
                valueId = 2131230897;
                iconType = DataHelper$IconDataType.NOTES;
                break;
            case PHONE_DUAL_SIM_CONTACTS:
                titleId = 2131231159;
                valueId = 2131231160;
                iconType = DataHelper$IconDataType.CONTACT;
                break;
            case PHONE_DUAL_SIM_SYSTEM_INTEGRATION:
                titleId = 2131231153;
                valueId = 2131231154;
                break;
            case PHONE_DUAL_SIM_SHOW_TOAST:
                titleId = 2131231174;
                valueId = 2131231175;
                break;
            case PHONE_DUAL_SIM_ACTIVATE:
                titleId = 2131231066;
                valueId = 2131231067;
                break;
            case PHONE_DUAL_SIM_METHOD:
                titleId = 2131231151;
                valueId = 2131231152;
                break;
            case PHONE_DUAL_SIM_MASKS:
                titleId = 2131231168;
                valueId = 2131231169;
                iconType = DataHelper$IconDataType.PHONE_FORMAT;
                break;
            case PLUGIN_SHORTCUTS_CONTACTS:
                titleId = 2131231370;
                icon = ResourcesManager.getBitmap(2130903040);
                break;
            case PLUGIN_SHORTCUTS_PHONE:
                titleId = 2131231385;
                icon = ResourcesManager.getBitmap(2130903042);
                break;
            case PLUGIN_SHORTCUTS_FAVORITES:
                titleId = 2131231372;
                icon = ResourcesManager.getBitmap(2130903041);
                break;
            case FAVORITES_DEFAULT_GROUP:
                titleId = 2131231105;
                valueId = 0;
                // Shows the name of the favorites' current default group, read fresh on each
                // measure and draw.
                value = DataManager.getFavorites().getGroupName(DataManager.getFavorites().getDefaultGroup());
                iconType = DataHelper$IconDataType.GROUPS;
                break;
            case FAVORITES_UNLIMITED_SCROLL:
                titleId = 2131231228;
                valueId = 2131231229;
                break;
            case FAVORITES_FAVORITE_SINGLE_CLICK:
                titleId = 2131231391;
                valueId = 0;
                value = Settings.getActionName(Settings.getFavoriteSingleClick());
                iconType = DataHelper$IconDataType.TAP_SINGLE;
                break;
            case FAVORITES_FAVORITE_DOUBLE_CLICK:
                valueId = 0;
                value = Settings.getActionName(Settings.getFavoriteDoubleClick());
                iconType = DataHelper$IconDataType.TAP_DOUBLE;
                break;
            case FAVORITES_FAVORITE_LONG_PRESS:
                titleId = 2131231251;
                valueId = 0;
                value = Settings.getActionName(Settings.getFavoriteLongPress());
                iconType = DataHelper$IconDataType.LONG_PRESS;
                break;
            case FAVORITES_DISPLAY_LABEL_WITH_AVATAR:
                value = Settings.getLabelModeName(Settings.getLabelWithAvatar());
                titleId = 2131231187;
                valueId = 0;
                break;
            case FAVORITES_DISPLAY_LABEL_WITHOUT_AVATAR:
                value = Settings.getLabelModeName(Settings.getLabelWithoutAvatar());
                titleId = 2131231179;
                valueId = 0;
                break;
            case FAVORITES_DISPLAY_LABEL_ALTERNATIVE:
                value = Settings.getLabelModeName(Settings.getLabelAlternative());
                titleId = 2131231178;
                valueId = 0;
                break;
            case FAVORITES_DISPLAY_ACTION_ICON:
                titleId = 2131231394;
                valueId = 2131231395;
                break;
            // index picks a number from the black list. When BlackPhoneInfo finds a contact, the
            // name is the title and the number is the value. Otherwise the number is the title and
            // the value is empty, which drawItem centres as one line.
            case ITEM_BLACK_LIST: {
                ArrayList<String> numbers = DataManager.getBlackList().getNumbers();
                BlackPhoneInfo phoneInfo = new BlackPhoneInfo(numbers.get(index));
                if (phoneInfo.getContact() != null) {
                    title = phoneInfo.getContact().getName();
                    value = numbers.get(index);
                } else {
                    title = numbers.get(index);
                    value = "";
                }
                icon = ResourcesManager.getBitmap(2130837718);
                titleId = 0;
                valueId = 0;
                break;
            }
            case THEMES_MORE:
                titleId = 2131231225;
                valueId = 0;
                break;
            // Reads the skins list filled by the THEME branch of loadItems, where index 0 is the
            // default skin. A skin without a developer shows a fallback text.
            case THEMES_INSTALLED: {
                SkinManager$Skin skin = skins.get(index);
                title = skin.getThemeName();
                String developer = skin.getDeveloper();
                value = developer == null ? ActivityEvents.getString(2131230792) : developer;
                icon = SkinManager.getSkinBitmap(skin, 2130838357);
                titleId = 0;
                valueId = 0;
                break;
            }
            // Reads skinInfos after loadItems has removed the entries of installed skins. The
            // title, description and icon ids all come from the info record itself.
            case THEMES_OTHER: {
                SkinManager$SkinInfo info = skinInfos.get(index);
                titleId = info.titleId;
                valueId = info.descriptionId;
                icon = ResourcesManager.getBitmap(info.iconId);
                break;
            }
            // Returning null makes measureItemHeight use its fallback height and makes drawItem
            // skip text and icons.
            case HEADER:
            case PANEL:
                return null;
            // Any other type gets an empty title and value and no icon rather than null, so it is
            // still measured and drawn as a blank row.
            default:
                titleId = 0;
                valueId = 0;
                break;
        }
        // A non-zero title id replaces any literal title. Only APPLICATION_VERSION treats its
        // string as a format, filled with the running versionName.
        if (titleId != 0) {
            title = type == PreferencesListView$ItemType.APPLICATION_VERSION
                    ? String.format(ActivityEvents.getString(titleId), SystemVal.versionName)
                    : ActivityEvents.getString(titleId);
        }
        // A non-zero value id wins over the literal value. For APPLICATION_VERSION, the
        // newer-version text is a format filled with latestVersionName, while the up-to-date text
        // is used as it stands.
        return Pair.create(
                Pair.create(title,
                        valueId != 0 ? (
                        type == PreferencesListView$ItemType.APPLICATION_VERSION
                                ? Integer.parseInt(SystemVal.latestVersionCode) > SystemVal.versionCode
                                ? String.format(ActivityEvents.getString(valueId), SystemVal.latestVersionName)
                                : ActivityEvents.getString(valueId)
                                : ActivityEvents.getString(valueId)
                )
                        : value
                ),
                Pair.create(iconType, icon)
        );
    }

    /**
     * Rebuilds the whole row list for layoutType. Each row is a ScrollWindow$Item holding a type,
     * a measured height, data (a header type or a list position), a selectable flag and a group.
     * The group is the list index of the header the row sits under, or -1 for rows above any
     * header. includeRemove is passed on to setItems and, when true, also scrolls back and drops
     * any press. onSizeChanged passes false, while refresh and setData pass their argument.
     */
    private void loadItems(int w, int h, boolean includeRemove) {
        // Nothing can be measured before the view has a width. onSizeChanged calls this again once
        // it has one.
        if (w == 0) { return; }
        // Focus, area and palette selection refer to indexes of the old list, so they are cleared
        // before the new list is built.
        focusIndex = -1;
        ArrayList<ScrollWindow$Item> items = new ArrayList<ScrollWindow$Item>();
        int groupId = -1;
        area = null;
        paletteIndex = -1;
        // measureItemHeight and measureSkinHeight read these metrics, so they must be set before
        // the first row is measured.
        rowHeight = Settings.getItemHeight();
        // Measuring a single character gives the height of one line in each font. These heights
        // feed the fallback and theme formulas.
        DisplayUtils.measureText("X", measureRect, Settings$Font.LIST_TITLE, 0);
        titleHeight = measureRect.height();
        DisplayUtils.measureText("X", measureRect, Settings$Font.LIST_VALUE, 0);
        valueHeight = measureRect.height();
        switch (layoutType) {
            case APPLICATION: {
                // Rows above the first header use group -1, so updateFocus pins no header while
                // one of them is at the top.
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_LANGUAGE, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_LANGUAGE), null, true, -1));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_THEME, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_THEME), null, true, -1));
                // Reading items.size() just before the header is added makes groupId the header's
                // own index. Here two rows come first, so the header lands at index 2, and every
                // following row carries group 2 until the next header.
                groupId = items.size();
                // A header is as tall as the separator drawable, and its data is the HeaderType
                // that drawHeader turns into a title.
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.APPLICATION_PREFERENCES));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_GENERAL, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_GENERAL), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_CONTACTS, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_CONTACTS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_PHONE, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_PHONE), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_FAVORITES, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_FAVORITES), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_PLUGIN_DUAL_SIM, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_PLUGIN_DUAL_SIM), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_BLACK_LIST, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_BLACK_LIST), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_PLUGIN_SHORTCUTS, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_PLUGIN_SHORTCUTS), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.APPLICATION_ABOUT));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_VERSION, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_VERSION), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_SUPPORT, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_SUPPORT), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_FACEBOOK, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_FACEBOOK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_TWITTER, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_TWITTER), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_GOOGLE_PLUS, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_GOOGLE_PLUS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_PRIVACYPOLICY, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_PRIVACYPOLICY), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.APPLICATION_OPENSOUCELICENSES, measureItemHeight(w, PreferencesListView$ItemType.APPLICATION_OPENSOUCELICENSES), null, true, groupId));
            }
            break;
            case GENERAL: {
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.BACKUP_PREFERENCES));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_BACKUP, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_BACKUP), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_RESTORE, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_RESTORE), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.GENERAL_DISPLAY_SETTINGS));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_DISPLAY_NAME, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_DISPLAY_NAME), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_PHONE_FORMATS, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_PHONE_FORMATS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GEBERAL_AVATAR_SIZE, measureItemHeight(w, PreferencesListView$ItemType.GEBERAL_AVATAR_SIZE), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_FONTS, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_FONTS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_APPOINTMENT_TEXT, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_APPOINTMENT_TEXT), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_PRIMARY_PHONE, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_PRIMARY_PHONE), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_CALL_CONFIRMATION, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_CALL_CONFIRMATION), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_FAVORITES, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_FAVORITES), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_SHORTCUTS_INVERSE, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_SHORTCUTS_INVERSE), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.GENERAL_SYSTEM_SETTINGS));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_SCREEN_ORIENTATION, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_SCREEN_ORIENTATION), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_QUICK_LAUNCH, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_QUICK_LAUNCH), null, true, groupId));
                // The missed-call clearing row appears only when the notification service is
                // supported. Its type is a PHONE_* one, but it is listed in the general system
                // group.
                if (XPhoneNotificationServiceManager.isSupported()) {
                    items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_HISTORY_CLEAR_MISSED_CALLS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_HISTORY_CLEAR_MISSED_CALLS), null, true, groupId));
                }
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_FULL_SCREEN, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_FULL_SCREEN), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_STAY_IN_MEMORY, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_STAY_IN_MEMORY), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_HIDE_AFTER_ACTION, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_HIDE_AFTER_ACTION), null, true, groupId));
            }
            break;
            // BACKUP lists the same backup group that opens the GENERAL layout, on its own.
            case BACKUP: {
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.BACKUP_PREFERENCES));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_BACKUP, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_BACKUP), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.GENERAL_RESTORE, measureItemHeight(w, PreferencesListView$ItemType.GENERAL_RESTORE), null, true, groupId));
            }
            break;
            case CONTACTS: {
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.CONTACTS_CONTACT));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_CONTACT_SINGLE_CLICK, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_CONTACT_SINGLE_CLICK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_CONTACT_DOUBLE_CLICK, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_CONTACT_DOUBLE_CLICK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_CONTACT_LONG_PRESS, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_CONTACT_LONG_PRESS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_CONTACT_SLIDE_RIGHT, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_CONTACT_SLIDE_RIGHT), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_CONTACT_SLIDE_LEFT, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_CONTACT_SLIDE_LEFT), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.CONTACTS_DISPLAY_SETTINGS));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_DEFAULT_SCREEN, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_DEFAULT_SCREEN), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_DISPLAY_SORT_ORDER, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_DISPLAY_SORT_ORDER), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_DISPLAY_PHONES, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_DISPLAY_PHONES), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_CHOOSE_PHONE, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_CHOOSE_PHONE), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_DISPLAY_AVATAR, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_DISPLAY_AVATAR), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_DISPLAY_ORGANIZATION, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_DISPLAY_ORGANIZATION), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.CONTACTS_QWERTY_SEARCH));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_KEYBOARD_AUTOSHOW, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_KEYBOARD_AUTOSHOW), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_FILTER_CLEAR_BY_BACK, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_FILTER_CLEAR_BY_BACK), null, true, groupId));
            }
            break;
            case FAVORITES: {
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.FAVORITES_FAVORITE));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.FAVORITES_FAVORITE_SINGLE_CLICK, measureItemHeight(w, PreferencesListView$ItemType.FAVORITES_FAVORITE_SINGLE_CLICK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.FAVORITES_FAVORITE_DOUBLE_CLICK, measureItemHeight(w, PreferencesListView$ItemType.FAVORITES_FAVORITE_DOUBLE_CLICK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.FAVORITES_FAVORITE_LONG_PRESS, measureItemHeight(w, PreferencesListView$ItemType.FAVORITES_FAVORITE_LONG_PRESS), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.FAVORITES_GROUPS));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.FAVORITES_DEFAULT_GROUP, measureItemHeight(w, PreferencesListView$ItemType.FAVORITES_DEFAULT_GROUP), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.FAVORITES_UNLIMITED_SCROLL, measureItemHeight(w, PreferencesListView$ItemType.FAVORITES_UNLIMITED_SCROLL), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.FAVORITES_DISPLAY_SETTINGS));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.FAVORITES_DISPLAY_LABEL_WITH_AVATAR, measureItemHeight(w, PreferencesListView$ItemType.FAVORITES_DISPLAY_LABEL_WITH_AVATAR), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.FAVORITES_DISPLAY_LABEL_WITHOUT_AVATAR, measureItemHeight(w, PreferencesListView$ItemType.FAVORITES_DISPLAY_LABEL_WITHOUT_AVATAR), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.FAVORITES_DISPLAY_LABEL_ALTERNATIVE, measureItemHeight(w, PreferencesListView$ItemType.FAVORITES_DISPLAY_LABEL_ALTERNATIVE), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.FAVORITES_DISPLAY_ACTION_ICON, measureItemHeight(w, PreferencesListView$ItemType.FAVORITES_DISPLAY_ACTION_ICON), null, true, groupId));
            }
            break;
            case PHONE: {
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.PHONE_CALL));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_CALL_SINGLE_CLICK, measureItemHeight(w, PreferencesListView$ItemType.PHONE_CALL_SINGLE_CLICK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_CALL_DOUBLE_CLICK, measureItemHeight(w, PreferencesListView$ItemType.PHONE_CALL_DOUBLE_CLICK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_CALL_LONG_PRESS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_CALL_LONG_PRESS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_CALL_SLIDE_RIGHT, measureItemHeight(w, PreferencesListView$ItemType.PHONE_CALL_SLIDE_RIGHT), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_CALL_SLIDE_LEFT, measureItemHeight(w, PreferencesListView$ItemType.PHONE_CALL_SLIDE_LEFT), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.PHONE_DISPLAY_SETTINGS));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DEFAULT_SCREEN, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DEFAULT_SCREEN), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_HISTORY_LIMIT, measureItemHeight(w, PreferencesListView$ItemType.PHONE_HISTORY_LIMIT), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_HISTORY_GROUP_CALLS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_HISTORY_GROUP_CALLS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_HISTORY_REVERSE, measureItemHeight(w, PreferencesListView$ItemType.PHONE_HISTORY_REVERSE), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_HISTORY_SEPARATE_MISSED, measureItemHeight(w, PreferencesListView$ItemType.PHONE_HISTORY_SEPARATE_MISSED), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_HISTORY_DISPLAY_COUNTS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_HISTORY_DISPLAY_COUNTS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_HISTORY_DISPLAY_DATE_SEPARATORS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_HISTORY_DISPLAY_DATE_SEPARATORS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_HISTORY_24_HOUR_FORMAT, measureItemHeight(w, PreferencesListView$ItemType.PHONE_HISTORY_24_HOUR_FORMAT), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DISPLAY_ORGANIZATION, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DISPLAY_ORGANIZATION), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DISPLAY_PHONE, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DISPLAY_PHONE), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_CHOOSE_PHONE, measureItemHeight(w, PreferencesListView$ItemType.PHONE_CHOOSE_PHONE), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.PHONE_T9_SEARCH));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_T9_SEARCH_IN_FIELDS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_T9_SEARCH_IN_FIELDS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_T9_SEARCH_IN_HISTORY, measureItemHeight(w, PreferencesListView$ItemType.PHONE_T9_SEARCH_IN_HISTORY), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_T9_SEARCH_USE_CALLS_COUNTS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_T9_SEARCH_USE_CALLS_COUNTS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_T9_SEARCH_FROM_BEGINING_OF_WORDS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_T9_SEARCH_FROM_BEGINING_OF_WORDS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_T9_SEARCH_IN_TWO_WORDS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_T9_SEARCH_IN_TWO_WORDS), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_T9_SEARCH_USE_TWO_LANGUAGES, measureItemHeight(w, PreferencesListView$ItemType.PHONE_T9_SEARCH_USE_TWO_LANGUAGES), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_T9_SEARCH_LANGUAGE_MAIN, measureItemHeight(w, PreferencesListView$ItemType.PHONE_T9_SEARCH_LANGUAGE_MAIN), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_T9_SEARCH_LANGUAGE_ALT, measureItemHeight(w, PreferencesListView$ItemType.PHONE_T9_SEARCH_LANGUAGE_ALT), null, true, groupId));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.PHONE_DIALPAD));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DIALPAD_AUTOHIDE_HEADER, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DIALPAD_AUTOHIDE_HEADER), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DIALPAD_AUTOHIDE_PAD, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DIALPAD_AUTOHIDE_PAD), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DIALPAD_HIDE_PAD_BY_BACK, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DIALPAD_HIDE_PAD_BY_BACK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DIALPAD_CLEAR_BY_BACK, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DIALPAD_CLEAR_BY_BACK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DIALPAD_FORMAT_FILTER, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DIALPAD_FORMAT_FILTER), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DIALPAD_PAD_SIZE, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DIALPAD_PAD_SIZE), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DIALPAD_VIBRA_FEEDBACK, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DIALPAD_VIBRA_FEEDBACK), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DIALPAD_AUDIO_FEEDBACK, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DIALPAD_AUDIO_FEEDBACK), null, true, groupId));
            }

            break;
            case PLUGIN_DUAL_SIM: {
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_ACTIVATE, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_ACTIVATE), null, true, -1));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_SYSTEM_INTEGRATION, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_SYSTEM_INTEGRATION), null, true, -1));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_CONTACTS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_CONTACTS), null, true, -1));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_MASKS, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_MASKS), null, true, -1));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_MODE, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_MODE), null, true, -1));
                // The Bluetooth mode row is listed only when ActivityEvents reports support for
                // it.
                if (ActivityEvents.supportsBluetoothMode()) {
                    items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_MODE_BT, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_MODE_BT), null, true, -1));
                }
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.PHONE_DUAL_SIM_DISPLAY_SETTINGS));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_SIM1, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_SIM1), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_SIM2, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_SIM2), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_SIM3, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_SIM3), null, true, groupId));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_SWAP, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_SWAP), null, true, groupId));
                // Exactly one of the two history-inverse rows is listed, depending on whether the
                // third SIM is enabled.
                if (DataDualSIM.isSim3Enabled()) {
                    items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_HISTORY_INVERSE3, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_HISTORY_INVERSE3), null, true, groupId));
                } else {
                    items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_HISTORY_INVERSE, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_HISTORY_INVERSE), null, true, groupId));
                }
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_SHOW_TOAST, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_SHOW_TOAST), null, true, groupId));
            }
            break;
            case PLUGIN_DUAL_SIM_MASKS: {
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_MASK_NEW, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_MASK_NEW), null, true, -1));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.PHONE_DUAL_SIM_PATTERNS));
                // Each mask becomes a row whose data is its position in getMasks(). describeItem
                // and editMask both use that position, so any change to the masks needs a reload
                // for the positions to match again.
                ArrayList<Pair<DataDualSIM$SIM, String>> masks = DataDualSIM.getMasks();
                for (int i = 0; i < masks.size(); i++) {
                    items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_MASK_ITEM, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_MASK_ITEM, i), i, true, groupId));
                }
            }
            break;
            case PLUGIN_DUAL_SIM_CONTACTS: {
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_CONTACT_NEW, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_CONTACT_NEW), null, true, -1));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.PHONE_DUAL_SIM_CONTACTS));
                // Same scheme as the masks: one row per associated number, with its position in
                // getContacts() as data.
                ArrayList<Pair<DataDualSIM$SIM, String>> contacts = DataDualSIM.getContacts();
                for (int i = 0; i < contacts.size(); i++) {
                    items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PHONE_DUAL_SIM_CONTACT_ITEM, measureItemHeight(w, PreferencesListView$ItemType.PHONE_DUAL_SIM_CONTACT_ITEM, i), i, true, groupId));
                }
            }
            break;
            // Three ungrouped rows, each creating one kind of launcher shortcut through the host
            // activity when tapped.
            case PLUGIN_SHORTCUTS: {
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PLUGIN_SHORTCUTS_CONTACTS, measureItemHeight(w, PreferencesListView$ItemType.PLUGIN_SHORTCUTS_CONTACTS), null, true, -1));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PLUGIN_SHORTCUTS_PHONE, measureItemHeight(w, PreferencesListView$ItemType.PLUGIN_SHORTCUTS_PHONE), null, true, -1));
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PLUGIN_SHORTCUTS_FAVORITES, measureItemHeight(w, PreferencesListView$ItemType.PLUGIN_SHORTCUTS_FAVORITES), null, true, -1));
            }
            break;
            // One ungrouped row per blocked number, with its position in getNumbers() as data.
            // Removing a number through the row's icon reloads the list with setData(true).
            case BLACK_LIST: {
                ArrayList<String> numbers = DataManager.getBlackList().getNumbers();
                for (int i = 0; i < numbers.size(); i++) {
                    items.add(new ScrollWindow$Item(PreferencesListView$ItemType.ITEM_BLACK_LIST, measureItemHeight(w, PreferencesListView$ItemType.ITEM_BLACK_LIST), i, true, -1));
                }
            }
            break;
            // A note row first, then a header and one row per stored phone format, each carrying
            // its position in Settings.getPhoneFormats().
            case PHONE_FORMATS: {
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_PHONE_FORMATS_NOTE, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_PHONE_FORMATS_NOTE), null, true, -1));
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.CONTACTS_PHONE_FORMATS));
                ArrayList<String> formats = Settings.getPhoneFormats();
                for (int i = 0; i < formats.size(); i++) {
                    items.add(new ScrollWindow$Item(PreferencesListView$ItemType.CONTACTS_PHONE_FORMAT, measureItemHeight(w, PreferencesListView$ItemType.CONTACTS_PHONE_FORMAT, i), i, true, groupId));
                }
            }
            break;
            case THEME: {
                groupId = items.size();
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.THEMES_INSTALLED));
                // Copies the installed skins into a new list and puts the default skin at index 0.
                // A row's data i is its position in skins, not in the activity's own list.
                skins = new ArrayList<SkinManager$Skin>(PreferencesApplicationActivity.getInstalledSkins());
                skins.add(0, SkinManager.getDefaultSkin());
                // ArrayList.clone is shallow. The SkinInfo objects are shared, but removing
                // entries from this copy leaves the activity's list as it was.
                skinInfos = (ArrayList<SkinManager$SkinInfo>) PreferencesApplicationActivity.getSkinInfos().clone();
                for (int i = 0; i < skins.size(); i++) {
                    SkinManager$Skin skin = skins.get(i);
                    PreferencesListView$ItemType type = PreferencesListView$ItemType.THEMES_INSTALLED;
                    items.add(new ScrollWindow$Item(type, measureSkinHeight(w, type, skin), i, true, groupId));
                    // Drops the first info whose package matches the installed skin, so a theme
                    // that is already installed is listed once, in the installed group.
                    // TextUtils.equals treats two null names as equal, so a skin without a package
                    // also removes one info without a package.
                    Iterator<SkinManager$SkinInfo> infoIt = skinInfos.iterator();
                    while (infoIt.hasNext()) {
                        SkinManager$SkinInfo info = infoIt.next();
                        if (TextUtils.equals(skin.getPackageName(), info.packageName)) {
                            infoIt.remove();
                            break;
                        }
                    }
                }
                // new
                groupId = -1;
                // Each of the three passes adds its header only at the first matching info, so a
                // section without entries gets no header. Row data is the position in the pruned
                // skinInfos, which THEMES_OTHER rows use in describeItem, drawItem and
                // activateSelected.
                for (int i = 0; i < skinInfos.size(); i++) {
                    SkinManager$SkinInfo info = skinInfos.get(i);
                    if (info.type == SkinManager$SkinInfo$SkinType.NEW) {
                        if (groupId == -1) {
                            groupId = items.size();
                            items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.THEMES_NEW));
                        }
                        items.add(new ScrollWindow$Item(PreferencesListView$ItemType.THEMES_OTHER, measureSkinHeight(w, PreferencesListView$ItemType.THEMES_OTHER, null), i, true, groupId));
                    }
                }
                // premium
                groupId = -1;
                for (int i = 0; i < skinInfos.size(); i++) {
                    SkinManager$SkinInfo info = skinInfos.get(i);
                    // Premium entries are listed only when they name a package.
                    if (info.type == SkinManager$SkinInfo$SkinType.PREMIUM && info.packageName != null) {
                        if (groupId == -1) {
                            groupId = items.size();
                            items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.THEMES_PREMIUM));
                        }
                        items.add(new ScrollWindow$Item(PreferencesListView$ItemType.THEMES_OTHER, measureSkinHeight(w, PreferencesListView$ItemType.THEMES_OTHER, null), i, true, groupId));
                    }
                }
                // other
                groupId = -1;
                for (int i = 0; i < skinInfos.size(); i++) {
                    SkinManager$SkinInfo info = skinInfos.get(i);
                    if (info.type == SkinManager$SkinInfo$SkinType.OTHER) {
                        if (groupId == -1) {
                            groupId = items.size();
                            items.add(new ScrollWindow$Item(PreferencesListView$ItemType.HEADER, ResourcesManager.getDrawableHeight(2130838054).intValue(), PreferencesListView$HeaderType.THEMES_OTHER));
                        }
                        items.add(new ScrollWindow$Item(PreferencesListView$ItemType.THEMES_OTHER, measureSkinHeight(w, PreferencesListView$ItemType.THEMES_OTHER, null), i, true, groupId));
                    }
                }
            }
            break;
            default:
                break;
        }
        // When the rows together are shorter than the view, a non-selectable PANEL row fills the
        // rest, so the list always covers the view's height. With a height of 1200 and rows
        // totalling 900, the panel is 300 high. It takes the last groupId, and it uses getHeight()
        // rather than the h argument.
        if (!items.isEmpty()) {
            int totalHeight = 0;
            // Sums the measured heights, headers included, of every row built above.
            for (ScrollWindow$Item item : items) { totalHeight += item.getHeight(); }
            if (totalHeight < getHeight()) {
                items.add(new ScrollWindow$Item(PreferencesListView$ItemType.PANEL, getHeight() - totalHeight, null, false, groupId));
            }
        }
        // The list is handed to ScrollWindow only after every height is known.
        setItems(items, includeRemove, false);
        // A full reload scrolls back through scrollToItem(-1, ...) and drops any press, because
        // pressedIndex would otherwise point into the old list.
        if (includeRemove) { scrollToItem(-1, true, true); releasePressed(false); }
    }

    /**
     * Draws a header slot: the separator drawable stretched across the row, then the group title
     * upper-cased and inset by one spacing on each side. Several display-settings header types
     * share one title, and a type without a case gets an empty title. When called from
     * drawFocusedItem, rect may start above the view for a header that is being pushed out.
     */
    private void drawHeader(Canvas canvas, Rect rect, int index) {
        String title = "";
        // Header rows carry their HeaderType as data, set by loadItems. The cast fails for any
        // other kind of row, so only HEADER slots may come here.
        PreferencesListView$HeaderType type = (PreferencesListView$HeaderType) getItemAt(index).getData();
        switch (type) {
            case APPLICATION:
                title = ActivityEvents.getString(2131231557);
                break;
            case APPLICATION_ABOUT:
                title = ActivityEvents.getString(2131231080);
                break;
            case APPLICATION_PLUGINS:
                title = ActivityEvents.getString(2131231219);
                break;
            case APPLICATION_PREFERENCES:
                title = ActivityEvents.getString(2131231367);
                break;
            // Five header types map to the same display-settings title, so adding a new display
            // group only needs another case label here.
            case GENERAL_DISPLAY_SETTINGS:
            case CONTACTS_DISPLAY_SETTINGS:
            case PHONE_DISPLAY_SETTINGS:
            case PHONE_DUAL_SIM_DISPLAY_SETTINGS:
            case FAVORITES_DISPLAY_SETTINGS:
                title = ActivityEvents.getString(2131231081);
                break;
            case GENERAL_SYSTEM_SETTINGS:
                title = ActivityEvents.getString(2131231085);
                break;
            case CONTACTS_CONTACT:
                title = ActivityEvents.getString(2131231093);
                break;
            case CONTACTS_PHONE_FORMATS:
                title = ActivityEvents.getString(2131231312);
                break;
            case CONTACTS_QWERTY_SEARCH:
                title = ActivityEvents.getString(2131231065);
                break;
            case PHONE_CALL:
                title = ActivityEvents.getString(2131231355);
                break;
            case PHONE_DUAL_SIM_CONTACTS:
                title = ActivityEvents.getString(2131231159);
                break;
            case PHONE_DUAL_SIM_DUAL_SIM:
                title = ActivityEvents.getString(2131231241);
                break;
            case PHONE_DUAL_SIM_PATTERNS:
                title = ActivityEvents.getString(2131231168);
                break;
            case FAVORITES_FAVORITE:
                title = ActivityEvents.getString(2131231188);
                break;
            case FAVORITES_GROUPS:
                title = ActivityEvents.getString(2131231082);
                break;
            case PHONE_DIALPAD:
                title = ActivityEvents.getString(2131231083);
                break;
            case PHONE_HISTORY:
                title = ActivityEvents.getString(2131231378);
                break;
            case PHONE_T9_SEARCH:
                title = ActivityEvents.getString(2131231084);
                break;
            case THEMES_INSTALLED:
                title = ActivityEvents.getString(2131231422);
                break;
            case THEMES_NEW:
                title = ActivityEvents.getString(2131231423);
                break;
            case THEMES_OTHER:
                title = ActivityEvents.getString(2131231424);
                break;
            case THEMES_PREMIUM:
                title = ActivityEvents.getString(2131231426);
                break;
            case BACKUP_PREFERENCES:
                title = ActivityEvents.getString(2131231368);
                break;
            default:
                break;
        }
        // The separator background is drawn first, and the title is drawn over it.
        DisplayUtils.drawStretched(canvas, 2130838054, 0, (float) rect.left, (float) rect.top, rect.width());
        DisplayUtils.drawText(canvas, title.toUpperCase(), rect.left + DisplayUtils.spacing, rect.top, rect.right - DisplayUtils.spacing, rect.bottom, 8, Settings$Font.SEPARATOR, 2131558468);
        String desc = "";
        if (desc != null) {
            DisplayUtils.drawText(canvas, desc.toUpperCase(), rect.left + DisplayUtils.spacing, rect.top, rect.right - ResourcesManager.getDrawableWidth(2130838101).intValue(), rect.bottom, 9, Settings$Font.SEPARATOR, 2131558468);
        }
    }

    /**
     * Draws one non-header row. selected is true only when the slot is drawn for the overlay view,
     * and it counts only for enabled rows. The method paints the background and dividers, the left
     * icon, the right-side switch or remove icon, and then the text, either in the two-line layout
     * or in the taller THEME layout with its palette grid. While a non-item area is pressed, only
     * the right-side icons and the primary phone badge are drawn.
     */
    private void drawItem(Canvas canvas, Rect rect, int index, boolean selected) {
        ScrollWindow$Item item = getItemAt(index);
        PreferencesListView$ItemType type = (PreferencesListView$ItemType) item.getType();
        boolean isEnabled = isItemEnabled(type);
        // A disabled row never shows selected colours, and drawSlot does not call this at all for
        // the overlay view when the row is disabled.
        boolean isSelected = selected && isEnabled;
        int colorId = isSelected ? 2131558474 : 2131558471;
        // The pressed background is used only when the whole row was hit. A press on the switch,
        // the remove icon or a palette cell leaves the row looking unpressed.
        boolean pressed = isSelected && area == PreferencesListView$ItemArea.ITEM;
        // while a non-item area is pressed only that area is redrawn
        PreferencesListView$ItemArea drawArea = !pressed && isSelected ? area : PreferencesListView$ItemArea.ITEM;
        // position holds the list index stored in the row's data for list rows, and 0 otherwise,
        // and is passed on to describeItem. disabled holds the current value of the row's flag and
        // picks which of two switch drawables is drawn.
        int position = 0;
        boolean disabled = false;
        // Each toggle case has to read the same flag that activateSelected flips for that type, or
        // the switch will not follow taps.
        switch (type) {
            case GENERAL_FAVORITES:
                disabled = Settings.isSet(Settings$Flag.MY_FAVORITES);
                position = 0;
                break;
            case GENERAL_FULL_SCREEN:
                disabled = Settings.isSet(Settings$Flag.FULL_SCREEN);
                position = 0;
                break;
            case GENERAL_STAY_IN_MEMORY:
                disabled = Settings.isSet(Settings$Flag.KEEP_IN_MEMORY);
                position = 0;
                break;
            case GENERAL_HIDE_AFTER_ACTION:
                disabled = Settings.isSet(Settings$Flag.HIDE_APPLICATION);
                position = 0;
                break;
            case GENERAL_DEV_LOG:
                disabled = Settings.isSet(Settings$Flag.SEND_CRASH_LOG);
                position = 0;
                break;
            case THEMES_INSTALLED:
                // Theme, black list, mask, contact and format rows store their list position as an
                // Integer in the row data, and it is unboxed here.
                position = ((Integer) item.getData()).intValue();
                disabled = false;
                break;
            case ITEM_BLACK_LIST:
                position = ((Integer) item.getData()).intValue();
                disabled = false;
                break;
            case PHONE_DUAL_SIM_MASK_ITEM:
            case PHONE_DUAL_SIM_CONTACT_ITEM:
            case CONTACTS_PHONE_FORMAT:
                position = ((Integer) item.getData()).intValue();
                disabled = false;
                break;
            case GENERAL_SHORTCUTS_INVERSE:
                disabled = Settings.isSet(Settings$Flag.SHORTCUTS_INVERSE);
                position = 0;
                break;
            case CONTACTS_DISPLAY_ORGANIZATION:
                disabled = Settings.isSet(Settings$Flag.CONTACTS_SHOW_ORGANIZATION);
                position = 0;
                break;
            case PHONE_DISPLAY_PHONE:
                disabled = Settings.isSet(Settings$Flag.PHONE_SHOW_PHONE_NUMBER);
                position = 0;
                break;
            case PHONE_DISPLAY_ORGANIZATION:
                disabled = Settings.isSet(Settings$Flag.PHONE_SHOW_ORGANIZATION);
                position = 0;
                break;
            case CONTACTS_DISPLAY_AVATAR:
                disabled = Settings.isSet(Settings$Flag.CONTACTS_SHOW_AVATAR);
                position = 0;
                break;
            case CONTACTS_KEYBOARD_AUTOSHOW:
                disabled = Settings.isSet(Settings$Flag.CONTACTS_KEYBOARD_AUTOSHOW);
                position = 0;
                break;
            case CONTACTS_FILTER_CLEAR_BY_BACK:
                disabled = Settings.isSet(Settings$Flag.CONTACTS_CLEAR_BY_BACK);
                position = 0;
                break;
            case PHONE_DUAL_SIM_MASKS:
                disabled = Settings.isSet(Settings$Flag.DUAL_SIM_USE_ASSOC_MASKS);
                position = 0;
                break;
            case PHONE_DUAL_SIM_CONTACTS:
                disabled = Settings.isSet(Settings$Flag.DUAL_SIM_USE_ASSOC_CONTACTS);
                position = 0;
                break;
            case PHONE_DUAL_SIM_SHOW_TOAST:
                disabled = Settings.isSet(Settings$Flag.DUAL_SIM_SHOW_TOAST);
                position = 0;
                break;
            case PHONE_DUAL_SIM_SYSTEM_INTEGRATION:
                disabled = Settings.isSet(Settings$Flag.DUAL_SIM_SYSTEM_INTEGRATION);
                position = 0;
                break;
            // The activation row reads DataDualSIM.isEnabled, the same value activateSelected
            // inverts, rather than a Settings flag.
            case PHONE_DUAL_SIM_ACTIVATE:
                disabled = DataDualSIM.isEnabled();
                position = 0;
                break;
            case PHONE_DUAL_SIM_SIM1:
                disabled = DataDualSIM.isSim1Enabled();
                position = 0;
                break;
            case PHONE_DUAL_SIM_SIM2:
                disabled = DataDualSIM.isSim2Enabled();
                position = 0;
                break;
            case PHONE_DUAL_SIM_SIM3:
                disabled = DataDualSIM.isSim3Enabled();
                position = 0;
                break;
            case PHONE_DUAL_SIM_SWAP:
                disabled = Settings.isSet(Settings$Flag.DUAL_SIM_SWAP);
                position = 0;
                break;
            case PHONE_DUAL_SIM_HISTORY_INVERSE:
                disabled = Settings.isSet(Settings$Flag.DUAL_SIM_HISTORY_INVERSE);
                position = 0;
                break;
            case THEMES_OTHER:
                position = ((Integer) item.getData()).intValue();
                disabled = false;
                break;
            case FAVORITES_UNLIMITED_SCROLL:
                disabled = Settings.isSet(Settings$Flag.SCREENS_SCROLL_CIRCULARLY);
                position = 0;
                break;
            case FAVORITES_DISPLAY_ACTION_ICON:
                disabled = Settings.isSet(Settings$Flag.SHOW_FACES_TYPE_ICON);
                position = 0;
                break;
            case PHONE_HISTORY_REVERSE:
                disabled = Settings.isSet(Settings$Flag.HISTORY_REVERSE);
                position = 0;
                break;
            case PHONE_HISTORY_SEPARATE_MISSED:
                disabled = Settings.isSet(Settings$Flag.HISTORY_HIGHLIGHT_MISSED_CALLS);
                position = 0;
                break;
            case PHONE_HISTORY_DISPLAY_COUNTS:
                disabled = Settings.isSet(Settings$Flag.HISTORY_SHOW_COUNT_OF_CALLS);
                position = 0;
                break;
            case PHONE_HISTORY_DISPLAY_DATE_SEPARATORS:
                disabled = Settings.isSet(Settings$Flag.HISTORY_GROUP_BY_DATE);
                position = 0;
                break;
            case PHONE_HISTORY_24_HOUR_FORMAT:
                disabled = Settings.isSet(Settings$Flag.HISTORY_24_HOUR_FORMAT);
                position = 0;
                break;
            case PHONE_T9_SEARCH_IN_HISTORY:
                disabled = Settings.isSet(Settings$Flag.T9_USE_CALL_LOG);
                position = 0;
                break;
            case PHONE_T9_SEARCH_USE_CALLS_COUNTS:
                disabled = Settings.isSet(Settings$Flag.T9_USE_CALL_LOG_FREQUENCY);
                position = 0;
                break;
            case PHONE_T9_SEARCH_FROM_BEGINING_OF_WORDS:
                disabled = Settings.isSet(Settings$Flag.PHONEPAD_SEARCH_FIRST_LETTER);
                position = 0;
                break;
            case PHONE_T9_SEARCH_IN_TWO_WORDS:
                disabled = Settings.isSet(Settings$Flag.PHONEPAD_SEARCH_ADVANCED);
                position = 0;
                break;
            case PHONE_T9_SEARCH_USE_TWO_LANGUAGES:
                disabled = Settings.isSet(Settings$Flag.T9_LANG_ALTERNATIVE);
                position = 0;
                break;
            case PHONE_DIALPAD_AUTOHIDE_HEADER:
                disabled = Settings.isSet(Settings$Flag.DIALPAD_AUTOHIDE_HEADER);
                position = 0;
                break;
            case PHONE_DIALPAD_AUTOHIDE_PAD:
                disabled = Settings.isSet(Settings$Flag.DIALPAD_AUTOHIDE_DIALPAD);
                position = 0;
                break;
            case PHONE_DIALPAD_HIDE_PAD_BY_BACK:
                disabled = Settings.isSet(Settings$Flag.DIALPAD_HIDE_BY_BACK);
                position = 0;
                break;
            case PHONE_DIALPAD_CLEAR_BY_BACK:
                disabled = Settings.isSet(Settings$Flag.DIALPAD_CLEAR_BY_BACK);
                position = 0;
                break;
            case PHONE_DIALPAD_FORMAT_FILTER:
                disabled = Settings.isSet(Settings$Flag.DIALPAD_FORMAT_FILTER);
                position = 0;
                break;
            default:
                break;
        }
        // Background: the stretched top drawable in the pressed or normal style, then a solid fill
        // for the rest of the row when the row is taller than that drawable.
        if (drawArea == PreferencesListView$ItemArea.ITEM) {
            DisplayUtils.drawStretched(canvas, pressed ? 2130838039 : 2130838035, 0, (float) rect.left, (float) rect.top, rect.width());
            int topHeight = ResourcesManager.getDrawableHeight(pressed ? 2130838039 : 2130838035);
            if (rect.height() > topHeight) {
                DisplayUtils.fillRect(canvas, pressed ? 2131624101 : 2131624097, rect.left, rect.top + topHeight, rect.right, rect.bottom);
            }
            // b is half the divider drawable's height. Half of the divider is drawn along the
            // bottom edge when the next row is not a header, and the other half along the top edge
            // when the previous row is not a header. Two neighbouring rows therefore draw one
            // whole divider between them, while a header or a missing (null) neighbour gets none.
            int b = ResourcesManager.getDrawableHeight(2130838058).intValue() / 2;
            final ScrollWindow$Item top = getItemAt(index - 1);
            final ScrollWindow$Item bottom = getItemAt(index + 1);
            if (bottom != null && bottom.getType() != PreferencesListView$ItemType.HEADER) {
                DisplayUtils.drawPart(canvas, 2130838058, rect.left, rect.bottom - b, rect.width(), b, 0, 0, 0, b);
            }
            if (top != null && top.getType() != PreferencesListView$ItemType.HEADER) {
                DisplayUtils.drawPart(canvas, 2130838058, rect.left, rect.top, rect.width(), b, 0, b, 0, b);
            }
        }
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        // The description is rebuilt on every draw, so the text always reflects the current
        // settings without a reload.
        Pair<Pair<String, String>, Pair<DataHelper$IconDataType, Bitmap>> data = describeItem(type, position);
        if (data != null) {
            String line1 = data.first.first;
            String line2 = data.first.second;
            DataHelper$IconDataType iconType = data.second.first;
            Bitmap bitmapIcon = data.second.second;
            // Theme rows centre their icon on the preview area at the top, because the palette
            // grid below makes the row taller. Other rows centre on the whole row.
            int centerY = top + (layoutType == PreferencesLayout$Type.THEME ? ResourcesManager.getDrawableHeight(2130838357).intValue() / 2
                    : rect.height() / 2);
            int textLeft;
            // Without an icon the text starts at the margin. The licence and privacy rows are the
            // exception: they start at the icon column, like their neighbours.
            if (bitmapIcon == null && iconType == null) {
                if (type != PreferencesListView$ItemType.APPLICATION_OPENSOUCELICENSES
                        && type != PreferencesListView$ItemType.APPLICATION_PRIVACYPOLICY) {
                    textLeft = DisplayUtils.margin + left;
                } else {
                    // The icon column is the preview height in the THEME layout and rowHeight
                    // elsewhere, matching iconSize below.
                    textLeft = (layoutType == PreferencesLayout$Type.THEME ? ResourcesManager.getDrawableHeight(2130838357).intValue() : rowHeight) + left;
                }
            } else {
                // Icons sit in a square column as wide as the row's standard height, or the
                // preview height for theme rows. Text starts right after that column.
                int iconSize;
                if (layoutType == PreferencesLayout$Type.THEME) {
                    iconSize = ResourcesManager.getDrawableHeight(2130838357);
                } else {
                    iconSize = rowHeight;
                }
                int centerX = left + iconSize / 2;
                if (drawArea == PreferencesListView$ItemArea.ITEM) {
                    // A row with an icon type gets the round background drawable with the
                    // DataHelper icon on top. Disabled rows use the overloads that take the extra
                    // 128 argument, as the bitmap branches below also do.
                    if (iconType != null) {
                        if (isEnabled) {
                            DisplayUtils.drawIcon(canvas, 2130837894, 12, centerX, centerY);
                        } else {
                            DisplayUtils.drawIcon(canvas, 2130837894, 128, 12, (float) centerX, (float) centerY);
                        }
                        DataHelper.drawIcon(canvas, iconType, centerX, centerY, isSelected, isEnabled);
                    } else if (isEnabled) {
                        // Plugin entries on the main screen are drawn tinted with the current
                        // skin's alternate colour.
                        if (isPluginEntry(type)) {
                            DisplayUtils.drawIcon(canvas, SkinManager.getCurrentSkin().getAltColor(), bitmapIcon, 12, centerX, centerY);
                        } else {
                            DisplayUtils.drawIcon(canvas, bitmapIcon, 12, centerX, centerY);
                        }
                    } else if (isPluginEntry(type)) {
                        DisplayUtils.drawIcon(canvas, SkinManager.getCurrentSkin().getAltColor(), bitmapIcon, 128, 12, centerX, centerY);
                    } else {
                        DisplayUtils.drawIcon(canvas, bitmapIcon, 128, 12, (float) centerX, (float) centerY);
                    }
                }
                // The primary phone row also gets a small badge at the row's left edge. The badge
                // is tinted with a fixed colour only while selected and when a boolean resource
                // allows it.
                if (type == PreferencesListView$ItemType.GENERAL_PRIMARY_PHONE) {
                    if (isSelected && ResourcesManager.getBoolean(2131296267)) {
                        DisplayUtils.drawTintedIcon(canvas, ResourcesManager.getColor(2131624093), 2130837900, 8, left, centerY);
                    } else {
                        DisplayUtils.drawIcon(canvas, 2130837900, 8, left, centerY);
                    }
                }
                textLeft = left + iconSize;
            }
            // Right-side icons are anchored at the row's right edge minus
            // ScreenUtil.getScreenSize(), the same amount the two-argument measureItemHeight
            // subtracts.
            int iconRight = right - ScreenUtil.getScreenSize();
            int textRight;
            // Toggle rows draw the switch: isItemActive picks the normal or dimmed overload, and
            // disabled picks which drawable. The text then stops short by the switch width, the
            // same width measureItemHeight reserves.
            if (isToggleItem(type)) {
                if (isItemActive(type)) {
                    DisplayUtils.drawIcon(canvas, disabled ? 2130837986 : 2130837985, 9, iconRight, centerY);
                } else {
                    DisplayUtils.drawIcon(canvas, disabled ? 2130837986 : 2130837985, 128, 9, (float) iconRight, (float) centerY);
                }
                textRight = iconRight - ResourcesManager.getDrawableWidth(2130837986).intValue();
            } else if (type == PreferencesListView$ItemType.ITEM_BLACK_LIST) {
                DisplayUtils.drawTintedIcon(canvas, ResourcesManager.getColor(isSelected ? 2131624017 : 2131623995), 2130837717, 9, iconRight, centerY);
                textRight = iconRight - ResourcesManager.getDrawableWidth(2130837718).intValue();
                String phone = DataManager.getBlackList().getNumbers().get(position);
                // findCallsGroup may return null for a number with no calls, and then only the
                // remove icon is drawn.
                DataPhonepad$CallsGroup group = DataManager.getPhonepad().findCallsGroup(phone);
                if (group != null) {
                    String summary = group.getSummary();
                    Call call = group.getLastCall();
                    int icon;
                    // Types 2 and 4 check the incoming block state and type 3 has its own icon.
                    // Every other type checks the outgoing block state, so each call maps to
                    // exactly one of five icons.
                    switch (call.getType()) {
                        case 2:
                        case 4:
                            if (call.isBlockedIncoming()) {
                                icon = 2130837994;
                            } else {
                                icon = 2130837997;
                            }
                            break;
                        case 3:
                            icon = 2130837996;
                            break;
                        default:
                            if (call.isBlockedOutgoing()) {
                                icon = 2130837998;
                            } else {
                                icon = 2130837995;
                            }
                            break;
                    }
                    int iconWidth = ResourcesManager.getDrawableWidth(icon);
                    DisplayUtils.drawIcon(canvas, icon, 9, textRight, rect.height() / 2 - iconWidth);
                    if (!TextUtils.isEmpty(summary)) {
                        // The summary is drawn right-aligned against textRight, and the width that
                        // drawText returns is taken off textRight, so the row's own text stops
                        // before the summary.
                        textRight -= DisplayUtils.drawText(canvas, summary, textRight - DisplayUtils.measureWidth(summary, Settings$Font.LIST_VALUE), rect.height() / 2, textRight, rect.bottom, 1, Settings$Font.LIST_VALUE, colorId);
                    }
                }
            } else {
                // Ordinary rows keep one margin between the text and the right edge.
                textRight = iconRight - DisplayUtils.margin;
            }
            // Text is drawn only for whole-row draws. A switch or palette press repaints just
            // those parts.
            if (drawArea == PreferencesListView$ItemArea.ITEM) {
                if (layoutType == PreferencesLayout$Type.THEME) {
                    Rect rText = new Rect(textLeft, top, textRight, bottom);
                    DisplayUtils.measureText(line1, rText, Settings$Font.LIST_TITLE, 16);
                    int titleHeight = rText.height();
                    rText.set(textLeft, top, textRight, bottom);
                    DisplayUtils.measureText(line2, rText, Settings$Font.LIST_VALUE, 16);
                    int descHeight = rText.height();

                    // Installed rows index skins and look up their info, which may not exist.
                    // Other theme rows only have an info, taken from skinInfos.
                    SkinManager$Skin skin = type == PreferencesListView$ItemType.THEMES_INSTALLED ? skins.get(position) : null;
                    SkinManager$SkinInfo info = type == PreferencesListView$ItemType.THEMES_INSTALLED ? PreferencesApplicationActivity.findSkinInfo(skin) : skinInfos.get(position);

                    int rightStart = DisplayUtils.spacing / 2 + textLeft;
                    int pos1 = Math.max(DisplayUtils.padding, (ResourcesManager.getDrawableHeight(2130838357).intValue() - titleHeight - descHeight * 3 - DisplayUtils.spacing * 3 / 2) / 2);
                    rText.set(rightStart, top + pos1, textRight, pos1 + top + titleHeight);
                    DisplayUtils.drawText(canvas, line1, rText, 16, Settings$Font.LIST_TITLE, isEnabled ? pressed ? 2131558474 : 2131558471 : 2131558477);
                    rText.offset(0, DisplayUtils.spacing / 2 + titleHeight);
                    DisplayUtils.drawText(canvas, line2, rText, 16, Settings$Font.LIST_VALUE, isEnabled ? pressed ? 2131558460 : 2131558456 : 2131558464);
                    // The count text is narrowed by the count icon's width, so the icon drawn at
                    // textRight does not overlap it.
                    rText.right -= ResourcesManager.getDrawableWidth(2130838013).intValue();
                    PhonepadListView.drawCachedIcon(canvas, 2130838013, isSelected, 9, textRight, rText.centerY(), false);
                    // The palette count comes from the skin for installed rows and from the info
                    // record otherwise.
                    DisplayUtils.drawText(canvas, Integer.toString(skin != null ? skin.getPaletteCount() : info.paletteCount), rText, 25, Settings$Font.LIST_VALUE, pressed ? 2131558460 : 2131558456);
                    rText.offset(0, DisplayUtils.spacing / 2 + descHeight);
                    // Installed skins show their version name. Other entries show whether their
                    // info is marked installed.
                    if (skin != null) {
                        DisplayUtils.drawText(canvas, skin.getVersionName(), rText, 8, Settings$Font.LIST_VALUE, pressed ? 2131558460 : 2131558456);
                    } else if (info != null) {
                        DisplayUtils.drawText(canvas, ActivityEvents.getString(info.installed ? 2131231425 : 2131231421), rText, 8, Settings$Font.LIST_VALUE, pressed ? 2131558460 : 2131558456);
                    }
                    // The site and developer lines need an info record, so an installed skin
                    // without one shows only its first four lines.
                    if (info != null) {
                        PhonepadListView.drawCachedIcon(canvas, 2130838022, isSelected, 9, textRight, rText.centerY(), false);
                        DisplayUtils.drawText(canvas, info.site, rText, 25, Settings$Font.LIST_VALUE, pressed ? 2131558460 : 2131558456);
                        rText.offset(0, DisplayUtils.spacing / 2 + descHeight);
                        PhonepadListView.drawCachedIcon(canvas, 2130837999, isSelected, 9, textRight, rText.centerY(), false);
                        DisplayUtils.drawText(canvas, info.developer, rText, 25, Settings$Font.LIST_VALUE, pressed ? 2131558460 : 2131558456);
                    }
                    // Only the current skin draws its palette grid. Up to width / cell width cells
                    // fit per line, and the spare width is split into paletteCountInRow + 1 equal
                    // gaps. With width 720, cell 96 and 10 palettes, 7 fit, the gap is (720 - 672)
                    // / 8 = 6, and the grid wraps after the seventh cell.
                    if (skin == SkinManager.getCurrentSkin()) {
                        int rowSize = ResourcesManager.getDrawableWidth(2130838356);
                        int paletteCount = skin.getPaletteCount();
                        int paletteCountInRow = Math.min(paletteCount, rect.width() / rowSize);
                        int palettesDistance = (rect.width() - rowSize * paletteCountInRow) / (paletteCountInRow + 1);
                        int x = rect.left + palettesDistance;
                        // The grid starts below the text block, using the same formula as
                        // measureSkinHeight and onItemPress, so the drawn cells and the hit test
                        // agree.
                        int y = top + Math.max(ResourcesManager.getDrawableHeight(2130838357).intValue(), DisplayUtils.padding * 2 + DisplayUtils.spacing * 3 / 2 + valueHeight * 3 + titleHeight);
                        for (int i = 0; i < paletteCount; i++) {
                            // (i / n) * n == i holds when i is a multiple of n, so a new grid line
                            // starts every paletteCountInRow cells.
                            if (i != 0 && (i / paletteCountInRow) * paletteCountInRow == i) {
                                y += ResourcesManager.getDrawableHeight(2130838356).intValue();
                                x = rect.left + palettesDistance;
                            }
                            Pair paletteColors = skin.getPaletteColors(i);
                            // Each cell is layered: a fill tinted with the second palette colour,
                            // an extra plain layer for transparent palettes, then a frame tinted
                            // with the first colour.
                            DisplayUtils.drawTintedIcon(canvas, ((Integer) paletteColors.second).intValue(), 2130838355, 0, x, y);
                            if (skin.isPaletteTransparent(i)) {
                                DisplayUtils.drawIcon(canvas, 2130838356, 0, x, y);
                            }
                            DisplayUtils.drawTintedIcon(canvas, ((Integer) paletteColors.first).intValue(), 2130838356, 0, x, y);
                            // While a palette cell is pressed, the ring marks that cell. Otherwise
                            // it marks the skin's current palette.
                            if (area == PreferencesListView$ItemArea.PALETTE) {
                                if (i == paletteIndex) {
                                    DisplayUtils.drawTintedIcon(canvas, ((Integer) paletteColors.second).intValue(), 2130838354, 0, x, y);
                                }
                            } else if (i == SkinManager.getPaletteIndex()) {
                                DisplayUtils.drawTintedIcon(canvas, ((Integer) paletteColors.second).intValue(), 2130838354, 0, x, y);
                            }
                            x += rowSize + palettesDistance;
                        }
                    }
                } else {
                    // Two-line layout, measured with the same flag as measureItemHeight. pos1
                    // centres the text block. A row without a value centres the title alone.
                    // Otherwise the title starts pos1 below the top and the value ends pos1 above
                    // the bottom. With height 128, title 40, value 60 and spacing 8, pos1 is (128
                    // - 40 - 60 - 4) / 2 = 12.
                    Rect rText = new Rect(textLeft, top, textRight, bottom);
                    DisplayUtils.measureText(line1, rText, Settings$Font.LIST_TITLE, 32);
                    int titleHeight = rText.height();
                    rText.set(textLeft, top, textRight, bottom);
                    DisplayUtils.measureText(line2, rText, Settings$Font.LIST_VALUE, 32);
                    int descHeight = rText.height();
                    // The same half-spacing shift that measureItemHeight adds for these two
                    // layouts.
                    if (layoutType == PreferencesLayout$Type.APPLICATION || layoutType == PreferencesLayout$Type.PLUGIN_SHORTCUTS) {
                        textLeft += DisplayUtils.spacing / 2;
                    }
                    int pos1 = line2 == null || line2.length() <= 0 ? (bottom - top - titleHeight - DisplayUtils.spacing / 2) / 2 : (bottom - top - titleHeight - descHeight - DisplayUtils.spacing / 2) / 2;
                    rText.set(textLeft, top + pos1, textRight, titleHeight + (top + pos1));
                    DisplayUtils.drawText(canvas, line1, rText, 32, Settings$Font.LIST_TITLE, isEnabled ? pressed ? 2131558474 : 2131558471 : 2131558477);
                    if (line2 != null && line2.length() > 0) {
                        rText.set(textLeft, bottom - pos1 - descHeight, textRight, bottom - pos1);
                        DisplayUtils.drawText(canvas, line2, rText, 32, Settings$Font.LIST_VALUE, isEnabled ? pressed ? 2131558460 : 2131558456 : 2131558464);
                    }
                }
            }
        }
    }

    /**
     * Decides whether a press area is kept: CHECKBOX only on toggle rows, any other area always.
     * onItemPress turns a rejected CHECKBOX into ITEM, so a tap at the right edge of a non-toggle
     * row acts on the whole row.
     */
    private boolean hasCheckbox(PreferencesListView$ItemArea itemArea, ScrollWindow$Item item) {
        boolean hasCheck;
        switch (itemArea) {
            case CHECKBOX:
                hasCheck = isToggleItem((PreferencesListView$ItemType) item.getType());
                break;
            default:
                hasCheck = true;
                break;
        }
        return hasCheck;
    }

    /**
     * Main-screen entries that open a sub-screen. drawItem tints their bitmap icons with the
     * skin's alternate colour.
     */
    private boolean isPluginEntry(PreferencesListView$ItemType type) {
        switch (type) {
            case APPLICATION_PLUGIN_SHORTCUTS:
            case APPLICATION_PLUGIN_MISSED_CALLS:
            case APPLICATION_PLUGIN_DUAL_SIM:
            case APPLICATION_CONTACTS:
            case APPLICATION_PHONE:
            case APPLICATION_FAVORITES:
            case APPLICATION_GENERAL:
            case APPLICATION_BLACK_LIST:
                return true;
            default:
                return false;
        }
    }

    /**
     * Rows drawn with a switch at the right. This set decides the switch space in
     * measureItemHeight and drawItem, and whether a right-edge press counts as CHECKBOX. A new
     * toggle type has to be added here as well as in drawItem and activateSelected.
     */
    private boolean isToggleItem(PreferencesListView$ItemType type) {
        boolean hasCheck = false;
        switch (type) {
            case GENERAL_FAVORITES:
            case GENERAL_FULL_SCREEN:
            case GENERAL_STAY_IN_MEMORY:
            case GENERAL_HIDE_AFTER_ACTION:
            case GENERAL_DEV_LOG:
            case GENERAL_SHORTCUTS_INVERSE:
            case PHONE_DISPLAY_PHONE:
            case CONTACTS_DISPLAY_ORGANIZATION:
            case PHONE_DISPLAY_ORGANIZATION:
            case CONTACTS_DISPLAY_AVATAR:
            case CONTACTS_KEYBOARD_AUTOSHOW:
            case CONTACTS_FILTER_CLEAR_BY_BACK:
            case PHONE_DUAL_SIM_MASKS:
            case PHONE_DUAL_SIM_CONTACTS:
            case PHONE_DUAL_SIM_USE_RULES:
            case PHONE_DUAL_SIM_SYSTEM_INTEGRATION:
            case PHONE_DUAL_SIM_SHOW_TOAST:
            case PHONE_DUAL_SIM_ACTIVATE:
            case PHONE_DUAL_SIM_SIM1:
            case PHONE_DUAL_SIM_SIM2:
            case PHONE_DUAL_SIM_SIM3:
            case PHONE_DUAL_SIM_SWAP:
            case PHONE_DUAL_SIM_HISTORY_INVERSE:
            case FAVORITES_UNLIMITED_SCROLL:
            case FAVORITES_DISPLAY_ACTION_ICON:
            case PHONE_HISTORY_SEPARATE_MISSED:
            case PHONE_HISTORY_REVERSE:
            case PHONE_HISTORY_DISPLAY_COUNTS:
            case PHONE_HISTORY_DISPLAY_DATE_SEPARATORS:
            case PHONE_HISTORY_24_HOUR_FORMAT:
            case PHONE_T9_SEARCH_IN_HISTORY:
            case PHONE_T9_SEARCH_USE_CALLS_COUNTS:
            case PHONE_T9_SEARCH_FROM_BEGINING_OF_WORDS:
            case PHONE_T9_SEARCH_IN_TWO_WORDS:
            case PHONE_T9_SEARCH_USE_TWO_LANGUAGES:
            case PHONE_DIALPAD_AUTOHIDE_HEADER:
            case PHONE_DIALPAD_AUTOHIDE_PAD:
            case PHONE_DIALPAD_HIDE_PAD_BY_BACK:
            case PHONE_DIALPAD_CLEAR_BY_BACK:
            case PHONE_DIALPAD_FORMAT_FILTER:
                hasCheck = true;
                break;
            default:
                break;
        }
        return hasCheck;
    }

    /**
     * Decides whether the switch is bright and whether a CHECKBOX press is accepted. For the third
     * SIM, masks and contacts rows this is only DataDualSIM.isActive(), so their switch stays
     * usable while the row body is disabled. For example, with dual SIM active and mask
     * association off, the masks row is disabled, yet its switch can still turn association on.
     */
    private boolean isItemActive(PreferencesListView$ItemType type) {
        switch (type) {
            case PHONE_DUAL_SIM_SIM3:
            case PHONE_DUAL_SIM_MASKS:
            case PHONE_DUAL_SIM_CONTACTS:
                return DataDualSIM.isActive();
            default:
                return isItemEnabled(type);
        }
    }

    /**
     * Rows that depend on another setting. Disabled rows are drawn dimmed, are not painted on the
     * overlay, and ignore body taps in activateSelected. Any row not listed is enabled.
     */
    private boolean isItemEnabled(PreferencesListView$ItemType type) {
        boolean isEnabled = true;
        switch (type) {
            case GENERAL_QUICK_LAUNCH:
                // Quick launch needs KEEP_IN_MEMORY, the flag that the stay-in-memory row toggles.
                isEnabled = Settings.isSet(Settings$Flag.KEEP_IN_MEMORY);
                break;
            case GENERAL_RESTORE:
                isEnabled = BackupRestoreManager.getBackupDate(Settings.backupFolder) != null;
                break;
            case CONTACTS_CHOOSE_PHONE:
                // Choosing a phone applies only when the primary phone setting is not FIRST.
                isEnabled = Settings.getPrimaryPhone() != Contact$PrimaryPhoneType.FIRST;
                break;
            case PHONE_DUAL_SIM_METHOD:
            case PHONE_DUAL_SIM_NOTE:
            case PHONE_DUAL_SIM_SIM1:
            case PHONE_DUAL_SIM_SIM2:
            case PHONE_DUAL_SIM_SWAP:
            case PHONE_DUAL_SIM_HISTORY_INVERSE:
            case PHONE_DUAL_SIM_HISTORY_INVERSE3:
            case PHONE_DUAL_SIM_MODE:
            case PHONE_DUAL_SIM_MODE_BT:
            case PHONE_DUAL_SIM_SYSTEM_INTEGRATION:
            case PHONE_DUAL_SIM_USE_RULES:
                // Most dual SIM rows follow whether the dual SIM mode is active.
                isEnabled = DataDualSIM.isActive();
                break;
            case PHONE_DUAL_SIM_MASKS:
                isEnabled = DataDualSIM.isActive() && Settings.isSet(Settings$Flag.DUAL_SIM_USE_ASSOC_MASKS);
                break;
            case PHONE_DUAL_SIM_CONTACTS:
                isEnabled = DataDualSIM.isActive() && Settings.isSet(Settings$Flag.DUAL_SIM_USE_ASSOC_CONTACTS);
                break;
            case PHONE_DUAL_SIM_SIM3:
                isEnabled = DataDualSIM.isActive() && DataDualSIM.isSim3Enabled();
                break;
            case PHONE_DUAL_SIM_SHOW_TOAST:
                // The toast option needs an active dual SIM mode and at least one kind of
                // association turned on.
                isEnabled = DataDualSIM.isActive() && (Settings.isSet(Settings$Flag.DUAL_SIM_USE_ASSOC_MASKS) || Settings.isSet(Settings$Flag.DUAL_SIM_USE_ASSOC_CONTACTS));
                break;
            case PHONE_T9_SEARCH_LANGUAGE_ALT:
                isEnabled = Settings.isSet(Settings$Flag.T9_LANG_ALTERNATIVE);
                break;
            case PHONE_T9_SEARCH_IN_TWO_WORDS:
                // Two-word search depends on the first-letter search flag, and call-count ordering
                // on call log search.
                isEnabled = Settings.isSet(Settings$Flag.PHONEPAD_SEARCH_FIRST_LETTER);
                break;
            case PHONE_T9_SEARCH_USE_CALLS_COUNTS:
                isEnabled = Settings.isSet(Settings$Flag.T9_USE_CALL_LOG);
                break;
            // PANEL rows are never enabled, so the filler row below the list ignores taps.
            case PANEL:
                isEnabled = false;
            default:
                break;
        }
        return isEnabled;
    }

    /**
     * Runs the action of the pressed row. The row must be enabled, or active for a CHECKBOX press,
     * or nothing happens. A palette press applies the chosen palette through the themes activity
     * unless it is already current. Any other press dispatches on the row type: it flips a
     * Settings flag, opens a numbered dialog on the host, starts an activity or edits a list
     * entry. fromScroll is true from onItemTap and reaches only the mask and contact edit calls.
     */
    private boolean activateSelected(boolean fromScroll) {
        ScrollWindow$Item i = getItemAt(pressedIndex);
        // A missing row, for example pressedIndex of -1, gives null and ends the method here.
        if (i != null && (area != PreferencesListView$ItemArea.CHECKBOX ? isItemEnabled((PreferencesListView$ItemType) i.getType()) : isItemActive((PreferencesListView$ItemType) i.getType()))) {
            // The row is invalidated before the change, so it is redrawn with its new state.
            invalidateItem(pressedIndex);
            if (area == PreferencesListView$ItemArea.PALETTE) {
                // The palette is applied only when it differs from the skin's current one.
                if (SkinManager.getPaletteIndex() != paletteIndex) {
                    ((PreferencesThemesActivity) getContext()).setPalette(SkinManager.getCurrentSkin(), paletteIndex);
                } else {
                    // Tapping the palette that is already current only clears area, so the ring
                    // falls back to the current palette on the next draw.
                    area = null;
                }
            } else {
                final Context context = getContext();
                final boolean isCheckButton = area == PreferencesListView$ItemArea.CHECKBOX;
                // Each host-dialog case casts getContext() to the activity of the layout that
                // shows that row. The numbers are dialog ids known to that activity.
                switch ((PreferencesListView$ItemType) i.getType()) {
                    // Installed theme rows pass the skin at their stored position to the themes
                    // activity, and other theme rows below pass their info record.
                    case THEMES_INSTALLED:
                        ((PreferencesThemesActivity) getContext()).showTheme(skins.get((Integer) i.getData()));
                        break;
                    case THEMES_OTHER:
                        ((PreferencesThemesActivity) getContext()).showTheme(skinInfos.get((Integer) i.getData()));
                        break;
                    case GENERAL_PHONE_FORMATS:
                        ActivityEvents.startActivity(context, new Intent(context, PreferencesPhoneFormatActivity.class));
                        break;
                    // The stored position is handed to the phone format screen to edit that entry.
                    case CONTACTS_PHONE_FORMAT:
                        ((PreferencesPhoneFormatActivity) getContext()).editFormat((Integer) i.getData());
                        break;
                    case APPLICATION_BLACK_LIST:
                        ActivityEvents.startActivity(context, new Intent(context, PrefsBlackListActivity.class));
                        break;
                    case ITEM_BLACK_LIST:
                        // A press on the right-edge icon removes the number, shows a toast naming
                        // it, and reloads the list with setData(true). A press anywhere else opens
                        // the call history screen with the raw number in the phone_info extra.
                        if (area == PreferencesListView$ItemArea.ICON_RIGHT) {
                            String number = DataManager.getBlackList().getNumbers().get((Integer) i.getData());
                            DataManager.getBlackList().remove(number);
                            String text = getContext().getString(2131231497, number);
                            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();

                            setData(true);
                        } else {
                            String phone = DataManager.getBlackList().getNumbers().get((Integer) i.getData());
                            Intent intent = new Intent(getContext(), BlackListCallHistoryActivity.class);
                            intent.putExtra("phone_info", phone);
                            getContext().startActivity(intent);
                        }
                        break;
                    case PHONE_CALL_SINGLE_CLICK:
                        ((PreferencesPhoneActivity) getContext()).showDialog(2);
                        break;
                    case PHONE_CALL_SLIDE_LEFT:
                        ((PreferencesPhoneActivity) getContext()).showDialog(6);
                        break;
                    case PHONE_CALL_SLIDE_RIGHT:
                        ((PreferencesPhoneActivity) getContext()).showDialog(5);
                        break;
                    case PHONE_CALL_DOUBLE_CLICK:
                        ((PreferencesPhoneActivity) getContext()).showDialog(3);
                        break;
                    case PHONE_CALL_LONG_PRESS:
                        ((PreferencesPhoneActivity) getContext()).showDialog(4);
                        break;
                    case PHONE_DEFAULT_SCREEN:
                        ((PreferencesPhoneActivity) getContext()).showDialog(16);
                        break;
                    case PHONE_HISTORY_GROUP_CALLS:
                        ((PreferencesPhoneActivity) getContext()).showDialog(7);
                        break;
                    case PHONE_T9_SEARCH_IN_FIELDS:
                        ((PreferencesPhoneActivity) getContext()).showDialog(8);
                        break;
                    case PHONE_HISTORY_LIMIT:
                        ((PreferencesPhoneActivity) getContext()).showDialog(1);
                        break;
                    case PHONE_T9_SEARCH_LANGUAGE_ALT:
                        ((PreferencesPhoneActivity) getContext()).showDialog(10);
                        break;
                    case PHONE_T9_SEARCH_LANGUAGE_MAIN:
                        ((PreferencesPhoneActivity) getContext()).showDialog(9);
                        break;
                    case PHONE_CHOOSE_PHONE:
                        ((PreferencesPhoneActivity) getContext()).showDialog(17);
                        break;
                    case PHONE_DIALPAD_VIBRA_FEEDBACK:
                        ((PreferencesPhoneActivity) getContext()).showDialog(11);
                        break;
                    case PHONE_DIALPAD_AUDIO_FEEDBACK:
                        ((PreferencesPhoneActivity) getContext()).showDialog(12);
                        break;
                    case PHONE_DIALPAD_PAD_SIZE:
                        ((PreferencesPhoneActivity) getContext()).showDialog(13);
                        break;
                    // Plain toggles flip one Settings flag each. The matching case in drawItem
                    // reads the same flag for the switch.
                    case PHONE_HISTORY_REVERSE:
                        Settings.set(Settings$Flag.HISTORY_REVERSE, !Settings.isSet(Settings$Flag.HISTORY_REVERSE));
                        break;
                    case PHONE_HISTORY_SEPARATE_MISSED:
                        Settings.set(Settings$Flag.HISTORY_HIGHLIGHT_MISSED_CALLS, !Settings.isSet(Settings$Flag.HISTORY_HIGHLIGHT_MISSED_CALLS));
                        break;
                    case PHONE_HISTORY_DISPLAY_COUNTS:
                        Settings.set(Settings$Flag.HISTORY_SHOW_COUNT_OF_CALLS, !Settings.isSet(Settings$Flag.HISTORY_SHOW_COUNT_OF_CALLS));
                        break;
                    case PHONE_HISTORY_DISPLAY_DATE_SEPARATORS:
                        Settings.set(Settings$Flag.HISTORY_GROUP_BY_DATE, !Settings.isSet(Settings$Flag.HISTORY_GROUP_BY_DATE));
                        break;
                    case PHONE_HISTORY_CLEAR_MISSED_CALLS:
                        XPhoneNotificationServiceManager.clearMissedCalls(getContext());
                        break;
                    case PHONE_HISTORY_24_HOUR_FORMAT:
                        Settings.set(Settings$Flag.HISTORY_24_HOUR_FORMAT, !Settings.isSet(Settings$Flag.HISTORY_24_HOUR_FORMAT));
                        break;
                    case PHONE_T9_SEARCH_IN_HISTORY:
                        Settings.set(Settings$Flag.T9_USE_CALL_LOG, !Settings.isSet(Settings$Flag.T9_USE_CALL_LOG));
                        break;
                    case PHONE_T9_SEARCH_USE_CALLS_COUNTS:
                        Settings.set(Settings$Flag.T9_USE_CALL_LOG_FREQUENCY, !Settings.isSet(Settings$Flag.T9_USE_CALL_LOG_FREQUENCY));
                        break;
                    case PHONE_T9_SEARCH_FROM_BEGINING_OF_WORDS:
                        Settings.set(Settings$Flag.PHONEPAD_SEARCH_FIRST_LETTER, !Settings.isSet(Settings$Flag.PHONEPAD_SEARCH_FIRST_LETTER));
                        break;
                    case PHONE_T9_SEARCH_IN_TWO_WORDS:
                        Settings.set(Settings$Flag.PHONEPAD_SEARCH_ADVANCED, !Settings.isSet(Settings$Flag.PHONEPAD_SEARCH_ADVANCED));
                        break;
                    case PHONE_T9_SEARCH_USE_TWO_LANGUAGES:
                        Settings.set(Settings$Flag.T9_LANG_ALTERNATIVE, !Settings.isSet(Settings$Flag.T9_LANG_ALTERNATIVE));
                        break;
                    case PHONE_DIALPAD_AUTOHIDE_HEADER:
                        Settings.set(Settings$Flag.DIALPAD_AUTOHIDE_HEADER, !Settings.isSet(Settings$Flag.DIALPAD_AUTOHIDE_HEADER));
                        break;
                    case PHONE_DIALPAD_AUTOHIDE_PAD:
                        Settings.set(Settings$Flag.DIALPAD_AUTOHIDE_DIALPAD, !Settings.isSet(Settings$Flag.DIALPAD_AUTOHIDE_DIALPAD));
                        break;
                    case PHONE_DIALPAD_HIDE_PAD_BY_BACK:
                        Settings.set(Settings$Flag.DIALPAD_HIDE_BY_BACK, !Settings.isSet(Settings$Flag.DIALPAD_HIDE_BY_BACK));
                        break;
                    case PHONE_DIALPAD_CLEAR_BY_BACK:
                        Settings.set(Settings$Flag.DIALPAD_CLEAR_BY_BACK, !Settings.isSet(Settings$Flag.DIALPAD_CLEAR_BY_BACK));
                        break;
                    case PHONE_DIALPAD_FORMAT_FILTER:
                        Settings.set(Settings$Flag.DIALPAD_FORMAT_FILTER, !Settings.isSet(Settings$Flag.DIALPAD_FORMAT_FILTER));
                        break;
                    case CONTACTS_DEFAULT_SCREEN:
                        ((PreferencesContactsActivity) getContext()).showDialog(8);
                        break;
                    case CONTACTS_DISPLAY_SORT_ORDER:
                        ((PreferencesContactsActivity) getContext()).showDialog(7);
                        break;
                    case CONTACTS_DISPLAY_PHONES:
                        ((PreferencesContactsActivity) getContext()).showDialog(9);
                        break;
                    case CONTACTS_CHOOSE_PHONE:
                        ((PreferencesContactsActivity) getContext()).showDialog(10);
                        break;
                    case CONTACTS_CONTACT_SINGLE_CLICK:
                        ((PreferencesContactsActivity) getContext()).showDialog(1);
                        break;
                    case CONTACTS_CONTACT_SLIDE_LEFT:
                        ((PreferencesContactsActivity) getContext()).showDialog(5);
                        break;
                    case CONTACTS_CONTACT_SLIDE_RIGHT:
                        ((PreferencesContactsActivity) getContext()).showDialog(4);
                        break;
                    case CONTACTS_CONTACT_DOUBLE_CLICK:
                        ((PreferencesContactsActivity) getContext()).showDialog(2);
                        break;
                    case CONTACTS_CONTACT_LONG_PRESS:
                        ((PreferencesContactsActivity) getContext()).showDialog(3);
                        break;
                    case FAVORITES_DEFAULT_GROUP:
                        ((PreferencesFavoritesActivity) getContext()).showDialog(1);
                        break;
                    case FAVORITES_FAVORITE_SINGLE_CLICK:
                        ((PreferencesFavoritesActivity) getContext()).showDialog(2);
                        break;
                    case FAVORITES_FAVORITE_DOUBLE_CLICK:
                        ((PreferencesFavoritesActivity) getContext()).showDialog(3);
                        break;
                    case FAVORITES_FAVORITE_LONG_PRESS:
                        ((PreferencesFavoritesActivity) getContext()).showDialog(4);
                        break;
                    case FAVORITES_DISPLAY_LABEL_WITH_AVATAR:
                        ((PreferencesFavoritesActivity) getContext()).showDialog(5);
                        break;
                    case FAVORITES_DISPLAY_LABEL_WITHOUT_AVATAR:
                        ((PreferencesFavoritesActivity) getContext()).showDialog(6);
                        break;
                    case FAVORITES_DISPLAY_LABEL_ALTERNATIVE:
                        ((PreferencesFavoritesActivity) getContext()).showDialog(7);
                        break;
                    case GENERAL_CALL_CONFIRMATION:
                        ((PreferencesGeneralActivity) getContext()).showDialog(7);
                        break;
                    case GENERAL_TEXT_SIZE:
                        ((PreferencesGeneralActivity) getContext()).showDialog(3);
                        break;
                    case GENERAL_PRIMARY_PHONE:
                        ((PreferencesGeneralActivity) getContext()).showDialog(11);
                        break;
                    case GEBERAL_AVATAR_SIZE:
                        ((PreferencesGeneralActivity) getContext()).showDialog(9);
                        break;
                    case GENERAL_RESTORE:
                        ((PreferencesGeneralActivity) getContext()).showDialog(6);
                        break;
                    case GENERAL_BACKUP:
                        ((PreferencesGeneralActivity) getContext()).showDialog(5);
                        break;
                    case GENERAL_APPOINTMENT_TEXT:
                        ((PreferencesGeneralActivity) getContext()).showDialog(8);
                        break;
                    case GENERAL_SCREEN_ORIENTATION:
                        ((PreferencesGeneralActivity) getContext()).showDialog(2);
                        break;
                    case GENERAL_DISPLAY_NAME:
                        ((PreferencesGeneralActivity) getContext()).showDialog(10);
                        break;
                    case GENERAL_QUICK_LAUNCH:
                        ((PreferencesGeneralActivity) getContext()).showDialog(1);
                        break;
                    case GENERAL_BACKUP_AND_RESTORE:
                        ActivityEvents.startActivity(context, new Intent(context, PreferencesBackupActivity.class));
                        break;
                    case GENERAL_DEV_LOG:
                        Settings.set(Settings$Flag.SEND_CRASH_LOG, !Settings.isSet(Settings$Flag.SEND_CRASH_LOG));
                        break;
                    case GENERAL_HIDE_AFTER_ACTION:
                        Settings.set(Settings$Flag.HIDE_APPLICATION, !Settings.isSet(Settings$Flag.HIDE_APPLICATION));
                        break;
                    // The host is told right away to apply the new full-screen state.
                    case GENERAL_FULL_SCREEN:
                        Settings.set(Settings$Flag.FULL_SCREEN, !Settings.isSet(Settings$Flag.FULL_SCREEN));
                        ((PreferencesGeneralActivity) getContext()).applyFullScreen();
                        break;
                    // Turning stay-in-memory off also turns system integration off. Turning it on
                    // sets the quick launch option and updates the service. Together with the
                    // integration case, which forces KEEP_IN_MEMORY on, this keeps integration
                    // from being on while the app does not stay in memory.
                    case GENERAL_STAY_IN_MEMORY:
                        Settings.set(Settings$Flag.KEEP_IN_MEMORY, !Settings.isSet(Settings$Flag.KEEP_IN_MEMORY));
                        if (!Settings.isSet(Settings$Flag.KEEP_IN_MEMORY)) {
                            Settings.set(Settings$Flag.DUAL_SIM_SYSTEM_INTEGRATION, false);
                        } else {
                            Settings.setOption(Settings.getQuickLaunchOption(), true);
                            XPhoneApp.updateService(true);
                        }
                        break;
                    case GENERAL_FAVORITES:
                        Settings.set(Settings$Flag.MY_FAVORITES, !Settings.isSet(Settings$Flag.MY_FAVORITES));
                        break;
                    case GENERAL_SHORTCUTS_INVERSE:
                        Settings.set(Settings$Flag.SHORTCUTS_INVERSE, !Settings.isSet(Settings$Flag.SHORTCUTS_INVERSE));
                        break;
                    case GENERAL_FONTS:
                        ActivityEvents.startActivity(context, new Intent(context, PrefsFontsActivity.class));
                        break;
                    case APPLICATION_PHONE:
                        ActivityEvents.startActivity(context, new Intent(context, PreferencesPhoneActivity.class));
                        break;
                    case APPLICATION_FAVORITES:
                        ActivityEvents.startActivity(context, new Intent(context, PreferencesFavoritesActivity.class));
                        break;
                    case APPLICATION_CONTACTS:
                        ActivityEvents.startActivity(context, new Intent(context, PreferencesContactsActivity.class));
                        break;
                    case APPLICATION_GENERAL:
                        ActivityEvents.startActivity(context, new Intent(context, PreferencesGeneralActivity.class));
                        break;
                    case APPLICATION_THEME:
                        ActivityEvents.startActivity(context, new Intent(context, PreferencesThemesActivity.class));
                        break;
                    // The language row opens the application activity's dialog 1.
                    case APPLICATION_LANGUAGE:
                        ((PreferencesApplicationActivity) getContext()).showDialog(1);
                        break;
                    case CONTACTS_DISPLAY_AVATAR:
                        Settings.set(Settings$Flag.CONTACTS_SHOW_AVATAR, !Settings.isSet(Settings$Flag.CONTACTS_SHOW_AVATAR));
                        break;
                    case CONTACTS_DISPLAY_ORGANIZATION:
                        Settings.set(Settings$Flag.CONTACTS_SHOW_ORGANIZATION, !Settings.isSet(Settings$Flag.CONTACTS_SHOW_ORGANIZATION));
                        break;
                    case PHONE_DISPLAY_ORGANIZATION:
                        Settings.set(Settings$Flag.PHONE_SHOW_ORGANIZATION, !Settings.isSet(Settings$Flag.PHONE_SHOW_ORGANIZATION));
                        break;
                    case PHONE_DISPLAY_PHONE:
                        Settings.set(Settings$Flag.PHONE_SHOW_PHONE_NUMBER, !Settings.isSet(Settings$Flag.PHONE_SHOW_PHONE_NUMBER));
                        break;
                    case CONTACTS_KEYBOARD_AUTOSHOW:
                        Settings.set(Settings$Flag.CONTACTS_KEYBOARD_AUTOSHOW, !Settings.isSet(Settings$Flag.CONTACTS_KEYBOARD_AUTOSHOW));
                        break;
                    case CONTACTS_FILTER_CLEAR_BY_BACK:
                        Settings.set(Settings$Flag.CONTACTS_CLEAR_BY_BACK, !Settings.isSet(Settings$Flag.CONTACTS_CLEAR_BY_BACK));
                        break;
                    case FAVORITES_UNLIMITED_SCROLL:
                        Settings.set(Settings$Flag.SCREENS_SCROLL_CIRCULARLY, !Settings.isSet(Settings$Flag.SCREENS_SCROLL_CIRCULARLY));
                        break;
                    case FAVORITES_DISPLAY_ACTION_ICON:
                        Settings.set(Settings$Flag.SHOW_FACES_TYPE_ICON, !Settings.isSet(Settings$Flag.SHOW_FACES_TYPE_ICON));
                        break;
                    case PHONE_DUAL_SIM_MODE:
                        ((PreferencesDualSIMActivity) getContext()).showDialog(1);
                        break;
                    case PHONE_DUAL_SIM_MODE_BT:
                        ((PreferencesDualSIMActivity) getContext()).showDialog(7);
                        break;
                    case PHONE_DUAL_SIM_MASKS:
                        // A switch press toggles the association flag, and a body press opens the
                        // masks screen. The contacts case below works the same way.
                        if (isCheckButton) {
                            Settings.set(Settings$Flag.DUAL_SIM_USE_ASSOC_MASKS, !Settings.isSet(Settings$Flag.DUAL_SIM_USE_ASSOC_MASKS));
                        } else {
                            ActivityEvents.startActivity(context, new Intent(context, PreferencesDualSIMMasksActivity.class));
                        }
                        break;
                    case PHONE_DUAL_SIM_CONTACTS:
                        if (isCheckButton) {
                            Settings.set(Settings$Flag.DUAL_SIM_USE_ASSOC_CONTACTS, !Settings.isSet(Settings$Flag.DUAL_SIM_USE_ASSOC_CONTACTS));
                        } else {
                            ActivityEvents.startActivity(context, new Intent(context, PreferencesDualSIMContactsActivity.class));
                        }
                        break;
                    // Enabling integration forces KEEP_IN_MEMORY on, the other half of the rule
                    // kept by the stay-in-memory case.
                    case PHONE_DUAL_SIM_SYSTEM_INTEGRATION:
                        Settings.set(Settings$Flag.DUAL_SIM_SYSTEM_INTEGRATION, !Settings.isSet(Settings$Flag.DUAL_SIM_SYSTEM_INTEGRATION));
                        if (Settings.isSet(Settings$Flag.DUAL_SIM_SYSTEM_INTEGRATION)) {
                            Settings.set(Settings$Flag.KEEP_IN_MEMORY, true);
                        }
                        break;
                    case PHONE_DUAL_SIM_SHOW_TOAST:
                        Settings.set(Settings$Flag.DUAL_SIM_SHOW_TOAST, !Settings.isSet(Settings$Flag.DUAL_SIM_SHOW_TOAST));
                        break;
                    case PHONE_DUAL_SIM_METHOD:
                        ((PreferencesDualSIMActivity) getContext()).showDialog(5);
                        break;
                    // Flips dual SIM on or off and records DUAL_SIM_USER, whichever way it went.
                    case PHONE_DUAL_SIM_ACTIVATE:
                        DataDualSIM.setEnabled(!DataDualSIM.isEnabled());
                        Settings.set(Settings$Flag.DUAL_SIM_USER, true);
                        break;
                    // The SIM rows toggle that SIM on a switch press and open that SIM's dialog on
                    // a body press.
                    case PHONE_DUAL_SIM_SIM1:
                        if (isCheckButton) {
                            DataDualSIM.setSim1Enabled(DataDualSIM.isSim1Enabled() ? false : true);
                        } else {
                            ((PreferencesDualSIMActivity) getContext()).showDialog(2);
                        }
                        break;
                    case PHONE_DUAL_SIM_SIM2:
                        if (isCheckButton) {
                            DataDualSIM.setSim2Enabled(!DataDualSIM.isSim2Enabled());
                        } else {
                            ((PreferencesDualSIMActivity) getContext()).showDialog(3);
                        }
                        break;
                    case PHONE_DUAL_SIM_SIM3:
                        if (isCheckButton) {
                            DataDualSIM.setSim3Enabled(DataDualSIM.isSim3Enabled() ? false : true);
                        } else {
                            ((PreferencesDualSIMActivity) getContext()).showDialog(4);
                        }
                        break;
                    case PHONE_DUAL_SIM_HISTORY_INVERSE:
                        Settings.set(Settings$Flag.DUAL_SIM_HISTORY_INVERSE, !Settings.isSet(Settings$Flag.DUAL_SIM_HISTORY_INVERSE));
                        break;
                    case PHONE_DUAL_SIM_HISTORY_INVERSE3:
                        ((PreferencesDualSIMActivity) getContext()).showDialog(6);
                        break;
                    case PHONE_DUAL_SIM_SWAP:
                        Settings.set(Settings$Flag.DUAL_SIM_SWAP, !Settings.isSet(Settings$Flag.DUAL_SIM_SWAP));
                        break;
                    // -1 asks the masks activity for a new entry, while existing entries pass
                    // their list position.
                    case PHONE_DUAL_SIM_MASK_NEW:
                        ((PreferencesDualSIMMasksActivity) getContext()).editMask(-1, false);
                        break;
                    // Existing masks pass their stored position, plus whether the action came from
                    // a tap.
                    case PHONE_DUAL_SIM_MASK_ITEM:
                        ((PreferencesDualSIMMasksActivity) getContext()).editMask((Integer) i.getData(), fromScroll);
                        break;
                    case PHONE_DUAL_SIM_CONTACT_NEW:
                        ((PreferencesDualSIMContactsActivity) getContext()).editContact(-1, false);
                        break;
                    case PHONE_DUAL_SIM_CONTACT_ITEM:
                        ((PreferencesDualSIMContactsActivity) getContext()).editContact((Integer) i.getData(), fromScroll);
                        break;
                    case PHONE_DUAL_SIM_INFO:
                        ActivityEvents.copyToClipboard(getExtraInfo());
                        ActivityEvents.showToast((CharSequence) ActivityEvents.getString(2131231034), true);
                        break;
                    case PLUGIN_SHORTCUTS_PHONE:
                        ((PreferencesPluginShortcutsActivity) getContext()).createShortcut(PreferencesPluginShortcutsActivity$Shortcut.PHONE);
                        break;
                    case APPLICATION_PLUGIN_SHORTCUTS:
                        ActivityEvents.startActivity(context, new Intent(context, PreferencesPluginShortcutsActivity.class));
                        break;
                    case APPLICATION_PLUGIN_DUAL_SIM:
                        ActivityEvents.startActivity(context, new Intent(context, PreferencesDualSIMActivity.class));
                        break;
                    case PLUGIN_SHORTCUTS_CONTACTS:
                        ((PreferencesPluginShortcutsActivity) getContext()).createShortcut(PreferencesPluginShortcutsActivity$Shortcut.CONTACTS);
                        break;
                    case PLUGIN_SHORTCUTS_FAVORITES:
                        ((PreferencesPluginShortcutsActivity) getContext()).createShortcut(PreferencesPluginShortcutsActivity$Shortcut.FAVORITES);
                        break;
                    // Acts only when a newer version is known. It opens the address from
                    // TelephoneUtil.getMarketUrl and shows a toast when
                    // ActivityEvents.startActivity reports failure.
                    case APPLICATION_VERSION:
                        if (Integer.parseInt(SystemVal.latestVersionCode) > SystemVal.versionCode) {
                            Intent appIntent = new Intent(Intent.ACTION_VIEW, ActivityEvents.toUri(TelephoneUtil.getMarketUrl(context)));
                            if (!ActivityEvents.startActivity(context, appIntent)) {
                                Toast.makeText(ActivityEvents.getContext(), 2131231551, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case APPLICATION_SUPPORT:
                        ActivityEvents.startActivity(context, new Intent(context, FeedbackActivity.class));
                        break;
                    // Each social row starts the intent its helper builds: an app link when the
                    // app's package is found, and a web address otherwise.
                    case APPLICATION_FACEBOOK:

                        Intent intentFb = getFacebookIntent();
                        if (intentFb != null) {
                            ActivityEvents.startActivity(context, intentFb);
                        }
                        break;
                    case APPLICATION_GOOGLE_PLUS:

                        Intent intentGooglePlus = getGoogleIntent();
                        if (intentGooglePlus != null) {
                            ActivityEvents.startActivity(context, intentGooglePlus);
                        }
                        break;
                    case APPLICATION_TWITTER:
                        Intent intentTw = getTwitterIntent();
                        if (intentTw != null) {
                            ActivityEvents.startActivity(context, intentTw);
                        }
                        break;
                    // Builds the licences dialog from the context through the builder's call chain
                    // as given.
                    case APPLICATION_OPENSOUCELICENSES:

                        new LicensesDialog.Builder(context)
                                .a(2131165205)
                                .a(true)
                                .a()
                                .c();
                        break;
                    // Opens a fixed web page with ACTION_VIEW. The result of startActivity is not
                    // checked.
                    case APPLICATION_PRIVACYPOLICY:

                        Intent privacypolicyIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.app-vendor.example/privacy.html"));
                        ActivityEvents.startActivity(context, privacypolicyIntent);

                        break;
                    default:
                        break;
                }
            }
        }
        // Always false, for both onItemTap and onItemRelease.
        return false;
    }

    /**
     * Clears the press. With allow true it acts only when a row is pressed. With allow false it
     * always resets the overlay, as loadItems and onDetachedFromWindow need. The overlay is re-set
     * to its current item through setItem, and pressedIndex goes back to -1.
     */
    private void releasePressed(boolean allow) {
        if (pressedIndex != -1 || !allow) {
            itemView.setItem(itemView.getItem(), false, allow);
            pressedIndex = -1;
        }
    }

    /**
     * Builds a diagnostic line: the app name and version, device make, model, hardware and SDK
     * level, call log column statistics, and the ordinal of the dual SIM method. A failure in the
     * call log part leaves the statistics empty, and any other failure returns an empty string.
     */
    private String getExtraInfo() {
        String info = "";
        try {
            String phoneCallColumnsOffset = "";
            Cursor calls = null;
            try {
                // A null cursor from query throws NullPointerException on first use, and the catch
                // below turns that into empty statistics.
                calls = ActivityEvents.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
                int[] indexes = new int[Settings.callLogColumns.length];
                long[] min = new long[indexes.length];
                long[] max = new long[indexes.length];
                for (int i = 0; i < indexes.length; i++) {
                    // Cursor.getColumnIndex returns -1 for a column the call log lacks, and such
                    // columns are skipped on every row.
                    indexes[i] = calls.getColumnIndex(ActivityEvents.toColumnName(Settings.callLogColumns[i], false));
                    // -1 marks a column where no value has been seen yet.
                    min[i] = -1;
                    max[i] = -1;
                }
                while (calls.moveToNext()) {
                    for (int i = 0; i < indexes.length; i++) {
                        if (indexes[i] == -1 || calls.isNull(indexes[i])) {
                            continue;
                        }
                        long offset = calls.getLong(indexes[i]);
                        // A cell that reads as 0 but holds empty text counts as missing, so empty
                        // cells do not pull the minimum down to 0.
                        if (offset == 0 && calls.getString(indexes[i]).length() == 0) {
                            continue;
                        }
                        if (min[i] == -1) {
                            min[i] = offset;
                            max[i] = offset;
                        } else {
                            // Tracks each column's range across all rows. If column 2 holds 5, 9
                            // and 7, its minimum is 5 and its maximum 9.
                            min[i] = Math.min(min[i], offset);
                            max[i] = Math.max(max[i], offset);
                        }
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < indexes.length; i++) {
                    // Only columns that had a value are written, as "index=(min/max) ", for
                    // example "2=(5/9) ".
                    if (min[i] != -1) {
                        sb.append(i).append("=(").append(min[i]).append("/").append(max[i]).append(") ");
                    }
                }
                phoneCallColumnsOffset = sb.toString();
            } catch (Exception e) {
                phoneCallColumnsOffset = "";
            } finally {
                if (calls != null) {
                    calls.close();
                }
            }
            PackageInfo packageInfo = null;
            try {
                // When the package is not found, the version code from ActivityEvents is shown
                // instead of the version name.
                packageInfo = ActivityEvents.getContext().getPackageManager().
                        getPackageInfo(ActivityEvents.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // the version code is shown instead
            }
            // Concatenated in a fixed order, with " - " before the device part and " = " before
            // the method ordinal, so the parts can be told apart when the text is read back.
            StringBuffer buffer = new StringBuffer();
            buffer.append(ActivityEvents.getString(2131231557))
                    .append(" ").append(packageInfo != null ? packageInfo.versionName : Integer.toString(ActivityEvents.getVersionCode()))
                    .append(" - ").append(Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.HARDWARE + " / " + Build.VERSION.SDK_INT + " / " + phoneCallColumnsOffset)
                    .append(" = ").append(DataDualSIM.getMethod().ordinal());
            info = buffer.toString();
        } catch (Exception e) {
            // an empty text is shown on failure
        }
        return info;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the app is absent instead of returning
     * null, so the catch branch is the usual path to the web address from the string resource.
     * When the package exists, the app's own page link is used.
     */
    private Intent getFacebookIntent() {
        try {
            String facebookUrl = ActivityEvents.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0) != null
                    ? "fb://page/FACEBOOK_PAGE_ID"
                    : ActivityEvents.getContext().getResources().getString(2131231493);

            return new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEvents.getContext().getResources().getString(2131231493)));
        }
    }

    /**
     * Always a web address taken from a string resource, with no check for an installed app.
     */
    private Intent getGoogleIntent() {
        String urlGooglePlus = ActivityEvents.getContext().getResources().getString(2131231494);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(urlGooglePlus));
    }

    /**
     * Same scheme as the first social helper: an app link when the package is found, and the
     * string-resource web address when getPackageInfo throws.
     */
    private Intent getTwitterIntent() {
        try {
            String twitterUrl = ActivityEvents.getContext().getPackageManager().getPackageInfo("com.twitter.android", 0) != null
                    ? "twitter://user?screen_name=SampleDialerApp"
                    : ActivityEvents.getContext().getResources().getString(2131231495);

            return new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityEvents.getContext().getResources().getString(2131231495)));
        }

    }

    /**
     * While the overlay holds no item (-1), it is parked at the top with the standard item height.
     * Once it holds an item, updateFocus positions it instead.
     */
    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        int width = right - left;
        if (width != 0) {
            int height = Settings.getItemHeight();
            if (itemView.getItem() == -1) {
                itemView.layout(0, 0, width, height);
            }
        }
        super.onLayout(isChanged, left, top, right, bottom);
    }

    /**
     * Re-sets the pressed row on the overlay so the press state survives the activity pausing.
     */
    @Override
    public void onActivityPause() {
        if (pressedIndex != -1) {
            itemView.setItem(pressedIndex, true, true);
        }
    }

    @Override
    public void onPause() {
    }

    /**
     * The press is released before detaching, so the overlay does not keep a row of a list that is
     * going away.
     */
    @Override
    protected void onDetachedFromWindow() {
        releasePressed(false);
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds from the current size, passing full as includeRemove to loadItems.
     */
    public void refresh(boolean full) {
        loadItems(getWidth(), getHeight(), full);
    }

    /**
     * Keeps the overlay on its item while scrolling, then works out which header to pin. The item
     * at the scroll position is either a header itself or a row whose group names its header. A
     * group of -1 gives no item and so no pinned header. When the choice changes, the old and new
     * headers are invalidated. With the scroll position inside a row of group 3, focusIndex
     * becomes 3.
     */
    @Override
    public void updateFocus() {
        ScrollWindow$Item focus = getItemAt(itemView.getItem());
        if (focus != null) {
            // Item tops are in list coordinates, so subtracting the scroll position gives the
            // overlay's place in the view.
            int y = focus.getTop() - getPosition();
            itemView.layout(0, y, getWidth(), focus.getHeight() + y);
        }

        int current = getPosition();
        int index = findItemIndex(current);
        // A negative position or an index past the end gives no item, and so no pinned header.
        ScrollWindow$Item item = current >= 0 && index < getItemsCount() ? getItemAt(index) : null;
        if (item != null) {
            // the header of the group at the top stays pinned
            if (item.getType() != PreferencesListView$ItemType.HEADER) {
                index = item.getGroup();
            }
            if (getItemAt(index) == null) {
                index = -1;
            }
        } else {
            index = -1;
        }
        // Only a change triggers repaints: both the header losing the pin and the one gaining it
        // need redrawing.
        if (index != focusIndex) {
            if (focusIndex != -1) {
                invalidateItem(focusIndex);
            }
            if (index != -1) {
                invalidateItem(index);
            }
            focusIndex = index;
        }
        super.updateFocus();
    }

    /**
     * Draws the pinned header at the top. When the slot after the top item is a header that has
     * moved up into the pinned one, the pinned header shifts up by the overlap, so the next header
     * appears to push it out. A header height of 60, with the next header 40 pixels below the top,
     * gives y1 = -20.
     */
    @Override
    public void drawFocusedItem(Canvas canvas) {
        if (focusIndex != -1) {
            ScrollWindow$Item item = getItemAt(focusIndex);
            int y1 = 0;
            if (!isScrolledToTop()) {
                ScrollWindow$Item selected = getItemAt(getPositionItem() + 1);
                if (selected != null) {
                    if (selected.getType() == PreferencesListView$ItemType.HEADER) {
                        int k = Math.max(0, item.getHeight() - (selected.getTop() - getPosition()));
                        y1 = -k;
                    }
                }
            }
            // The header spans the full width from the left edge, with y1 as its possibly negative
            // top.
            measureRect.left = 0;
            measureRect.top = y1;
            measureRect.right = getWidth() - measureRect.left;
            measureRect.bottom = measureRect.top + item.getHeight();
            drawHeader(canvas, measureRect, focusIndex);
        }
    }

    /**
     * Paints one slot. A missing item is empty space outside the list, drawn as background with a
     * half shadow just above the first row (index -1) or just below the last (index equal to the
     * count). Headers are drawn in place unless they are pinned, and the overlay does not paint
     * disabled rows.
     */
    @Override
    public void drawSlot(Canvas canvas, ScrollWindow$ItemView view, int top, int index, int height) {
        Rect rect = new Rect();
        rect.top = top;
        rect.bottom = rect.top + height;
        rect.left = 0;
        rect.right = rect.left + getWidth();
        ScrollWindow$Item i = getItemAt(index);
        if (i == null) {
            DisplayUtils.drawBackground(canvas, 2130838049, 0.0F, top, getWidth(), height);
            // An empty list gets plain background only, without edge shadows.
            if (getItemsCount() != 0) {
                int b = ResourcesManager.getDrawableHeight(2130838053).intValue() / 2;
                if (index == -1) {
                    DisplayUtils.drawPart(canvas, 2130838053, rect.left, rect.bottom - b, rect.width(), b, 0, 0, 0, b);
                } else if (index == getItemsCount()) {
                    DisplayUtils.drawPart(canvas, 2130838053, rect.left, rect.top, rect.width(), b, 0, b, 0, b);
                }
            }
        } else {
            switch ((PreferencesListView$ItemType) i.getType()) {
                case HEADER:
                    if (focusIndex != index) {
                        drawHeader(canvas, rect, index);
                    }
                    break;
                default:
                    if (view == itemView && !isItemEnabled((PreferencesListView$ItemType) i.getType())) {
                        break;
                    }
                    // The overlay draws the row selected, and the list draws it normally.
                    drawItem(canvas, rect, index, view == itemView);
                    break;
            }
        }
    }

    /**
     * Starts a press unless the list is scrolling or the row is not selectable, and returns true
     * to claim it. The hit area is a right strip as wide as the round icon background drawable:
     * ICON_RIGHT for black list rows, CHECKBOX for others, and ITEM anywhere else. On the current
     * skin's theme row, a touch below the text block picks a palette cell and sets area to
     * PALETTE.
     */
    @Override
    public boolean onItemPress(int index, int x, int y) {
        if (!isScrolling()) {
            ScrollWindow$Item item = getItemAt(index);
            if (item != null && item.isSelectable()) {
                // Any earlier press is dropped before the new index is stored.
                releasePressed(true);
                pressedIndex = index;
                int width = ResourcesManager.getDrawableWidth(2130837894);
                if (item.getType() == PreferencesListView$ItemType.ITEM_BLACK_LIST) {
                    area = x < getWidth() - width ? PreferencesListView$ItemArea.ITEM : PreferencesListView$ItemArea.ICON_RIGHT;
                } else {
                    area = x < getWidth() - width ? PreferencesListView$ItemArea.ITEM : PreferencesListView$ItemArea.CHECKBOX;
                }
                if (item.getType() == PreferencesListView$ItemType.THEMES_INSTALLED) {
                    // Same text-block height as measureSkinHeight and drawItem, so y below it
                    // falls in the palette grid.
                    int paletteHeight = Math.max(ResourcesManager.getDrawableHeight(2130838357).intValue(), DisplayUtils.padding * 2 + DisplayUtils.spacing * 3 / 2 + valueHeight * 3 + titleHeight);
                    SkinManager$Skin skin = skins.get((Integer) item.getData());
                    if (skin == SkinManager.getCurrentSkin() && y >= paletteHeight) {
                        int rowSize = ResourcesManager.getDrawableWidth(2130838356);
                        int rowSizeHeight = ResourcesManager.getDrawableHeight(2130838356);
                        int paletteCount = skin.getPaletteCount();
                        int paletteCountInRow = Math.min(paletteCount, getWidth() / rowSize);
                        int palettesDistance = (getWidth() - rowSize * paletteCountInRow) / (paletteCountInRow + 1);
                        paletteIndex = Math.min(Math.max(0, (y - paletteHeight) / rowSizeHeight) * paletteCountInRow + Math.max(0, Math.min(paletteCountInRow - 1, (x - palettesDistance / 2) / (rowSize + palettesDistance))), paletteCount - 1);
                        area = PreferencesListView$ItemArea.PALETTE;
                    }
                }
                // A CHECKBOX hit on a non-toggle row becomes a whole-row hit. Black list rows keep
                // ICON_RIGHT, which hasCheckbox accepts anyway.
                if (!hasCheckbox(area, item)) {
                    if (item.getType() != PreferencesListView$ItemType.ITEM_BLACK_LIST) {
                        area = PreferencesListView$ItemArea.ITEM;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Both tap and release run the pressed row's action; only the fromScroll value differs.
     */
    @Override
    public boolean onItemTap(int index, int x) {
        return activateSelected(true);
    }

    @Override
    public boolean onItemRelease(boolean inside) {
        return activateSelected(false);
    }

    @Override
    public void onItemMoved(int index, int item) {
    }

    /**
     * A cancelled press is dropped without running any action.
     */
    @Override
    public void onPressCancel() {
        releasePressed(true);
    }

    /**
     * True only for whole-row presses. It is false for switch, remove icon and palette presses,
     * and after loadItems resets area to null.
     */
    @Override
    public boolean isItemArea() {
        return area == PreferencesListView$ItemArea.ITEM;
    }

    /**
     * Rows have no ids, so every index gives 0.
     */
    @Override
    public long getItemId(int index, int x, int y) {
        return 0;
    }

    /**
     * Rebuilds with the new width before ScrollWindow handles the size change, without the scroll
     * reset of a full reload.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        loadItems(w, h, false);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Public reload. Passing true also scrolls back and drops any press, as after removing a black
     * list number.
     */
    public void setData(boolean type) {
        loadItems(getWidth(), getHeight(), type);
    }

    /**
     * Filled only by the THEME branch of loadItems, with the default skin at index 0.
     * THEMES_INSTALLED rows hold positions in this list.
     */
    ArrayList<SkinManager$Skin> skins;
    /**
     * Copy of the activity's skin infos with installed skins removed, filled by the THEME branch.
     * THEMES_OTHER rows hold positions in this list.
     */
    ArrayList<SkinManager$SkinInfo> skinInfos;
}
