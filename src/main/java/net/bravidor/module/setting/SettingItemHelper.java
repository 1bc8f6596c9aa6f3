/*
 * Maps integer setting item ids to everything a settings screen needs for each row: a category
 * index and label, a row view, its icon, title and summary, how a switch change is saved, and what
 * a tap does. The same id ties these static methods together. fillItem reads current values from
 * Settings2, DualSimSettings, FontManager, LanguageHelper and BackupManager to draw a row.
 * onToggleChanged writes a switch value back to those stores. onItemClick sends a tap to
 * analytics, then opens a screen, a dialog or an intent, and reports whether the id was handled.
 */
package net.bravidor.module.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.callrecorder.PrefsCallRecorderActivity;
import net.bravidor.engine.BackupManager;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.MissedCallNotifier;
import net.bravidor.engine.stats.SystemInfo;
import net.bravidor.module.assistant.web.WebViewActivity;
import net.bravidor.module.setting.blacklist.BlackListActivity;
import net.bravidor.module.setting.contactfilter.ContactFilterActivity;
import net.bravidor.module.setting.dualsim.SimIconDialogFragment;
import net.bravidor.module.setting.dualsim.contactassoc.ContactAssocSimActivity;
import net.bravidor.module.setting.dualsim.phone_mask.PhoneMaskActivity;
import net.bravidor.module.setting.feedback.FeedbackActivity;
import net.bravidor.module.setting.phoneformat.PhoneFormatActivity;
import net.bravidor.module.setting.theme.SettingThemeActivity;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.LanguageHelper;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppStoreUtils;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.Analytics;
import net.bravidor.utils.DeviceUtils;

/**
 * Holds no state: every method is static and works only from the item id it is given and the
 * shared settings singletons, so the same id must be used consistently across fillItem,
 * onToggleChanged, onItemClick, isEnabled and getCategoryPair.
 */
public class SettingItemHelper {

