/*
 * Fills in an activity's title bar: both resource-id overloads resolve the string and delegate to
 * the String version, which sets the title view and, when the layout has one, makes the back
 * button finish the activity.
 */
package net.bravidor.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.bravidor.R;

/**
 * The common title bar of the screens: sets the text of R.id.title and makes R.id.common_back
 * close the activity, when the layout has that button.
 */
public class TitleBarHelper {

    public static void setupTitle(Activity activity, int titleRes) {
        setTitle(activity, activity.getString(titleRes));
    }

    public static void setTitle(Activity activity, int titleRes) {
        setTitle(activity, activity.getString(titleRes));
    }

    /**
     * Precondition: the layout must contain R.id.title, since only the back button is
     * null-checked.
     */
    public static void setTitle(final Activity activity, String title) {
        ((TextView) activity.findViewById(R.id.title)).setText(title);
        View back = activity.findViewById(R.id.common_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }
}
