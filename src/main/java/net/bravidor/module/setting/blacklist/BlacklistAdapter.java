/*
 * Displays blacklist entries in a RecyclerView, one row per blocked number, showing the matched
 * contact's name or else the number itself. Tapping a row opens the contact's detail screen, and
 * tapping its delete icon unblocks the number through BlackListStore. The list itself refreshes
 * only when setItems is called again.
 */
package net.bravidor.module.setting.blacklist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;

public class BlacklistAdapter extends RecyclerView.Adapter {
    /**
     * Set by setItems and held by reference, not copied; null counts as no rows.
     */
    ArrayList<BlacklistEntry> items;

    Context context;
    LayoutInflater inflater;

    public BlacklistAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public BlackListViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params from the row XML are not
        // applied.
        return new BlackListViewHolder(inflater.inflate(R.layout.blacklist_item_layout, null));
    }

    public void setItems(ArrayList<BlacklistEntry> entries) {
        items = entries;
        notifyDataSetChanged();
    }

    public void bindHolder(BlackListViewHolder holder, int position) {
        // Reset on every bind because holders are recycled between rows.
        holder.head.setVisibility(View.VISIBLE);
        holder.mask.setVisibility(View.VISIBLE);
        holder.del_btn.setVisibility(View.VISIBLE);
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BlackListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * An inner class rather than a static one, so the click handlers can reach the adapter's
     * context.
     */
    class BlackListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.black_delete)
        ImageView del_btn;
        @BindView(R.id.black_head)
        ImageView head;
        @BindView(R.id.black_head_mask)
        View mask;
        @BindView(R.id.black_name)
        TextView name;
        @BindView(R.id.black_info)
        TextView info_text;
        @BindView(R.id.sep_line)
        View line;

    	/**
    	 * The entry last bound to this row. The click handlers read it at tap time, so they act on
    	 * whatever entry the recycled holder currently shows.
    	 */
    	private BlacklistEntry item;

        public BlackListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    if(item != null) {
                		if(item.contact != null) {
                			ContactActions.openContactDetail(context, item.contact.getId(), "");
                		} else {
							// With no matched contact, id -1 is passed together with the number
							// instead.
							ContactActions.openContactDetail(context, -1L, item.phoneNumber);
                		}
                    }
                }
            });
            del_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// This only changes the store; the row disappears once the list is reloaded
					// and setItems is called again.
					BlackListStore.getInstance(context).unblock(item.phoneNumber);
				}
            });
        }

        /**
         * Apply the background color & name color etc
         */
        public void bind(BlacklistEntry item) {
        	int text_size = FontManager.getTitleSize();
        	int subtext_size = FontManager.getSubSize();
        	name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
    		info_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtext_size);
    		// A shadow is applied only when the theme gives a non-zero shadow color; a color of 0
    		// leaves the current shadow settings as they are.
    		if(ThemeManager.getThemeColor(R.color.text_shadow_color)!=0){
    			name.setShadowLayer(1f, 1f, 1f, ThemeManager.getThemeColor(R.color.text_shadow_color));
    			info_text.setShadowLayer(1f, 1f, 1f, ThemeManager.getThemeColor(R.color.text_shadow_color));
    		}
            this.item = item;
            head.setImageBitmap(ThemeManager.getThemeBitmap(R.drawable.black_list_icon));
            mask.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_icon_bg));
            name.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
            info_text.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
            // Both branches set info_text's visibility, because a recycled row may arrive in
            // either state.
            if(item.contact==null){
                name.setText(ContactSearch.applyPrefix(item.phoneNumber, null));
                info_text.setVisibility(View.GONE);
            }else{
                // The name follows the sort-order setting, and the number moves to the second
                // line.
                name.setText(item.contact.getDisplayName(Settings2.getSortOrder()));
                info_text.setVisibility(View.VISIBLE);
                info_text.setText(ContactSearch.applyPrefix(item.phoneNumber, null));
            }
            del_btn.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
            line.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_line_s5));
        }
    }
}
