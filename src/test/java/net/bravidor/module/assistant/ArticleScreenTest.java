/*
 * Runs the article screens under Robolectric against a LocalServer that is started fresh for each
 * test, with its base URL published through the ServerBase.PROPERTY system property. Each test
 * follows the app from a started or hand-built intent into a built activity. It then waits with
 * idleUntil for the network answers before asserting on the list, the requests the server logged,
 * the next started activity or the WebView's content. Each test sets the property before it builds
 * an activity, and the property is cleared after each test.
 */
package net.bravidor.module.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.DebouncingOnClickListener;

import example.appservice.LocalServer;

import java.io.File;
import java.lang.reflect.Field;

import net.bravidor.R;
import net.bravidor.module.assistant.article.ArticleActivity;
import net.bravidor.module.assistant.article.ArticleDetailActivity;
import net.bravidor.module.assistant.business.IntentHelper;
import net.bravidor.netcommon.request.ServerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The article screens against the local server: a click action opens the column list (banner
 * header and cards), a card opens its article.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {
    /**
     * Started in startServer and stopped in stopServer around each test; the retry test also
     * starts a second, empty server of its own.
     */
    private LocalServer server;

    /**
     * Polls done up to 300 times, each turn advancing the main looper by 20 ms of virtual time and
     * sleeping 20 ms of real time so background work can post its result, about 6 seconds of real
     * sleep at most. It returns without failing when the cap is hit, so the assertion that follows
     * reports the failure.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Serves the data under LocalServer.DEFAULT_DATA_DIR; the item counts and article text
        // asserted below come from this data.
        server = LocalServer.start(new File(LocalServer.DEFAULT_DATA_DIR));
        // The requests asserted below are the ones this server logs, so the property must point at
        // it before any activity is built.
        System.setProperty(ServerBase.PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the local URL does not carry into other tests run in the same JVM.
        System.clearProperty(ServerBase.PROPERTY);
    }

    @Test
    public void theShopActionListsTheColumnUnderItsBannerAndACardOpensItsArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the started intent in the application shadow; nothing runs
        // until the activity is built from it below.
        IntentHelper.jumpByAction(app, 10, "", "Shopping");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());

        // Built from the recorded intent so its extras reach the activity.
        final ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, started).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);

        // One banner header row plus three cards.
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        assertTrue(server.getRequests().toString(), server.getRequests().contains("/ag.appservice.example/api/article/cloumns?pi=1&tagid=1005"));
        assertTrue(server.getRequests().toString(), server.getRequests().contains("/br.appservice.example/api/advert/banner?places=51"));

        // RecyclerView only creates view holders during layout, so the list is measured and laid
        // out at a fixed 480 by 1600 px; without this, findViewHolderForAdapterPosition returns
        // null. Position 1 is the first card, since position 0 is the header.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());

        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, article).setup().get();
        final WebView page = (WebView) detail.findViewById(R.id.webview);
        // The shadow keeps the last loadDataWithBaseURL call, so null means the article body has
        // not arrived yet.
        idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Five ways to spot a fake online shop"));
    }

    @Test
    public void columnsThatArriveAfterTheScreenClosedAreDropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("bundle_key_cact", 10).putExtra("bundle_key_title", "Shopping");
        // The activity is taken all the way to destroyed before the column request can be
        // answered.
        Robolectric.buildActivity(ArticleActivity.class, intent).setup().pause().stop().destroy();
        // Waits until the request has at least reached the server.
        idleUntil(() -> server.getRequests().contains("/ag.appservice.example/api/article/cloumns?pi=1&tagid=1005"));
        // A one-element array so the lambda can count. The check runs before each turn, so turns 1
        // to 50 each idle once and the 51st check stops, about a second of idling; the test fails
        // only if delivering the answer throws.
        int[] turns = {0};
        // the answer is handed to the closed screen within these turns
        idleUntil(() -> ++turns[0] > 50);
        assertTrue(server.getRequests().toString(), server.getRequests().contains("/ag.appservice.example/api/article/cloumns?pi=1&tagid=1005"));
    }

    @Test
    public void aFailedLoadShowsTheRetryPanelAndRetryShowsTheColumn() throws Exception {
        // A server over an empty temporary directory, so the column load fails and the error panel
        // appears.
        LocalServer empty = LocalServer.start(java.nio.file.Files.createTempDirectory("no-data").toFile());
        System.setProperty(ServerBase.PROPERTY, empty.getBaseUrl());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("bundle_key_cact", 11).putExtra("bundle_key_title", "Music");
        final ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        final View error = activity.findViewById(R.id.ll_net_error);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // Stopped once the panel shows; the retry below goes to the main server instead.
        empty.stop();
        assertEquals(View.VISIBLE, error.getVisibility());

        System.setProperty(ServerBase.PROPERTY, server.getBaseUrl());
        // ButterKnife's click debouncer is static: a click in an earlier test whose "enable again"
        // message never ran leaves it off for the rest of the run.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // The receiver is null because the field is static.
        debounce.setBoolean(null, true);
        activity.findViewById(R.id.ll_net_error_button).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        // One header row plus two cards for this column, and the error panel hidden again.
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, error.getVisibility());
    }
}
