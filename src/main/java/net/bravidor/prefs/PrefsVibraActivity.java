/*
 * Loads the vibration settings screen and syncs six checkboxes with stored settings. For each key
 * found, it sets the checked state from Settings and then attaches a listener class of its own.
 */
package net.bravidor.prefs;

import android.os.Bundle;
import android.preference.CheckBoxPreference;

import net.bravidor.R;
import net.bravidor.data.SettingKey;
import net.bravidor.data.Settings;
import net.bravidor.data.VibraKey;

public class PrefsVibraActivity extends BasePrefsActivity {
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_vibra);
		{
			// The master switch reads SettingKey.VIBRATION, while the five checkboxes below read
			// per-feature VibraKey values.
			CheckBoxPreference p = (CheckBoxPreference)this.findPreference("prefs_vibra_all");
			// A key missing from the XML makes findPreference return null, so that checkbox is
			// skipped instead of crashing.
			if(p != null){
				// The state is set before the listener is attached, so loading the stored value
				// does not trigger a change callback.
				p.setChecked(Settings.isEnabled(SettingKey.VIBRATION));
				p.setOnPreferenceChangeListener(new VibraAllChangeListener(this));
			}
		}
		{
			CheckBoxPreference p = (CheckBoxPreference)this.findPreference("prefs_vibra_contact_action");
			if(p != null){
				p.setChecked(Settings.isVibraEnabled(VibraKey.CONTACT_ACTION));
				p.setOnPreferenceChangeListener(new VibraContactActionChangeListener(this));
			}
		}
		{
			CheckBoxPreference p = (CheckBoxPreference)this.findPreference("prefs_vibra_contact_details");
			if(p != null){
				p.setChecked(Settings.isVibraEnabled(VibraKey.CONTACT_DETAILS));
				p.setOnPreferenceChangeListener(new VibraContactDetailsChangeListener(this));
			}
		}
		{
			CheckBoxPreference p = (CheckBoxPreference)this.findPreference("prefs_vibra_group_select");
			if(p != null){
				p.setChecked(Settings.isVibraEnabled(VibraKey.GROUP_SELECT));
				p.setOnPreferenceChangeListener(new VibraGroupSelectChangeListener(this));
			}
		}
		{
			CheckBoxPreference p = (CheckBoxPreference)this.findPreference("prefs_vibra_panel_main");
			if(p != null){
				p.setChecked(Settings.isVibraEnabled(VibraKey.PANEL_MAIN));
				p.setOnPreferenceChangeListener(new VibraPanelMainChangeListener(this));
			}
		}
		{
			CheckBoxPreference p = (CheckBoxPreference)this.findPreference("prefs_vibra_panel_buttons");
			if(p != null){
				p.setChecked(Settings.isVibraEnabled(VibraKey.PANEL_BUTTONS));
				p.setOnPreferenceChangeListener(new VibraPanelButtonsChangeListener(this));
			}
		}
	}
	
}
