/*
 * Holds the dialer's user settings, mostly as static fields, with an instance-held flag array and
 * UI language on a lazily created singleton. Setters change a field only when the new value
 * differs, then call notifyListeners, which tells every registered ChangeListener the kind of
 * change and marks a pending save. onLoad reads the flags first, then the static settings,
 * dual-SIM settings, UI language, theme and accounts. onSave writes the same keys back. Both
 * onSave and onLoaded push the search configuration to ContactSearch. Enum values are persisted by
 * ordinal, so the declared order of every enum is tied to stored data; other helpers map values to
 * localized labels, icons, volumes, durations and scales.
 */
package net.bravidor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.calllog.Contact.NameFormat;
import net.bravidor.calllog.Contact.PhonePick;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.engine.ScreenUtils;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.DataSorter;
import net.bravidor.module.contacts.contact.library.ContactDrawableBuilder;
import net.bravidor.module.contacts.contact.library.ContactRenderer;
import net.bravidor.module.contacts.contact.library.SwipeMenu;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.module.marks.MarkManager;
import net.bravidor.settings.LanguageHelper.Language;
import net.bravidor.utils.AppSettings;
import net.bravidor.utils.AppUtils;

/**
 * The onLoad, onLoaded, onSave, onReset and onUpgrade overrides below implement the
 * DataPreferenceListener callbacks. Most state is static and shared by every instance, while flags
 * and uiLanguage belong to the object returned by getInstance.
 */
public class Settings2 implements DataPreferencesManager.DataPreferenceListener {
    // Enumerations
    public enum DefaultScreen { NONE, LAST_SCREEN, CONTACTS, FAVORITES, PHONE }
    /**
     * The contact screen and the phonepad each keep their own mode, persisted by ordinal under
     * "s_c_cpn" and "s_p_cpn".
     */
    public enum CallerNameMode { NEVER, ALWAYS, IF_PRIMARY_NOT_EXIST, IF_CALL_IS_NOT_PRIMARY }
    public enum DialpadSize { SMALL, MEDIUM, LARGE }
    public enum DtmfStrength { NONE, SILENT, NORMAL, LOUD }
    public enum VibraStrength { NONE, SHORT, NORMAL, LONG }
    public enum LabelType { DEFAULT, CUSTOM }
    /**
     * Passed to ChangeListener.onChanged so a listener can react only to the kind of change it
     * handles. Each setter reports one category; history swipe and phonepad settings report
     * PHONEPAD, and contact taps and swipes report CONTACTS.
     */
    public enum ChangeType {
        FLAGS, FONTS, LANGUAGE, COVER, DISPLAY_NAME, PHONEPAD, CONTACTS, OTHER, SKIN, ITEM_SIZE, DATA_BASE_RELOAD
    }
    /**
     * Stored by ordinal under the unpadded keys "s_cc20", "s_cc21" and so on. After initDefaults,
     * NONE is the only member of enabledGestures.
     */
    public enum Gesture {
        NONE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, SWIPE, CONTEXT_MENU, DUAL_SIM
    }
    /**
     * Persisted by ordinal under the tap keys, so constants must keep their positions. The labels
     * for the three numbered SIM entries are built from the current SIM names when requested.
     */
    public enum TapAction {
        NONE, MAKE_CALL, OPEN_CONTACT, OPEN_POPUP_MENU, OPEN_HISTORY, SEND_MESSAGE, MAKE_CALL_SIM, MAKE_CALL_SIM1, MAKE_CALL_SIM2, MAKE_CALL_SIM3
    }
    /**
     * MAKE_ACTION sits between MAKE_CALL_SIM2 and MAKE_CALL_SIM3. Because swipe settings are
     * stored by ordinal, moving a constant would change what saved values mean, so new entries
     * belong at the end.
     */
    public enum SwipeAction {
        NONE, MAKE_CALL, SEND_MESSAGE, DELETE, OPEN_CONTACT, OPEN_HISTORY, MAKE_CALL_SIM, MAKE_CALL_SIM1, MAKE_CALL_SIM2, MAKE_ACTION, MAKE_CALL_SIM3
    }
    /**
     * Each ordinal indexes vibraEnabled and becomes a "vibra.NN" preference key. With five areas,
     * the keys run from "vibra.00" to "vibra.04".
     */
    public enum ViewArea {
        CONTACT_ACTION, CONTACT_DETAILS, GROUP_SELECT, PANEL_MAIN, PANEL_BUTTONS
    }

    /**
     * The parameter is Enum<?> rather than ChangeType, so the instance categories defaultCategory
     * and languageCategory can be passed as well.
     */
    public interface ChangeListener {
        void onChanged(Enum<?> type);
    }

    /**
     * Listeners in notification order. notifyListeners iterates this ArrayList directly, so a
     * listener must not call addListener or removeListener from inside onChanged, or the iteration
     * throws ConcurrentModificationException.
     */
    private final static List<ChangeListener> listeners = new ArrayList<>();

    /* Static public flags */
    public static boolean enabled = false;

    /**
     * Persisted under "s_osct". setSyncTime reports FLAGS only when the value actually changes.
     */
    private static long    syncTime = 0;
    /**
     * Persisted under "s_sale". getCallerId returns this field and setCallerId writes it.
     */
    private static int     statCounter = 0;
    private static boolean saving = false;

    // -------------------------------------------------------------------------------------
    // SETTINGS
    // -------------------------------------------------------------------------------------
    private static DataSorter.ListType dataSource = DataSorter.ListType.CONTACTS;
    /**
     * label and labelType round-trip through "s_a_txt" and "s_a_t". No setter in this class
     * changes them.
     */
    private static String              label = "";
    private static LabelType           labelType = LabelType.DEFAULT;
    private static NameFormat          displayNameOrder = NameFormat.DEFAULT_NAME;
    private static VibraStrength       vibraStrength = VibraStrength.NONE;
    private static DtmfStrength        dtmfStrength = DtmfStrength.NONE;
    private static TapAction           phonepadShortTap = TapAction.MAKE_CALL;
    private static TapAction           phonepadDoubleTap = TapAction.NONE;
    private static TapAction           phonepadLongPress = TapAction.OPEN_POPUP_MENU;
    private static SwipeAction         historySwipeLeft = SwipeAction.SEND_MESSAGE;
    private static SwipeAction         historySwipeRight = SwipeAction.MAKE_CALL;
    private static TapAction           contactsShortTap = TapAction.OPEN_CONTACT;
    private static TapAction           contactsDoubleTap = TapAction.NONE;
    private static TapAction           contactsLongPress = TapAction.OPEN_POPUP_MENU;
    private static SwipeAction         contactsSwipeLeft = SwipeAction.SEND_MESSAGE;
    private static SwipeAction         contactsSwipeRight = SwipeAction.MAKE_CALL;
    private static DialpadSize         dialpadSize = DialpadSize.MEDIUM;

    private static int                 callerId = 7;
    /**
     * Both languages start as ENGLISH. initDefaults then sets the primary one from the device
     * locale, and loadPreferences overrides both with stored ordinals.
     */
    private static LanguageHelper.Language primaryLanguage = LanguageHelper.Language.ENGLISH;
    private static LanguageHelper.Language secondaryLanguage = LanguageHelper.Language.ENGLISH;
    private static NameFormat            defaultSortOrder = NameFormat.DEFAULT_NAME;
    private static DefaultScreen         defaultScreen = DefaultScreen.NONE;

    // Vibration flags
    private static boolean[] vibraEnabled = new boolean[ViewArea.values().length];
    /**
     * Starts with the three patterns added by initDefaults. It is replaced as a whole by
     * setPhoneFormats, or by loadPreferences when the key "s_phone_format.00" exists.
     */
    private static ArrayList<String> phoneFormats = new ArrayList<>();
    /**
     * TreeSet keeps the fields in enum order, so onSave writes them under "s_t9c_fg.NN" in that
     * order whatever the insertion order was.
     */
    private static TreeSet<ContactSearch.SearchField> phonepadSearchFields = new TreeSet<>();
    private static TreeSet<ContactSearch.SearchField> contactsSearchFields = new TreeSet<>();

