/*
 * Turns an activity's toolbar into its action bar with a title and a back arrow. setToolbarTitle
 * resolves a string resource and hands it to setupToolbar. The arrow's listener calls hideKeyboard
 * and then finishes the activity.
 */
package net.bravidor.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.bravidor.R;

public class ToolbarUtility {

    public static void setToolbarTitle(AppCompatActivity activity, int titleRes) {
        setupToolbar(activity, activity.getString(titleRes));
    }

    private static void setupToolbar(AppCompatActivity activity, String title) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // An activity whose layout has no view with this id is left untouched.
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setTitleTextColor(activity.getResources().getColor(R.color.abc_text_primary_inverse_material_dark));
            activity.setSupportActionBar(toolbar);

            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden first, while the activity still has the focused view
                    // whose window token the call needs.
                    hideKeyboard(activity);
                    activity.finish();
                }
            });
        }
    }

    static void hideKeyboard(Activity activity) {
        // Does nothing when no view has focus, because the window token is taken from the focused
        // view.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                                .getWindowToken(),
                        0);
            }
        }
    }
}
