/*
 * Shows the stored phone number formats as a numbered preference list, each with a sample number,
 * and builds two dialogs for the format the user picks. The field selectedIndex is the shared
 * state between them: it chooses which format the edit dialog (id 1) fills in and which format the
 * action menu (id 2) is titled with and offers moves for. It survives activity recreation through
 * the saved instance state. Clicks and dialog buttons are handled by listener objects that receive
 * this activity.
 */
package net.bravidor.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.data.Settings;
import net.bravidor.util.ResHelper;

public class PrefsPhoneFormatsActivity extends BasePrefsActivity {
	/**
	 * Position of the chosen format in Settings.getPhoneFormats(), or -1 when none is chosen;
	 * dialogs 1 and 2 need a valid index.
	 */
	int selectedIndex = -1;
	
	void buildFormatList() {
		// Clears the screen first, so calling this again after the format list changes rebuilds it
		// without duplicates.
		getPreferenceScreen().removeAll();
		Preference p = new Preference(this);
		p.setTitle(ResHelper.getString(R.string.prefs_phone_number_formats_note));
		p.setSummary(ResHelper.getString(R.string.prefs_phone_number_formats_note_desc));
		getPreferenceScreen().addPreference(p);
		PreferenceCategory c = new PreferenceCategory(this);
		c.setTitle(ResHelper.getString(R.string.prefs_phone_number_formats));
		getPreferenceScreen().addPreference(c);
		ArrayList<String> formats = Settings.getPhoneFormats();
		for(int i = 0; i < formats.size(); ++i){
			Preference item = new Preference(this);
			String input = formats.get(i);
			// Titles are 1-based, while the key set below is the 0-based list position.
			item.setTitle((i + 1) + ". " + input);
			// Example number: each '#' is replaced by the next digit
			StringBuilder builder = new StringBuilder();
			int k = 0;
			for(int j = 0; j < input.length(); ++j){
				if(input.charAt(j) != '#'){
					builder.append(input.charAt(j));
				} else {
					++k;
					// Digits count up and wrap with modulo 10, so "(###) ###-####" shows as "(123)
					// 456-7890" and an eleventh '#' would show 1.
					builder.append(k % 10);
				}
			}
			// The key holds the index as a string so the click listener can tell which format was
			// tapped.
			item.setKey(String.valueOf(i));
			item.setSummary(String.format(ResHelper.getString(R.string.prefs_phone_number_formats_example), builder).toString());
			item.setOnPreferenceClickListener(new FormatClickListener(this));
			c.addPreference(item);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			// Restores the chosen format so a dialog reopened after rotation still points at the
			// same entry.
			selectedIndex = savedInstanceState.getInt("selectedIndex", -1);
		}
		addPreferencesFromResource(R.xml.prefs_backup_restore);
		buildFormatList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedIndex", selectedIndex);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
    	AlertDialog dialog = null;
    	AlertDialog.Builder builder = null;
    	switch(id){
    	case 1: {
        	LayoutInflater factory = null;
    		View textEntryView = null;
        	EditText editText = null;
    		factory = LayoutInflater.from(this);
    		textEntryView = factory.inflate(R.layout.dialog_details_contact_field, null);
    		editText = (EditText)textEntryView.findViewById(R.id.edit_contact_field);
    		editText.setHint(R.string.edit_contact_phone);
    		editText.setInputType(InputType.TYPE_CLASS_PHONE);
    		// Pre-fills the editor with the chosen format; an index of -1 here would make get
    		// throw.
    		editText.setText((String) Settings.getPhoneFormats().get(selectedIndex));
        	builder = new AlertDialog.Builder(this);
        	builder.setTitle(ResHelper.getString(R.string.dialog_phone_format))
        	.setIcon(android.R.drawable.ic_dialog_info)
        	.setView(textEntryView)
        	.setPositiveButton(R.string.btn_ok, new FormatSaveListener(this, editText));
        	builder.setNegativeButton(R.string.btn_cancel, new FormatCancelListener(this));
        	dialog = builder.create();
        	dialog.setOnDismissListener(new FormatDialogDismissListener(this));
    	} break;
    	case 2:{
    		ArrayList<String> itemList = new ArrayList<String>();
    		ArrayList<Integer> itemIndexList = new ArrayList<Integer>();
    		// Each number is an action code: 1 up, 2 down, 3 change, 4 duplicate, 5 delete; the
    		// order added is the order shown.
    		itemIndexList.add(4);
			itemIndexList.add(3);
			if(Settings.getPhoneFormats().size() > 1){
				// Delete is offered only when more than one format exists, so the list never
				// becomes empty through this menu.
				itemIndexList.add(5);
			}
    		// Up is hidden for the first entry and down for the last; with three formats and index
    		// 0 the codes are 4, 3, 5, 2.
    		if(selectedIndex > 0){
    			itemIndexList.add(1);
    		}
    		if(selectedIndex < (Settings.getPhoneFormats().size() - 1)){
        		itemIndexList.add(2);
        	}
    		for(Integer k : itemIndexList){
    			int resId = 0;
    			switch(k){
    			case 1: resId = R.string.item_phone_format_priority_up;
    				break;
    			case 2: resId = R.string.item_phone_format_priority_down;
    				break;
    			case 3: resId = R.string.item_phone_format_change;
    				break;
    			case 4: resId = R.string.item_phone_format_duplicate;
    				break;
    			case 5: resId = R.string.item_phone_format_delete;
    				break;
    			}
    			itemList.add(ResHelper.getString(resId));
    		}
    		builder = new AlertDialog.Builder(this);
        	builder.setTitle((CharSequence) Settings.getPhoneFormats().get(selectedIndex));
        	// The code list is passed along so the clicked row position maps back to its action
        	// code.
        	builder.setItems(itemList.toArray(new CharSequence[itemList.size()]), new FormatItemClickListener(this, itemIndexList));
        	dialog = builder.create();
        	dialog.setOnDismissListener(new FormatItemDialogDismissListener(this));
    	} break;
    	default: return super.onCreateDialog(id);
    	}
		return dialog;
	}
}