    /**
     * The default SIZE_100 falls through getItemScale to a factor of 1.0.
     */
    private static ItemSize              itemSize           = ItemSize.SIZE_100;
    private static PhonePick             photoPosition      = PhonePick.NONE;
    /**
     * Loaded from and saved to "s_c_pntdl"; the default is 100 when that key is absent.
     */
    private static int                   phoneNumberDisplayLimit = 100;
    private static CallerNameMode        contactCallerNameMode = CallerNameMode.IF_PRIMARY_NOT_EXIST;
    private static CallerNameMode        phonepadCallerNameMode = CallerNameMode.NEVER;

    /**
     * HashSet gives no fixed order, so the "s_cc2N" save keys may be numbered differently between
     * saves. The loader only re-adds each value, so the order does not matter.
     */
    private static HashSet<Gesture>      enabledGestures = new HashSet<>();

    // Dual Sim ============================================================================
    private static DualSimSettings.SwapMode dualSimSelection = DualSimSettings.SwapMode.NONE;

    // Instance vars
    private String uiLanguage = "";
    /**
     * One slot per Flag, indexed by ordinal. onLoad fills it from the "Flag.NN" keys, and
     * defaultFlag supplies a value for each absent key.
     */
    private boolean[] flags;
    /**
     * setFlag reports defaultCategory (FLAGS) on change. setUiLanguage reports languageCategory
     * (LANGUAGE) when asked to notify.
     */
    private Enum<?> defaultCategory;
    private final Enum<?> languageCategory;

    /**
     * All flags are false until onLoad runs. initDefaults writes static collections shared by
     * every instance, which is why getInstance keeps construction to a single object.
     */
    public Settings2() {
        flags = new boolean[Flag.values().length];
        defaultCategory = ChangeType.FLAGS;
        languageCategory = ChangeType.LANGUAGE;
        initDefaults();
    }

    /**
     * Created lazily by getInstance. getUiLanguage reads this field directly, so it needs
     * getInstance to have run first.
     */
    private static Settings2 instance;

    /**
     * Adds to the existing static collections rather than replacing them. Vibration is turned on
     * for CONTACT_ACTION, CONTACT_DETAILS and PANEL_BUTTONS, while GROUP_SELECT and PANEL_MAIN
     * stay false.
     */
    private static void initDefaults() {
        vibraEnabled[ViewArea.CONTACT_ACTION.ordinal()]   = true;
        vibraEnabled[ViewArea.CONTACT_DETAILS.ordinal()]  = true;
        vibraEnabled[ViewArea.PANEL_BUTTONS.ordinal()]    = true;

        phoneFormats.add("### ### ####");
        phoneFormats.add("+7 (###) ###-##-##");
        phoneFormats.add("###-####-####");

        phonepadSearchFields.add(ContactSearch.SearchField.NAME);
        phonepadSearchFields.add(ContactSearch.SearchField.NICKNAME);
        phonepadSearchFields.add(ContactSearch.SearchField.ORGANIZATION);
        phonepadSearchFields.add(ContactSearch.SearchField.PHONE);
        phonepadSearchFields.add(ContactSearch.SearchField.EMAIL);
        phonepadSearchFields.add(ContactSearch.SearchField.IM);
        phonepadSearchFields.add(ContactSearch.SearchField.WEB);
        phonepadSearchFields.add(ContactSearch.SearchField.ADDRESS);
        phonepadSearchFields.add(ContactSearch.SearchField.NOTE);

        contactsSearchFields.add(ContactSearch.SearchField.NAME);
        contactsSearchFields.add(ContactSearch.SearchField.NICKNAME);
        contactsSearchFields.add(ContactSearch.SearchField.ORGANIZATION);
        contactsSearchFields.add(ContactSearch.SearchField.PHONE);
        contactsSearchFields.add(ContactSearch.SearchField.IM);
        contactsSearchFields.add(ContactSearch.SearchField.ADDRESS);
        contactsSearchFields.add(ContactSearch.SearchField.EMAIL);
        contactsSearchFields.add(ContactSearch.SearchField.WEB);
        contactsSearchFields.add(ContactSearch.SearchField.NOTE);

        // Picks the primary T9 language from the device's default locale and leaves the secondary
        // language as ENGLISH. For example, "ru" gives RUSSIAN with ENGLISH as the secondary. An
        // unlisted code such as "fr" leaves both ENGLISH, and defaultFlag then turns
        // T9_LANG_ALTERNATIVE off.
        String language = Locale.getDefault().getLanguage();
        secondaryLanguage = LanguageHelper.Language.ENGLISH;
        primaryLanguage = LanguageHelper.Language.ENGLISH;

        if (language.equals("ru")) {
            primaryLanguage = LanguageHelper.Language.RUSSIAN;
        } else if (language.equals("uk")) {
            primaryLanguage = LanguageHelper.Language.UKRANIAN;
        } else if (language.equals("bg")) {
            primaryLanguage = LanguageHelper.Language.BOLGARIAN;
        } else if (language.equals("ko")) {
            primaryLanguage = LanguageHelper.Language.KOREAN;
        } else if (language.equals("ar")) {
            primaryLanguage = LanguageHelper.Language.ARABIC;
        } else if (language.equals("fa")) {
            primaryLanguage = LanguageHelper.Language.PERSIAN;
        } else if (language.equals("he") || language.equals("iw")) {
            primaryLanguage = LanguageHelper.Language.HEBREW;
        } else if (language.equals("el")) {
            primaryLanguage = LanguageHelper.Language.GREEK;
        } else if (language.equals("zh")) {
            primaryLanguage = LanguageHelper.Language.CHINESE;
        }

        // Cleared first so that NONE is the only member afterwards.
        enabledGestures.clear();
        enabledGestures.add(Gesture.NONE);
    }

    /**
     * Resolves a string resource id per gesture and then fetches the text from the application
     * context. For example, LONG_PRESS gives prefs_long_press.
     */
    public static String getGestureName(Gesture v) {
        int id = 0;
        switch (v) {
            case NONE:                     id = 0; break;
            case SINGLE_TAP:               id = R.string.prefs_short_tap; break;
            case DOUBLE_TAP:               id = R.string.prefs_phone_double_tap; break;
            case LONG_PRESS:               id = R.string.prefs_long_press; break;
            case SWIPE:                    id = R.string.prefs_item_swipe; break;
            case CONTEXT_MENU:             id = R.string.prefs_list_item_action_entry_menu; break;
        }
        return XPhoneApp.getContext().getString(id);
    }

    public static String getDialpadSizeName(DialpadSize v) {
        int id = 0;
        switch (v) {
            case SMALL:  id = R.string.prefs_size_smaller; break;
            case MEDIUM: id = R.string.prefs_size_normal; break;
            case LARGE:  id = R.string.prefs_size_larger;  break;
        }
        return XPhoneApp.getContext().getString(id);
    }

    /**
     * Plain entries set a resource id and fall through to the single getString call. The numbered
     * SIM entries return early with the format string filled in with the current SIM name, so a
     * renamed SIM shows up at once.
     */
    public static String getTapActionName(TapAction v) {
        int id = 0;
        switch (v) {
            case NONE:             id = R.string.prefs_list_item_swipe_entry_none; break;
            case MAKE_CALL:        id = R.string.prefs_list_item_swipe_entry_call; break;
            case MAKE_CALL_SIM:    id = R.string.prefs_list_item_swipe_entry_call_sim; break;
            case MAKE_CALL_SIM1:   return String.format(XPhoneApp.getContext().getString(R.string.prefs_list_item_swipe_entry_call_sim1),DualSimSettings.getSimOneName());
            case MAKE_CALL_SIM2:   return String.format(XPhoneApp.getContext().getString(R.string.prefs_list_item_swipe_entry_call_sim2),DualSimSettings.getSimTwoName());
            case MAKE_CALL_SIM3:   return String.format(XPhoneApp.getContext().getString(R.string.prefs_list_item_swipe_entry_call_sim3),DualSimSettings.getSimThreeName());
            case SEND_MESSAGE:     id = R.string.prefs_list_item_swipe_entry_message; break;
            case OPEN_CONTACT:     id = R.string.prefs_list_item_swipe_entry_details; break;
            case OPEN_HISTORY:     id = R.string.prefs_list_item_swipe_entry_history; break;
            case OPEN_POPUP_MENU:  id = R.string.prefs_list_item_action_entry_menu; break;
        }
        return XPhoneApp.getContext().getString(id);
    }

