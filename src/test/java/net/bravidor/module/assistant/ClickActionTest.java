/*
 * Drives IntentHelper.jumpByAction once for each row of a table of click-action codes and links,
 * then takes the next started intent from the shadow application and compares its target with the
 * row's expected value. A fake browser is registered for two web addresses first, so VIEW intents
 * for them find an activity in the Robolectric package manager. Each row takes exactly one started
 * intent off the queue, so the rows stay in step only while each action starts a single activity.
 * Codes 24, 28 and 29 get extra checks on extras or on the screen they open.
 */
package net.bravidor.module.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import net.bravidor.R;
import net.bravidor.module.assistant.article.ArticleActivity;
import net.bravidor.module.assistant.article.ArticleDetailActivity;
import net.bravidor.module.assistant.business.IntentHelper;
import net.bravidor.module.assistant.web.WebViewActivity;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.module.setting.theme.SettingThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every click action of the assistant (cards, banners, article items, page links) through
 * IntentHelper.jumpByAction, from a screen, opens its target.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickActionTest {

    private static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void eachClickActionOpensItsTarget() {
        Application app = RuntimeEnvironment.getApplication();
        // A fake browser activity that the two web addresses below resolve to through the shadow
        // package manager.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Row 1's market link is expected to reach the app as this Play web address, so that
        // address is the one registered.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.bravidor")), browser);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/en/news.html")), browser);
        // A bare Activity, taken through its lifecycle by setup, serves as the screen every action
        // starts from.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // Rows hold code, link and expected target. Codes 10 to 29 carry an empty link, so only
        // the code decides their target. Codes 2 and 3 share one link and differ only in code: 2
        // leaves the app through a VIEW intent, while 3 stays in WebViewActivity.
        Object[][] actions = {
                {0, "http://ag.appservice.example/api/article/detail?id=101", ArticleDetailActivity.class.getName()},
                {1, "market://details?id=net.bravidor", "android.intent.action.VIEW https://play.google.com/store/apps/details?id=net.bravidor"},
                {2, "http://www.vendor.example/en/news.html", "android.intent.action.VIEW http://www.vendor.example/en/news.html"},
                {3, "http://www.vendor.example/en/news.html", WebViewActivity.class.getName()},
                {10, "", ArticleActivity.class.getName()},
                {11, "", ArticleActivity.class.getName()},
                {24, "", ArticleActivity.class.getName()},
                {25, "", ArticleActivity.class.getName()},
                {26, "", SettingThemeActivity.class.getName()},
                {27, "", "android.intent.action.VIEW market://details?id=net.bravidor"},
                {28, "", SettingActivity.class.getName()},
                {29, "", FamilyActivity.class.getName()},
        };
        for (Object[] action : actions) {
            IntentHelper.jumpByAction(screen, (Integer) action[0], (String) action[1], "Title");
            // Pops the oldest started intent; if an action started nothing, this is null and
            // target fails with a NullPointerException before the assertion.
            Intent started = shadowOf(app).getNextStartedActivity();
            // The message names the code, so a failure shows which row broke.
            assertEquals("cact " + action[0], action[2], target(started));
            if ((Integer) action[0] == 24) {
                // Code 24 must pass itself on as bundle_key_cact; the default of -1 makes a
                // missing extra fail.
                assertEquals(24, started.getIntExtra("bundle_key_cact", -1));
            } else if ((Integer) action[0] == 28) {
                // Code 28 must open SettingActivity with setting_type 9; a missing extra reads as
                // -1 and fails.
                assertEquals(9, started.getIntExtra("setting_type", -1));
            } else if ((Integer) action[0] == 29) {
                // The intent for code 29 is actually launched, so the title the screen shows can
                // be compared with the about_dorado string.
                Activity family = Robolectric.buildActivity(FamilyActivity.class, started).setup().get();
                assertEquals(app.getString(R.string.about_dorado), ((TextView) family.findViewById(R.id.title)).getText().toString());
            }
        }
    }
}
