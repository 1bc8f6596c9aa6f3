/*
 * Builds the favorites settings screen. onCreate inflates the preference XML, then for each key it
 * looks the preference up, loads the current value from Settings and attaches a listener built
 * with this activity. Check boxes take a boolean flag. List preferences take the ordinal of an
 * enum setting, written as a decimal string, and show the matching label as their summary. The
 * default-group list is the only one whose choices are built at runtime, from ContactGroups,
 * instead of coming from the XML. Each block runs only if its key is found, so a key missing from
 * the XML skips that setting.
 */
package net.bravidor.prefs;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import net.bravidor.R;
import net.bravidor.data.ContactGroups;
import net.bravidor.data.SettingKey;
import net.bravidor.data.Settings;
import net.bravidor.utils.Strings;

public class PrefsFavoritesActivity extends BasePrefsActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findPreference can only find preferences after this inflation, so every lookup below
        // depends on this call coming first.
        addPreferencesFromResource(R.xml.prefs_favorites);

        /* Setup preferences */

        {
            final CheckBoxPreference prefs_show_face_type = (CheckBoxPreference) this.findPreference("prefs_show_face_type");
            if (prefs_show_face_type != null) {
                prefs_show_face_type.setChecked(Settings.getFlag(SettingKey.SHOW_FACES_TYPE_ICON));
                prefs_show_face_type.setOnPreferenceChangeListener(new ShowFaceTypeIconListener(this));
            }
        }

        {
            ListPreference prefs_favorite_single_tap = (ListPreference) this.findPreference("prefs_favorite_single_tap");
            if (prefs_favorite_single_tap != null) {
                // The stored enum's ordinal becomes the selected value, e.g. ordinal 2 becomes
                // "2". getEntry finds a label only if the XML entry values contain that string, so
                // those values must follow the enum order.
                prefs_favorite_single_tap.setValue(Integer.toString(Settings.getFavoriteSingleTap().ordinal()));
                // The summary is the label for the value set just above, so the screen opens
                // showing the stored choice rather than the XML default.
                prefs_favorite_single_tap.setSummary(prefs_favorite_single_tap.getEntry());
                prefs_favorite_single_tap.setOnPreferenceChangeListener(new FavoriteSingleTapListener(this));
            }
        }

        {
            ListPreference favorite_double_tap = (ListPreference) this.findPreference("prefs_favorite_double_tap");
            if (favorite_double_tap != null) {
                favorite_double_tap.setValue(Integer.toString(Settings.getFavoriteDoubleTap().ordinal()));
                favorite_double_tap.setSummary(favorite_double_tap.getEntry());
                favorite_double_tap.setOnPreferenceChangeListener(new FavoriteDoubleTapListener(this));
            }
        }

        {
            ListPreference favorite_long_press = (ListPreference) this.findPreference("prefs_favorite_long_press");
            if (favorite_long_press != null) {
                favorite_long_press.setValue(Integer.toString(Settings.getFavoriteLongPress().ordinal()));
                favorite_long_press.setSummary(favorite_long_press.getEntry());
                favorite_long_press.setOnPreferenceChangeListener(new FavoriteLongPressListener(this));
            }
        }

        {
            ListPreference font_short = (ListPreference) this.findPreference("prefs_face_short_name");
            if (font_short != null) {
                font_short.setValue(Integer.toString(Settings.getFaceShortName().ordinal()));
                font_short.setSummary(font_short.getEntry());
                font_short.setOnPreferenceChangeListener(new FaceShortNameListener(this));
            }
        }

        {
            ListPreference font_long = (ListPreference) this.findPreference("prefs_face_long_name");
            if (font_long != null) {
                font_long.setValue(Integer.toString(Settings.getFaceLongName().ordinal()));
                font_long.setSummary(font_long.getEntry());
                font_long.setOnPreferenceChangeListener(new FaceLongNameListener(this));
            }
        }

        {
            ListPreference font_alt = (ListPreference) this.findPreference("prefs_face_alt_name");
            if (font_alt != null) {
                font_alt.setValue(Integer.toString(Settings.getFaceAltName().ordinal()));
                font_alt.setSummary(font_alt.getEntry());
                font_alt.setOnPreferenceChangeListener(new FaceAltNameListener(this));
            }
        }

        {
            CheckBoxPreference groups_scroll_circularly = (CheckBoxPreference) this.findPreference("prefs_groups_scroll_circularly");
            if (groups_scroll_circularly != null) {
                groups_scroll_circularly.setChecked(Settings.getFlag(SettingKey.SCREENS_SCROLL_CIRCULARLY));
                groups_scroll_circularly.setOnPreferenceChangeListener(new GroupsScrollCircularlyListener(this));
            }
        }

        {
            ListPreference default_group = (ListPreference) this.findPreference("prefs_contacts_groups_default_group");
            if (default_group != null) {
                // The choices come from the loaded contact groups. Slot 0 is a fixed "last
                // selected" entry with value "-1", and group i sits at slot i+1 with value i. With
                // 3 groups the arrays have 4 slots and the values are "-1", "0", "1", "2".
                int groups = ContactGroups.getInstance().getCount();
                CharSequence[] groupNames = new CharSequence[groups + 1];
                CharSequence[] groupIndexes = new CharSequence[groups + 1];
                groupNames[0] = Strings.getString(R.string.prefs_contacts_groups_default_group_last_selected);
                groupIndexes[0] = "-1";
                for (int i = 0; i < groups; i++) {
                    groupNames[i + 1] = ContactGroups.getInstance().getGroup(i).getName();
                    groupIndexes[i + 1] = Integer.toString(i);
                }
                // Entries and values are set before setValue and getEntry because getEntry
                // resolves the label through these arrays. A default index of -1 selects the
                // first, "last selected" entry.
                default_group.setEntries(groupNames);
                default_group.setEntryValues(groupIndexes);
                default_group.setValue(Integer.toString(ContactGroups.getInstance().getDefaultGroupIndex()));
                default_group.setSummary(default_group.getEntry());
                default_group.setOnPreferenceChangeListener(new DefaultGroupListener(this));
            }
        }
    }
}