    /**
     * Uses the same scheme as getTapActionName, including the early return for the numbered SIM
     * entries, with DELETE in place of OPEN_POPUP_MENU.
     */
    public static String getSwipeActionName(SwipeAction v) {
        int id = 0;
        switch (v) {
            case NONE:             id = R.string.prefs_list_item_swipe_entry_none; break;
            case MAKE_CALL:        id = R.string.prefs_list_item_swipe_entry_call; break;
            case MAKE_CALL_SIM:    id = R.string.prefs_list_item_swipe_entry_call_sim; break;
            case MAKE_CALL_SIM1:   return String.format(XPhoneApp.getContext().getString(R.string.prefs_list_item_swipe_entry_call_sim1),DualSimSettings.getSimOneName());
            case MAKE_CALL_SIM2:   return String.format(XPhoneApp.getContext().getString(R.string.prefs_list_item_swipe_entry_call_sim2),DualSimSettings.getSimTwoName());
            case MAKE_CALL_SIM3:   return String.format(XPhoneApp.getContext().getString(R.string.prefs_list_item_swipe_entry_call_sim3),DualSimSettings.getSimThreeName());
            case SEND_MESSAGE:     id = R.string.prefs_list_item_swipe_entry_message; break;
            case OPEN_CONTACT:     id = R.string.prefs_list_item_swipe_entry_details; break;
            case OPEN_HISTORY:     id = R.string.prefs_list_item_swipe_entry_history; break;
            case DELETE:           id = R.string.prefs_list_item_swipe_entry_delete;  break;
        }
        return XPhoneApp.getContext().getString(id);
    }

    /**
     * Maps each search field to its label, which is shown when the phonepad and contact search
     * fields are chosen.
     */
    public static String getContactFieldName(ContactSearch.SearchField v) {
        int id = 0;
        switch (v) {
            case NAME:            id = R.string.prefs_phone_t9_contact_fields_entry_name; break;
            case NICKNAME:        id = R.string.prefs_phone_t9_contact_fields_entry_nickname; break;
            case ORGANIZATION:    id = R.string.prefs_phone_t9_contact_fields_entry_company; break;
            case PHONE:           id = R.string.prefs_phone_t9_contact_fields_entry_phone; break;
            case EMAIL:           id = R.string.prefs_phone_t9_contact_fields_entry_email; break;
            case IM:              id = R.string.prefs_phone_t9_contact_fields_entry_im; break;
            case WEB:             id = R.string.prefs_phone_t9_contact_fields_entry_web; break;
            case ADDRESS:         id = R.string.prefs_phone_t9_contact_fields_entry_address; break;
            case NOTE:            id = R.string.prefs_phone_t9_contact_fields_entry_note; break;
        }
        return XPhoneApp.getContext().getString(id);
    }

    /**
     * Returns statCounter, the value stored under "s_sale", which is the same field setCallerId
     * writes.
     */
    public static int getCallerId() {
        return statCounter;
    }

    /**
     * The returned renderer reads the swipe settings each time onCreateMenu runs, so a changed
     * setting applies to menus built after the change without a new renderer.
     */
    public static ContactRenderer createContactRenderer(final Context context) {
        return new ContactRenderer() {
            @Override
            public void onCreateMenu(SwipeMenu contactView, SwipeMenu contactViewDirection, int id) {
                // Setup left and right icons colors and icons
                SwipeAction swipeLeft = Settings2.getHistorySwipeRight();
                SwipeAction swipeRight = Settings2.getHistorySwipeLeft();
                // Prepare another swipe actions
                if(id == 1001) {
                    swipeLeft = Settings2.getContactsSwipeRight();
                    swipeRight = Settings2.getContactsSwipeLeft();
                } else if(id == 1002) {
                    swipeLeft = Settings2.getHistorySwipeRight();
                    swipeRight = Settings2.getHistorySwipeLeft();
                }

                // Both items share the theme background colour, an 88dp width and a white title.
                // Each item's action id is the SwipeAction ordinal, so SwipeAction.values()[id]
                // recovers the action.
                int backgroundColor = ThemeManager.getThemeColor(R.color.main_color_background);
                Drawable contactIcon = getSwipeIcon(swipeLeft);
                Drawable contactIconDirection = getSwipeIcon(swipeRight);

                contactView.addMenuItem(new ContactDrawableBuilder(context)
                        .setBackgroundColor(backgroundColor)
                        .setImage(contactIcon)
                        .setWidth(ScreenUtils.dpToPx(context, 88.0f))
                        .setTitleColor(Color.WHITE)
                        .setActionId(swipeLeft.ordinal()
                        )
                );

                contactViewDirection.addMenuItem(new ContactDrawableBuilder(context)
                                .setBackgroundColor(backgroundColor)
                                .setImage(contactIconDirection)
                                .setWidth(ScreenUtils.dpToPx(context, 88.0f))
                                .setTitleColor(Color.WHITE)
                                .setActionId(swipeRight.ordinal()
                                )
                );
            }
        };
    }

    /**
     * An unchanged time triggers neither a notification nor a pending save.
     */
    public static void setSyncTime(long time) {
        if (syncTime != time) {
            syncTime = time;
            notifyListeners(ChangeType.FLAGS);
        }
    }

    /**
     * Calls every listener synchronously with the category, in the order they were added, then
     * marks a pending save. Every reported change therefore also schedules persistence through
     * DataPreferencesManager.
     */
    public static void notifyListeners(Enum<?> category) {
        for (final ChangeListener l : listeners) {
            l.onChanged(category);
        }
        DataPreferencesManager.markPendingSave();
    }

