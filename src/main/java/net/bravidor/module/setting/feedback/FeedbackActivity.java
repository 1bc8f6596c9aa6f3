/*
 * Collects free text and hands it to a mail app: a non-empty text becomes a mailto intent whose
 * subject joins the app title with SystemInfo.mobileId and whose body is the typed text. The
 * screen closes only when AppUtils.tryStartActivity reports that an app took the intent, so the
 * text stays in place when no mail app is there.
 */
package net.bravidor.module.setting.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.bravidor.R;
import net.bravidor.engine.stats.SystemInfo;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.TitleBarHelper;

/**
 * The feedback form: the text typed goes out through the user's mail app, with the app's name and
 * version as the subject.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, because views take
        // their styles when they are inflated.
        setTheme(ThemeManager.isDarkTheme() ? R.style.BraviDorThemeDarkNoTitle : R.style.BraviDorThemeLightNoTitle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        TitleBarHelper.setTitle(this, R.string.perfs_about_support);

        final EditText text = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only text of length zero is held back; text of nothing but spaces passes this
                // check and is sent.
                if (TextUtils.isEmpty(text.getText())) {
                    return;
                }
                // A bare "mailto:" leaves the recipient to the user and limits the choice to apps
                // that handle the mailto scheme.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, Settings2.getAppTitle() + " " + SystemInfo.mobileId);
                mail.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                if (AppUtils.tryStartActivity(FeedbackActivity.this, mail)) {
                    finish();
                }
            }
        });
    }
}
