/*
 * Card holder for a grid of fixed function entries. On a bind that finds its list empty, it turns
 * each of the item's functions into an ItemInfo with a title, subtitle and icon chosen by the
 * function's count. Every bind then builds a new TwoRowAdapter over that list, sets it on the grid
 * and colours the grid. A click returns a position, which is looked up in the same list and passed
 * to IntentHelper with the entry's type as the action and an empty URL and name.
 */
package net.bravidor.module.assistant.card;

import android.app.Activity;
import android.view.View;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.bean.ItemInfo;
import net.bravidor.module.assistant.bean.LabelValue;
import net.bravidor.module.assistant.business.IntentHelper;
import net.bravidor.module.assistant.model.AssistantItem;
import net.bravidor.module.assistant.ui.BindingViewHolder;
import net.bravidor.widget.MyGridView;

public class CardTypeViewHolder_TWO_ROW extends BindingViewHolder<AssistantItem> implements TwoRowAdapter.TwoRowClickListener {

    public Activity activity;
    /**
     * Filled from the first bound item that yields entries and then kept for the life of the
     * holder. The adapter indexes this same list.
     */
    List<ItemInfo> items = new ArrayList<>();

    @BindView(R.id.gv_card)
    public MyGridView gv_card;


    public CardTypeViewHolder_TWO_ROW(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }


    private void openItem(ItemInfo itemInfo){
        // The entry type serves as the action code. The url field holds subtitle text here, so
        // empty strings are passed for the URL and the name.
        IntentHelper.jumpByAction(this.activity, itemInfo.type, "", "");
    }

    @Override
    public void onItemClick(int position) {
        ItemInfo item = items.get(position);
        openItem(item);
    }

    @Override
    public void bind(AssistantItem item) {


        // Only an empty list is filled, so once entries exist the functions of later bound items
        // are ignored. If no count matches, the list stays empty and the conversion runs again on
        // the next bind.
        if(items.size() == 0) {
            if(item.functions.size() > 0) {
                // convert function type to item info
                for (LabelValue lv : item.functions) {
                    ItemInfo itemInfo = new ItemInfo();
                    if (lv.count == 26) {
                        itemInfo.type = 26;
                        itemInfo.title = activity.getString(R.string.prefs_general_theme);
                        itemInfo.url = activity.getString(R.string.theme_content);
                        itemInfo.itemId = R.drawable.theme;
                        items.add(itemInfo);
                    } else if (lv.count == 28) {
                        itemInfo.type = 28;
                        itemInfo.title = activity.getString(R.string.pro_function);
                        itemInfo.url = activity.getString(R.string.diy_theme_content);
                        itemInfo.itemId = R.drawable.pro;
                        items.add(itemInfo);
                    } else if (lv.count == 27) {
                        itemInfo.type = 27;
                        itemInfo.title = activity.getString(R.string.get_pro_title);
                        itemInfo.url = activity.getString(R.string.get_pro_content);
                        itemInfo.itemId = R.drawable.assistant_bug_it_icon;
                        items.add(itemInfo);
                    } else if (lv.count == 29) {
                        itemInfo.type = 29;
                        itemInfo.title = activity.getString(R.string.about_dorado);
                        itemInfo.url = activity.getString(R.string.dorado_family_content);
                        itemInfo.itemId = R.drawable.family_icon;
                        items.add(itemInfo);
                    }

                }
            }
        }


        // A new adapter is set on every bind, so the grid shows the current list and clicks route
        // back to this holder.
        TwoRowAdapter adapter = new TwoRowAdapter();
        adapter.setItems(items);

        gv_card.setAdapter(adapter);
        gv_card.setBackgroundColor(ThemeManager.getThemeColor(R.color.card_bg_2));
        adapter.setListener(this);

    }
}