    /**
     * List.equals requires the same strings in the same order. The caller's list object itself is
     * stored, so later edits to that list change the settings without any notification.
     */
    public static void setPhoneFormats(ArrayList<String> phoneFormats) {
        if (!Settings2.phoneFormats.equals(phoneFormats)) {
            Settings2.phoneFormats = phoneFormats;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    /**
     * HashSet equality ignores order, so the same gestures in a different insertion order count as
     * unchanged.
     */
    public static void setEnabledGestures(HashSet<Gesture> enabledGestures) {
        if (!Settings2.enabledGestures.equals(enabledGestures)) {
            Settings2.enabledGestures = enabledGestures;
            notifyListeners(ChangeType.OTHER);
        }
    }

    /**
     * Only reports PHONEPAD. The new fields reach ContactSearch when onSave or onLoaded next
     * builds the search configuration.
     */
    public static void setPhonepadSearchFields(TreeSet<ContactSearch.SearchField> phonepadSearchFields) {
        if(!Settings2.phonepadSearchFields.equals(phonepadSearchFields)) {
            Settings2.phonepadSearchFields = phonepadSearchFields;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    public static void setDefaultSortOrder(NameFormat defaultSortOrder) {
        if (Settings2.defaultSortOrder != defaultSortOrder) {
            Settings2.defaultSortOrder = defaultSortOrder;
            notifyListeners(ChangeType.CONTACTS);
        }
    }

    /**
     * The primary language also decides the Korean switch that onSave passes to ContactSearch.
     */
    public static void setPrimaryLanguage(Language primaryLanguage) {
        if (Settings2.primaryLanguage != primaryLanguage) {
            Settings2.primaryLanguage = primaryLanguage;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    /**
     * ITEM_SIZE is a category no other setter reports. getItemScale and getItemSizeLabel turn the
     * value into a factor and a label.
     */
    public static void setItemSize(ItemSize itemSize) {
        if (Settings2.itemSize != itemSize) {
            Settings2.itemSize = itemSize;
            notifyListeners(ChangeType.ITEM_SIZE);
        }
    }

    /**
     * The stored strength is turned into a tone volume by getDtmfVolume.
     */
    public static void setDtmfStrength(DtmfStrength value) {
        if (dtmfStrength != value) {
            dtmfStrength = value;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    public static void setVibraStrength(VibraStrength value) {
        if (vibraStrength != value) {
            vibraStrength = value;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    public static void setDualSimSelection(DualSimSettings.SwapMode value) {
        if (dualSimSelection != value) {
            dualSimSelection = value;
            notifyListeners(ChangeType.FLAGS);
        }
    }

    /**
     * LAST_SCREEN and FAVORITES are turned into NONE before the comparison, so passing either
     * while NONE is current changes nothing. Choosing PHONE or CONTACTS turns on KEEP_IN_MEMORY on
     * the singleton, which reports FLAGS if the flag was off. Going back to NONE leaves that flag
     * as it is.
     */
    public static void setDefaultScreen(DefaultScreen screen, Boolean applyScreen) {
        if (screen == DefaultScreen.LAST_SCREEN || screen == DefaultScreen.FAVORITES) {
            screen = DefaultScreen.NONE;
        }
        if (defaultScreen != screen) {
            if (screen != DefaultScreen.NONE) {
                Settings2.getInstance().setFlag(Flag.KEEP_IN_MEMORY, true);
            }
            defaultScreen = screen;
            notifyListeners(ChangeType.OTHER);
        }
        // applyScreen forces an OTHER notification even when nothing changed, so a real change
        // with applyScreen set notifies twice. The Boolean is unboxed here, so a null argument
        // throws NullPointerException.
        if (applyScreen) {
            notifyListeners(ChangeType.OTHER);
        }
    }

    /**
     * Removing before adding keeps each listener, matched by equals, in the list once. A listener
     * that is added again moves to the end of the notification order.
     */
    public static void addListener(final ChangeListener l) {
        listeners.remove(l);
        listeners.add(l);
    }

    /**
     * SIZE_100 matches no case and keeps 1.0. For example, SIZE_125 gives 1.25 and SIZE_090 gives
     * 0.90.
     */
    public static float getItemScale(final ItemSize value) {
        float result = 1.0f;
        switch(value) {
            case SIZE_090:
                result = 0.90f;
                break;
            case SIZE_110:
                result = 1.10f;
                break;
            case SIZE_125:
                result = 1.25f;
                break;
            case SIZE_150:
                result = 1.50f;
                break;
        }
        return result;
    }

    /**
     * Maps each name format to the label used when choosing the sort order. getDisplayNameLabel
     * does the same for the display order.
     */
    public static String getSortOrderName(NameFormat nameFormat) {
        int id = 0;
        switch (nameFormat) {
            case LAST_FIRST:               id = R.string.prefs_contacts_sort_order_0; break;
            case FIRST_LAST:               id = R.string.prefs_contacts_sort_order_1; break;
            case DEFAULT_NAME:             id = R.string.prefs_contacts_sort_order_3; break;
            case LAST_FIRST_NICKNAME:      id = R.string.prefs_contacts_sort_order_last_first_nickname; break;
            case FIRST_LAST_NICKNAME:      id = R.string.prefs_contacts_sort_order_first_last_nickname; break;
            case DEFAULT_NAME_NICKNAME:    id = R.string.prefs_contacts_sort_order_default_nickname; break;
        }
        return XPhoneApp.getContext().getString(id);
    }

    public static String getDtmfName(DtmfStrength value) {
        int id = 0;
        switch (value) {
            case NONE:   id = R.string.prefs_phone_dialpad_dtmf_none; break;
            case SILENT: id = R.string.prefs_phone_dialpad_dtmf_silent; break;
            case NORMAL: id = R.string.prefs_phone_dialpad_dtmf_normal; break;
            case LOUD:   id = R.string.prefs_phone_dialpad_dtmf_loud; break;
        }
        return XPhoneApp.getContext().getString(id);
    }

    public static String getVibraName(VibraStrength value) {
        int id = 0;
        switch (value) {
            case SHORT:  id = R.string.prefs_phone_dialpad_vibra_short; break;
            case NORMAL: id = R.string.prefs_phone_dialpad_vibra_normal; break;
            case LONG:   id = R.string.prefs_phone_dialpad_vibra_long;  break;
            case NONE:   id = R.string.prefs_phone_dialpad_vibra_none;  break;
        }
        return XPhoneApp.getContext().getString(id);
    }

    /**
     * Most enum fields are read as an ordinal, using the current value's ordinal as the default,
     * and then looked up with values()[n]. A stored ordinal outside an enum's range throws
     * ArrayIndexOutOfBoundsException. Only the default screen is range-checked here, so constants
     * must keep their order and new ones must be appended.
     */
    private static void loadPreferences(final SharedPreferences p) {
        // Resetting these two first means a missing key gives MEDIUM and SIZE_100, not a value
        // left over from an earlier load.
        dialpadSize = DialpadSize.MEDIUM;
        itemSize = ItemSize.SIZE_100;

        // Restores the values that setSyncTime and setCallerId change, without notifying
        // listeners.
        syncTime = p.getLong("s_osct", 0);
        statCounter = p.getInt("s_sale", 0);
        dualSimSelection = DualSimSettings.SwapMode.values()[p.getInt("s_d_ss", dualSimSelection.ordinal())];
        photoPosition = PhonePick.values()[p.getInt("s_c_ppt", photoPosition.ordinal())];
        dialpadSize = DialpadSize.values()[p.getInt("dialpad_size", dialpadSize.ordinal())];
        itemSize = ItemSize.values()[p.getInt("s_li_s", itemSize.ordinal())];
        dataSource = DataSorter.ListType.values()[p.getInt("s_c_ds", dataSource.ordinal())];
        contactCallerNameMode = CallerNameMode.values()[p.getInt("s_c_cpn", contactCallerNameMode.ordinal())];
        phonepadCallerNameMode = CallerNameMode.values()[p.getInt("s_p_cpn", phonepadCallerNameMode.ordinal())];
        // The default of "s_a_t" is the fixed DEFAULT ordinal rather than the field's current
        // value.
        labelType = LabelType.values()[p.getInt("s_a_t", LabelType.DEFAULT.ordinal())];
        label = p.getString("s_a_txt", "");
        // These defaults are fixed constants rather than the current fields. A missing
        // "s_p_dtmf_strength" therefore gives NORMAL, even though dtmfStrength starts as NONE.
        vibraStrength = VibraStrength.values()[p.getInt("s_p_vibra_strength", VibraStrength.NONE.ordinal())];
        dtmfStrength = DtmfStrength.values()[p.getInt("s_p_dtmf_strength", DtmfStrength.NORMAL.ordinal())];
        phonepadShortTap = TapAction.values()[p.getInt("phonepad_short_tap", phonepadShortTap.ordinal())];
        phonepadDoubleTap = TapAction.values()[p.getInt("s_p_d_t", phonepadDoubleTap.ordinal())];
        phonepadLongPress = TapAction.values()[p.getInt("phonepad_long_press", phonepadLongPress.ordinal())];
        historySwipeLeft = SwipeAction.values()[p.getInt("s_h_sl", historySwipeLeft.ordinal())];
        historySwipeRight = SwipeAction.values()[p.getInt("s_h_sr", historySwipeRight.ordinal())];
        contactsShortTap = TapAction.values()[p.getInt("contacts_short_tap", contactsShortTap.ordinal())];
        contactsDoubleTap = TapAction.values()[p.getInt("s_c_d_t", contactsDoubleTap.ordinal())];
        contactsLongPress = TapAction.values()[p.getInt("contacts_long_press", contactsLongPress.ordinal())];
        contactsSwipeLeft = SwipeAction.values()[p.getInt("s_c_sl", contactsSwipeLeft.ordinal())];
        contactsSwipeRight = SwipeAction.values()[p.getInt("s_c_sr", contactsSwipeRight.ordinal())];
        // These override the locale-based languages chosen in initDefaults whenever the keys
        // exist.
        primaryLanguage = LanguageHelper.Language.values()[p.getInt("t9lang_primary", primaryLanguage.ordinal())];
        secondaryLanguage = LanguageHelper.Language.values()[p.getInt("t9lang_secondary", secondaryLanguage.ordinal())];
        phoneNumberDisplayLimit = p.getInt("s_c_pntdl", phoneNumberDisplayLimit);
        defaultSortOrder = NameFormat.values()[p.getInt("default_sort_oder", defaultSortOrder.ordinal())];
        //---
        displayNameOrder = NameFormat.values()[p.getInt("s_c_dn", p.getInt("s_cl_display_name", -1) == 0
                ? NameFormat.LAST_FIRST.ordinal()
                : p.getInt("s_cl_display_name", -1) == 1 ? NameFormat.FIRST_LAST.ordinal() : displayNameOrder.ordinal())];
        //---
        int id = p.getInt("s_g_ds", DefaultScreen.NONE.ordinal());
        // Keeps a stored value past the end of DefaultScreen from throwing. For example, with five
        // constants a stored 7 becomes NONE.
        if (id >= DefaultScreen.values().length) {
            id = DefaultScreen.NONE.ordinal();
        }
        defaultScreen = DefaultScreen.values()[id];
        // Applies the same rule as setDefaultScreen, so LAST_SCREEN and FAVORITES never become
        // active even when they are stored.
        if (defaultScreen == DefaultScreen.LAST_SCREEN || defaultScreen == DefaultScreen.FAVORITES) {
            defaultScreen = DefaultScreen.NONE;
        }
        //-----------------------------
        for (int i = 0; i < vibraEnabled.length; i++) {
            vibraEnabled[i] = p.getBoolean(String.format(Locale.US, "%s.%02d", "vibra", i), vibraEnabled[i]);
        }
        //-----------------------------
        int counter = 0;
        for (String format = p.getString(String.format(Locale.US, "%s.%02d", "s_phone_format", counter), null); format != null;
             format = p.getString(String.format(Locale.US, "%s.%02d", "s_phone_format", ++counter), null)) {
            if (counter == 0) {
                phoneFormats.clear();
            }
            phoneFormats.add(format);
        }

        // The gesture keys are "s_cc2" plus an unpadded counter: "s_cc20", "s_cc21" and so on. A
        // missing key, or a stored -1, ends the loop. An ordinal outside Gesture's range throws.
        counter = 0;
        for (int value = p.getInt("s_cc2" + counter, -1); value != -1;
             value = p.getInt("s_cc2" + ++counter, -1)) {
            if (counter == 0) {
                enabledGestures.clear();
            }
            enabledGestures.add(Gesture.values()[value]);
        }

        // Uses the same scheme for the phonepad search fields, with zero-padded keys "s_t9c_fg.00"
        // onward. The TreeSet is cleared only when the first key is present.
        counter = 0;
        for (int value = p.getInt(String.format(Locale.US, "%s.%02d", "s_t9c_fg", counter), -1); value != -1;
             value = p.getInt(String.format(Locale.US, "%s.%02d", "s_t9c_fg", ++counter), -1)) {
            if (counter == 0) {
                phonepadSearchFields.clear();
            }
            phonepadSearchFields.add(ContactSearch.SearchField.values()[value]);
        }
    }

    /**
     * Setting NONE turns the second language off, which removes the secondary letters from the
     * keypad labels built in onSave and onLoaded.
     */
    public static void setSecondaryLanguage(Language secondaryLanguage) {
        if (Settings2.secondaryLanguage != secondaryLanguage) {
            Settings2.secondaryLanguage = secondaryLanguage;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    public static void setDialpadSize(DialpadSize value) {
        if (dialpadSize != value) {
            dialpadSize = value;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    public static void setPhonepadShortTap(TapAction value) {
        if (phonepadShortTap != value) {
            phonepadShortTap = value;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    /**
     * Has no effect for a listener that was never added.
     */
    public static void removeListener(ChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Like the other swipe setters, a change also sets XPhoneActivity.finishPending; the tap
     * setters do not. History swipe changes report PHONEPAD, not CONTACTS.
     */
    public static void setHistorySwipeLeft(SwipeAction value) {
        if (historySwipeLeft != value) {
            historySwipeLeft = value;
            notifyListeners(ChangeType.PHONEPAD);
            XPhoneActivity.finishPending = true;
        }
    }

    /**
     * The labels match the factors in getItemScale; for example, SIZE_125 reads "x1.25".
     */
    public static String getItemSizeLabel(ItemSize v) {
        String name = null;
        switch(v) {
            case SIZE_090: name = "x0.9"; break;
            case SIZE_100: name = "x1.0"; break;
            case SIZE_110: name = "x1.1"; break;
            case SIZE_125: name = "x1.25"; break;
            case SIZE_150: name = "x1.5"; break;
            default: name = XPhoneApp.getContext().getString(R.string.details_value_none); break;
        }
        return name;
    }

    /**
     * Writes statCounter, the same field getCallerId returns and onSave stores under "s_sale", and
     * reports FLAGS.
     */
    public static void setCallerId(int result) {
        if (statCounter != result) {
            statCounter = result;
            notifyListeners(ChangeType.FLAGS);
        }
    }

    /**
     * getSortOrder returns this field. It is passed to ContactSearch alongside defaultSortOrder.
     */
    public static void setDisplayNameOrder(NameFormat displayNameOrder) {
        if (Settings2.displayNameOrder != displayNameOrder) {
            Settings2.displayNameOrder = displayNameOrder;
            notifyListeners(ChangeType.CONTACTS);
        }
    }

    public static void setPhonepadDoubleTap(TapAction action) {
        if (phonepadDoubleTap != action) {
            phonepadDoubleTap = action;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    /**
     * Mirrors setHistorySwipeLeft for the other direction.
     */
    public static void setHistorySwipeRight(SwipeAction value) {
        if (historySwipeRight != value) {
            historySwipeRight = value;
            notifyListeners(ChangeType.PHONEPAD);
            XPhoneActivity.finishPending = true;
        }
    }

    /**
     * The first call constructs the object, which also runs initDefaults on the shared static
     * fields.
     */
    public static Settings2 getInstance() {
        if (instance == null) {
            instance = new Settings2();
        }
        return instance;
    }

    public static void setPhonepadLongPress(TapAction action) {
        if (phonepadLongPress != action) {
            phonepadLongPress = action;
            notifyListeners(ChangeType.PHONEPAD);
        }
    }

    /**
     * Theme drawables are tinted with menu_color_icon using SRC_IN, which keeps the icon's shape
     * and replaces its colour. The SIM entries return a new BitmapDrawable before the tint step,
     * so they keep their own colours. NONE matches no case and returns null.
     */
    public static Drawable getSwipeIcon(SwipeAction action) {
        Drawable icon = null;
        switch (action) {
            case MAKE_CALL:       icon = ThemeManager.getThemeDrawable(R.drawable.swipe_phone); break;
            case SEND_MESSAGE:    icon = ThemeManager.getThemeDrawable(R.drawable.swipe_sms); break;
            case OPEN_CONTACT:    icon = ThemeManager.getThemeDrawable(R.drawable.setting_contact); break;
            case DELETE:          icon = ThemeManager.getThemeDrawable(R.drawable.list_delete); break;
            case OPEN_HISTORY:    icon = ThemeManager.getThemeDrawable(R.drawable.setting_sync); break;
            case MAKE_ACTION:     icon = ThemeManager.getThemeDrawable(R.drawable.setting_app_shortcuts); break;
            // The generic SIM entry asks DualSimSettings for a style icon with a null style; each
            // numbered entry uses the icon of its own slot.
            case MAKE_CALL_SIM:   return new BitmapDrawable(XPhoneApp.getContext().getResources(), DualSimSettings.getStyleIcon((DualSimSettings.SimIconStyle) null));
            case MAKE_CALL_SIM1:  return new BitmapDrawable(XPhoneApp.getContext().getResources(), DualSimSettings.getSimIcon(DualSimSettings.SimSlot.SIM1));
            case MAKE_CALL_SIM2:  return new BitmapDrawable(XPhoneApp.getContext().getResources(), DualSimSettings.getSimIcon(DualSimSettings.SimSlot.SIM2));
            case MAKE_CALL_SIM3:  return new BitmapDrawable(XPhoneApp.getContext().getResources(), DualSimSettings.getSimIcon(DualSimSettings.SimSlot.SIM3));
        }
        if (icon != null) {
            icon.setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);
        }
        return icon;
    }

    /**
     * Uses the same cases as getSortOrderName, but with display-name labels.
     */
    public static String getDisplayNameLabel(NameFormat displayNameOrder) {
        int id = 0;
        switch (displayNameOrder) {
            case LAST_FIRST:  id = R.string.prefs_contacts_display_name_0; break;
            case FIRST_LAST:  id = R.string.prefs_contacts_display_name_1; break;
            case DEFAULT_NAME:  id = R.string.prefs_contacts_display_name_3; break;
            case LAST_FIRST_NICKNAME:  id = R.string.prefs_contacts_display_name_last_first_nickname; break;
            case FIRST_LAST_NICKNAME:  id = R.string.prefs_contacts_display_name_first_last_nickname; break;
            case DEFAULT_NAME_NICKNAME:  id = R.string.prefs_contacts_display_name_default_nickname; break;
        }
        return XPhoneApp.getContext().getString(id);
    }

    /**
     * Contact tap and swipe changes report CONTACTS rather than PHONEPAD.
     */
    public static void setContactsShortTap(TapAction action) {
        if (contactsShortTap != action) {
            contactsShortTap = action;
            notifyListeners(ChangeType.CONTACTS);
        }
    }

    /**
     * The contact swipe setters also set XPhoneActivity.finishPending, as the history swipe
     * setters do.
     */
    public static void setContactsSwipeRight(SwipeAction value) {
        if (contactsSwipeRight != value) {
            contactsSwipeRight = value;
            notifyListeners(ChangeType.CONTACTS);
            XPhoneActivity.finishPending = true;
        }
    }

    /**
     * Reads the flag through the singleton, creating it if no object exists yet.
     */
    public static boolean isFullScreen() {
        return getInstance().isFlagEnabled(Flag.FULL_SCREEN);
    }

    public static void setContactsDoubleTap(TapAction action) {
        if (contactsDoubleTap != action) {
            contactsDoubleTap = action;
            notifyListeners(ChangeType.CONTACTS);
        }
    }

    public static void setContactsSwipeLeft(SwipeAction value) {
        if (contactsSwipeLeft != value) {
            contactsSwipeLeft = value;
            notifyListeners(ChangeType.CONTACTS);
            XPhoneActivity.finishPending = true;
        }
    }

    public static boolean isHideCallRelocation() {
        return getInstance().isFlagEnabled(Flag.HIDE_CALLRELOCATION);
    }

    public static void setContactsLongPress(TapAction action) {
        if (contactsLongPress != action) {
            contactsLongPress = action;
            notifyListeners(ChangeType.CONTACTS);
        }
    }

    /**
     * The second language counts as enabled for any value except NONE. This controls the secondary
     * keypad letters and the Korean check in onSave and onLoaded.
     */
    public static boolean isSecondLanguageEnabled() {
        return getSecondaryLanguage() != LanguageHelper.Language.NONE;
    }

    public static DtmfStrength getDtmfStrength() {
        return dtmfStrength;
    }

    /**
     * NONE and NORMAL both give 65, SILENT gives 40 and LOUD gives 90. NONE is handled like NORMAL
     * here, so muting has to be decided by the caller from getDtmfStrength.
     */
    public static int getDtmfVolume() {
        int result = 65;
        switch(dtmfStrength) {
            case SILENT:
                result = 40;
                break;
            case LOUD:
                result = 90;
                break;
        }
        return result;
    }

    public static VibraStrength getVibraStrength() {
        return vibraStrength;
    }

    public static DialpadSize getDialpadSize() {
        return dialpadSize;
    }

    /**
     * Returns the live set, so changing it directly bypasses setPhonepadSearchFields and its
     * notification.
     */
    public static TreeSet<ContactSearch.SearchField> getPhonepadSearchFields() {
        return phonepadSearchFields;
    }

    /**
     * Returns displayNameOrder, not defaultSortOrder; the search configuration passes both values
     * to ContactSearch.
     */
    public static NameFormat getSortOrder() {
        return displayNameOrder;
    }

    public static DualSimSettings.SwapMode getDualSimSelection() {
        return dualSimSelection;
    }

    /**
     * Reads instance without creating it, so it throws NullPointerException if getInstance has not
     * run yet.
     */
    public static String getUiLanguage() {
        return instance.uiLanguage;
    }

    public static NameFormat getDefaultSortOrder() {
        return defaultSortOrder;
    }

    public static Language getPrimaryLanguage() {
        return primaryLanguage;
    }

    public static Language getSecondaryLanguage() {
        return secondaryLanguage;
    }

    /**
     * Returns the live set, which holds the initDefaults fields; the contacts search configuration
     * is built from it.
     */
    public static TreeSet<ContactSearch.SearchField> getContactsSearchFields() { return contactsSearchFields; }

    /**
     * Returns the live list. Edits made through it skip the change check in setPhoneFormats and
     * notify no listener.
     */
    public static ArrayList<String> getPhoneFormats() {
        return phoneFormats;
    }

    public static ItemSize getItemSize() {
        return itemSize;
    }

    public static TapAction getPhonepadShortTap() {
        return phonepadShortTap;
    }

    public static TapAction getPhonepadDoubleTap() {
        return phonepadDoubleTap;
    }

    public static TapAction getPhonepadLongPress() {
        return phonepadLongPress;
    }

    public static SwipeAction getHistorySwipeLeft() {
        return historySwipeLeft;
    }

    public static SwipeAction getHistorySwipeRight() {
        return historySwipeRight;
    }

    public static TapAction getContactsShortTap() {
        return contactsShortTap;
    }

    public static SwipeAction getContactsSwipeLeft() {
        return contactsSwipeLeft;
    }

    public static SwipeAction getContactsSwipeRight() {
        return contactsSwipeRight;
    }

    public static TapAction getContactsDoubleTap() {
        return contactsDoubleTap;
    }

    public static TapAction getContactsLongPress() {
        return contactsLongPress;
    }

    /**
     * Returns the live set, so direct edits skip setEnabledGestures and its notification.
     */
    public static HashSet<Gesture> getEnabledGestures() {
        return enabledGestures;
    }

    /**
     * Only CONTACTS switches to the contacts icon; NONE and PHONE both use the phone icon.
     */
    public static int getNotifyIconRes() {
        int id = R.drawable.icon_phone_notify;
        switch (defaultScreen) {
            case CONTACTS: {
                id = R.drawable.icon_contacts_notify;
                break;
            }
        }
        return id;
    }

    public static DefaultScreen getDefaultScreen() {
        return defaultScreen;
    }

    /**
     * PHONE and CONTACTS have their own labels; NONE and every other value use the "none" label.
     */
    public static String getDefaultScreenTitle() {
        int id = R.string.prefs_default_screen_none;
        switch (defaultScreen) {
            case PHONE: {
                id = R.string.prefs_default_screen_phone;
                break;
            }
            case CONTACTS: {
                id = R.string.prefs_default_screen_contacts;
                break;
            }
        }
        return XPhoneApp.getContext().getString(id);
    }

    /**
     * Uses the same mapping as getDefaultScreenTitle, except that NONE gives the application name.
     */
    public static String getAppTitle() {
        int id = R.string.app_name;
        switch (defaultScreen) {
            case PHONE: {
                id = R.string.prefs_default_screen_phone;
                break;
            }
            case CONTACTS: {
                id = R.string.prefs_default_screen_contacts;
                break;
            }
        }
        return XPhoneApp.getContext().getString(id);
    }

    /**
     * Empty: resetting keeps the in-memory values as they are.
     */
    @Override
    public void onReset() {}

    @Override
    public void onSave(final SharedPreferences.Editor e) {
        saving = false;
        // Keys run "Flag.00", "Flag.01" and so on. Locale.US keeps the digits ASCII so they match
        // on load, and an index above 99 gets three digits and stays unique.
        for(int i = 0; i < flags.length; i++) {
            e.putBoolean(String.format(Locale.US, "Flag.%02d", i), flags[i]);
        }

        DualSimSettings.saveSettings(e);
        e.putInt("s_d_ss", dualSimSelection.ordinal());
        e.putLong("s_osct", syncTime);
        e.putInt("s_sale", statCounter);
        // The theme is stored as a package name plus a palette index; onLoad reads both and passes
        // them to ThemeManager.applyPackageByName.
        e.putString("s_t", ThemeManager.getCurrentPackage().getPackageName());
        e.putInt("s_tp", ThemeManager.getPaletteIndex());
        e.putInt("s_c_cpn", contactCallerNameMode.ordinal());
        e.putInt("s_p_cpn", phonepadCallerNameMode.ordinal());
        //---
        e.putInt("s_c_ppt", photoPosition.ordinal());
        e.putInt("s_li_s", itemSize.ordinal());
        e.putInt("s_c_ds", dataSource.ordinal());
        e.putInt("s_a_t", labelType.ordinal());
        e.putString("s_a_txt", label);
        //---
        e.putInt("s_p_vibra_strength", vibraStrength.ordinal());
        e.putInt("s_p_dtmf_strength", dtmfStrength.ordinal());
        e.putInt("phonepad_short_tap", phonepadShortTap.ordinal());
        e.putInt("s_p_d_t", phonepadDoubleTap.ordinal());
        e.putInt("phonepad_long_press", phonepadLongPress.ordinal());
        e.putInt("contacts_short_tap", contactsShortTap.ordinal());
        e.putInt("s_c_d_t", contactsDoubleTap.ordinal());
        e.putInt("contacts_long_press", contactsLongPress.ordinal());
        e.putInt("s_c_sl", contactsSwipeLeft.ordinal());
        e.putInt("s_c_sr", contactsSwipeRight.ordinal());
        e.putInt("s_h_sl", historySwipeLeft.ordinal());
        e.putInt("s_h_sr", historySwipeRight.ordinal());
        e.putInt("dialpad_size", dialpadSize.ordinal());
        e.putInt("caller_id", callerId);
        e.putInt("s_c_pntdl", phoneNumberDisplayLimit);
        //---
        e.putInt("t9lang_primary", primaryLanguage.ordinal());
        e.putInt("t9lang_secondary", secondaryLanguage.ordinal());
        e.putInt("default_sort_oder", defaultSortOrder.ordinal());
        e.putInt("s_c_dn", displayNameOrder.ordinal());
        e.putInt("s_g_ds", defaultScreen.ordinal());
        //---
        for (int i = 0; i < vibraEnabled.length; i++) {
            e.putBoolean(String.format(Locale.US, "%s.%02d", "vibra", i), vibraEnabled[i]);
        }
        //---
        for (int i = 0; i < phoneFormats.size(); i++) {
            e.putString(String.format(Locale.US, "%s.%02d", "s_phone_format", i), phoneFormats.get(i));
        }
        // Search fields go out in TreeSet order with zero-padded keys. Gestures use the unpadded
        // "s_cc2" prefix. Both are read back until the first missing key.
        int i = 0;
        for (ContactSearch.SearchField f : phonepadSearchFields) {
            e.putInt(String.format(Locale.US, "%s.%02d", "s_t9c_fg", i), f.ordinal());
            i++;
        }
        i = 0;
        for (Gesture g : enabledGestures) {
            e.putInt("s_cc2" + i, g.ordinal());
            i++;
        }
        e.putString("s_g_uil", uiLanguage);

        // Save accounts
        ContactData.saveAccounts(e);

        // Twelve labels in keypad order: each digit 0 to 9 followed by its primary-language
        // letters and, when a second language is enabled, its secondary letters, then "*" and "#".
        String[] numberLabels = {
                "0" + AppSettings.getKeyLetters(0, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(0, false, true) : ""),
                "1" + AppSettings.getKeyLetters(1, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(1, false, true) : ""),
                "2" + AppSettings.getKeyLetters(2, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(2, false, true) : ""),
                "3" + AppSettings.getKeyLetters(3, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(3, false, true) : ""),
                "4" + AppSettings.getKeyLetters(4, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(4, false, true) : ""),
                "5" + AppSettings.getKeyLetters(5, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(5, false, true) : ""),
                "6" + AppSettings.getKeyLetters(6, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(6, false, true) : ""),
                "7" + AppSettings.getKeyLetters(7, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(7, false, true) : ""),
                "8" + AppSettings.getKeyLetters(8, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(8, false, true) : ""),
                "9" + AppSettings.getKeyLetters(9, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(9, false, true) : ""),
                "*",
                "#"
        };
        // The Korean argument is true when the primary language is Korean, or when an enabled
        // secondary language is Korean. The phonepad configuration uses the phonepad fields and
        // PHONEPAD_* flags; the contacts configuration below uses the contacts fields and
        // CONTACTS_* flags.
        ContactSearch.setSearchConfigWithKeypad(7, getPhoneFormats(),
            getDefaultSortOrder(), getSortOrder(), numberLabels,
            getPrimaryLanguage() == Language.KOREAN || (isSecondLanguageEnabled() && getSecondaryLanguage() == Language.KOREAN),
            getPhonepadSearchFields(),
            isFlagEnabled(Flag.PHONEPAD_SEARCH_FIRST_LETTER),
            isFlagEnabled(Flag.PHONEPAD_SEARCH_ADVANCED)
        );
        ContactSearch.setSearchConfig(7, getPhoneFormats(), getDefaultSortOrder(), getSortOrder(), getContactsSearchFields(), isFlagEnabled(Flag.CONTACTS_SEARCH_FIRST_LETTER), isFlagEnabled(Flag.CONTACTS_SEARCH_ADVANCED)
        );
    }

    @Override
    public void onLoad(final SharedPreferences p) {
        // General Preferences
        final String theme = p.getString("s_t", "");
        final int index = p.getInt("s_tp", -1);

        // Flags
        for (int i = 0; i < flags.length; i++) {
            // The DUAL_SIM_USE_ASSOC_* defaults read _DUAL_SIM_USE_RULES. That flag has a smaller
            // ordinal, so when this object is the singleton its stored value is already in place
            // by the time the loop reaches them.
            flags[i] = p.getBoolean(String.format(Locale.US, "Flag.%02d", i), defaultFlag(i));
        }
        loadPreferences(p);
        DualSimSettings.loadSettings(p);
        // Passing false applies the stored language without a LANGUAGE notification; the locale
        // and marks are still updated when the value differs.
        setUiLanguage(p.getString("s_g_uil", ""), false);
        // Skin
        ThemeManager.applyPackageByName(theme, index);
        ContactData.loadAccounts(p);
    }

    /**
     * TextUtils.equals also handles null values. A changed value sets the application locale,
     * optionally notifies LANGUAGE listeners, and reloads marks for the new locale. An unchanged
     * value does nothing.
     */
    public void setUiLanguage(final String value, final boolean notify) {
        if (!TextUtils.equals(value, uiLanguage)) {
            uiLanguage = value;
            AppUtils.setLocale(XPhoneApp.getContext(), uiLanguage);
            if (notify) {
                notifyListeners(languageCategory);
            }
            MarkManager.reloadMarks(XPhoneApp.getContext());
        }
    }

    /**
     * Indexes the array directly, so an ordinal outside Flag's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isFlagSet(final int ordinal) { return flags[ordinal]; }

    /**
     * Returns true only when the stored value changed, and only then notifies FLAGS and marks a
     * pending save.
     */
    public boolean setFlag(final int ordinal, final boolean value) {
        boolean result;
        if (flags[ordinal] != value) {
            flags[ordinal] = value;
            notifyListeners(defaultCategory);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Uses the ordinal of whatever enum is passed. A constant from another enum therefore reaches
     * the Flag with the same ordinal, so only Flag values belong here.
     */
    public boolean setFlag(final Enum<?> flag, final boolean value) {
        return setFlag(flag.ordinal(), value);
    }

    @Override
    public void onLoaded() {
        // Rebuilds the keypad labels exactly as onSave does, so ContactSearch matches the settings
        // that were just loaded.
        String[] numberLabels = {
                "0" + AppSettings.getKeyLetters(0, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(0, false, true) : ""),
                "1" + AppSettings.getKeyLetters(1, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(1, false, true) : ""),
                "2" + AppSettings.getKeyLetters(2, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(2, false, true) : ""),
                "3" + AppSettings.getKeyLetters(3, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(3, false, true) : ""),
                "4" + AppSettings.getKeyLetters(4, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(4, false, true) : ""),
                "5" + AppSettings.getKeyLetters(5, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(5, false, true) : ""),
                "6" + AppSettings.getKeyLetters(6, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(6, false, true) : ""),
                "7" + AppSettings.getKeyLetters(7, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(7, false, true) : ""),
                "8" + AppSettings.getKeyLetters(8, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(8, false, true) : ""),
                "9" + AppSettings.getKeyLetters(9, true, true) + (isSecondLanguageEnabled() ? AppSettings.getKeyLetters(9, false, true) : ""),
                "*",
                "#"
        };
        ContactSearch.setSearchConfigWithKeypad(7, getPhoneFormats(),
                getDefaultSortOrder(), getSortOrder(), numberLabels,
                getPrimaryLanguage() == Language.KOREAN || (isSecondLanguageEnabled() && getSecondaryLanguage() == Language.KOREAN),
                getPhonepadSearchFields(),
                isFlagEnabled(Flag.PHONEPAD_SEARCH_FIRST_LETTER),
                isFlagEnabled(Flag.PHONEPAD_SEARCH_ADVANCED)
        );
        ContactSearch.setSearchConfig(7, getPhoneFormats(), getDefaultSortOrder(), getSortOrder(), getContactsSearchFields(), isFlagEnabled(Flag.CONTACTS_SEARCH_FIRST_LETTER), isFlagEnabled(Flag.CONTACTS_SEARCH_ADVANCED)
        );
        // Init data
        ContactData.getInstance().setLabelResources(R.string.contacts_display_phone, R.string.contacts_display_phone_desc, R.string.contacts_display_sim, R.string.contacts_display_sim_desc);
        XPhoneApp.setSettingsLoaded(true);
    }

    /**
     * The flags in the first group default to true; three are computed; any Flag not named here
     * defaults to false. For example, HISTORY_24_HOUR_FORMAT follows the system 12/24-hour setting
     * until a value is stored.
     */
    protected boolean defaultFlag(final int ordinal) {
        boolean result = true;
        switch (Flag.values()[ordinal]) {
            case VIBRATION:
            case SWAP_CONTACTS:
            case DIALPAD_CLEAR_BY_BACK:
            case DIALPAD_AUTOHIDE_HEADER:
            case DIALPAD_FORMAT_FILTER:
            case T9_USE_CALL_LOG:
            case T9_USE_CALL_LOG_FREQUENCY:
            case PHONEPAD_SEARCH_FIRST_LETTER:
            case PHONEPAD_SEARCH_ADVANCED:
            case CONTACTS_SEARCH_ADVANCED:
            case CONTACTS_SEARCH_FIRST_LETTER:
            case HISTORY_CLEAR_MISSED_CALLS:
            case HISTORY_GROUP_BY_DATE:
            case _HISTORY_GROUP_BY_CONTACT:
            case SCREENS_SCROLL_CIRCULARLY:
            case CONTACTS_SHOW_ORGANIZATION:
            case CONTACTS_SHOW_AVATAR:
            case CONTACTS_SHOW_PHONE_NUMBER:
            case PHONE_SHOW_PHONE_NUMBER:
            case PHONE_SHOW_ORGANIZATION:
            case SEND_CRASH_LOG:
            case MY_FAVORITES:
            case HIDE_CALLRELOCATION:
            case CONTACTS_SEARCH_GROUP_BY_FIELD:
            case CONTACTS_CLEAR_BY_BACK:
            case CONTACTS_WITH_PHONES:
            case DUAL_SIM_SHOW_TOAST:
            case _DUAL_SIM_USE_RULES:
            case DUAL_SIM_FIRST_INITIALIZATION:
            case DUAL_SIM_AVAILABLE_ON_DEVICE:
            case HISTORY_SHOW_COUNT_OF_CALLS:
            case CONTACTS_DISPLAY_ONLY_PRIMARY_PHONE:
                break;
            case T9_LANG_ALTERNATIVE:
                // True when the languages differ. With initDefaults on a "ru" device, primary
                // RUSSIAN and secondary ENGLISH give true; on an English device both are ENGLISH
                // and the result is false.
                result = !(secondaryLanguage == primaryLanguage);
                break;
            case DUAL_SIM_USE_ASSOC_CONTACTS:
            case DUAL_SIM_USE_ASSOC_MASKS:
                // Follows _DUAL_SIM_USE_RULES, which itself defaults to true, so both flags start
                // true unless that flag is stored false.
                result = getInstance().isFlagEnabled(Flag._DUAL_SIM_USE_RULES);
                break;
            case HISTORY_24_HOUR_FORMAT:
                result = DateFormat.is24HourFormat(XPhoneApp.getContext());
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public boolean isFlagEnabled(final Enum<?> flag) { return isFlagSet(flag.ordinal()); }

    @Override
    public void onUpgrade() {
        // Reloads everything through onLoad from the "Settings" preferences file; mode 0 is
        // Context.MODE_PRIVATE.
        onLoad(XPhoneApp.getContext().getSharedPreferences("Settings", 0));
    }

    /**
     * NONE gives 0, SHORT 20, NORMAL 25 and LONG 30, taken from the current vibraStrength.
     */
    public long getVibraDuration() {
        long result = 0;
        switch (vibraStrength) {
            case SHORT:
                result = 20;
                break;
            case NORMAL:
                result = 25;
                break;
            case LONG:
                result = 30;
                break;
        }
        return result;
    }

    /**
     * Each ordinal is both the index into flags and the number in its "Flag.NN" key. Reordering or
     * removing constants makes stored values apply to other flags, so new flags belong at the end;
     * defaultFlag gives each one its starting value.
     */
    public enum Flag {
        _KEEP_IN_MEMORY_ALARM,
        _SHOW_DETAILS_BY_CLICK,
        _SHOW_STATUS_ICON,

        SHOW_FACES_TYPE_ICON,
        _LICENSE_CHECKED,
        CONTACTS_SEARCH_IN_HIDED_CONTACTS,

        VIBRATION,
        SWAP_CONTACTS,
        FULL_SCREEN,
        HIDE_APPLICATION,
        SHORTCUTS_INVERSE,
        KEEP_IN_MEMORY,
        _MY_PHONEPAD,

        // T9 Search
        T9_LANG_ALTERNATIVE,
        T9_USE_CALL_LOG,
        T9_USE_CALL_LOG_FREQUENCY,

        // Контакты
        CONTACTS_SEARCH_ADVANCED,
        CONTACTS_SEARCH_FIRST_LETTER,

        // Смещение панели набора
        DIALPAD_AUTOHIDE_DIALPAD,
        DIALPAD_HIDE_BY_BACK,
        DIALPAD_AUTOHIDE_HEADER,
        DIALPAD_FORMAT_FILTER,
        _DIALPAD_SAVE_FILTER_ON_EXIT,
        _DIALPAD_DTMF_FEEDBACK,

        // История вызовов
        HISTORY_GROUP_BY_DATE,
        _HISTORY_GROUP_BY_CONTACT,
        HISTORY_SHOW_COUNT_OF_CALLS,

        // Вкладки для телефонии
        SCREENS_SCROLL_CIRCULARLY,

        // Отображение контактов
        CONTACTS_SHOW_ORGANIZATION,
        CONTACTS_SHOW_AVATAR,
        CONTACTS_SHOW_PHONE_NUMBER,
        CONTACTS_WITH_PHONES,
        _MY_CONTACTS,

        HISTORY_HIGHLIGHT_MISSED_CALLS,
        HISTORY_CLEAR_MISSED_CALLS,

        HISTORY_24_HOUR_FORMAT,

        PHONEPAD_SEARCH_ADVANCED,
        PHONEPAD_SEARCH_FIRST_LETTER,

        SEND_CRASH_LOG,
        CONTACTS_SEARCH_SORT_BY_NAME,
        CONTACTS_SEARCH_GROUP_BY_FIELD,
        DIALPAD_CLEAR_BY_BACK,
        MY_FAVORITES,
        CONTACTS_CLEAR_BY_BACK,
        CONTACTS_KEYBOARD_AUTOSHOW,
        _KEEP_IN_MEMORY_ALARM_,

        DUAL_SIM_SHOW_TOAST,
        _DUAL_SIM_USE_RULES,
        DUAL_SIM_HISTORY_INVERSE,
        DUAL_SIM_SWAP,
        _DUAL_SIM_AVAILABLE_ON_DEVICE,
        _DUAL_SIM_FIRST_INITIALIZATION,

        DUAL_SIM_AVAILABLE_ON_DEVICE,
        DUAL_SIM_FIRST_INITIALIZATION,

        PHONE_SHOW_PHONE_NUMBER,
        PHONE_SHOW_ORGANIZATION,
        CONTACTS_DISPLAY_ONLY_PRIMARY_PHONE,
        CATCH_EMERGENCY_PHONES,
        HISTORY_REVERSE,
        DUAL_SIM_SYSTEM_INTEGRATION,
        DUAL_SIM_USE_ASSOC_CONTACTS,
        DUAL_SIM_USE_ASSOC_MASKS,
        DEVELOPER_MODE,

        DUAL_SIM_USER,
        MISSED_CALLS_USER_FEEDBACK,
        HIDE_CALLRELOCATION,
        CALL_RECORDER_ENABLE,

        CREATE_CONTACTS_SHORTCUT,
        BLOCK_UNKNOWN_NUMBER,
        CREATE_FAVORITE_SHORTCUT
    }

    // -------------------------------------------------------------------------------------
    // ENUMERATIONS
    // -------------------------------------------------------------------------------------
    public enum ItemSize {
        /**
         * Stored by ordinal under "s_li_s", so the declared order matters. SIZE_090 comes after
         * SIZE_125, so ordinals do not follow size; getItemScale gives the actual factor.
         */
        SIZE_100,
        SIZE_110,
        SIZE_125,
        SIZE_090,
        SIZE_150
    }
}
