/*
 * Shows one native ad as a card row. bind reads the NativeAd from the AssistantItem, themes the
 * card background and text colours, and fills in the title, the description and a fixed sponsored
 * label. It loads the icon with Glide at the ad's declared size and puts the ad's choices view
 * into adTagLayout. It then registers rootView with the ad and switches off clickability on every
 * view under layout except layout itself. When the item has no ad, only the row tag is updated.
 */
package net.bravidor.module.assistant.card;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalneno.ad.nativeads.NativeAd;
import com.dalneno.ad.nativeads.NativeEventListener;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.model.AssistantItem;
import net.bravidor.module.assistant.ui.BindingViewHolder;
import net.bravidor.utils.Analytics;

public class CardTypeViewHolder_AD extends BindingViewHolder<AssistantItem> implements AdClickHandler.AdClickListener {

    //icon img
    //广告标题
    //广告简介
    @BindView(R.id.card_item_image)
    public ImageView image;
    @BindView(R.id.card_item_title)
    public TextView title;
    @BindView(R.id.card_item_content)
    public TextView desc;
    @BindView(R.id.card_item_source)
    public TextView source;
    @BindView(R.id.card_item1_layout)
    public RelativeLayout layout;

    @BindView(R.id.card_item1_text_layout)
    RelativeLayout text_layout;

    @BindView(R.id.adTagLayout)
    RelativeLayout adTagLayout;

    /**
     * Used for the Glide request and for the sponsored label string.
     */
    Context context;

    View rootView;


    public CardTypeViewHolder_AD(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;

    }

    /**
     * Walks the view tree depth-first. Children become non-clickable, so they no longer consume
     * taps and the taps reach card_item1_layout, which keeps its own setting.
     */
    private void disableClickable(View v) {

        if(v.getId()!= R.id.card_item1_layout) {
            v.setClickable(false);
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                disableClickable(child);
            }
        }

    }


    @Override
    public void onAdClick(int type) {
        // Sends a fixed analytics event on every ad click; the type argument is not read.
        Analytics.getInstance().trackEvent("\u542b\u6709\u5e7f\u544a\u9875", "\u5e7f\u544a-\u70b9\u51fb",
                "\u5e7f\u544a\u9875\uff1a\u70b9\u51fb\u5e7f\u544a\u7edf\u8ba1");
    }

    @Override
    public void bind(AssistantItem item) {

        final NativeAd nativeAd = item.nativeAd;

        // Stores the item on the row view, using the title view's id as the tag key.
        itemView.setTag(R.id.card_item_title, item);

        if(nativeAd!=null) {
            try {
                // API 21 and later get the ripple drawable tinted with the card colour; older
                // versions get a flat colour. Any exception from theming is caught, so the rest of
                // bind still runs.
                if (Build.VERSION.SDK_INT >= 21){
                    layout.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.ripple_bg));
                    // SRC mode draws the card colour in place of the drawable's own colours.
                    layout.getBackground().setColorFilter(ThemeManager.getThemeColor(R.color.card_bg_1), PorterDuff.Mode.SRC);
                }else {
                    layout.setBackgroundColor(ThemeManager.getThemeColor(R.color.card_bg_1));
                }

            }catch (Exception e){}

            if(nativeAd.getAdChoicesView()!=null) {
            }


            title.setText(nativeAd.getTitle());
            title.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));

            desc.setText(nativeAd.getDesc());
            desc.setTextColor(ThemeManager.getThemeColor(R.color.card_text_1));
            source.setText(context.getResources().getString(R.string.sponsored));
            source.setTextColor(ThemeManager.getThemeColor(R.color.card_text_1));

            // Width and height are parsed from the icon's string fields to size the request.
            // onResourceReady returns false, so Glide also sets the drawable through into(image).
            Glide.with(context).load(nativeAd.getIcon().getSrc()).placeholder(R.drawable.card_img_default1).error(R.drawable.card_img_default1).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable drawable, String path, Target<GlideDrawable> target, boolean isMemoryCache, boolean isFirstResource) {
                    image.setImageDrawable(drawable);
                    return false;
                }

                @Override
                public boolean onException(Exception exception, String path, Target<GlideDrawable>  target, boolean isFirstResource) {
                    return false;
                }

            }).override(Integer.parseInt(nativeAd.getIcon().getWidth()),Integer.parseInt(nativeAd.getIcon().getHeight())).into(image);

            //添加adTag

            if(adTagLayout!=null && nativeAd.getAdChoicesView()!=null) {

                // Removes a choices view left by an earlier binding of this recycled row before
                // adding the current one.
                adTagLayout.removeAllViews();
                View adChoicesView = nativeAd.getAdChoicesView();
                adTagLayout.addView(adChoicesView);
            }

            // disableClickable runs after prepare, so it also clears any click flags that prepare
            // may have set on child views.
            nativeAd.prepare(rootView);
            disableClickable(layout);

            nativeAd.setListener(new NativeEventListener() {
                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdImpressed() {

                }
            });

        }
    }
}
