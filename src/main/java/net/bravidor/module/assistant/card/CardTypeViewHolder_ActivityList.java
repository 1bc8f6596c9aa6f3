/*
 * Card holder that shows a list of activity banners. The constructor loads the banner list from
 * CardBusiness and styles the ListView dividers, and the first bind creates an ActivityListAdapter
 * over that same list with this holder as its click listener. A row click comes back as a
 * position. That position is looked up in the shared list and opened through IntentHelper with the
 * banner's click action, target URL and name.
 */
package net.bravidor.module.assistant.card;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.business.CardBusiness;
import net.bravidor.module.assistant.business.IntentHelper;
import net.bravidor.module.assistant.model.AssistantBanner;
import net.bravidor.module.assistant.model.AssistantItem;
import net.bravidor.module.assistant.ui.BindingViewHolder;
import net.bravidor.utils.DensityUtils;

public class CardTypeViewHolder_ActivityList extends BindingViewHolder<AssistantItem> implements ActivityListAdapter.ActivityListClickListener {

    private Activity activity;
    boolean adapterAttached = false;
    /**
     * Shared with the adapter: setItems keeps this very list object, so adapter positions index it
     * directly.
     */
    List<AssistantBanner> items = new ArrayList<>();

    @BindView(R.id.lv_activityList)
    public ListView lv_activityList;


    public CardTypeViewHolder_ActivityList(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        // lv_activityList is used right after super(itemView), so it has to be bound by then. Any
        // exception while loading or styling is caught and ignored, which leaves the empty list
        // and the default dividers.
        try {
            items = CardBusiness.getInstance(activity).getEventList();
            lv_activityList.setDivider(new ColorDrawable(ThemeManager.getThemeColor(R.color.card_divider)));
            lv_activityList.setDividerHeight(DensityUtils.dip2px(8.0F));
        } catch (Exception ex){

        }


    }


    private void openItem(AssistantBanner item){

        IntentHelper.jumpByAction(this.activity, item.clickAction, item.targetUrl, item.name);

    }

    @Override
    public void onItemClick(int position) {
        AssistantBanner item = items.get(position);
        openItem(item);
    }

    @Override
    public void bind(AssistantItem item) {

        // The adapter is made once per holder. Later binds leave the adapter and its list
        // unchanged, and the AssistantItem argument is not read.
        if(!adapterAttached){
            adapterAttached = true;


            ActivityListAdapter adapter = new ActivityListAdapter(this.activity);
            adapter.setItems(items);
            lv_activityList.setAdapter(adapter);
            adapter.setListener(this);

        }

    }
}
