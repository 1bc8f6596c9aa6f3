/*
 * Shows the contact preferences and keeps each entry in step with Settings. The gesture, display
 * name and sort order lists store an enum's ordinal as a string, so each list's values must follow
 * that enum's declaration order. Checkboxes read boolean values by SettingKey, and every entry
 * gets a change listener. The appointment text entry opens dialog 1, an edit field prefilled with
 * the current text.
 */
package net.bravidor.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import net.bravidor.R;
import net.bravidor.a.SettingKey;
import net.bravidor.a.Settings;
import net.bravidor.b.Strings;

public class PrefsContactsActivity extends BasePrefsActivity {
	
	/** 
	 * Load settings
	 */
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs_contacts);
		
		ListPreference singleTap = (ListPreference)findPreference("prefs_contact_single_tap");
		if (singleTap != null) {
			// The value is the action's ordinal as text, so the enum's third constant becomes "2".
			// The summary then shows the label listed at that value, or nothing if the list has no
			// such value.
			singleTap.setValue (Integer.toString (Settings.getSingleTapAction ().ordinal ()));
			singleTap.setSummary (singleTap.getEntry ());
			singleTap.setOnPreferenceChangeListener (new SingleTapChangeListener (this));
		}
		
		ListPreference doubleTap = (ListPreference)findPreference("prefs_contact_double_tap");
		if (doubleTap != null) {
			// Same ordinal-as-text mapping as the single tap list; the other gesture lists below
			// follow it too.
			doubleTap.setValue (Integer.toString(Settings.getDoubleTapAction().ordinal ()));
			doubleTap.setSummary (doubleTap.getEntry ());
			doubleTap.setOnPreferenceChangeListener (new DoubleTapChangeListener (this));
		}
		
		ListPreference longPress = (ListPreference)findPreference("prefs_contact_long_press");
		if (longPress != null) {
			longPress.setValue (Integer.toString (Settings.getLongPressAction().ordinal ()));
			longPress.setSummary (longPress.getEntry ());
			longPress.setOnPreferenceChangeListener (new LongPressChangeListener (this));
		}
		
		ListPreference swipeLeft = (ListPreference)findPreference("prefs_contact_swipe_left");
		if (swipeLeft != null) {
			swipeLeft.setValue (Integer.toString (Settings.getSwipeLeftAction().ordinal ()));
			swipeLeft.setSummary (swipeLeft.getEntry ());
			swipeLeft.setOnPreferenceChangeListener (new SwipeLeftChangeListener (this));
		}
		
		ListPreference swipeRight = (ListPreference)findPreference("prefs_contact_swipe_right");
		if (swipeRight != null) {
			swipeRight.setValue (Integer.toString (Settings.getSwipeRightAction ().ordinal ()));
			swipeRight.setSummary (swipeRight.getEntry ());
			swipeRight.setOnPreferenceChangeListener (new SwipeRightChangeListener (this));
		}

		/* Phone number formats
		 */
		Preference format = (Preference)findPreference("prefs_screen_phone_number_formats");
		// The formats screen is reached only through its click listener; nothing is stored here.
		if (format != null) {
			format.setOnPreferenceClickListener(new PhoneFormatsClickListener (this));
		}
		
		
		Preference pref = (Preference)findPreference("prefs_contact_appointment_text");
		if (pref != null) {
			// The summary shows the current appointment text followed by its description in
			// parentheses.
			pref.setSummary (String.format("%s (%s)", Settings.getAppointmentText (), Strings.getString(R.string.prefs_contacts_appointment_desc)));
			pref.setOnPreferenceClickListener(new AppointmentClickListener (this));
		}
		
		CheckBoxPreference cb = (CheckBoxPreference)findPreference("prefs_contacts_show_organization");
		if (cb != null) {
			// Checkbox states are set from Settings, so the screen shows what Settings holds even
			// if the stored preference value differs.
			cb.setChecked (Settings.getBoolean (SettingKey.CONTACTS_SHOW_COMPANY));
			cb.setOnPreferenceChangeListener (new ShowCompanyChangeListener (this));
		}
		
		cb = (CheckBoxPreference)findPreference("prefs_contacts_show_phone");
		if (cb != null) {
			cb.setChecked (Settings.getBoolean (SettingKey.CONTACTS_SHOW_PHONE_NUMBER));
			cb.setOnPreferenceChangeListener (new ShowPhoneChangeListener (this));
		}
		
		cb = (CheckBoxPreference)findPreference("prefs_contacts_show_avatar");
		if (cb != null) {
			cb.setChecked (Settings.getBoolean (SettingKey.CONTACTS_SHOW_AVATAR));
			cb.setOnPreferenceChangeListener (new ShowAvatarChangeListener (this));
		}
			
		ListPreference display = (ListPreference)findPreference("prefs_contacts_display_name");
		if (display != null) {
			// Display name and sort order use the same ordinal strings as the gesture lists, so
			// their values must also follow enum order.
			display.setValue (Integer.toString (Settings.getDisplayName().ordinal()));
			display.setSummary (display.getEntry ());
			display.setOnPreferenceChangeListener (new DisplayNameChangeListener (this));
		}

		ListPreference sort = (ListPreference)findPreference("prefs_contacts_default_contacts_sort_order");
		if (sort != null) {
			sort.setValue (Integer.toString (Settings.getSortOrder().ordinal()));
			sort.setSummary (sort.getEntry ());
			sort.setOnPreferenceChangeListener (new SortOrderChangeListener (this));
		}
	}

    /** 
     * Create dialogs
     */
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
        switch (id) {
        
        case 1:
			// The field layout is inflated without a parent because the dialog's view takes it.
			View edit = LayoutInflater.from(this).inflate(R.layout.dialog_details_contact_field, null);		 
			EditText field = (EditText)edit.findViewById(R.id.edit_contact_field);
			field.setHint(R.string.prefs_contacts_appointment_desc);
			field.setInputType(InputType.TYPE_CLASS_TEXT);		
			// Prefilled with the current appointment text each time the dialog is created.
			field.setText (Settings.getAppointmentText ());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Strings.getString(R.string.prefs_contacts_appointment))
			.setIcon(android.R.drawable.ic_dialog_info).setView(edit).setPositiveButton(R.string.btn_ok, new AppointmentOkClickListener (this, field));
			builder.setNegativeButton (R.string.btn_cancel,  new AppointmentCancelClickListener (this));
			dialog = builder.create();
			// Dismissal is handled by AppointmentDismissListener, which holds this activity.
			dialog.setOnDismissListener(new AppointmentDismissListener (this));
			break;
        
        default:
        	// Any id other than 1 is left to the superclass.
        	dialog = super.onCreateDialog(id);
            break; 
        }
        
		return dialog;
	}
}
