/*
 * Lets the user view and edit the stored list of phone formats. loadFormats reads the list from
 * Settings2 and passes it to the view. showEditDialog opens a dialog with a text field prefilled
 * with one entry and limits typed characters to the phone-format set. On OK it writes the edited
 * entry back at its index and reloads, so the view shows the saved list.
 */
package net.bravidor.module.setting.phoneformat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.base.BasePresenter;
import net.bravidor.base.IView;
import net.bravidor.settings.Settings2;

public class PhoneFormatPresenter extends BasePresenter<PhoneFormatPresenter.PhoneFormatView> {

    /**
     * Implemented by the screen that renders the list; showFormats receives the full list each
     * time it is loaded or saved.
     */
    public interface PhoneFormatView extends IView {
        void showFormats(ArrayList<String> formats);
    }
    public PhoneFormatPresenter(Context context, PhoneFormatView iView) {
        super(context, iView);
    }
    /**
     * Reads the list from Settings2 on every call instead of caching it, so the view always gets
     * what is stored now.
     */
    public void loadFormats(){
        ArrayList<String> formats = Settings2.getPhoneFormats();
        iView.showFormats(formats);
    }

    private int editPosition = -1;
    /**
     * title is the current text of the entry and position is its index in the list from
     * Settings2.getPhoneFormats; that index is used as given when saving.
     */
    public void showEditDialog(final Activity activity,String title,final int position){
        editPosition = position;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialog = inflater.inflate(R.layout.edit_dialog_layout, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit_contact_field);
        // The watcher is added before the initial setText further down, so the prefilled text
        // passes through the same check.
        editText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                String str=s.toString();
                // drop the last character if it is not one allowed in a phone format
                if(str.length()!=0){
                    // Only the final character is tested. For example, typing 'x' after '12' gives
                    // '12x', which is cut back to '12'; setText then fires this watcher again with
                    // '12', which passes.
                    String lastString=String.valueOf(str.charAt(str.length()-1));
                    if(!"#*,;+-() 1234567890".contains(lastString)){
                        s.delete(selectionStart - 1, selectionEnd);
                        // The cursor position read before the change is kept here and reapplied
                        // after setText replaces the whole text.
                        int tempSelection = selectionStart;
                        editText.setText(str.substring(0,str.length()-1));
                        editText.setSelection(tempSelection);
                    }
                }
            }
        });
        editText.setHint(R.string.edit_contact_phone);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setText(title);
        // Places the cursor after the prefilled text so typing continues at the end.
        editText.setSelection(title.length());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_phone_format))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(dialog)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = editText.getText().toString();
                        // An empty entry is not saved and the dialog just closes.
                        if (0 != str.length()) {
                            // The clone is edited instead of the list Settings2 returned, so the
                            // stored list changes only through setPhoneFormats. ArrayList.set
                            // replaces the entry at position and throws if position is outside the
                            // list.
                            ArrayList<String> formats = (ArrayList<String>)Settings2.getPhoneFormats().clone();
                            formats.set(position,str);
                            Settings2.setPhoneFormats(formats);
                            // Reloading sends the saved list to the view.
                            loadFormats();
                        }
                    }
                });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
