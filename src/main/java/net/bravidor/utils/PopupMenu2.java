/*
 * PopupMenu2 builds the choices for a popup as a list of (id, label) rows, each paired with the
 * object the menu is about. Every static factory creates an instance, stores that object as an
 * opaque tag, and appends rows in display order. Many factories then mark the current value by
 * matching an id. Callers show getLabels, turn a picked row index into an action id with
 * getItemId, and get the subject back with getTag. Ids are either small fixed integers or enum
 * ordinals, and one id can mean different things in different menus, so a caller must read the id
 * against the factory that built the menu.
 */
package net.bravidor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.calllog.CallLogGroup;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.calllog.CallRecord;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.Contact.ContactEntry;
import net.bravidor.calllog.Contact.DataKind;
import net.bravidor.calllog.Contact.EmailEntry;
import net.bravidor.calllog.Contact.NameFormat;
import net.bravidor.calllog.Contact.PhoneEntry;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimMode;
import net.bravidor.engine.DualSimSettings.SwapMode;
import net.bravidor.engine.theme.ThemeItem;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.FontManager.FontSize;
import net.bravidor.settings.LanguageHelper;
import net.bravidor.settings.LanguageHelper.Language;
import net.bravidor.settings.Settings2;
import net.bravidor.settings.Settings2.DefaultScreen;
import net.bravidor.settings.Settings2.SwipeAction;
import net.bravidor.settings.Settings2.DialpadSize;
import net.bravidor.settings.Settings2.ItemSize;
import net.bravidor.settings.Settings2.TapAction;
import net.bravidor.settings.Settings2.VibraStrength;
import net.bravidor.settings.SpeedDial;

public class PopupMenu2 {
    /**
     * One row of the menu: the action or value id handed back to the caller, and the text shown
     * for it. A row's position in items is its index for getSelected, getItemId and getLabels.
     */
    class Item {
        int id;
        String label;

        public Item(int id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    /**
     * Rows in display order; this order is the only link between a label's position in getLabels
     * and its id.
     */
    private ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Row index, not an id; -1 means no row is marked. It is package-visible, so the language
     * factories set it directly instead of going through selectItemById.
     */
    int selected = -1;
    /**
     * The subject of the menu (field index, record, contact, theme, preference view id), returned
     * unchanged by getTag.
     */
    private Object tag;


    /**
     * Two fixed actions for a phone format field, ids 27 and 28; the tag is the field id.
     */
    public static PopupMenu2 createPhoneFormatMenu(Integer field_id, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(field_id);
        popup.addItem(27, context.getString(R.string.item_phone_format_duplicate));
        popup.addItem(28, context.getString(R.string.item_phone_format_delete));

        return popup;
    }

    /**
     * Ids are TapAction ordinals, so a chosen id maps straight back to a TapAction. The per-SIM
     * rows are added only while dual SIM is active, and the third SIM row only if it is also
     * enabled. If the current action names a row that is absent (for example a SIM action with
     * dual SIM off), selectItemById finds nothing and selected stays -1.
     */
    public static PopupMenu2 createCallActionMenu(Integer id, Context context, Enum<?> action) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);
        popup.addItem(TapAction.NONE.ordinal(), Settings2.getTapActionName(TapAction.NONE));
        popup.addItem(TapAction.MAKE_CALL.ordinal(), Settings2.getTapActionName(TapAction.MAKE_CALL));

        if (DualSimSettings.isDualSimActive()) {
            popup.addItem(TapAction.MAKE_CALL_SIM.ordinal(), Settings2.getTapActionName(TapAction.MAKE_CALL_SIM));
            popup.addItem(TapAction.MAKE_CALL_SIM1.ordinal(), Settings2.getTapActionName(TapAction.MAKE_CALL_SIM1));
            popup.addItem(TapAction.MAKE_CALL_SIM2.ordinal(), Settings2.getTapActionName(TapAction.MAKE_CALL_SIM2));
            if (DualSimSettings.isSimThreeEnabled())
                popup.addItem(TapAction.MAKE_CALL_SIM3.ordinal(), Settings2.getTapActionName(TapAction.MAKE_CALL_SIM3));
        }

