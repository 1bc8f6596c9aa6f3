/*
 * Shows a dialog that creates a home-screen shortcut for the phone, contacts or favorites target.
 * It offers a grid of built-in icons plus icons from installed apps that the presenter supplies,
 * and a name field prefilled with the target's title. OK creates the shortcut, while the gallery
 * button saves the typed name and opens the image picker on the hosting activity. The target type
 * is saved in the instance state and restored when the dialog is recreated.
 */
package net.bravidor.module.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.utils.AppUtils;

public class ShortcutDialogFragment extends DialogFragment {
    /**
     * Set only by the gallery button, so the activity can read the typed name through
     * getPendingName after the picker returns.
     */
    private String pendingName;
    private SettingActivity.LaunchTarget type;
    private SettingPresenter presenter;

    public String getPendingName(){
        return pendingName;
    }

    public void setType(SettingActivity.LaunchTarget type) {
        this.type = type;
    }

    public void setPresenter(SettingPresenter presenter) {
        this.presenter = presenter;
    }

    public SettingActivity.LaunchTarget getType() {
        return type;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "type", the same key read back in onCreateDialog.
        outState.putSerializable("type", type);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setType and setPresenter must be called before the dialog is first created. The type is
        // kept across recreation; the presenter is not.
        if (type == null && savedInstanceState != null) {
            type = (SettingActivity.LaunchTarget) savedInstanceState.getSerializable("type");
        }
        View body = getActivity().getLayoutInflater().inflate(R.layout.dialog_shortcut, null);
        int titleId = 0;
        // The title string chosen here is both the dialog title and the initial shortcut name.
        switch (type) {
            case PHONE:
                titleId = R.string.app_name_phone;
                break;
            case CONTACTS:
                titleId = R.string.app_name_contacts;
                break;
            case FAVORITES:
                titleId = R.string.app_name_favorites;
                break;
        }

        final RadioShortcutsView icons = (RadioShortcutsView) body.findViewById(R.id.shortcut_icons);
        ArrayList<Pair<String, Integer>> list=new ArrayList<>();

        // Fifteen built-in drawables with a null package name come first, in five rows of phone,
        // contacts and favorite icons.
        list.add(Pair.<String, Integer>create(null, R.drawable.icon_shortcut_phone_0));
        list.add(Pair.<String, Integer>create(null, R.drawable.icon_shortcut_contacts_0));
        list.add(Pair.<String, Integer>create(null, R.drawable.icon_shortcut_favorite_0));

        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_phone_1));
        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_contacts_1));
        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_favorite_1));

        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_phone_2));
        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_contacts_2));
        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_favorite_2));

        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_phone_3));
        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_contacts_3));
        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_favorite_3));

        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_phone_4));
        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_contacts_4));
        list.add(Pair.<String, Integer>create(null,R.drawable.icon_shortcut_favorite_4));

        // Installed-app icons are appended after the built-ins; with no presenter, as after
        // recreation, only the fifteen built-ins are offered.
        if (presenter != null) {
            presenter.addShortcutIcons(type,list);
        }

        icons.setIcons(list);
        final EditText input = (EditText) body.findViewById(R.id.shortcut_name);
        input.setText(titleId);
        // Moves the cursor to the end of the prefilled name.
        input.setSelection(input.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        builder.setView(body);
        builder.setPositiveButton(R.string.btn_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Uses the icon currently selected in the grid and the name as typed when
                        // OK is pressed.
                        AppUtils.createShortcut(ShortcutDialogFragment.this.getActivity(), icons.getDataIcon(), input.getText().toString(), null, type);
                    }
                }
        );
        builder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    // Does nothing beyond the dismissal the dialog performs on any button.
                    public void onClick(DialogInterface dialog, int whichButton) {}
                }
        );
        builder.setNeutralButton(R.string.item_media_gallery,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The name is saved before leaving, because the picker is started from the
                        // activity with request code 4, so the activity's onActivityResult
                        // receives the chosen image.
                        pendingName=input.getText().toString();
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getActivity().startActivityForResult(i, 4);
                    }
                }
        );
        return builder.create();
    }

}
