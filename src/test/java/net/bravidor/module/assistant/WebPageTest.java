/*
 * Starts WebViewActivity with the title and address extras the privacy entry passes, while
 * ServerBase.PROPERTY points at a LocalServer. The vendor address is loaded as a path on that
 * server. The test reads the page over HTTP to check its text. It then hands link addresses to the
 * web view's own client to check the act and cact parameters and market links, and ends with a
 * back key press. The finally block stops the server and clears the property, so later tests do
 * not inherit either.
 */
package net.bravidor.module.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import example.appservice.LocalServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import net.bravidor.R;
import net.bravidor.module.assistant.article.ArticleActivity;
import net.bravidor.module.assistant.web.WebViewActivity;
import net.bravidor.netcommon.request.ServerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app browser as Settings → About → Privacy opens it (SettingItemHelper's intent): the
 * page comes from the local server; its links run their click actions, act=103 shows the bundled
 * error page, Play links open the store, and back walks the history.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void thePrivacyPageLoadsAndItsLinksRunTheirActions() throws Exception {
        LocalServer server = LocalServer.start(new File(LocalServer.DEFAULT_DATA_DIR));
        // Set before the activity is built, because the address the web view loads is built from
        // it.
        System.setProperty(ServerBase.PROPERTY, server.getBaseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            shadowOf(app.getPackageManager()).installPackage(store);
            String title = app.getString(R.string.perfs_about_privacy);
            Intent privacy = new Intent(app, WebViewActivity.class)
                    .putExtra("bundle_key_title", title)
                    .putExtra("bundle_key_url", "http://www.vendor.example/en/policy.html");
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();

            assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
            WebView web = (WebView) activity.findViewById(R.id.webview);
            String page = shadowOf(web).getLastLoadedUrl();
            assertEquals(server.getBaseUrl() + "/www.vendor.example/en/policy.html", page);
            InputStream in = new URL(page).openStream();
            // With \A as the delimiter, next() returns the whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Privacy policy"));
            in.close();

            WebViewClient client = shadowOf(web).getWebViewClient();
            // A true result means the client handled the link itself; act=103 loads the bundled
            // error page in place of the help page.
            assertTrue(client.shouldOverrideUrlLoading(web, "http://www.vendor.example/en/help.html?act=103"));
            assertEquals("file:///android_asset/error_en.html", shadowOf(web).getLastLoadedUrl());
            // Opening the asset shows that error_en.html is bundled, because AssetManager.open
            // throws when the file is missing.
            app.getAssets().open("error_en.html").close();

            // cact=11 in a link leads to the same screen, ArticleActivity, that code 11 reaches
            // through IntentHelper.jumpByAction.
            client.shouldOverrideUrlLoading(web, "http://www.vendor.example/en/music.html?cact=11");
            assertEquals(ArticleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // The client takes market links itself and starts the installed store package.
            assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=net.bravidor"));
            assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

            // Faked history gives back a page to return to; the key press must then call goBack
            // exactly once.
            shadowOf(web).setCanGoBack(true);
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(1, shadowOf(web).getGoBackInvocations());
        } finally {
            // Runs even when an assertion fails, so the server and the property never outlive this
            // test.
            server.stop();
            System.clearProperty(ServerBase.PROPERTY);
        }
    }
}
