package net.bravidor.module.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dalneno.common.task.TaskCallback;

import example.appservice.LocalServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.module.assistant.business.CardBusiness;
import net.bravidor.module.assistant.card.CardAdapter;
import net.bravidor.module.assistant.model.AssistantBanner;
import net.bravidor.module.assistant.model.AssistantItem;
import net.bravidor.netcommon.request.ServerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The assistant card list (it has no host screen yet) on the data CardBusiness fetches from the
 * local server: the card config, the life services and the events.
 */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {

    @Test
    public void theServersCardConfigBecomesTheCardList() throws Exception {
        LocalServer server = LocalServer.start(new File(LocalServer.DEFAULT_DATA_DIR));
        System.setProperty(ServerBase.PROPERTY, server.getBaseUrl());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final List<Object> answers = new ArrayList<Object>();
            TaskCallback callback = new TaskCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    answers.add(result);
                }

                @Override
                public void onFailed(Exception e) {
                    answers.add(e);
                }
            };
            CardBusiness cards = CardBusiness.getInstance(activity);
            cards.requestListService("http://config.appservice.example/api/client/lifes", (TaskCallback<List<AssistantBanner>>) callback);
            cards.requestActivityList("http://config.appservice.example/api/client/events", (TaskCallback<List<AssistantBanner>>) callback);
            cards.requestCardConfig((TaskCallback<List<AssistantItem>>) callback, 1);
            for (int i = 0; i < 300 && answers.size() < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(3, answers.size());

            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            activity.setContentView(list);
            list.setAdapter(new CardAdapter(activity, cards.getCardConfigs()));
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);

            assertEquals(4, list.getChildCount());
            assertEquals(4, ((GridView) list.getChildAt(1).findViewById(R.id.gv_card)).getAdapter().getCount());
            assertEquals(4, ((GridView) list.getChildAt(2).findViewById(R.id.gv_card)).getAdapter().getCount());
            assertEquals(2, ((ListView) list.getChildAt(3).findViewById(R.id.lv_activityList)).getAdapter().getCount());
        } finally {
            server.stop();
            System.clearProperty(ServerBase.PROPERTY);
        }
    }
}
