/*
 * Builds the general settings screen. After inflating its XML, onCreate gives two entries click
 * listeners that react to a tap. It binds the remaining check boxes and lists to their stored
 * values in Settings, each with a change listener built around this activity. Check boxes read a
 * boolean flag by SettingKey. The quick-launch and orientation lists select the ordinal of an enum
 * setting, written as a string. A key missing from the XML leaves its block unrun.
 */
package net.bravidor.prefs;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import net.bravidor.R;
import net.bravidor.data.SettingKey;
import net.bravidor.data.Settings;
import net.bravidor.utils.Strings;

public class PrefsGeneralActivity extends BasePrefsActivity {
    
        @Override
        protected void onCreate (Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Inflation must come before every findPreference call below; until it runs, the
            // lookups find nothing and no setting is bound.
            addPreferencesFromResource(R.xml.prefs_general);

            {
                Preference pref = findPreference("prefs_screen_backup_restore");
                if (pref != null) {
                    // This entry reacts to a click rather than a value change, so it gets a click
                    // listener and no stored value.
                    pref.setOnPreferenceClickListener(new BackupRestoreClickListener(this));
                }
            }

            {
                Preference pref = findPreference("prefs_screen_fonts");
                if (pref != null) {
                    // Like the backup entry, the font entry is wired only for clicks, with a
                    // listener built around this activity.
                    pref.setOnPreferenceClickListener(new FontsClickListener(this));
                }
            }

            {
                // From here on, each check box pairs its XML key with a SettingKey whose name can
                // differ, e.g. prefs_dev_log with SEND_CRASH_LOG. The block itself is the only
                // place where that pairing is made.
                CheckBoxPreference prefs_stay_in_memory = (CheckBoxPreference) this.findPreference("prefs_stay_in_memory");
                if (prefs_stay_in_memory != null) {
                    // The checked state comes from the stored flag, so it overrides whatever
                    // default the XML declares.
                    prefs_stay_in_memory.setChecked(Settings.getFlag(SettingKey.KEEP_IN_MEMORY));
                    prefs_stay_in_memory.setOnPreferenceChangeListener(new StayInMemoryListener(this));
                }
            }

            {
                CheckBoxPreference prefs_dev_log = (CheckBoxPreference) this.findPreference("prefs_dev_log");
                if (prefs_dev_log != null) {
                    prefs_dev_log.setChecked(Settings.getFlag(SettingKey.SEND_CRASH_LOG));
                    prefs_dev_log.setOnPreferenceChangeListener(new DevLogListener(this));
                }
            }

            {
                ListPreference quick_launch = (ListPreference) this.findPreference("prefs_general_quick_launch");
                if (quick_launch != null) {
                    // The value is the enum ordinal as a string, e.g. ordinal 1 becomes "1". The
                    // XML entry values must hold that string for getEntry to find a label.
                    quick_launch.setValue(Integer.toString(Settings.getQuickLaunch().ordinal()));
                    // Unlike the other lists, the label is inserted into a resource format string
                    // instead of being used as the summary on its own.
                    quick_launch.setSummary(String.format(Strings.getString(R.string.prefs_general_quick_launch_desc), quick_launch.getEntry()).toString());
                    quick_launch.setOnPreferenceChangeListener(new QuickLaunchListener(this));
                }
            }

            {
                CheckBoxPreference prefs_contacts_xphone = (CheckBoxPreference) this.findPreference("prefs_contacts_xphone");
                if (prefs_contacts_xphone != null) {
                    prefs_contacts_xphone.setChecked(Settings.getFlag(SettingKey.MY_CONTACTS));
                    prefs_contacts_xphone.setOnPreferenceChangeListener(new ContactsXphoneListener(this));
                }
            }

            {
                CheckBoxPreference phone_prefs_xphone = (CheckBoxPreference) this.findPreference("prefs_phone_xphone");
                if (phone_prefs_xphone != null) {
                    // The remaining check boxes follow the same flag pattern, each reading its own
                    // SettingKey independently of the others.
                    phone_prefs_xphone.setChecked(Settings.getFlag(SettingKey.MY_PHONEPAD));
                    phone_prefs_xphone.setOnPreferenceChangeListener(new PhoneXphoneListener(this));
                }
            }

            {
                CheckBoxPreference hide_xphone = (CheckBoxPreference) this.findPreference("prefs_hide_xphone");
                if (hide_xphone != null) {
                    hide_xphone.setChecked(Settings.getFlag(SettingKey.HIDE_APPLICATION));
                    hide_xphone.setOnPreferenceChangeListener(new HideXphoneListener(this));
                }
            }

            {
                CheckBoxPreference prefs_shortcuts_inverse = (CheckBoxPreference) this.findPreference("prefs_shortcuts_inverse");
                if (prefs_shortcuts_inverse != null) {
                    prefs_shortcuts_inverse.setChecked(Settings.getFlag(SettingKey.SHORTCUTS_INVERSE));
                    prefs_shortcuts_inverse.setOnPreferenceChangeListener(new ShortcutsInverseListener(this));
                }
            }

            {
                CheckBoxPreference prefs_full_screen = (CheckBoxPreference) this.findPreference("prefs_full_screen");
                if (prefs_full_screen != null) {
                    prefs_full_screen.setChecked(Settings.getFlag(SettingKey.FULL_SCREEN));
                    prefs_full_screen.setOnPreferenceChangeListener(new FullScreenListener(this));
                }
            }

            {
                ListPreference prefs_screen_orientation = (ListPreference) this.findPreference("prefs_screen_orientation");
                if (prefs_screen_orientation != null) {
                    // Orientation uses the same ordinal-string scheme, and its summary shows the
                    // label that matches the stored value.
                    prefs_screen_orientation.setValue(Integer.toString(Settings.getScreenOrientation().ordinal()));
                    prefs_screen_orientation.setSummary(prefs_screen_orientation.getEntry());
                    prefs_screen_orientation.setOnPreferenceChangeListener(new ScreenOrientationListener(this));
                }
            }
        }
}
