/*
 * Adapts AssistantBanner entries into grid cells. CardAdapter2 inflates and recycles each cell,
 * and bindView fills in a Glide-loaded icon over a themed mask, the name in the theme text colour,
 * and a themed cell background. Only the whole cell is clickable, and its position goes to the
 * LifeServiceClickListener given to setListener. When no listener is set, clicks are ignored.
 */
package net.bravidor.module.assistant.card;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.model.AssistantBanner;

public class LifeServiceAdapter extends CardAdapter2<AssistantBanner>{
    /**
     * May stay null, and then clicks are dropped.
     */
    private LifeServiceClickListener listener;
    /**
     * Owner of each Glide request.
     */
    Activity activity;

    public LifeServiceAdapter(Activity activity) {
        super(R.layout.view_card_adapter_life_service);
        this.activity = activity;
    }

    public AssistantBanner getEntry(int pos) {
        return this.getItem(pos);
    }

    public void setListener(LifeServiceClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindView(ViewHolder holder, final int position) {
        // A null entry, for a position past the end of the list, leaves the cell unbound.
        final AssistantBanner entry = this.getEntry(position);
        if (holder != null && entry != null) {


            ImageView v_icon = (ImageView)holder.findView(R.id.iv_funcion_icon);
            // The icon mask is set from the theme on every bind, so a recycled cell also shows the
            // current theme.
            holder.findView(R.id.iv_funcion_icon_mask).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_icon_bg));
            // lifeservicedefault1 is shown while the icon loads and also when the load fails.
            Glide.with(this.activity).load(entry.icon).placeholder(R.drawable.lifeservicedefault1).error(R.drawable.lifeservicedefault1).into(v_icon);

            holder.setText(R.id.tv_funcion_name, entry.name);

            holder.setTextColor(R.id.tv_funcion_name, ThemeManager.getThemeColor(R.color.list_main_text));

            // On Lollipop and later the cell's current background drawable gets a colour filter.
            // Earlier versions replace the background with a plain colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                holder.findView(R.id.ll_main).getBackground().setColorFilter(ThemeManager.getThemeColor(R.color.list_item_bg), PorterDuff.Mode.SRC);
            }else {

                holder.findView(R.id.ll_main).setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
            }


            // A new listener is made each bind, so a recycled cell reports its current position.
            holder.findView(R.id.ll_main).setOnClickListener(new LifeServiceAdapter.LifeServiceItemClickListener(position));
        }
    }

    private class LifeServiceItemClickListener implements View.OnClickListener {
        private int position;

        LifeServiceItemClickListener(int pos) {
            this.position = pos;
        }
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(this.position);
            }

        }
    }

    /**
     * Implemented by the card holder, which maps the position into the list it gave this adapter.
     */
    public interface LifeServiceClickListener {
        void onItemClick(int position);
    }

}
