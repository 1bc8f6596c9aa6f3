/*
 * Adapts a list of AssistantBanner entries into themed rows for a ListView. CardAdapter2 inflates
 * and recycles each row, and bindView fills in the icon through Glide, the name and a detail
 * label, then colours the row from ThemeManager. A click on the row or on its detail label goes
 * through an inner listener that carries the row position to the one ActivityListClickListener
 * given to setListener. When no listener is set, clicks do nothing.
 */
package net.bravidor.module.assistant.card;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.model.AssistantBanner;

public class ActivityListAdapter extends CardAdapter2<AssistantBanner>{
    /**
     * Receives row clicks. It may stay null, and then clicks are ignored.
     */
    private ActivityListClickListener listener;
    /**
     * Used as the owner of each Glide request and to read the detail label string.
     */
    Activity activity;

    public ActivityListAdapter(Activity activity) {
        super(R.layout.view_card_adapter_activtylist);
        this.activity = activity;
    }

    public AssistantBanner getEntry(int pos) {
        return this.getItem(pos);
    }

    public void setListener(ActivityListClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindView(ViewHolder holder, final int position) {
        // getEntry returns null for a position at or past the end of the list, so such a row is
        // left unbound by the check below.
        final AssistantBanner entry = this.getEntry(position);
        if (holder != null && entry != null) {
            holder.findView(R.id.ll_main).setBackgroundColor(ThemeManager.getThemeColor(R.color.card_bg_1));
            ImageView v_icon = (ImageView)holder.findView(R.id.iv_funcion_icon);

            // Glide shows ad_default while the icon loads and also when the load fails.
            Glide.with(this.activity).load(entry.icon).placeholder(R.drawable.ad_default).error(R.drawable.ad_default).into(v_icon);

            holder.setText(R.id.tv_funcion_name, entry.name);

            holder.setTextColor(R.id.tv_funcion_name, ThemeManager.getThemeColor(R.color.list_main_text));

            TextView tvDetail = (TextView) holder.findView(R.id.tv_detail);
            tvDetail.setText(activity.getResources().getString(R.string.detail_button));
            // On Lollipop and later the row's current background drawable gets a colour filter in
            // the theme colour. Earlier versions instead replace the background with a plain
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                holder.findView(R.id.ll_main).getBackground().setColorFilter(ThemeManager.getThemeColor(R.color.list_item_bg), PorterDuff.Mode.SRC);
            }else {

                holder.findView(R.id.ll_main).setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
            }

            // The row and the detail label report the same position, so either tap opens the same
            // entry. New listeners are made on each bind because a recycled row may now stand at a
            // different position.
            holder.findView(R.id.ll_main).setOnClickListener(new ActivityListAdapter.ActivityItemClickListener(position));
            tvDetail.setOnClickListener(new ActivityListAdapter.ActivityItemClickListener(position));
        }
    }

    private class ActivityItemClickListener implements View.OnClickListener {
        private int position;

        ActivityItemClickListener(int pos) {
            this.position = pos;
        }
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(this.position);
            }

        }
    }

    /**
     * Implemented by the card holder. It looks the position up in the same list it handed to the
     * adapter.
     */
    public interface ActivityListClickListener {
        void onItemClick(int position);
    }

}
