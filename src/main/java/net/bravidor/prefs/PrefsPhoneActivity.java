/*
 * Builds the phone settings screen, which covers tap and swipe actions, call history display, T9
 * search, languages and dialpad behaviour. onCreate inflates the XML and then, key by key, loads
 * each check box from a Settings flag or each list from an enum ordinal written as a string. It
 * also attaches a change listener built with this activity. A few blocks are linked: the 24-hour
 * option shows a fixed sample time as its summary, and the history-group list receives the two
 * history check boxes whose enabled state depends on grouping. Keys absent from the XML skip their
 * block, and onPrepareDialog adds nothing beyond the base class.
 */
package net.bravidor.prefs;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import java.util.ArrayList;
import java.util.Calendar;

import net.bravidor.R;
import net.bravidor.data.GroupMode;
import net.bravidor.data.SettingKey;
import net.bravidor.data.Settings;
import net.bravidor.utils.ContactField;
import net.bravidor.utils.DateFormatter;

public class PrefsPhoneActivity extends BasePrefsActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before any findPreference call, since the lookups below search the
        // hierarchy it inflates.
        addPreferencesFromResource(R.xml.prefs_phone);

        {
            ListPreference phone_single_tap = (ListPreference) this.findPreference("prefs_phone_single_tap");
            if (phone_single_tap != null) {
                // Each list stores its choice as the enum ordinal in decimal, e.g. ordinal 0
                // becomes "0". getEntry finds a label only when the XML entry values hold that
                // string, so those values must follow the enum order.
                phone_single_tap.setValue(Integer.toString(Settings.getPhoneSingleTap().ordinal()));
                // The summary is the label of the value just set, so the screen opens showing the
                // stored action.
                phone_single_tap.setSummary(phone_single_tap.getEntry());
                phone_single_tap.setOnPreferenceChangeListener(new PhoneSingleTapListener(this));
            }
        }

        {
            ListPreference phone_double_tap = (ListPreference) this.findPreference("prefs_phone_double_tap");
            if (phone_double_tap != null) {
                phone_double_tap.setValue(Integer.toString(Settings.getPhoneDoubleTap().ordinal()));
                phone_double_tap.setSummary(phone_double_tap.getEntry());
                phone_double_tap.setOnPreferenceChangeListener(new PhoneDoubleTapListener(this));
            }
        }

        {
            ListPreference phone_long_press = (ListPreference) this.findPreference("prefs_phone_long_press");
            if (phone_long_press != null) {
                phone_long_press.setValue(Integer.toString(Settings.getPhoneLongPress().ordinal()));
                phone_long_press.setSummary(phone_long_press.getEntry());
                phone_long_press.setOnPreferenceChangeListener(new PhoneLongPressListener(this));
            }
        }

        {
            ListPreference call_swipe_left = (ListPreference) this.findPreference("prefs_call_swipe_left");
            if (call_swipe_left != null) {
                // Swipe actions use the same ordinal scheme as the tap actions above.
                call_swipe_left.setValue(Integer.toString(Settings.getCallSwipeLeft().ordinal()));
                call_swipe_left.setSummary(call_swipe_left.getEntry());
                call_swipe_left.setOnPreferenceChangeListener(new CallSwipeLeftListener(this));
            }
        }

        {
            ListPreference call_swipe_right = (ListPreference) this.findPreference("prefs_call_swipe_right");
            if (call_swipe_right != null) {
                call_swipe_right.setValue(Integer.toString(Settings.getCallSwipeRight().ordinal()));
                call_swipe_right.setSummary(call_swipe_right.getEntry());
                call_swipe_right.setOnPreferenceChangeListener(new CallSwipeRightListener(this));
            }
        }

        {
            ListPreference prefs_phone_history_limit = (ListPreference) this.findPreference("prefs_phone_history_limit");
            if (prefs_phone_history_limit != null) {
                // The history limit is also held as an enum, so its list values are ordinal
                // strings rather than literal counts.
                prefs_phone_history_limit.setValue(Integer.toString(Settings.getHistoryLimit().ordinal()));
                prefs_phone_history_limit.setSummary(prefs_phone_history_limit.getEntry());
                prefs_phone_history_limit.setOnPreferenceChangeListener(new HistoryLimitListener(this));
            }
        }

        {
            CheckBoxPreference prefs_phone_history_clear_missed = (CheckBoxPreference) this.findPreference("prefs_phone_history_clear_missed");
            if (prefs_phone_history_clear_missed != null) {
                prefs_phone_history_clear_missed.setChecked(Settings.getFlag(SettingKey.HISTORY_CLEAR_MISSED_CALLS));
                prefs_phone_history_clear_missed.setOnPreferenceChangeListener(new ClearMissedCallsListener(this));
            }
        }

        {
            CheckBoxPreference prefs_24_hour = (CheckBoxPreference) this.findPreference("prefs_phone_history_24_hour");
            if (prefs_24_hour != null) {
                // Builds a sample time of today at 13:00:00 from the current clock. 13:00 reads
                // differently in 24-hour and 12-hour form, so the summary shows what the choice
                // changes.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, 13);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long timestamp = calendar.getTimeInMillis();

                prefs_24_hour.setChecked(Settings.getFlag(SettingKey.HISTORY_24_HOUR_FORMAT));
                // The summary is that sample time rendered by DateFormatter with the stored
                // 24-hour flag.
                prefs_24_hour.setSummary(DateFormatter.format(timestamp, Settings.getFlag(SettingKey.HISTORY_24_HOUR_FORMAT)));
                // Unlike the other listeners, this one also receives the preference itself and the
                // sample timestamp computed above.
                prefs_24_hour.setOnPreferenceChangeListener(new Format24HourListener(this, prefs_24_hour, timestamp));
            }
        }

        {
            CheckBoxPreference prefs_group_by_date = (CheckBoxPreference) this.findPreference("prefs_phone_history_group_by_date");
            if (prefs_group_by_date != null) {
                prefs_group_by_date.setChecked(Settings.getFlag(SettingKey.HISTORY_GROUP_BY_DATE));
                prefs_group_by_date.setOnPreferenceChangeListener(new GroupByDateListener(this));
            }
        }

        // Declared outside a block because the history-group listener further down needs this
        // reference. It is enabled only while the stored history grouping is something other than
        // GroupMode.NONE.
        CheckBoxPreference prefs_highlight_missed_calls = (CheckBoxPreference) this.findPreference("prefs_phone_history_highlight_missed_calls");
        if (prefs_highlight_missed_calls != null) {
            prefs_highlight_missed_calls.setEnabled(Settings.getHistoryGroup() != GroupMode.NONE);
            prefs_highlight_missed_calls.setChecked(Settings.getFlag(SettingKey.HISTORY_HIGHLIGHT_MISSED_CALLS));
            prefs_highlight_missed_calls.setOnPreferenceChangeListener(new HighlightMissedCallsListener(this));
        }

        // Follows the same rule as the highlight option: it is declared at method scope for the
        // history-group listener and enabled only while grouping is not NONE.
        CheckBoxPreference prefs_show_count_of_calls = (CheckBoxPreference) this.findPreference("prefs_phone_history_show_count_of_calls");
        if (prefs_show_count_of_calls != null) {
            prefs_show_count_of_calls.setEnabled(Settings.getHistoryGroup() != GroupMode.NONE);
            prefs_show_count_of_calls.setChecked(Settings.getFlag(SettingKey.HISTORY_SHOW_COUNT_OF_CALLS));
            prefs_show_count_of_calls.setOnPreferenceChangeListener(new ShowCallCountListener(this));
        }

        {
            ListPreference phone_history_group = (ListPreference) this.findPreference("prefs_phone_history_group");
            if (phone_history_group != null) {
                phone_history_group.setValue(Integer.toString(Settings.getHistoryGroup().ordinal()));
                phone_history_group.setSummary(phone_history_group.getEntry());
                // Both dependent check boxes are looked up before this block so they can be handed
                // to the listener here. Either may be null if its key is absent from the XML, and
                // is then passed as null.
                phone_history_group.setOnPreferenceChangeListener(new HistoryGroupListener(this, prefs_highlight_missed_calls, prefs_show_count_of_calls));
            }
        }

        {
            ListPreferenceMultiSelect t9_contact_fields = (ListPreferenceMultiSelect) this.findPreference("prefs_phone_t9_contact_fields");
            if (t9_contact_fields != null) {
                ArrayList<String> list = new ArrayList<String>();
                // Each selected ContactField becomes its ordinal string, e.g. fields with ordinals
                // 0 and 3 give the list "0", "3".
                for (ContactField field : Settings.getT9ContactFields()) list.add(Integer.toString(field.ordinal()));
                t9_contact_fields.setSelectedValues(list);
                // The summary is derived from the preference's current value, so it has to come
                // after setSelectedValues has applied the stored fields.
                t9_contact_fields.setSummary(t9_contact_fields.getSummaryFor(t9_contact_fields.getValue()));
                t9_contact_fields.setOnPreferenceChangeListener(new T9ContactFieldsListener(this));
            }
        }

        {
            CheckBoxPreference phone_prefs_t9_use_call_log = (CheckBoxPreference) this.findPreference("prefs_phone_t9_use_call_log");
            if (phone_prefs_t9_use_call_log != null) {
                phone_prefs_t9_use_call_log.setChecked(Settings.getFlag(SettingKey.T9_USE_CALL_LOG));
                phone_prefs_t9_use_call_log.setOnPreferenceChangeListener(new T9UseCallLogListener(this));
            }
        }

        {
            CheckBoxPreference phone_prefs_t9_use_call_log_frequency = (CheckBoxPreference) this.findPreference("prefs_phone_t9_use_call_log_frequency");
            if (phone_prefs_t9_use_call_log_frequency != null) {
                phone_prefs_t9_use_call_log_frequency.setChecked(Settings.getFlag(SettingKey.T9_USE_CALL_LOG_FREQUENCY));
                // The frequency flag is read separately from the call-log flag above, so the two
                // boxes can be checked in any combination.
                phone_prefs_t9_use_call_log_frequency.setOnPreferenceChangeListener(new T9CallLogFrequencyListener(this));
            }
        }

        {
            CheckBoxPreference prefs_phonepad_search_advanced = (CheckBoxPreference) this.findPreference("prefs_phone_t9_search_advanced");
            if (prefs_phonepad_search_advanced != null) {
                prefs_phonepad_search_advanced.setChecked(Settings.getFlag(SettingKey.PHONEPAD_SEARCH_ADVANCED));
                // The summary is a string resource picked from the flag: the "on" text when set
                // and the "off" text otherwise, through the setSummary overload that takes a
                // resource ID.
                prefs_phonepad_search_advanced.setSummary(Settings.getFlag(SettingKey.PHONEPAD_SEARCH_ADVANCED) ? R.string.prefs_contacts_search_advanced_desc_on : R.string.prefs_contacts_search_advanced_desc_off);
                prefs_phonepad_search_advanced.setOnPreferenceChangeListener(new T9SearchAdvancedListener(this));
            }
        }

        {
            CheckBoxPreference prefs_phonepad_search_first_letter = (CheckBoxPreference) this.findPreference("prefs_phone_t9_search_match_first_letter");
            if (prefs_phonepad_search_first_letter != null) {
                prefs_phonepad_search_first_letter.setChecked(Settings.getFlag(SettingKey.PHONEPAD_SEARCH_FIRST_LETTER));
                // Uses the same on/off summary choice as the advanced-search option, driven here
                // by the first-letter flag.
                prefs_phonepad_search_first_letter.setSummary(Settings.getFlag(SettingKey.PHONEPAD_SEARCH_FIRST_LETTER) ? R.string.prefs_contacts_search_match_first_letter_desc_on : R.string.prefs_contacts_search_match_first_letter_desc_off);
                prefs_phonepad_search_first_letter.setOnPreferenceChangeListener(new T9FirstLetterListener(this));
            }
        }

        {
            CheckBoxPreference lang_alternative = (CheckBoxPreference) this.findPreference("prefs_phone_lang_alternative");
            if (lang_alternative != null) {
                lang_alternative.setChecked(Settings.getFlag(SettingKey.T9_LANG_ALTERNATIVE));
                lang_alternative.setOnPreferenceChangeListener(new T9LangAlternativeListener(this));
            }
        }

        {
            ListPreference lang_main = (ListPreference) this.findPreference("prefs_phone_t9_lang_main");
            if (lang_main != null) {
                // Both language lists hold enum ordinals like the other lists, and their labels
                // come from the XML entries.
                lang_main.setValue(Integer.toString(Settings.getT9LangMain().ordinal()));
                lang_main.setSummary(lang_main.getEntry());
                lang_main.setOnPreferenceChangeListener(new T9LangMainListener(this));
            }
        }

        {
            ListPreference lang_alt = (ListPreference) this.findPreference("prefs_phone_t9_lang_alt");
            if (lang_alt != null) {
                // The alternative-language list is filled even when the alternative-language flag
                // is off; nothing in this method disables it.
                lang_alt.setValue(Integer.toString(Settings.getT9LangAlt().ordinal()));
                lang_alt.setSummary(lang_alt.getEntry());
                lang_alt.setOnPreferenceChangeListener(new T9LangAltListener(this));
            }
        }

        {
            // The dialpad check boxes pair each key with a SettingKey of a different name, e.g.
            // prefs_phone_dialpad_hide_by_default with DIALPAD_AUTOHIDE_DIALPAD, so the pairing
            // lives only in each block.
            CheckBoxPreference prefs_dialpad_autohide_dialpad = (CheckBoxPreference) this.findPreference("prefs_phone_dialpad_hide_by_default");
            if (prefs_dialpad_autohide_dialpad != null) {
                prefs_dialpad_autohide_dialpad.setChecked(Settings.getFlag(SettingKey.DIALPAD_AUTOHIDE_DIALPAD));
                prefs_dialpad_autohide_dialpad.setOnPreferenceChangeListener(new DialpadAutohideListener(this));
            }
        }

        {
            CheckBoxPreference prefs_dialpad_hide_by_back = (CheckBoxPreference) this.findPreference("prefs_phone_dialpad_hide_by_back");
            if (prefs_dialpad_hide_by_back != null) {
                prefs_dialpad_hide_by_back.setChecked(Settings.getFlag(SettingKey.DIALPAD_HIDE_BY_BACK));
                prefs_dialpad_hide_by_back.setOnPreferenceChangeListener(new DialpadHideByBackListener(this));
            }
        }

        {
            CheckBoxPreference prefs_dialpad_clear_by_back = (CheckBoxPreference) this.findPreference("prefs_phone_dialpad_clear_by_back");
            if (prefs_dialpad_clear_by_back != null) {
                prefs_dialpad_clear_by_back.setChecked(Settings.getFlag(SettingKey.DIALPAD_CLEAR_BY_BACK));
                prefs_dialpad_clear_by_back.setOnPreferenceChangeListener(new DialpadClearByBackListener(this));
            }
        }

        {
            CheckBoxPreference prefs_dialpad_autohide_header = (CheckBoxPreference) this.findPreference("prefs_phone_dialpad_autohide_header");
            if (prefs_dialpad_autohide_header != null) {
                prefs_dialpad_autohide_header.setChecked(Settings.getFlag(SettingKey.DIALPAD_AUTOHIDE_HEADER));
                prefs_dialpad_autohide_header.setOnPreferenceChangeListener(new DialpadAutohideHeaderListener(this));
            }
        }

        {
            CheckBoxPreference prefs_dialpad_format_filter = (CheckBoxPreference) this.findPreference("prefs_phone_dialpad_format_filter");
            if (prefs_dialpad_format_filter != null) {
                prefs_dialpad_format_filter.setChecked(Settings.getFlag(SettingKey.DIALPAD_FORMAT_FILTER));
                prefs_dialpad_format_filter.setOnPreferenceChangeListener(new DialpadFormatFilterListener(this));
            }
        }

        {
            ListPreference phone_dialpad_vibra = (ListPreference) this.findPreference("prefs_phone_dialpad_vibra");
            if (phone_dialpad_vibra != null) {
                // The vibration, DTMF and size lists follow the same ordinal-string scheme, so
                // their XML entry values must stay in enum order.
                phone_dialpad_vibra.setValue(Integer.toString(Settings.getDialpadVibra().ordinal()));
                phone_dialpad_vibra.setSummary(phone_dialpad_vibra.getEntry());
                phone_dialpad_vibra.setOnPreferenceChangeListener(new DialpadVibraListener(this));
            }
        }

        {
            ListPreference phone_dialpad_dtmf = (ListPreference) this.findPreference("prefs_phone_dialpad_dtmf");
            if (phone_dialpad_dtmf != null) {
                phone_dialpad_dtmf.setValue(Integer.toString(Settings.getDialpadDtmf().ordinal()));
                phone_dialpad_dtmf.setSummary(phone_dialpad_dtmf.getEntry());
                phone_dialpad_dtmf.setOnPreferenceChangeListener(new DialpadDtmfListener(this));
            }
        }

        {
            ListPreference phone_dialpad_size = (ListPreference) this.findPreference("prefs_phone_dialpad_size");
            if (phone_dialpad_size != null) {
                phone_dialpad_size.setValue(Integer.toString(Settings.getDialpadSize().ordinal()));
                phone_dialpad_size.setSummary(phone_dialpad_size.getEntry());
                phone_dialpad_size.setOnPreferenceChangeListener(new DialpadSizeListener(this));
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Only defers to the base class; no dialog gets extra setup here.
        super.onPrepareDialog(id, dialog);
    }

}