        popup.addItem(TapAction.SEND_MESSAGE.ordinal(), Settings2.getTapActionName(TapAction.SEND_MESSAGE));
        popup.addItem(TapAction.OPEN_CONTACT.ordinal(), Settings2.getTapActionName(TapAction.OPEN_CONTACT));
        // id is unboxed for these comparisons, so a null id throws NullPointerException; history
        // is offered only for call log, favorite and group contact list items.
        if (id == R.id.calllog_item || id == R.id.favorites_item || id == R.id.group_contact_item) {
            popup.addItem(TapAction.OPEN_HISTORY.ordinal(), Settings2.getTapActionName(TapAction.OPEN_HISTORY));
        }
        popup.addItem(TapAction.OPEN_POPUP_MENU.ordinal(), Settings2.getTapActionName(TapAction.OPEN_POPUP_MENU));
        // Must run after every row is added, because selectItemById only searches rows already in
        // the list.
        popup.selectItemById(action.ordinal());
        return popup;
    }

    /**
     * The rows depend on the field's position and kind. Example: field_id 0 with is_phone true
     * gives Duplicate, Change; field_id 2 with is_phone false gives Duplicate, Change, Delete, Up,
     * Down. A null field_id throws when unboxed.
     */
    public static PopupMenu2 createPriorityMenu(Integer field_id, Context context, boolean is_phone) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(field_id);
        popup.addItem(30, context.getString(R.string.item_phone_format_duplicate));
        popup.addItem(31, context.getString(R.string.item_phone_format_change));
        // Delete is withheld only for the first field of a phone.
        if (field_id != 0 || !is_phone)
            popup.addItem(32, context.getString(R.string.item_phone_format_delete));

        // Moving up needs a field above, so the first field (index 0) never gets it.
        if (field_id > 0)
            popup.addItem(33, context.getString(R.string.item_phone_format_priority_up));
        // Moving down is offered only for fields that are not phones, whatever their position.
        if (!is_phone)
            popup.addItem(34, context.getString(R.string.item_phone_format_priority_down));

