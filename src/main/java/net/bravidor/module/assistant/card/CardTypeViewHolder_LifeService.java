/*
 * Card holder that shows life-service banners in a grid. The constructor loads the banner list
 * from CardBusiness, and the first bind creates a LifeServiceAdapter over that same list with this
 * holder as its click listener. On every bind the grid background takes the current theme colour.
 * A cell click returns a position that is looked up in the shared list and opened through
 * IntentHelper with the banner's click action, target URL and name.
 */
package net.bravidor.module.assistant.card;

import android.app.Activity;
import android.view.View;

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
import net.bravidor.widget.MyGridView;

public class CardTypeViewHolder_LifeService extends BindingViewHolder<AssistantItem> implements LifeServiceAdapter.LifeServiceClickListener {

    public Activity activity;
    boolean adapterAttached = false;
    /**
     * Handed to the adapter as-is, so adapter positions index this list directly.
     */
    List<AssistantBanner> items = new ArrayList<>();

    @BindView(R.id.gv_card)
    public MyGridView gv_card;


    public CardTypeViewHolder_LifeService(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        // If loading throws, the exception is ignored and the holder keeps its empty list, which
        // gives an empty grid.
        try {
            items = CardBusiness.getInstance(activity).getLifeList();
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

        // Runs on every bind, before the one-time adapter setup, so a recycled holder still picks
        // up the current theme colour.
        gv_card.setBackgroundColor(ThemeManager.getThemeColor(R.color.card_bg_2));
        // Only the first bind makes the adapter. The AssistantItem argument is not read here.
        if(!adapterAttached){
            adapterAttached = true;
            LifeServiceAdapter adapter = new LifeServiceAdapter(activity);
            adapter.setItems(items);
            gv_card.setAdapter(adapter);
            adapter.setListener(this);

        }

    }
}
