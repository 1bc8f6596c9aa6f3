/*
 * Lets the user pick one mark for a phone number and submit it. handleIntent runs from both
 * onCreate and onNewIntent. It rebuilds the layout with one radio button per markable entry in
 * MarkManager's list. onCheckedChanged keeps at most one button checked and tracks it in
 * selectedMark. Commit runs a CommitMarkTask with the country, number and mark, then finishes
 * without waiting, and the outcome is shown by toast.
 */
package net.bravidor.module.marks;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalneno.common.task.TaskCallback;

import java.util.ArrayList;
import java.util.Locale;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.utils.DeviceUtils;
import net.bravidor.utils.ToastUtils;

public class MarksActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each button sits inside its own inflated LinearLayout rather than directly in the
     * RadioGroup. The group does not enforce exclusivity, so onCheckedChanged does it through this
     * list.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private String phoneNumber;
    private String country = "";
    private int selectedIndex = 0;
    private MarkInfo selectedMark = null;

    private void addMarkButtons(ArrayList<MarkInfo> marks) {
        RadioGroup layout = (RadioGroup) findViewById(R.id.marks_group);

        // Only entries whose canMark is true get a button, so the button count can be smaller than
        // the list size.
        for (int i = 0; i < marks.size(); ++i) {
            MarkInfo mark = marks.get(i);

            if (mark.canMark()) {
                LinearLayout markBtn = (LinearLayout) getLayoutInflater().inflate(R.layout.mark_radio_button, null);
                RadioButton radioBtn = (RadioButton) markBtn.findViewById(R.id.mark_check_btn);
                radioBtn.setChecked(false);
                radioBtn.setTag(mark);
                radioButtons.add(radioBtn);
                radioBtn.setOnCheckedChangeListener(this);

                TextView label = (TextView) markBtn.findViewById(R.id.mark_label);
                // The label is tagged with its radio button, so tapping the text checks that
                // button and goes through the same listener.
                label.setTag(radioBtn);
                label.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RadioButton radioBtn = (RadioButton) v.getTag();
                        radioBtn.setChecked(true);
                    }
                });
                label.setText(mark.getName());
                layout.addView(markBtn);
            }
        }
    }

    public void applyTheme() {
        setTheme(ThemeManager.isDarkTheme() ? R.style.BraviDorThemeNoTitleDialogDark
                : R.style.BraviDorThemeNoTitleDialogLight);
    }

    public void handleIntent(Intent intent) {
        phoneNumber = intent.getStringExtra("phone_num");

        country = DeviceUtils.getCountryCode(this);

        // Falls back to the default locale's country when the device gives a null or empty country
        // code.
        if (country == null || country.length() <= 0) {
            Locale locale = Locale.getDefault();
            country = locale.getCountry();
        }

        // Cleared before the layout is replaced, so a new intent does not keep buttons or a
        // selection from the previous layout.
        radioButtons.clear();
        selectedMark = null;
        // This runs after applyTheme in onCreate, so the views inflate with the chosen theme.
        setContentView(R.layout.marks_layout);

        TextView markDesc = (TextView) findViewById(R.id.marks_desc);
        markDesc.setText(getString(R.string.marks_desc, phoneNumber));

        addMarkButtons(MarkManager.getMarks());
        findViewById(R.id.btn_mark_cancel).setOnClickListener(this);
        findViewById(R.id.btn_mark_commit).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedMark = (MarkInfo) buttonView.getTag();

            // Each setChecked(false) re-enters this listener with isChecked false. For example,
            // with A checked, tapping B sets selectedMark to B; A then reports unchecked, its tag
            // is not B, and the selection stays B.
            for (int i = 0; i < radioButtons.size(); ++i) {
                RadioButton button = radioButtons.get(i);

                if (button != buttonView) {
                    button.setChecked(false);
                }
            }
        } else {
            // Clears the selection only when the button being unchecked is the one currently
            // selected.
            if (buttonView.getTag() == selectedMark) {
                selectedMark = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mark_commit: {
                if (selectedMark != null) {
                    CommitMarkTask task = new CommitMarkTask(this, country, phoneNumber, selectedMark, null);
                    // The callbacks use the application context because the activity finishes
                    // right after the task is queued.
                    task.setCallback(new TaskCallback() {

                        @Override
                        public void onFailed(Exception e) {
                            ToastUtils.showWarning(XPhoneApp.getAppContext(), R.string.mark_report_fail);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            ToastUtils.showInfo(XPhoneApp.getAppContext(), R.string.mark_has_reported);

                        }
                    });
                    XPhoneApp.getInstance().getTaskManager().execute(task);
                    // Finishes at once. The result arrives only as a toast.
                    finish();
                } else {
                    ToastUtils.showWarning(this, R.string.no_mark_hint);
                }
            }
            break;
            case R.id.btn_mark_cancel: {
                finish();
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        applyTheme();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before handleIntent calls setContentView, because a theme must be set
        // before views are inflated.
        applyTheme();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
