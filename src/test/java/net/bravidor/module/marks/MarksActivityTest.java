/*
 * Runs the marks dialog against a local HTTP server whose base URL reaches the app through a
 * system property. A UI language change makes the app reload marks. Once MarkManager has markable
 * ones, the dialog is built for a number, its labels are read, the second is picked and committed.
 * The test then checks the toast and the last request the server logged. The finally block stops
 * the server and clears the property whatever fails.
 */
package net.bravidor.module.marks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.appservice.LocalServer;

import net.bravidor.R;
import net.bravidor.netcommon.request.ServerBase;
import net.bravidor.settings.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarksActivityTest {

    /**
     * Up to 250 rounds of 20 ms, about 5 s; returns without failing if done stays false.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A language change reloads the marks from the server; the dialog lists the markable ones and reports the chosen one. */
    @Test
    public void theMarksDialogListsTheMarkableKindsAndReportsTheChosenOne() throws Exception {
        LocalServer server = LocalServer.start(new File(LocalServer.DEFAULT_DATA_DIR));
        // Set before the language change, since the reload that change triggers must reach this
        // server.
        System.setProperty(ServerBase.PROPERTY, server.getBaseUrl());
        try {
            Settings2.getInstance().setUiLanguage("fr", true);
            // The reload runs in the background, so the test waits until MarkManager reports
            // markable marks.
            idleUntil(MarkManager::hasMarkable);

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarksActivity.class).putExtra("phone_num", "5550142");
            MarksActivity activity = Robolectric.buildActivity(MarksActivity.class, intent).setup().get();
            ViewGroup group = (ViewGroup) activity.findViewById(R.id.marks_group);
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                labels.add(((TextView) group.getChildAt(i).findViewById(R.id.mark_label)).getText().toString());
            }
            // Only the markable kinds appear, as labels of the rows in marks_group, in this order.
            assertEquals("[Spam, Fraud, Delivery]", labels.toString());

            // The second row, index 1, which the commit below sends as markid=2.
            group.getChildAt(1).findViewById(R.id.mark_label).performClick();
            activity.findViewById(R.id.btn_mark_commit).performClick();
            // The activity finishes at once on commit; the report toast comes later, after the
            // request.
            assertTrue(activity.isFinishing());
            String reported = activity.getString(R.string.mark_has_reported);
            idleUntil(() -> reported.equals(ShadowToast.getTextOfLatestToast()));

            assertEquals(reported, ShadowToast.getTextOfLatestToast());
            // The last logged request is the commit, checked for its path, mark id and number in
            // the query.
            String commit = server.getRequests().get(server.getRequests().size() - 1);
            assertTrue(commit, commit.startsWith("/marks.appservice.example/api/mark/commit?")
                    && commit.contains("markid=2") && commit.contains("phone=5550142"));
        } finally {
            server.stop();
            System.clearProperty(ServerBase.PROPERTY);
        }
    }
}
