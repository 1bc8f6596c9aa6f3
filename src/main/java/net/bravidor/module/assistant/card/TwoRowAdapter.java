/*
 * Adapts ItemInfo entries into grid cells. Each cell gets a drawable icon, a title, secondary text
 * taken from the url field, theme text colours, and a themed icon mask and background. It needs no
 * Activity, because icons come from local drawable resources instead of Glide. A cell click
 * reports its position to the TwoRowClickListener given to setListener, and nothing happens when
 * none is set.
 */
package net.bravidor.module.assistant.card;

import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.bean.ItemInfo;

public class TwoRowAdapter extends CardAdapter2<ItemInfo> {

    /**
     * Null until setListener is called. Clicks before that do nothing.
     */
    private TwoRowClickListener listener;

    public TwoRowAdapter() {
        super(R.layout.view_card_adapter_two_row);

    }

     /**
     * 根据位置获取数据
     *
     * @param position - 数据位置
     */
    public ItemInfo getEntry(int position) {
        return this.getItem(position);

    }

    public void setListener(TwoRowClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindView(ViewHolder holder, final int position) {
        // A position past the end of the list gives null, and the cell is then left unbound.
        final ItemInfo entry = this.getEntry(position);

        if (holder != null && entry != null) {

            // itemId holds a drawable resource id. The holder fills it from the R.drawable
            // constants.
            holder.setImageResource2(R.id.iv_funcion_icon, entry.itemId);
            holder.setText(R.id.tv_funcion_title, entry.title);
            // The url field holds the description text shown under the title.
            holder.setText(R.id.tv_funcion_context, entry.url);

            holder.setTextColor(R.id.tv_funcion_title, ThemeManager.getThemeColor(R.color.list_main_text));
            holder.setTextColor(R.id.tv_funcion_context, ThemeManager.getThemeColor(R.color.list_second_text));
            // The mask drawable comes from the theme on each bind, so recycled cells follow theme
            // changes.
            holder.findView(R.id.iv_funcion_icon_mask).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_icon_bg));

            int shadow = ThemeManager.getThemeColor(R.color.text_shadow_color);


            // On Lollipop and later the background drawable gets a colour filter. Earlier versions
            // swap in a plain colour background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                holder.findView(R.id.ll_main).getBackground().setColorFilter(ThemeManager.getThemeColor(R.color.list_item_bg), PorterDuff.Mode.SRC);
            }else {

                holder.findView(R.id.ll_main).setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
            }


            // A new listener is made each bind, because a recycled cell may now stand at a
            // different position.
            holder.findView(R.id.ll_main).setOnClickListener(new TwoRowAdapter.TwoRowItemClickListener(position));
        }

    }

    private class TwoRowItemClickListener implements View.OnClickListener {

        private int position;

        TwoRowItemClickListener(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(this.position);
            }

        }
    }

    /**
     * Implemented by the card holder, which looks the position up in its own list.
     */
    public interface TwoRowClickListener {
        void onItemClick(int position);
    }

}
