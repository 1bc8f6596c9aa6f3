/*
 * Shows the blocked numbers as a list, lets the user add a number by typing it or picking a
 * contact, and toggles blocking of unknown callers. BlackListPresenter builds the entries and
 * hands them back through showBlackList, which feeds BlacklistAdapter. The list reloads when the
 * block store reports a change, on resume, and through the presenter's contact loaders once
 * contact data changes. Picking a contact goes from the dialog's picker to onActivityResult, which
 * opens the dialog again with the chosen number filled in.
 */
package net.bravidor.module.setting.blacklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.blacklist.BlackListListener;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.engine.data.ContactData;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.ToastUtils;

public class BlackListActivity extends BaseActivity<BlackListPresenter> implements BlackListListener, BlackListView{
	@BindView(R.id.black_list_view)
	RecyclerView mList;
	@BindView(R.id.empty_layout)
	View empty_layout;
	@BindView(R.id.setting_checkbox)
	CheckBox block_unknown_check;

	/**
	 * Dialog for entering a number to block; it writes straight to BlackListStore rather than
	 * going through the presenter.
	 */
	public static class AddBlacklistDialog extends DialogFragment {
		/**
		 * Prefill for the next onCreateDialog; it is emptied once used.
		 */
		private String phoneNumber = "";
		public void setPhoneNumber(String number){
			this.phoneNumber = number;
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			  // Get the layout inflater
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v = inflater.inflate(R.layout.dialog_black_list_add, null);
			final EditText input = (EditText) v.findViewById(R.id.black_list_input);
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
			
			//set pasted number
			if(this.phoneNumber != null && phoneNumber.length() > 0){
				input.setText(this.phoneNumber);
				// Cleared after use so that a later onCreateDialog on this same fragment opens
				// with an empty field.
				this.phoneNumber = "";
			}
			
			ImageView add_btn = (ImageView) v.findViewById(R.id.add_contact_btn);
			add_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Pick a phone number from the contacts
					Intent contact_pick_intent = new Intent(Intent.ACTION_PICK);
					contact_pick_intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
					// Request code 10001 is the one onActivityResult checks. This dialog closes
					// here, and a new one is shown with the picked number once the result arrives.
					AppUtils.tryStartActivityForResult(getActivity(), contact_pick_intent, 10001);
					dismiss();
				}
			});

			builder.setTitle(R.string.blacklist_add_title)
			       .setView(v)
			       .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int id) {
			               	// Empty input is rejected with a toast; the dialog still closes,
			               	// because this is the alert's positive button.
			               	if(input.getText() != null && input.getText().toString().length() > 0){
			               		String blacklist_number = input.getText().toString();
								// Nothing is refreshed here. The activity's list reloads through
								// onBlackListChange when the store notifies its listeners, and
								// again on resume.
								BlackListStore.getInstance(getActivity()).block(blacklist_number);
			               		Toast.makeText(getActivity(), R.string.message_add_blacklist, Toast.LENGTH_SHORT).show();
			               		input.setText("");
			               	}else{
			               		ToastUtils.showToast(getActivity(), R.string.phone_num_empty);
			               	}
			           }
			       })
			       .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int id) {
			               dismiss();
			           }
			       });
			return builder.create();
		}
	}

	/**
	 * The Handler takes the looper of the thread that builds the activity, so onChange runs on the
	 * main thread. A contacts change starts the presenter's loaders if they are not yet set up.
	 */
	private ContentObserver contactObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			presenter.initLoaders();
		}
	};


	//region Title Bar Logic
	private void setupTitleBar() {
		// Back button closes this screen
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				BlackListActivity.this.finish();
            }
        });
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.prefs_blacklist);
	}
	//endregion

	//region Apply Theme
	private void applyTheme2(){
		// Theme drawables, colors and font sizes are applied once, from onReady, after the bound
		// views exist.
		findViewById(R.id.black_list_title).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));	
		contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));
		empty_layout.setBackgroundColor(ThemeManager.getThemeColor(R.color.empty_bg));
		((TextView)empty_layout.findViewById(R.id.empty_text)).setTextColor(ThemeManager.getThemeColor(R.color.empty_text));
		((ImageView)empty_layout.findViewById(R.id.empty_icon)).getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.empty_text), PorterDuff.Mode.SRC_IN);
		
		int text_size = FontManager.getTitleSize();
		int subtext_size = FontManager.getSubSize();
		((TextView)findViewById(R.id.setting_text)).setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
		((TextView)findViewById(R.id.setting_sub_text)).setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
		((TextView)findViewById(R.id.setting_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
		((TextView)findViewById(R.id.setting_sub_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtext_size);
		
		findViewById(R.id.sep_line).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_line_s5));
		
		//check box logic
        StateListDrawable checks = new StateListDrawable();
        checks.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(R.drawable.checked_box));
        checks.addState(new int[]{-android.R.attr.state_checked}, getResources().getDrawable(R.drawable.unchecked_box));
        // One tint covers both check states, so the checked and unchecked images share the theme
        // color.
        checks.setColorFilter(ThemeManager.getThemeColor(R.color.main_color_normal2), PorterDuff.Mode.SRC_IN);
        block_unknown_check.setButtonDrawable(checks);
		
	}
	//endregion

	@Override
	protected void init() {
		// Registered with notifyForDescendants false, so only changes reported for this exact URI
		// trigger the observer; onDestroy unregisters it.
		getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, false, contactObserver);
		// The presenter receives this activity both as its context and as the view it reports
		// results to.
		presenter = new BlackListPresenter(this, getSupportLoaderManager(), this);
		presenter.init();
	}

	BlacklistAdapter adapter;

	@Override
	public void showBlackList(ArrayList<BlacklistEntry> entries) {
		// Calls that arrive before onReady has created the adapter are dropped, which is why
		// onReady requests a load after attaching the adapter.
		if (mList == null || adapter == null)
			return;

		adapter.setItems(entries);

		// A null or empty list shows the empty layout instead. INVISIBLE keeps the hidden view's
		// space in the layout.
		if (entries != null && entries.size() > 0) {
			empty_layout.setVisibility(View.INVISIBLE);
			mList.setVisibility(View.VISIBLE);
		} else {
			empty_layout.setVisibility(View.VISIBLE);
			mList.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.blacklist_layout;
	}

	@Override
	public void onReady() {
		setupTitleBar();

		// The adapter must exist before loadBlacklist runs, because showBlackList ignores results
		// while adapter is null.
		adapter = new BlacklistAdapter(this);
		mList.setLayoutManager(new LinearLayoutManager(this));
		mList.setAdapter(adapter);

		presenter.loadBlacklist();
		// Paired with removeListener in onDestroy, so a finished activity gets no store callbacks.
		BlackListStore.getInstance(this).addListener(this);
		applyTheme2();

		// The saved state is set before the listener is attached, so loading the flag does not
		// write it back.
		block_unknown_check.setChecked(Settings2.getInstance().isFlagEnabled(Settings2.Flag.BLOCK_UNKNOWN_NUMBER));
		block_unknown_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings2.getInstance().setFlag(Settings2.Flag.BLOCK_UNKNOWN_NUMBER, isChecked);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//use to receive contact of phone number
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			if(uri != null) {
				@SuppressWarnings("unchecked")
				Pair<Contact, Long> contact_info = ContactData.getContactFromUri(uri);
				if (contact_info != null) {
					int index = contact_info.first.indexOfEntryId(Contact.DataKind.PHONE,contact_info.second);
					if (index != -1) {
						String num = contact_info.first.getEntryValueAt(Contact.DataKind.PHONE,index);
						AddBlacklistDialog newFragment = new AddBlacklistDialog();
						newFragment.setPhoneNumber(num);
						// A new dialog is needed because the one that launched the picker
						// dismissed itself.
						newFragment.show(getFragmentManager(), getString(R.string.message_add_blacklist));
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@OnClick(R.id.black_add_btn)
	public void onAddClick() {
		AddBlacklistDialog newFragment = new AddBlacklistDialog();
	    // Each tap shows a fresh dialog with an empty field, since phoneNumber starts empty.
	    newFragment.show(getFragmentManager(), getString(R.string.message_add_blacklist));
	}

	@Override
	public void onBlackListChange() {
		// Rebuilds every entry from the store, including its contact match.
		presenter.loadBlacklist();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(contactObserver);
		BlackListStore.getInstance(this).removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded because presenter is only assigned in init.
		if (presenter != null) {
			presenter.loadBlacklist();
		}
	}
}
