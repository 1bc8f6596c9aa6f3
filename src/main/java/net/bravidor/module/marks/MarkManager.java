/*
 * Holds the mark list in a static field and refreshes it by running a request task on the app's
 * task manager. A successful result replaces the list, and a failure keeps the previous one.
 * reloadMarks sets a stored long preference to -1 before requesting. hasMarkable scans the current
 * list.
 */
package net.bravidor.module.marks;

import android.content.Context;

import com.dalneno.common.prefs.Preferences;
import com.dalneno.common.task.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;

import net.bravidor.XPhoneApp;

public class MarkManager {

    private static ArrayList<MarkInfo> marks = new ArrayList<MarkInfo>();

    /**
     * Returns the live static list. A later successful request swaps in a new list, and callers
     * keep whichever list they already hold.
     */
    public static ArrayList<MarkInfo> getMarks() {
        return marks;
    }

    public static final void requestMarks(Context context) {
        RequestMarksListTask task = new RequestMarksListTask(context);
        task.setCallback(new TaskCallback() {

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onSuccess(Object result) {
                // An unchecked cast. The task result is expected to be an ArrayList of MarkInfo.
                marks = (ArrayList<MarkInfo>) result;
            }
        });

        XPhoneApp.getInstance().getTaskManager().execute(task);
    }

    public static void reloadMarks(Context context) {
        Preferences.putLong(context, "MAIN_REUEST_MARKS_LIST_LAST", -1L);
        requestMarks(context);
    }


    /**
     * Returns true on the first entry whose canMark is true, and false for a null or empty list.
     */
    public static boolean hasMarkable() {
        if (marks != null) {
            Iterator<MarkInfo> it = marks.iterator();
            while (it.hasNext()) {
                if (it.next().canMark()) {
                    return true;
                }
            }
        }
        return false;
    }
}
