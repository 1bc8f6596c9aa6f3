/*
 * Follows click action 1 when its link is an ad address rather than a store address. The action
 * must start GoogleSkipActivity, which is then created from that intent. Redirect addresses are
 * then fed by hand to a MarketRedirectWebViewClient, in the order a web view would report them. An
 * address off the store starts nothing. A Play details address starts the store package with that
 * address as data. After the main looper runs, the holding screen must be finishing.
 */
package net.bravidor.module.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import net.bravidor.module.assistant.business.IntentHelper;
import net.bravidor.module.assistant.market.MarketRedirectWebViewClient;
import net.bravidor.module.assistant.ui.GoogleSkipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Click action 1 with a link that is not a Play link: the holding screen shows while an off-screen
 * web view follows the link; when the link reaches the store, the store opens and the holding
 * screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketLinkTest {

    @Test
    public void aTrackingLinkIsFollowedOffScreenUntilItReachesTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The store package is installed so that the opened intent can name it as its component's
        // package, as checked below.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        IntentHelper.jumpByAction(screen, 1, "http://ads.appservice.example/click?id=7", "Ad");
        // Runs whatever jumpByAction posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent skip = shadowOf(app).getNextStartedActivity();
        assertEquals(GoogleSkipActivity.class.getName(), skip.getComponent().getClassName());
        // The holding screen is actually created from its intent, so its finishing can be checked
        // at the end.
        GoogleSkipActivity holding = Robolectric.buildActivity(GoogleSkipActivity.class, skip).setup().get();

        // The off-screen web view's client, as the web view calls it along the redirects.
        MarketRedirectWebViewClient client = new MarketRedirectWebViewClient(app);
        // A web view to pass to the client; the client is called directly, not through loading.
        WebView web = new WebView(app);
        // An intermediate hop must start no activity, which the null check below confirms.
        client.shouldOverrideUrlLoading(web, "http://tracker.example/r?to=store");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Reaching the Play details address is the step that opens the store.
        client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=net.bravidor");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getComponent().getPackageName());
        assertEquals("https://play.google.com/store/apps/details?id=net.bravidor", opened.getDataString());

        // The holding screen is only checked after the looper's pending work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holding.isFinishing());
    }
}
