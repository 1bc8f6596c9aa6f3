/*
 * RecyclerView adapter for the assistant card list. It shows AssistantItem entries, optionally
 * after a header view, and chooses a holder for each row from the item's uiType. When a header is
 * set it takes position 0: getItemCount adds one, and getItemViewType and onBindViewHolder shift
 * later positions down by one. loadAds takes the first advert configuration from ArticleBusiness
 * and loads native ads for it through NativeAdLoader. It inserts those ads into items as uiType
 * 999 entries at their configured 1-based slots, then sends message 88 to the handler, which
 * refreshes the whole list.
 */
package net.bravidor.module.assistant.card;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dalneno.ad.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.advert.model.AdvertInfo;
import net.bravidor.module.assistant.business.ArticleBusiness;
import net.bravidor.module.assistant.business.NativeAdLoader;
import net.bravidor.module.assistant.model.AssistantItem;
import net.bravidor.module.assistant.ui.BindingViewHolder;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * The constructor and setItems store the caller's list object itself. Ad insertions and "got
     * it" removals therefore change that same list.
     */
    private List<AssistantItem> items = new ArrayList<>();

    private List<AdvertInfo> adConfigs = new ArrayList<AdvertInfo>();

    private ArrayList<Integer> adPositions = new ArrayList<Integer>();

    private View headerView;

    /**
     * Uses the looper of the thread that built the adapter. Message 88 triggers a full refresh, so
     * the ad callback's update reaches the RecyclerView on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch(msg.what) {
                    case (88):
                        notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        }
    };


    public CardAdapter (Activity activity, List<AssistantItem> items) {

        this.activity = activity;
        this.items = items;

    }

    /**
     * Inflates the given layout into the parent without attaching it.
     */
    private View inflateView(Context context, ViewGroup parent,
                             int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    /**
     * Empties items and adConfigs and then nulls them, so getItemCount reports 0 even when a
     * header is set. adPositions is emptied but kept.
     */
    public void clearData() {
        if(items!=null) {
            items.clear();
            items = null;
        }

        if(adConfigs!=null) {
            adConfigs.clear();
            adConfigs = null;
        }

        if(adPositions!=null) {
            adPositions.clear();
        }

    }

    /**
     * The header becomes row 0 and every item moves down one position.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    /**
     * Does not notify the RecyclerView; the caller has to trigger a refresh.
     */
    public void  setItems(List<AssistantItem> items) {
        this.items = items;
    }


    public void loadAds() {

        // The returned instance is not kept; the call is made before the static ad list is read.
        ArticleBusiness.getInstance(activity);

        final List<AdvertInfo> ads = ArticleBusiness.getAdList();
        if(ads.size()>0) {
            // Only the first advert configuration is used, even when the list holds several.
            final AdvertInfo advert = ads.get(0);
            NativeAdLoader.getInstance(activity).loadNativeAds(advert, new NativeAdLoader.AdsLoadedListener() {

                @Override
                public void onAdsLoaded(List<NativeAd> nativeAds) {

                    if (nativeAds != null && nativeAds.size()>0) {

                        String[] sdkIndexes = advert.sdkIndexes;

                        // Ads are paired with slots by index. With at least as many slots as ads,
                        // every ad gets a slot. Otherwise only the first sdkIndexes.length ads are
                        // placed.
                        if(sdkIndexes.length>=nativeAds.size()) {

                            for (int i = 0; i < nativeAds.size(); i++) {
                                AssistantItem item = new AssistantItem();
                                item.uiType = 999;
                                // Each sdkIndexes entry is a 1-based list position stored as a
                                // string; viewType keeps that number.
                                item.viewType = Integer.valueOf(sdkIndexes[i]);

                                item.nativeAd = nativeAds.get(i);

                                if(items!=null) {
                                    // A slot past the current size appends the ad; otherwise the
                                    // ad is inserted at slot-1. With 5 items, slot 3 goes to index
                                    // 2 and slot 9 is appended at index 5. Each insert grows the
                                    // list, so later slots count against the grown list.
                                    if(Integer.valueOf(sdkIndexes[i])>items.size()) {
                                        items.add(item);
                                    } else {
                                        items.add(Integer.valueOf(sdkIndexes[i])-1, item);
                                    }
                                }
                            }

                        } else {
                            for (int i = 0; i < sdkIndexes.length; i++) {
                                AssistantItem item = new AssistantItem();
                                item.uiType = 999;
                                item.viewType = Integer.valueOf(sdkIndexes[i]);

                                item.nativeAd = nativeAds.get(i);

                                if(items!=null) {
                                    if(Integer.valueOf(sdkIndexes[i])>items.size()) {
                                        items.add(item);
                                    } else {
                                        items.add(Integer.valueOf(sdkIndexes[i])-1, item);
                                    }
                                }
                            }
                        }

                        // The refresh goes through the handler instead of calling
                        // notifyDataSetChanged here.
                        handler.sendEmptyMessage(88);

                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null items list (after clearData) counts as empty, and the header is not counted
        // either.
        if (items == null) {
            return 0;
        }
        else if (headerView != null) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null) {
            if (position == 0) {
                // 998 is the header's type, which onCreateViewHolder maps to SpacerViewHolder.
                return 998;
            } else {
                position--;
            }
        }
        // Item types are the raw uiType: 1 to 4 are cards, 999 is an ad, and any other value falls
        // through to DefaultViewHolder.
        return items.get(position).uiType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        if (headerView != null) {
            if (position == 0) {
                // The header view is supplied ready-made, so there is nothing to bind.
                return;
            } else {
                position--;
            }
        }
        ((BindingViewHolder) holder).bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int uiType) {
        final RecyclerView.ViewHolder view;
        Context context = parent.getContext();

        switch(uiType) {
            case 1:
                view = new CardTypeViewHolder_FUNCITON(inflateView(context, parent, R.layout.cardtype_function));
                break;
            case 2:
                view = new CardTypeViewHolder_TWO_ROW(activity, inflateView(context, parent, R.layout.cardtype_function_two_row));
                break;
            case 3:
                view = new CardTypeViewHolder_LifeService(activity, inflateView(context, parent, R.layout.cardtype_life_service));
                break;

            case 4:
                view = new CardTypeViewHolder_ActivityList(activity, inflateView(context, parent, R.layout.cardtype_activity_list));
                break;

            case 999:
                //广告条目
                view = new CardTypeViewHolder_AD(activity, inflateView(context, parent, R.layout.card_item1));
                break;
            case 998:
                // Wraps the existing header view instead of inflating a layout.
                view = new SpacerViewHolder(headerView);
            break;

            default:
                // Unknown types get a placeholder layout whose holder binds nothing.
                View v = LayoutInflater.from(context).inflate(R.layout.card_default_view, parent, false);
                view = new DefaultViewHolder(v);
                break;


        }


        return view;
    }

    public class CardTypeViewHolder_FUNCITON extends BindingViewHolder<AssistantItem> implements View.OnClickListener{


        @BindView(R.id.tv_title)
        public TextView tv_title;

        @BindView(R.id.tv_got_it)
        public TextView tv_got_it;

        @BindView(R.id.tv_context)
        public TextView tv_context;

        @BindView(R.id.ll_main)
        public View ll_main;

        private AssistantItem item;

        public CardTypeViewHolder_FUNCITON(View itemView) {
            super(itemView);
        }

        /**
         * Keeps the item for "got it" and applies theme colours and the click listener; no field of
         * the item is read.
         */
        @Override
        public void bind(AssistantItem item) {
            this.item = item;
            ll_main.setBackgroundColor(ThemeManager.getThemeColor(R.color.card_bg_1));
            tv_got_it.setOnClickListener(this);
            tv_got_it.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.got_it_btn_bg));
            tv_got_it.setTextColor(ThemeManager.getThemeColor(R.color.got_it_text));
            tv_title.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
            tv_context.setTextColor(ThemeManager.getThemeColor(R.color.card_text_1));

        }

        private void dismissGotIt(){
            // Removes the item bound to this holder, wherever it stands in items.
            items.remove(item);
            // Records the dismissal under the GOT_IT key. The whole list is then refreshed because
            // this holder does not track the removed row's position.
            com.dalneno.common.prefs.Preferences.putBoolean(activity, "GOT_IT", true);
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_got_it:
                    dismissGotIt();
                    break;
            }
        }
    }


    /**
     * Holder for the header row; onBindViewHolder returns before binding position 0.
     */
    class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View headerView) {

            super(headerView);

        }

    }

    /**
     * Fallback ViewHolder for unknown view types.
     */
    class DefaultViewHolder extends BindingViewHolder {

        public DefaultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object obj) {
        }
    }

}