    /**
     * Returns a pair of category index and localized category title for an item id, e.g. 107 gives
     * index 1 with the prefs_screen_history string and 10503 gives index 6 with the same string.
     * Several indices share one title, so callers must group by the index, not by the text. Ids
     * with no case, including the top-level ids 1 to 6 and the 4xx, 5xx and 6xx rows, reach the
     * fallback below.
     */
    public static Pair<Integer, String> getCategoryPair(Context context,int item) {
        switch (item) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 111:
            case 112:
                // Index 0 covers the general feature rows 101 to 106, 111 and 112.
                return new Pair<>(0, context.getString(R.string.prefs_screen_general));

            case 107:
            case 108:
            case 113:
                return new Pair<>(1, context.getString(R.string.prefs_screen_history));

            case 109:
            case 110:
            case 206:
                return new Pair<>(3, context.getString(R.string.prefs_screen_history));

            case 114:
                return new Pair<>(8, context.getString(R.string.prefs_screen_contacts));

            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 208:
                return new Pair<>(2, context.getString(R.string.prefs_screen_general));

            case 207:
                return new Pair<>(4, context.getString(R.string.prefs_screen_contacts));

            case 10207:
            case 10208:
            case 10209:
            case 10210:
            case 10211:
            case 10212:
                return new Pair<>(5, context.getString(R.string.prefs_category_display_settings));

            case 10501:
            case 10502:
            case 10503:
            case 10504:
            case 10505:
                return new Pair<>(6, context.getString(R.string.prefs_screen_history));

            case 10506:
            case 10507:
            case 10508:
            case 10509:
            case 10510:
                return new Pair<>(7, context.getString(R.string.prefs_screen_contacts));
        }
        // Fallback for any id not listed above: index -1 and an empty label.
        return new Pair<>(-1, "");
    }

    /**
     * Ignores the item id for now: the switch has only a default branch, so every setting row gets
     * the same layout.
     */
    public static View createItemView(LayoutInflater inflater, int item){
        switch (item) {
            default: {
                // Inflating with a null parent means layout parameters from the root of
                // setting_item_layout are not applied until the caller adds the view to a
                // container.
                return inflater.inflate(R.layout.setting_item_layout, null);
            }
        }
    }

    /**
     * Saves the new switch state for the toggle rows; any other id is ignored. Most cases store
     * the checked value directly as a Settings2 flag, so fillItem reading the same flag afterwards
     * shows the matching state. The SIM slot ids go through DualSimSettings instead.
     */
    public static void onToggleChanged(Context context , int item , boolean checked){
        switch (item){
            case 112: {
                // The analytics label ends in "checked" or "unchecked" so each switch direction is
                // counted as its own event; the flag write below does not depend on the tracking
                // call.
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：来电归属地开关-" + (checked? "checked":"unchecked"));
                Settings2.getInstance().setFlag(Settings2.Flag.HIDE_CALLRELOCATION , checked);
                break;
            }
            case 114: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 显示设置：在隐藏联系人中搜索-" + (checked? "checked":"unchecked"));
                Settings2.getInstance().setFlag(Settings2.Flag.CONTACTS_SEARCH_IN_HIDED_CONTACTS , checked);
                break;
            }
            case 201: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 显示设置：全屏模式-" + (checked? "checked":"unchecked"));
                Settings2.getInstance().setFlag(Settings2.Flag.FULL_SCREEN , checked);
                break;
            }
            case 208:{
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 显示设置：使用24小时格式-" + (checked? "checked":"unchecked"));
                Settings2.getInstance().setFlag(Settings2.Flag.HISTORY_24_HOUR_FORMAT , checked);
                break;
            }

            case 10201:{
                // flips the current state instead of using the switch value
                DualSimSettings.setDualSimActive(!DualSimSettings.isDualSimUsed());
                // Sets this flag to true on every change of the activation switch, whichever
                // direction the switch moved.
                Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_USER, true);
                break;
            }
            case 10202:{
                Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_SYSTEM_INTEGRATION , checked);
                break;
            }
            case 10203:{
                Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_USE_ASSOC_CONTACTS , checked);
                break;
            }
            case 10204:{
                Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_USE_ASSOC_MASKS , checked);
                break;
            }
            case 10207:
                // The three SIM slot switches write through DualSimSettings rather than Settings2
                // flags, matching fillItem, which reads them back with isSimOneEnabled,
                // isSimTwoEnabled and isSimThreeEnabled.
                DualSimSettings.setSimOneEnabled(checked);
                break;

            case 10208:
                DualSimSettings.setSimTwoEnabled(checked);
                break;

            case 10209:
                DualSimSettings.setSimThreeEnabled(checked);
                break;

            case 10210:{
                Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_SWAP , checked);
                break;
            }
            case 10211:{
                Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_HISTORY_INVERSE , checked);
                break;
            }
            case 10212:{
                Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_SHOW_TOAST , checked);
                break;
            }
        }
    }

    /**
     * Fills one row view for an item id from current settings values. It calls setContent with an
     * icon resource, a title and a summary, and for switch rows also setChecked and setState. An
     * id with no case leaves the view as reset() left it.
     */
    public static void fillItem(Context context , SettingItemView v , int item){
        // Called first so that a view filled earlier for a different id does not keep a checked
        // value or state that this id's case never sets.
        v.reset();
        switch (item) {
            case 1:
                v.setContent(R.drawable.setting_function, context.getString(R.string.setting_function), "");
                break;

            case 2:
                v.setContent(R.drawable.setting_display, context.getString(R.string.setting_display), "");
                break;

            case 3:
                // The summary is the display name of the current UI language, looked up as a
                // string resource through LanguageHelper.
                v.setContent(R.drawable.setting_language, context.getString(R.string.prefs_general_ui_language), context.getString(LanguageHelper.getLanguageResId(Settings2.getUiLanguage())));
                break;

            case 4:
                v.setContent(R.drawable.setting_app_shortcuts, context.getString(R.string.prefs_plugin_shortcuts), "");
                break;

            case 5:
                v.setContent(R.drawable.setting_backup, context.getString(R.string.prefs_screen_backup_restore), "");
                break;

            case 6:
                // The summary of this top-level row is SystemInfo.mobileId shown as-is, not a
                // string resource.
                v.setContent(R.drawable.setting_version, context.getString(R.string.setting_version), SystemInfo.mobileId);
                break;

            case 101: {
                v.setContent(R.drawable.setting_black_list, context.getString(R.string.prefs_blacklist), context.getString(R.string.prefs_blacklist_desc));
                break;
            }
            case 102: {
                v.setContent(R.drawable.setting_dual_sim, context.getString(R.string.prefs_plugin_dual_sim), context.getString(R.string.prefs_dual_sim_desc));
                break;
            }
            case 103: {
                v.setContent(R.drawable.setting_noti_bar, context.getString(R.string.prefs_missed_calls), context.getString(R.string.prefs_missed_calls_desc));
                break;
            }
            case 104: {
                v.setContent(R.drawable.setting_sync, context.getString(R.string.menu_sync), "");
                break;
            }
            case 105: {
                v.setContent(R.drawable.setting_gestrue, context.getString(R.string.setting_gesture), "");
                break;
            }
            case 106: {
                // Builds a comma-separated summary of the enabled gesture names, e.g. enabled
                // gestures [NONE, A, B] give "A, B"; an empty or all-NONE list gives an empty
                // summary.
                StringBuilder sb = new StringBuilder();
                for (Settings2.Gesture it: Settings2.getEnabledGestures()) {
                    // NONE entries are skipped entirely, so they produce neither a name nor a
                    // separator.
                    if (it == Settings2.Gesture.NONE) {
                        continue;
                    }
                    // The separator is added only once something is already in the buffer, so the
                    // text never starts with ", ".
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(Settings2.getGestureName(it));
                }
                v.setContent(R.drawable.setting_confirm, context.getString(R.string.prefs_call_confirmation), sb.toString());
                break;
            }
            case 107: {
                v.setContent(R.drawable.setting_phonepad_vibra, context.getString(R.string.prefs_phone_dialpad_vibra),
                        Settings2.getVibraName(Settings2.getVibraStrength()));
                break;
            }
            case 108: {
                // Joins the configured phone-pad search fields with ", " in the order Settings2
                // returns them; unlike the gesture list, no entry is filtered out.
                StringBuilder sb = new StringBuilder();
                for (ContactSearch.SearchField it : Settings2.getPhonepadSearchFields()) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(Settings2.getContactFieldName(it));
                }
                v.setContent(R.drawable.setting_contact_field, context.getString(R.string.prefs_phone_t9_contact_fields), sb.toString());
                break;
            }
            case 109: {
                // The icon here comes from the language, not from a fixed drawable, so the row
                // shows the flag of the selected primary language; the same holds for the
                // secondary language below.
                v.setContent(LanguageHelper.getLanguageFlagRes(Settings2.getPrimaryLanguage()),
                        context.getString(R.string.prefs_phone_t9_lang_main),
                        LanguageHelper.getLanguageName(Settings2.getPrimaryLanguage()));
                break;
            }
            case 110: {
                v.setContent(LanguageHelper.getLanguageFlagRes(Settings2.getSecondaryLanguage()),
                        context.getString(R.string.prefs_phone_t9_lang_alt),
                        LanguageHelper.getLanguageName(Settings2.getSecondaryLanguage()));
                break;
            }
            case 111: {
                v.setContent(R.drawable.setting_noti_bar_quick_launch, context.getString(R.string.prefs_general_quick_launch),
                        Settings2.getDefaultScreenTitle());
                break;
            }
            case 112: {
                v.setContent(R.drawable.setting_callloc, context.getString(R.string.prefs_float_callloc),
                        context.getString(R.string.prefs_float_callloc_desc));
                // The checked state comes from isHideCallRelocation, which has to agree with the
                // HIDE_CALLRELOCATION flag that onToggleChanged writes for this id.
                v.setChecked(Settings2.isHideCallRelocation());
                break;
            }
            case 113: {
                v.setContent(R.drawable.audio_dtmf, context.getString(R.string.prefs_phone_dialpad_dtmf),
                        Settings2.getDtmfName(Settings2.getDtmfStrength()));
                break;
            }
            case 114: {
                v.setContent(R.drawable.contact_search_in_hide, context.getString(R.string.prefs_contacts_search_in_hided_contacts),
                        context.getString(R.string.prefs_contacts_search_in_hided_contacts_desc));
                v.setChecked(Settings2.getInstance().isFlagEnabled(Settings2.Flag.CONTACTS_SEARCH_IN_HIDED_CONTACTS));
                break;
            }

            case 201: {
                v.setContent(R.drawable.setting_full_screen, context.getString(R.string.prefs_full_screen),
                        context.getString(R.string.prefs_full_screen_desc));
                v.setChecked(Settings2.isFullScreen());
                break;
            }
            case 202: {
                v.setContent(R.drawable.setting_theme, context.getString(R.string.prefs_general_theme), "");
                break;
            }
            case 203: {
                FontManager.FontSize fs = FontManager.getFontSize();
                // A null font size is shown as the details_value_none string instead of passing
                // null to getSizeLabel.
                String s = fs == null? context.getString(R.string.details_value_none): FontManager.getSizeLabel(fs);
                v.setContent(R.drawable.setting_text_size, context.getString(R.string.prefs_text_size),s);
                break;
            }
            case 204: {
                v.setContent(R.drawable.setting_phone_format, context.getString(R.string.prefs_screen_phone_number_formats),
                        context.getString(R.string.prefs_screen_phone_number_formats_desc));
                break;
            }
            case 205: {
                v.setContent(R.drawable.setting_contact, context.getString(R.string.prefs_default_screen_contacts), context.getString(R.string.prefs_screen_contacts_desc));
                break;
            }

            case 206: {
                v.setContent(R.drawable.setting_phonepad, context.getString(R.string.prefs_phone_dialpad_size),
                        Settings2.getDialpadSizeName(Settings2.getDialpadSize()));
                break;
            }
            case 207: {
                v.setContent(R.drawable.setting_contact_filter, context.getString(R.string.contacts_option_contacts_filter), "");
                break;
            }

            case 208:{
                // This row passes null as the summary, unlike most rows, which pass an empty
                // string when they have no description.
                v.setContent(R.drawable.time_24_hour, context.getString(R.string.prefs_phone_history_24_hour) , null);
                v.setChecked(Settings2.getInstance().isFlagEnabled(Settings2.Flag.HISTORY_24_HOUR_FORMAT));
                break;
            }

            case 401: {
                v.setContent(R.drawable.setting_contact, context.getString(R.string.app_name_contacts), context.getString(R.string.prefs_plugin_shortcut_desc));
                break;
            }
            case 402: {
                v.setContent(R.drawable.setting_confirm, context.getString(R.string.app_name_phone), context.getString(R.string.prefs_plugin_shortcut_desc));
                break;
            }
            case 403: {
                v.setContent(R.drawable.setting_favorite, context.getString(R.string.app_name_favorites), context.getString(R.string.prefs_plugin_shortcut_desc));
                break;
            }
            case 501: {
                // An icon value of -1 is used for rows with no drawable; the backup rows and
                // several dual-SIM rows pass it too.
                v.setContent(-1, context.getString(R.string.prefs_backup_save), context.getString(R.string.prefs_backup_save_desc));
                break;
            }

            case 502: {
                // The two backup file names handed to BackupManager; its returned label is the
                // only thing this row shows from them.
                String[] fileNames = {"PixelPhone", "net.bravidor"};
                String label = BackupManager.getBackupDateLabel(fileNames);
                // A null label selects the "no backup" description; otherwise the label is
                // inserted into the prefs_backup_restore_desc format string.
                String desc = label== null? context.getString(R.string.prefs_backup_restore_desc_none)
                        : String.format(context.getString(R.string.prefs_backup_restore_desc), label);
                v.setContent(-1, context.getString(R.string.prefs_backup_restore), desc);
                break;
            }
            case 601:{
                v.setContent(R.drawable.setting_fb, context.getString(R.string.prefs_about_facebook), "");
                break;
            }
            case 602:{
                v.setContent(R.drawable.setting_google_p, context.getString(R.string.prefs_about_google), "");
                break;
            }
            case 603:{
                v.setContent(R.drawable.setting_tw, context.getString(R.string.prefs_about_twitter), "");
                break;
            }
            case 604:{
                // a newer version is available
                if (Integer.parseInt(SystemInfo.carrierCode) <= SystemInfo.networkGeneration) {
                    v.setContent(R.drawable.setting_version_show,
                            context.getString(R.string.prefs_about_version, SystemInfo.mobileId),
                            context.getString(R.string.perfs_about_version));
                } else {
                    // The title is built from the perfs_about_updateversion format with
                    // SystemInfo.channelId, and the summary is left empty; the other branch uses
                    // mobileId plus a fixed description.
                    v.setContent(
                            R.drawable.setting_version_show,
                            context.getString(
                                    R.string.perfs_about_updateversion,
                                    SystemInfo.channelId
                            ),
                            ""
                    );
                }
                break;
            }
            case 605:{
                v.setContent(R.drawable.setting_feedback, context.getString(R.string.perfs_about_support),
                        context.getString(R.string.prefs_about_email_support_desc));
                break;
            }
            case 606:{
                v.setContent(R.drawable.setting_privace, context.getString(R.string.perfs_about_privacy) , "");
                break;
            }
            case 607:{
                v.setContent(R.drawable.setting_lisence, context.getString(R.string.perfs_about_opensourcelice), "");
                break;
            }

            case 701: {
                v.setContent(R.drawable.recorder, context.getString(R.string.pro_call_recorder), context.getString(R.string.pro_call_recorder_desc));
                break;
            }

            case 10201:{
                v.setContent(-1, context.getString(R.string.pref_plugin_activate),
                        context.getString(R.string.pref_plugin_dual_sim_activate));

                // The activation row reflects DualSimSettings.isDualSimUsed(), the same value that
                // onToggleChanged inverts for this id.
                v.setChecked(DualSimSettings.isDualSimUsed());
                break;
            }
            case 10202:{
                v.setContent(-1, context.getString(R.string.prefs_dual_sim_catch_outside),
                        context.getString(R.string.prefs_dual_sim_catch_outside_desc));

                v.setChecked(Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SYSTEM_INTEGRATION));
                // setState gets two booleans, here both isDualSimUsed(), so this row's state
                // follows dual-SIM activation; most dual-SIM rows below repeat this pattern.
                v.setState(DualSimSettings.isDualSimUsed(), DualSimSettings.isDualSimUsed());
                break;
            }
            case 10203:{
                v.setContent(R.drawable.setting_contact, context.getString(R.string.prefs_dual_sim_contacts),
                        context.getString(R.string.prefs_dual_sim_contacts_desc));

                v.setChecked(Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_CONTACTS));
                // The first setState argument is true only when dual SIM is in use and the
                // associated-contacts flag is on, while the second still follows dual-SIM use
                // alone; the masks row below uses the same pair with its own flag.
                v.setState(DualSimSettings.isDualSimUsed() && Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_CONTACTS),
                        DualSimSettings.isDualSimUsed());
                break;
            }

            case 10204:{
                v.setContent(R.drawable.setting_phone_format, context.getString(R.string.prefs_dual_sim_masks),
                        context.getString(R.string.prefs_dual_sim_masks_desc));

                v.setChecked(Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_MASKS));
                v.setState(DualSimSettings.isDualSimUsed() && Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_MASKS),
                        DualSimSettings.isDualSimUsed());
                break;
            }

            case 10205:{
                v.setContent(R.drawable.setting_dual_sim, context.getString(R.string.prefs_dual_sim_mode),
                        DualSimSettings.getSimModeLabel(DualSimSettings.getSimMode()));

                v.setState(DualSimSettings.isDualSimUsed(), DualSimSettings.isDualSimUsed());
                break;
            }

            case 10206:{
                v.setContent(R.drawable.setting_dual_sim, context.getString(R.string.prefs_dual_sim_mode_bt),
                        DualSimSettings.getSimModeLabel(DualSimSettings.getBluetoothSimMode()));

                v.setState(DualSimSettings.isDualSimUsed(), DualSimSettings.isDualSimUsed());
                break;
            }

            case 10207:{
                // The icon for each slot row comes from DualSimSettings.getSimIcon for that slot,
                // so it shows whatever icon was stored for the slot, and the summary is the slot's
                // stored name.
                v.setContent(DualSimSettings.getSimIcon(DualSimSettings.SimSlot.SIM1),
                        context.getString(R.string.prefs_dual_sim_sim1), DualSimSettings.getSimOneName());

                v.setState(DualSimSettings.isDualSimUsed(), DualSimSettings.isDualSimUsed());
                v.setChecked(DualSimSettings.isSimOneEnabled());
                break;
            }

            case 10208:{
                v.setContent(DualSimSettings.getSimIcon(DualSimSettings.SimSlot.SIM2),
                        context.getString(R.string.prefs_dual_sim_sim2), DualSimSettings.getSimTwoName());
                v.setChecked(DualSimSettings.isSimTwoEnabled());
                v.setState(DualSimSettings.isDualSimUsed(), DualSimSettings.isDualSimUsed());
                break;
            }

            case 10209:
                v.setContent(DualSimSettings.getSimIcon(DualSimSettings.SimSlot.SIM3),
                        context.getString(R.string.prefs_dual_sim_sim3), DualSimSettings.getSimThreeName());
                v.setChecked(DualSimSettings.isSimThreeEnabled());
                // The SIM3 row differs from SIM1 and SIM2: the first state argument also requires
                // slot three to be enabled.
                v.setState(DualSimSettings.isDualSimUsed() && DualSimSettings.isSimThreeEnabled(),
                        DualSimSettings.isDualSimUsed());
                break;

            case 10210:{
                v.setContent(-1, context.getString(R.string.prefs_dual_sim_call_inverse),
                        context.getString(R.string.prefs_dual_sim_call_inverse_desc));

                v.setChecked(Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SWAP));
                v.setState(DualSimSettings.isDualSimUsed(), DualSimSettings.isDualSimUsed());
                break;
            }
            case 10211:{
                v.setContent(-1, context.getString(R.string.prefs_dual_sim_history_inverse),
                        context.getString(R.string.prefs_dual_sim_history_inverse_desc));
                // The checked value is set only while SIM3 is disabled; with SIM3 enabled the row
                // keeps the unchecked state left by reset(), and onItemClick shows a selection
                // dialog for this id instead.
                if (!DualSimSettings.isSimThreeEnabled()){
                    v.setChecked(Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_HISTORY_INVERSE));
                }
                v.setState(DualSimSettings.isDualSimUsed(), DualSimSettings.isDualSimUsed());
                break;
            }
            case 10212:{
                v.setContent(-1, context.getString(R.string.prefs_dual_sim_show_toast),
                        context.getString(R.string.prefs_dual_sim_show_toast_desc));

                v.setChecked(Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SHOW_TOAST));
                v.setState(DualSimSettings.isDualSimUsed(), DualSimSettings.isDualSimUsed());
                break;
            }

            case 10501:{
                v.setContent(R.drawable.gesture_single_tap, context.getString(R.string.prefs_phone_short_tap),
                        Settings2.getTapActionName(Settings2.getPhonepadShortTap()));
                break;
            }
            case 10502:{
                v.setContent(R.drawable.gesture_double_tap, context.getString(R.string.prefs_phone_double_tap),
                        Settings2.getTapActionName(Settings2.getPhonepadDoubleTap()));
                break;
            }
            case 10503:{
                v.setContent(R.drawable.gesture_long_press, context.getString(R.string.prefs_phone_long_press),
                        Settings2.getTapActionName(Settings2.getPhonepadLongPress()));
                break;
            }
            case 10504:{
                v.setContent(R.drawable.gesture_swipe_right, context.getString(R.string.prefs_item_swipe_right),
                        Settings2.getSwipeActionName(Settings2.getHistorySwipeRight()));
                break;
            }
            case 10505:{
                v.setContent(R.drawable.gesture_swipe_left, context.getString(R.string.prefs_item_swipe_left),
                        Settings2.getSwipeActionName(Settings2.getHistorySwipeLeft()));
                break;
            }
            case 10506:{
                v.setContent(R.drawable.gesture_single_tap, context.getString(R.string.prefs_phone_short_tap),
                        Settings2.getTapActionName(Settings2.getContactsShortTap()));
                break;
            }
            case 10507:{
                v.setContent(R.drawable.gesture_double_tap, context.getString(R.string.prefs_phone_double_tap),
                        Settings2.getTapActionName(Settings2.getContactsDoubleTap()));
                break;
            }
            case 10508:{
                v.setContent(R.drawable.gesture_long_press, context.getString(R.string.prefs_phone_long_press),
                        Settings2.getTapActionName(Settings2.getContactsLongPress()));
                break;
            }
            case 10509:{
                v.setContent(R.drawable.gesture_swipe_right, context.getString(R.string.prefs_item_swipe_right),
                        Settings2.getSwipeActionName(Settings2.getContactsSwipeRight()));
                break;
            }
            case 10510:{
                v.setContent(R.drawable.gesture_swipe_left, context.getString(R.string.prefs_item_swipe_left),
                        Settings2.getSwipeActionName(Settings2.getContactsSwipeLeft()));
                break;
            }

            case 20501: {
                v.setContent(R.drawable.setting_name_display, context.getString(R.string.prefs_contacts_display_name),
                        Settings2.getDisplayNameLabel(Settings2.getSortOrder()));
                break;
            }
            case 20502: {
                v.setContent(R.drawable.setting_photo_size, context.getString(R.string.prefs_photo_size),
                        Settings2.getItemSizeLabel(Settings2.getItemSize()));
                break;
            }
            case 20503: {
                v.setContent(R.drawable.contact_sort, context.getString(R.string.prefs_contacts_default_contacts_sort_order),
                        Settings2.getSortOrderName(Settings2.getDefaultSortOrder()));
                break;
            }
        }
    }

    /**
     * Returns false only for the two language rows 109 and 110 and the three SIM slot rows 10207
     * to 10209; every other id, known or not, counts as enabled.
     */
    public static boolean isEnabled(int item) {
        switch (item) {
            case 109:
            case 110:
            case 10207:
            case 10208:
            case 10209:
                return false;
        }
        return true;
    }

    /**
     * Handles a tap on a row and returns true if the id has a case, or false from the default
     * branch. Switch-only ids such as 112, 114, 201, 208, 10201, 10202, 10210 and 10212 have no
     * case here and so return false. Most cases log an analytics event first, then open a
     * sub-screen, a dialog, an activity or an intent.
     */
    public static boolean onItemClick(final SettingActivity activity , int item){
        switch (item) {
            case 1: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页：功能设置");
                // The number passed to openSettings is a separate screen index, not the item id:
                // ids 1, 2, 4, 5, 6, 102, 105 and 205 map to 1, 2, 3, 4, 5, 6, 7 and 8.
                ContactActions.openSettings(activity, 1);
                break;
            }
            case 2: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页：显示设置");
                ContactActions.openSettings(activity, 2);
                break;
            }
            case 3: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页：语言设置");
                // A null current value is passed for the language dialogs 3, 109 and 110; other
                // option dialogs get the current setting so it can be preselected.
                activity.showOptionDialog(item , null);
                break;
            }
            case 4: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页：设置桌面快捷图标");
                ContactActions.openSettings(activity, 3);
                break;
            }
            case 5: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页：备份和恢复设置");
                ContactActions.openSettings(activity, 4);
                break;
            }
            case 6: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页：关于我们");
                ContactActions.openSettings(activity, 5);
                break;
            }

            case 101: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：黑名单");
                Intent intent = new Intent(activity, BlackListActivity.class);
                if (intent != null) {
                    AppUtils.tryStartActivity(activity, intent);
                }
                break;
            }

            case 102: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：双sim卡");
                ContactActions.openSettings(activity, 6);
                break;
            }

            case 103: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：未接来电通知");
                // The result of hasListenerAccess is not used here; the call runs for its effect,
                // and the tap still returns true.
                MissedCallNotifier.hasListenerAccess(activity);
                break;
            }
            case 104: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：同步");
                Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                // The sync-settings screen is given the contacts provider authority through
                // EXTRA_AUTHORITIES, so the system list is narrowed to accounts that sync
                // contacts.
                intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[]{ContactsContract.AUTHORITY});
                AppUtils.tryStartActivity(activity, intent);
                break;
            }
            case 105: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：动作设置");
                ContactActions.openSettings(activity, 7);
                break;
            }
            case 106: {
                // Unlike its neighbours, this case logs no analytics event before opening the
                // dialog.
                activity.showCallConfirmDialog();
                break;
            }
            case 107: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：触碰反馈");
                activity.showOptionDialog(item, Settings2.getVibraStrength());
                break;
            }
            case 108: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：联系人内容");
                activity.showSearchFieldsDialog();
                break;
            }
            case 109: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：主语言");
                activity.showOptionDialog(item , null);
                break;
            }
            case 110: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：副语言");
                activity.showOptionDialog(item , null);
                break;
            }
            case 111: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：通知栏");
                activity.showOptionDialog(item ,Settings2.getDefaultScreen());
                break;
            }
            case 113: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：DTMF音效");
                activity.showOptionDialog(item, Settings2.getDtmfStrength());
                break;
            }

            case 202: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 显示设置：主题");
                activity.startActivity(new Intent(activity, SettingThemeActivity.class));
                break;
            }
            case 203: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 显示设置：文字大小");
                activity.showOptionDialog(item ,FontManager.getFontSize());
                break;
            }
            case 204: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 显示设置：电话格式");
                AppUtils.tryStartActivity(activity, new Intent(activity, PhoneFormatActivity.class));
                break;
            }
            case 205: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 显示设置：联系人");
                ContactActions.openSettings(activity, 8);
                break;
            }
            case 206: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 显示设置：拨号键盘大小");
                activity.showOptionDialog(item, Settings2.getDialpadSize());
                break;
            }
            case 207: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 显示设置：联系人筛选");
                activity.startActivity(new Intent(activity, ContactFilterActivity.class));
                break;
            }

            case 401: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 设置桌面快捷图标：联系人");
                // Each shortcut row passes its own LaunchTarget (CONTACTS, PHONE or FAVORITES) to
                // the activity's createShortcut.
                activity.createShortcut(SettingActivity.LaunchTarget.CONTACTS);
                break;
            }
            case 402: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 设置桌面快捷图标：电话");
                activity.createShortcut(SettingActivity.LaunchTarget.PHONE);
                break;
            }
            case 403: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 设置桌面快捷图标：收藏");
                activity.createShortcut(SettingActivity.LaunchTarget.FAVORITES);
                break;
            }
            case 501: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 备份和恢复设置：备份偏好设置");
                activity.backupSettings();
                break;
            }
            case 502: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 备份和恢复设置：还原偏好设置");
                activity.restoreSettings();
                break;
            }
            case 601:{
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 关于我们：关注我们的FB");
                Intent intent = getFacebookIntent();
                if (intent != null) {
                    AppUtils.tryStartActivity(activity, intent);
                }
                break;
            }
            case 602:{
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 关于我们：关注我们的G+");
                Intent intent = getGooglePlusIntent();
                if (intent != null) {
                    AppUtils.tryStartActivity(activity, intent);
                }
                break;
            }
            case 603:{
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 关于我们：关注我们的Twitter");
                Intent intent = getTwitterIntent();
                if (intent != null) {
                    AppUtils.tryStartActivity(activity, intent);
                }
                break;
            }
            case 604:{
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 关于我们：当前版本");
                // open the market page only when a newer version is available
                if (Integer.parseInt(SystemInfo.carrierCode) > SystemInfo.networkGeneration) {
                    // Builds a view intent for the store page of this app's own package name
                    // through AppStoreUtils.getMarketUri.
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            AppStoreUtils.getMarketUri(
                                    activity.getPackageName()
                            )
                    );
                    // tryStartActivity returns false when the intent could not be started, and
                    // only then is the tip_not_market toast shown.
                    if (!AppUtils.tryStartActivity(activity, intent)) {
                        Toast.makeText(activity, R.string.tip_not_market, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 605:{
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 关于我们：问题反馈");
                Intent intent = new Intent(activity, FeedbackActivity.class);
                if (intent != null) {
                    AppUtils.tryStartActivity(activity, intent);
                }
                break;
            }
            case 606:{
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 关于我们：隐私声明");
                Intent privacyIntent = new Intent(activity, WebViewActivity.class);
                // WebViewActivity receives its title and page address through the
                // "bundle_key_title" and "bundle_key_url" extras.
                privacyIntent.putExtra(
                        "bundle_key_title",
                        activity.getResources().getString(R.string.perfs_about_privacy)
                );
                privacyIntent.putExtra("bundle_key_url", "http://www.vendor.example/en/policy.html");
                activity.startActivity(privacyIntent);
                break;
            }
            case 607:{
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 关于我们：开源代码证书");
                activity.showOpenSourceLicenses();
                break;
            }
            case 701: {
                Analytics.getInstance().trackEvent("设置页", "系统设置-点击", "设置页 - 功能设置：通话录音");
                activity.startActivity(new Intent(activity, PrefsCallRecorderActivity.class));
                break;
            }

            case 10203: {
                AppUtils.tryStartActivity(activity, new Intent(activity, ContactAssocSimActivity.class));
                break;
            }

            case 10204:{
                AppUtils.tryStartActivity(activity, new Intent(activity, PhoneMaskActivity.class));
                break;
            }

            case 10205:
                activity.showOptionDialog(item, DualSimSettings.getSimMode());
                break;

            case 10206:
                activity.showOptionDialog(item, DualSimSettings.getBluetoothSimMode());
                break;

            case 10207: {
                SimIconDialogFragment dialog = new SimIconDialogFragment();
                dialog.setSlot(DualSimSettings.SimSlot.SIM1);
                // Each SIM slot dialog is set to its slot before show(), and uses that slot's
                // title string as the fragment tag.
                dialog.show(activity.getFragmentManager(), activity.getString(R.string.prefs_dual_sim_sim1));
                break;
            }

            case 10208: {
                SimIconDialogFragment dialog = new SimIconDialogFragment();
                dialog.setSlot(DualSimSettings.SimSlot.SIM2);
                dialog.show(activity.getFragmentManager(), activity.getString(R.string.prefs_dual_sim_sim2));
                break;
            }

            case 10209: {
                SimIconDialogFragment dialog = new SimIconDialogFragment();
                dialog.setSlot(DualSimSettings.SimSlot.SIM3);
                dialog.show(activity.getFragmentManager(), activity.getString(R.string.prefs_dual_sim_sim3));
                break;
            }

            case 10211:
                // The history-inverse row opens a selection dialog only while SIM3 is enabled;
                // with two slots it works as a plain switch through onToggleChanged, yet the tap
                // still returns true.
                if(DualSimSettings.isSimThreeEnabled()){
                    activity.showOptionDialog(item, Settings2.getDualSimSelection());
                }
                break;

            case 10501:{
                activity.showOptionDialog(item,Settings2.getPhonepadShortTap());
                break;
            }
            case 10502:{
                activity.showOptionDialog(item,Settings2.getPhonepadDoubleTap());
                break;
            }
            case 10503:{
                activity.showOptionDialog(item,Settings2.getPhonepadLongPress());
                break;
            }
            case 10504:{
                activity.showOptionDialog(item,Settings2.getHistorySwipeRight());
                break;
            }
            case 10505:{
                activity.showOptionDialog(item,Settings2.getHistorySwipeLeft());
                break;
            }

            case 10506:{
                activity.showOptionDialog(item,Settings2.getContactsShortTap());
                break;
            }
            case 10507:{
                activity.showOptionDialog(item,Settings2.getContactsDoubleTap());
                break;
            }
            case 10508:{
                activity.showOptionDialog(item,Settings2.getContactsLongPress());
                break;
            }
            case 10509:{
                activity.showOptionDialog(item,Settings2.getContactsSwipeRight());
                break;
            }
            case 10510:{
                activity.showOptionDialog(item,Settings2.getContactsSwipeLeft());
                break;
            }

            case 20501: {
                activity.showOptionDialog(item, Settings2.getSortOrder());
                break;
            }

            case 20502: {
                activity.showOptionDialog(item, Settings2.getItemSize());
                break;
            }

            case 20503: {
                activity.showOptionDialog(item, Settings2.getDefaultSortOrder());
                break;
            }

            // Any id without a case, including the toggle ids, reports the tap as not handled.
            default:
                return false;
        }
        return true;
    }

    /**
     * Returns a view intent for the page, preferring a deep link into the native app when that
     * package is installed. getPackageInfo throws NameNotFoundException for a package that is not
     * installed, so in that case the catch block runs and builds the same web-address intent as
     * the else branch. On every path a non-null intent is returned.
     */
    private static Intent getFacebookIntent() {
        Intent intent;
        try {
            // check if native app installed
            String uri;
            if (XPhoneApp.getInstance().getPackageManager().getPackageInfo("com.facebook.katana", 0) != null) {
                uri = "fb://page/100000000000001";
            } else {
                uri = XPhoneApp.getInstance().getResources().getString(R.string.about_facebook_address);
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } catch (Exception e) {
            String uri = XPhoneApp.getInstance().getResources().getString(R.string.about_facebook_address);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }

        return intent;
    }

    /**
     * Always builds a view intent for the address held in the about_google_address string, with no
     * installed-app check.
     */
    private static Intent getGooglePlusIntent() {
        String uri;
        uri = XPhoneApp.getInstance().getResources().getString(R.string.about_google_address);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return intent;
    }

    /**
     * Follows the same pattern as getFacebookIntent: a deep link when the native app package is
     * found, otherwise the address from the about_twitter_address string. A missing package makes
     * getPackageInfo throw, and the catch block falls back to that same address.
     */
    private static Intent getTwitterIntent() {
        Intent intent;
        try {
            String uri;
            if (XPhoneApp.getInstance().getPackageManager().getPackageInfo("com.twitter.android", 0) != null) {
                uri = "twitter://user?screen_name=SamplePhoneApp";
            } else {
                uri = XPhoneApp.getInstance().getResources().getString(R.string.about_twitter_address);
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } catch (Exception e) {
            String uri = XPhoneApp.getInstance().getResources().getString(R.string.about_twitter_address);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        return intent;
    }

    /**
     * Returns true only for id 701, the row whose tap opens PrefsCallRecorderActivity in
     * onItemClick.
     */
    public static boolean isRecorderItem(int item) {
        switch (item) {
            case 701:
                return true;
        }
        return false;
    }
}