        return popup;
    }

    /**
     * Change and Delete for a single value; the tag is the value string itself rather than an
     * index.
     */
    public static PopupMenu2 createValueMenu(String number, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(number);
        popup.addItem(25, context.getString(R.string.item_phone_format_change));
        popup.addItem(26, context.getString(R.string.item_phone_format_delete));

        return popup;
    }

    /**
     * Message and Delete call for one call log record, which becomes the tag.
     */
    public static PopupMenu2 createCallLogMenu(CallRecord cl, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(cl);
        popup.addItem(1, context.getString(R.string.item_options_menu_message));
        popup.addItem(12, context.getString(R.string.item_options_menu_delete_call));

        return popup;
    }

    /**
     * Only the first record of the group decides the items, and its phone number is the key for the
     * blacklist lookup.
     */
    public static PopupMenu2 createCallDetailsMenu(CallLogGroup cl, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(cl);

        CallRecord r = cl.getFirstRecord();
        // The blacklist state decides whether id 10 (add and report) or id 11 (remove) is offered
        // further down.
        boolean blocked = BlackListStore.getInstance(context).isBlocked(r.getPhoneNumber());

        // With no contact, the number is treated as unknown and the menu offers Save in place
        // of Open and Edit contact. The remaining items are the same in both branches.
        if (r.getGroup() == null) {
            popup.addItem(2, context.getString(R.string.item_options_menu_save));
            popup.addItem(1, context.getString(R.string.item_options_menu_message));
            popup.addItem(4, context.getString(R.string.item_options_menu_history));
            popup.addItem(6, context.getString(R.string.item_options_menu_edit_and_call));
            // Copy is offered only when there is a phone number to copy.
            if (!TextUtils.isEmpty(r.getPhoneNumber()))
                popup.addItem(7, context.getString(R.string.item_options_calllog_copy));
            popup.addItem(8, context.getString(R.string.item_options_menu_send_contact));
            popup.addItem(9, context.getString(R.string.menu_details_contact_appointment));
            if (!blocked)
                popup.addItem(10, context.getString(R.string.item_options_menu_add_blacklist_and_report));
            else
                popup.addItem(11, context.getString(R.string.item_options_menu_remove_blacklist));
            popup.addItem(12, context.getString(R.string.item_options_menu_delete_call));
        } else {
            // A known contact replaces Save (id 2) with Open contact (id 3) and Edit contact (id
            // 5) at the top.
            popup.addItem(3, context.getString(R.string.item_options_menu_contact));
            popup.addItem(5, context.getString(R.string.item_options_menu_edit_contact));
            popup.addItem(1, context.getString(R.string.item_options_menu_message));
            popup.addItem(4, context.getString(R.string.item_options_menu_history));
            popup.addItem(6, context.getString(R.string.item_options_menu_edit_and_call));
            if (!TextUtils.isEmpty(r.getPhoneNumber()))
                popup.addItem(7, context.getString(R.string.item_options_calllog_copy));
            popup.addItem(8, context.getString(R.string.item_options_menu_send_contact));
            popup.addItem(9, context.getString(R.string.menu_details_contact_appointment));
            if (!blocked) {
                popup.addItem(10, context.getString(R.string.item_options_menu_add_blacklist_and_report));
            } else {
                popup.addItem(11, context.getString(R.string.item_options_menu_remove_blacklist));
            }
            popup.addItem(12, context.getString(R.string.item_options_menu_delete_call));
        }
        return popup;
    }

    /**
     * Copy (id 7) is always first. Phone entries add id 29 and email entries add id 36; other
     * kinds get only Copy. The label switches between set-as-main and reset, but the id stays the
     * same, so the handler must check entry.isPrimary() on the tag to know which one was meant.
     */
    public static PopupMenu2 createEntryMenu(ContactEntry entry, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(entry);
        popup.addItem(7, context.getString(R.string.item_options_menu_copy));
        entry.getKind();
        if (entry instanceof PhoneEntry) {
            if (!entry.isPrimary())
                popup.addItem(29, context.getString(R.string.item_details_field_main_phone));
            else
                popup.addItem(29, context.getString(R.string.item_details_field_main_phone_reset));
        } else if (entry instanceof EmailEntry) {
            if (!entry.isPrimary())
                popup.addItem(36, context.getString(R.string.item_details_field_main_email));
            else
                popup.addItem(36, context.getString(R.string.item_details_field_main_email_reset));
        }
        return popup;
    }

    /**
     * getEntries may return null for a contact with no phones, so each phone-dependent row checks
     * for null before size.
     */
    public static PopupMenu2 createContactMenu(Contact cl, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(cl);
        popup.addItem(3, context.getString(R.string.item_options_menu_contact));
        popup.addItem(5, context.getString(R.string.item_options_menu_edit_contact));

        List<ContactEntry> phones = cl.getEntries(DataKind.PHONE);
        if (phones != null && phones.size() != 0) {
            // Message needs at least one phone.
            popup.addItem(1, context.getString(R.string.item_options_menu_message));
        }
        // "Edit and call" needs a single phone or a primary one among several
        if (phones != null) {
            // Example: one phone gives true at once; three phones with one primary gives true in
            // the loop; three phones with none primary, or an empty list, gives false and the row
            // is left out.
            boolean canEditAndCall = phones.size() == 1;
            if (!canEditAndCall) {
                for (ContactEntry e : phones) {
                    if (e.isPrimary()) {
                        canEditAndCall = true;
                        break;
                    }
                }
            }
            if (canEditAndCall) {
                popup.addItem(6, context.getString(R.string.item_options_menu_edit_and_call));
            }
        }
        popup.addItem(8, context.getString(R.string.item_options_menu_send_contact));
        popup.addItem(9, context.getString(R.string.menu_details_contact_appointment));

        // Blacklist rows appear only when the contact has phones, and the state is checked for the
        // whole contact rather than for one number.
        if (phones != null && phones.size() != 0) {
            if (!BlackListStore.getInstance(context).isContactBlocked(cl))
                popup.addItem(10, context.getString(R.string.item_options_menu_add_blacklist));
            else
                popup.addItem(11, context.getString(R.string.item_options_menu_remove_blacklist));
        }

        // Delete contact is always the last row, whatever came before.
        popup.addItem(13, context.getString(R.string.item_options_menu_delete_contact));

        return popup;
    }

    /**
     * Open contact, Message and Unfavorite, with the favorite's call log info as the tag.
     */
    public static PopupMenu2 createFavoriteMenu(CallLogInfo info, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(info);
        popup.addItem(3, context.getString(R.string.item_options_menu_contact));
        popup.addItem(1, context.getString(R.string.item_options_menu_message));
        popup.addItem(17, context.getString(R.string.unfavorite));

        return popup;
    }

    /**
     * Message, Email and Ringtone need members, so an empty group shows only Add contact, Rename
     * and Delete. getItems must not return null here.
     */
    public static PopupMenu2 createGroupMenu(ContactGroup ci, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(ci);
        if (ci.getItems().size() != 0) {
            popup.addItem(1, context.getString(R.string.item_options_menu_message));
            popup.addItem(21, context.getString(R.string.item_options_menu_email));
            popup.addItem(20, context.getString(R.string.item_options_menu_ringtone));
        }
        popup.addItem(22, context.getString(R.string.menu_contacts_contact_add));
        popup.addItem(23, context.getString(R.string.dialog_group_name_edit));
        popup.addItem(24, context.getString(R.string.dialog_group_name_delete));

        return popup;
    }

    /**
     * Activate is hidden for the default theme package, and Uninstall needs a package name. With a
     * null packageName, equals returns false, so Activate shows, and TextUtils.isEmpty returns
     * true, so Uninstall is hidden.
     */
    public static PopupMenu2 createThemeMenu(ThemeItem item, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(item);
        if (!ThemeManager.getDefaultPackage().getPackageName().equals(item.packageName)) {
            popup.addItem(37, context.getString(R.string.pref_plugin_activate));
        }
        popup.addItem(38, context.getString(R.string.btn_rateit));
        if (!TextUtils.isEmpty(item.packageName)) {
            popup.addItem(39, context.getString(R.string.btn_uninstall));
        }

        return popup;
    }

    /**
     * Id 15 means add when the slot is empty and replace when it is filled; the handler tells them
     * apart by looking the slot up again. Remove (id 14) appears only for a filled slot.
     */
    public static PopupMenu2 createSpeedDialMenu(Integer id, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        if (SpeedDial.getInstance().getEntry(id) == null)
            popup.addItem(15, context.getString(R.string.contact_add_to_speed_dial));
        else {
            popup.addItem(15, context.getString(R.string.contact_replace_speed_dial));
            popup.addItem(14, context.getString(R.string.contact_remove_to_speed_dial));
        }

        return popup;
    }

    /**
     * Same layout and selection rules as createCallActionMenu, with SwipeAction ordinals as ids.
     */
    public static PopupMenu2 createDialpadActionMenu(Integer id, Context context, Enum<?> action) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(SwipeAction.NONE.ordinal(), Settings2.getSwipeActionName(SwipeAction.NONE));
        popup.addItem(SwipeAction.MAKE_CALL.ordinal(), Settings2.getSwipeActionName(SwipeAction.MAKE_CALL));

        if (DualSimSettings.isDualSimActive()) {
            popup.addItem(SwipeAction.MAKE_CALL_SIM.ordinal(), Settings2.getSwipeActionName(SwipeAction.MAKE_CALL_SIM));
            popup.addItem(SwipeAction.MAKE_CALL_SIM1.ordinal(), Settings2.getSwipeActionName(SwipeAction.MAKE_CALL_SIM1));
            popup.addItem(SwipeAction.MAKE_CALL_SIM2.ordinal(), Settings2.getSwipeActionName(SwipeAction.MAKE_CALL_SIM2));
            if (DualSimSettings.isSimThreeEnabled())
                popup.addItem(SwipeAction.MAKE_CALL_SIM3.ordinal(), Settings2.getSwipeActionName(SwipeAction.MAKE_CALL_SIM3));
        }

        popup.addItem(SwipeAction.SEND_MESSAGE.ordinal(), Settings2.getSwipeActionName(SwipeAction.SEND_MESSAGE));
        popup.addItem(SwipeAction.OPEN_CONTACT.ordinal(), Settings2.getSwipeActionName(SwipeAction.OPEN_CONTACT));
        // History and Delete are offered only for the phone and dialpad items. This menu has no
        // popup-menu row, unlike the call action menu.
        if (id == R.id.phone_item || id == R.id.dialpad_item) {
            popup.addItem(SwipeAction.OPEN_HISTORY.ordinal(), Settings2.getSwipeActionName(SwipeAction.OPEN_HISTORY));
            popup.addItem(SwipeAction.DELETE.ordinal(), Settings2.getSwipeActionName(SwipeAction.DELETE));
        }

        popup.selectItemById(action.ordinal());
        return popup;
    }

    /**
     * Open contact, Message and Remove from group, with the contact as the tag.
     */
    public static PopupMenu2 createGroupContactMenu(Contact ci, Context context) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(ci);
        popup.addItem(3, context.getString(R.string.item_options_menu_contact));
        popup.addItem(1, context.getString(R.string.item_options_menu_message));
        popup.addItem(18, context.getString(R.string.menu_contacts_contact_remove_from_group));

        return popup;
    }

    /**
     * Each languageEntries pair holds a language code in first and a string resource id in second.
     * Ids are list positions, so they equal row indexes. The row whose code equals the UI language
     * is marked; if several match, the loop keeps overwriting selected and the last one wins.
     */
    public static PopupMenu2 createOptionListMenu(Integer id, Context context) {
        PopupMenu2 popup = new PopupMenu2();
        popup.setTag(id);

        ArrayList<Pair<String, Integer>> dataset = LanguageHelper.languageEntries;
        for (int i = 0; i < dataset.size(); ++i) {
            Pair<String, Integer> s = dataset.get(i);
            popup.addItem(i, context.getString(s.second));
            if (Settings2.getUiLanguage().equals(s.first)) {
                popup.selected = i;
            }
        }

        return popup;
    }

    /**
     * Ids are VibraStrength ordinals in the order none, short, normal, long, and the given value's
     * ordinal picks the marked row.
     */
    public static PopupMenu2 createVibrationMenu(Integer id, Context context, Enum<?> vibra) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(VibraStrength.NONE.ordinal(), context.getString(R.string.prefs_phone_dialpad_vibra_none));
        popup.addItem(VibraStrength.SHORT.ordinal(), context.getString(R.string.prefs_phone_dialpad_vibra_short));
        popup.addItem(VibraStrength.NORMAL.ordinal(), context.getString(R.string.prefs_phone_dialpad_vibra_normal));
        popup.addItem(VibraStrength.LONG.ordinal(), context.getString(R.string.prefs_phone_dialpad_vibra_long));

        popup.selectItemById(vibra.ordinal());
        return popup;
    }

    /**
     * Rows are language names in supportedLanguages order, and ids are positions, so the handler
     * maps an id back with supportedLanguages[id]. The current value is matched by displayed name,
     * not by enum.
     */
    public static PopupMenu2 createStringChoiceMenu(Integer id, Context context) {
        Language[] langs = LanguageHelper.supportedLanguages;
        String[] dataset = new String[langs.length];
        for (int i = 0; i < langs.length; ++i) {
            dataset[i] = LanguageHelper.getLanguageName(langs[i]);
        }
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);
        String ch = "";

        // Only the two language preference ids look up a setting; other ids consult none.
        if (id == R.id.pref_customize_global_language) {
            ch = LanguageHelper.getLanguageName(Settings2.getPrimaryLanguage());
        } else if (id == R.id.pref_customize_global_system_language) {
            ch = LanguageHelper.getLanguageName(Settings2.getSecondaryLanguage());
        }

        for (int i = 0; i < dataset.length; ++i) {
            String s = dataset[i];
            popup.addItem(i, s);
            if (ch.equals(s))
                popup.selected = i;
        }
        return popup;
    }

    /**
     * Ids are VibraStrength ordinals even though the labels describe DTMF tones, so the chosen id
     * and the saved dtmf value are read through those four ordinal positions.
     */
    public static PopupMenu2 createDtmfMenu(Integer id, Context context, Enum<?> dtmf) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(VibraStrength.NONE.ordinal(), context.getString(R.string.prefs_phone_dialpad_dtmf_none));
        popup.addItem(VibraStrength.SHORT.ordinal(), context.getString(R.string.prefs_phone_dialpad_dtmf_silent));
        popup.addItem(VibraStrength.NORMAL.ordinal(), context.getString(R.string.prefs_phone_dialpad_dtmf_normal));
        popup.addItem(VibraStrength.LONG.ordinal(), context.getString(R.string.prefs_phone_dialpad_dtmf_loud));

        popup.selectItemById(dtmf.ordinal());
        return popup;
    }

    /**
     * Same as createStringChoiceMenu plus one extra row for Language.NONE, placed last. Example:
     * five supported languages give ids 0 to 4 for them and id 5 for none.
     */
    public static PopupMenu2 createStringChoiceWithNoneMenu(Integer id, Context context) {
        Language[] langs = LanguageHelper.supportedLanguages;
        String[] dataset = new String[langs.length + 1];
        for (int i = 0; i < langs.length; ++i) {
            dataset[i] = LanguageHelper.getLanguageName(langs[i]);
        }
        dataset[dataset.length - 1] = LanguageHelper.getLanguageName(Language.NONE);
        PopupMenu2 popup = new PopupMenu2();
        popup.setTag(id);
        String ch = "";

        if (id == R.id.pref_customize_global_language) {
            ch = LanguageHelper.getLanguageName(Settings2.getPrimaryLanguage());
        } else if (id == R.id.pref_customize_global_system_language) {
            ch = LanguageHelper.getLanguageName(Settings2.getSecondaryLanguage());
        }

        for (int i = 0; i < dataset.length; ++i) {
            String s = dataset[i];
            popup.addItem(i, s);
            if (ch.equals(s))
                popup.selected = i;
        }
        return popup;
    }

    /**
     * Ids are DefaultScreen ordinals for none, phone and contacts; the given screen's ordinal
     * picks the marked row.
     */
    public static PopupMenu2 createDefaultScreenMenu(Integer id, Context context, Enum<?> screen) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(DefaultScreen.NONE.ordinal(), context.getString(R.string.prefs_default_screen_none));
        popup.addItem(DefaultScreen.PHONE.ordinal(), context.getString(R.string.prefs_default_screen_phone));
        popup.addItem(DefaultScreen.CONTACTS.ordinal(), context.getString(R.string.prefs_default_screen_contacts));

        popup.selectItemById(screen.ordinal());
        return popup;
    }

    /**
     * Five FontSize ordinals with labels from FontManager; the given size's ordinal picks the
     * marked row.
     */
    public static PopupMenu2 createFontSizeMenu(Integer id, Context context, Enum<?> fontSize) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(FontSize.SMALLES.ordinal(), FontManager.getSizeLabel(FontSize.SMALLES));
        popup.addItem(FontSize.NORMAL.ordinal(), FontManager.getSizeLabel(FontSize.NORMAL));
        popup.addItem(FontSize.LARGER.ordinal(), FontManager.getSizeLabel(FontSize.LARGER));
        popup.addItem(FontSize.LARGEST.ordinal(), FontManager.getSizeLabel(FontSize.LARGEST));
        popup.addItem(FontSize.LARGESTX.ordinal(), FontManager.getSizeLabel(FontSize.LARGESTX));

        popup.selectItemById(fontSize.ordinal());
        return popup;
    }

    /**
     * The six NameFormat ordinals labeled with sort order names. createNameOrderNicknameMenu uses
     * the same ids with display name labels.
     */
    public static PopupMenu2 createNameOrderMenu(Integer id, Context context, Enum<?> format) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(NameFormat.LAST_FIRST.ordinal(), Settings2.getSortOrderName(NameFormat.LAST_FIRST));
        popup.addItem(NameFormat.FIRST_LAST.ordinal(), Settings2.getSortOrderName(NameFormat.FIRST_LAST));
        popup.addItem(NameFormat.DEFAULT_NAME.ordinal(), Settings2.getSortOrderName(NameFormat.DEFAULT_NAME));
        popup.addItem(NameFormat.LAST_FIRST_NICKNAME.ordinal(), Settings2.getSortOrderName(NameFormat.LAST_FIRST_NICKNAME));
        popup.addItem(NameFormat.FIRST_LAST_NICKNAME.ordinal(), Settings2.getSortOrderName(NameFormat.FIRST_LAST_NICKNAME));
        popup.addItem(NameFormat.DEFAULT_NAME_NICKNAME.ordinal(), Settings2.getSortOrderName(NameFormat.DEFAULT_NAME_NICKNAME));

        popup.selectItemById(format.ordinal());
        return popup;
    }

    /**
     * Same ids as createNameOrderMenu, labeled through getDisplayNameLabel instead.
     */
    public static PopupMenu2 createNameOrderNicknameMenu(Integer id, Context context, Enum<?> format) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(NameFormat.LAST_FIRST.ordinal(), Settings2.getDisplayNameLabel(NameFormat.LAST_FIRST));
        popup.addItem(NameFormat.FIRST_LAST.ordinal(), Settings2.getDisplayNameLabel(NameFormat.FIRST_LAST));
        popup.addItem(NameFormat.DEFAULT_NAME.ordinal(), Settings2.getDisplayNameLabel(NameFormat.DEFAULT_NAME));
        popup.addItem(NameFormat.LAST_FIRST_NICKNAME.ordinal(), Settings2.getDisplayNameLabel(NameFormat.LAST_FIRST_NICKNAME));
        popup.addItem(NameFormat.FIRST_LAST_NICKNAME.ordinal(), Settings2.getDisplayNameLabel(NameFormat.FIRST_LAST_NICKNAME));
        popup.addItem(NameFormat.DEFAULT_NAME_NICKNAME.ordinal(), Settings2.getDisplayNameLabel(NameFormat.DEFAULT_NAME_NICKNAME));

        popup.selectItemById(format.ordinal());
        return popup;
    }

    /**
     * Five ItemSize ordinals with labels from Settings2; the given size's ordinal picks the marked
     * row.
     */
    public static PopupMenu2 createSizeMenu(Integer id, Context context, Enum<?> size) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(ItemSize.SIZE_090.ordinal(), Settings2.getItemSizeLabel(ItemSize.SIZE_090));
        popup.addItem(ItemSize.SIZE_100.ordinal(), Settings2.getItemSizeLabel(ItemSize.SIZE_100));
        popup.addItem(ItemSize.SIZE_110.ordinal(), Settings2.getItemSizeLabel(ItemSize.SIZE_110));
        popup.addItem(ItemSize.SIZE_125.ordinal(), Settings2.getItemSizeLabel(ItemSize.SIZE_125));
        popup.addItem(ItemSize.SIZE_150.ordinal(), Settings2.getItemSizeLabel(ItemSize.SIZE_150));

        popup.selectItemById(size.ordinal());
        return popup;
    }

    /**
     * Despite the name, the rows are DialpadSize ordinals, small, medium and large.
     */
    public static PopupMenu2 createTextSizeMenu(Integer id, Context context, Enum<?> size) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(DialpadSize.SMALL.ordinal(), Settings2.getDialpadSizeName(DialpadSize.SMALL));
        popup.addItem(DialpadSize.MEDIUM.ordinal(), Settings2.getDialpadSizeName(DialpadSize.MEDIUM));
        popup.addItem(DialpadSize.LARGE.ordinal(), Settings2.getDialpadSizeName(DialpadSize.LARGE));

        popup.selectItemById(size.ordinal());
        return popup;
    }

    /**
     * The SIM3 row exists only while the third SIM is enabled, so a saved SIM3 value with it
     * disabled leaves nothing marked.
     */
    public static PopupMenu2 createSimSelectMenu(Integer id, Context context, Enum<?> slot) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(SimMode.SYSTEM.ordinal(), DualSimSettings.getSimModeLabel(SimMode.SYSTEM));
        popup.addItem(SimMode.SIM1.ordinal(), DualSimSettings.getSimModeLabel(SimMode.SIM1));
        popup.addItem(SimMode.SIM2.ordinal(), DualSimSettings.getSimModeLabel(SimMode.SIM2));
        if (DualSimSettings.isSimThreeEnabled())
            popup.addItem(SimMode.SIM3.ordinal(), DualSimSettings.getSimModeLabel(SimMode.SIM3));
        popup.addItem(SimMode.MANUALLY.ordinal(), DualSimSettings.getSimModeLabel(SimMode.MANUALLY));
        popup.addItem(SimMode.TEACHING.ordinal(), DualSimSettings.getSimModeLabel(SimMode.TEACHING));

        popup.selectItemById(slot.ordinal());
        return popup;
    }

    /**
     * Only the explicit SIM rows plus Don't change; the system, manual and teaching modes are left
     * out.
     */
    public static PopupMenu2 createSimSelectDontChangeMenu(Integer id, Context context, Enum<?> slot) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(SimMode.SIM1.ordinal(), DualSimSettings.getSimModeLabel(SimMode.SIM1));
        popup.addItem(SimMode.SIM2.ordinal(), DualSimSettings.getSimModeLabel(SimMode.SIM2));
        if (DualSimSettings.isSimThreeEnabled())
            popup.addItem(SimMode.SIM3.ordinal(), DualSimSettings.getSimModeLabel(SimMode.SIM3));
        popup.addItem(SimMode.DONT_CHANGE.ordinal(), DualSimSettings.getSimModeLabel(SimMode.DONT_CHANGE));

        popup.selectItemById(slot.ordinal());
        return popup;
    }

    /**
     * Six SwapMode ordinals, none and the five other orderings, with the given mode's ordinal
     * marking a row.
     */
    public static PopupMenu2 createSwapMenu(Integer id, Context context, Enum<?> mode) {
        PopupMenu2 popup = new PopupMenu2();

        popup.setTag(id);

        popup.addItem(SwapMode.NONE.ordinal(), DualSimSettings.getSwapModeLabel(SwapMode.NONE));
        popup.addItem(SwapMode.SWAP_132.ordinal(), DualSimSettings.getSwapModeLabel(SwapMode.SWAP_132));
        popup.addItem(SwapMode.SWAP_213.ordinal(), DualSimSettings.getSwapModeLabel(SwapMode.SWAP_213));
        popup.addItem(SwapMode.SWAP_231.ordinal(), DualSimSettings.getSwapModeLabel(SwapMode.SWAP_231));
        popup.addItem(SwapMode.SWAP_312.ordinal(), DualSimSettings.getSwapModeLabel(SwapMode.SWAP_312));
        popup.addItem(SwapMode.SWAP_321.ordinal(), DualSimSettings.getSwapModeLabel(SwapMode.SWAP_321));

        popup.selectItemById(mode.ordinal());
        return popup;
    }

    /**
     * Private, so instances come only from the factories above.
     */
    private PopupMenu2() {
    }

    /**
     * Returns a row index, not an id; use getItemId(getSelected()) to get the id, which is -1 when
     * nothing is marked.
     */
    public int getSelected() {
        return selected;
    }

    /**
     * Linear search that marks the first row with this id. Example: ids 0, 1, 5, 6 and id 5 give
     * selected 2. With no match, the previous value, usually -1, is kept.
     */
    public void selectItemById(int id) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).id == id) {
                selected = i;
                break;
            }
        }
    }

    /**
     * Appends at the end. Duplicate ids are not rejected, and selectItemById then finds only the
     * first of them.
     */
    public void addItem(int id, String label) {
        items.add(new Item(id, label));
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Any index outside the list, including -1 from getSelected, gives -1 instead of throwing.
     */
    public int getItemId(int index) {
        return index >= 0 && index < items.size() ? items.get(index).id : -1;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Builds a new array on each call, in row order, so array position i is the index to pass to
     * getItemId.
     */
    public String[] getLabels() {
        String[] result = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            result[i] = items.get(i).label;
        }
        return result;
    }
}
