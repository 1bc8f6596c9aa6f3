/*
 * Binds a column's cards into a RecyclerView, optionally with one header row holding the flipper
 * view. Cards are copied from ColumnsInfo into the adapter's own list at construction and again on
 * refreshData, so changes to the column show only after that call. A header shifts every card
 * position by one. Clicks report the adapter position, header included, to the ItemClickListener.
 * destroy drops the list and the activity, flipper and listener references.
 */
package net.bravidor.module.assistant.article.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.article.bean.CardInfo;
import net.bravidor.module.assistant.article.bean.ColumnsInfo;
import net.bravidor.module.assistant.article.listener.ItemClickListener;

/**
 * Lists the cards of one article column, under the ad flipper as a header when one is set. Each
 * card view carries its CardInfo as the tag R.id.card_item_title, which the click listener reads.
 */
public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any value different from TYPE_CARD works here; the two constants tell header rows from card
     * rows in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 998;
    private static final int TYPE_CARD = 0;

    private Activity activity;
    private ColumnsInfo columns;
    private int cardType;
    private List<CardInfo> cards = new ArrayList<CardInfo>();
    private View flipperView;
    private ItemClickListener itemClickListener;

    public ArticleAdapter(Activity activity, ColumnsInfo columns, int cardType) {
        this.activity = activity;
        this.columns = columns;
        this.cardType = cardType;
        // The constructor reads columns at once, so columns must not be null here, while
        // refreshData accepts null.
        cards.addAll(columns.getData());
    }

    public void setFlipperView(View flipperView) {
        this.flipperView = flipperView;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Takes the cards of the columns again and redraws the list.
     */
    public void refreshData() {
        cards.clear();
        if (columns != null) {
            cards.addAll(columns.getData());
        }
        notifyDataSetChanged();
    }

    public void destroy() {
        cards.clear();
        flipperView = null;
        itemClickListener = null;
        activity = null;
    }

    private int headerCount() {
        // setFlipperView and destroy do not notify, so the header appears or disappears at the
        // next notifyDataSetChanged.
        return flipperView != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_CARD;
    }

    @Override
    public int getItemCount() {
        return headerCount() + cards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // A view can have only one parent, so a flipper still attached elsewhere, e.g. to an
            // earlier holder, is detached before RecyclerView adds it.
            if (flipperView.getParent() != null) {
                ((ViewGroup) flipperView.getParent()).removeView(flipperView);
            }
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(flipperView) {
            };
        }
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item1, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind; with a header present, position 1 is card 0.
        if (holder instanceof CardHolder) {
            ((CardHolder) holder).bind(cards.get(position - headerCount()));
        }
    }

    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView content;
        ImageView image;

        CardHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.card_item_title);
            content = (TextView) view.findViewById(R.id.card_item_content);
            image = (ImageView) view.findViewById(R.id.card_item_image);
            view.setOnClickListener(this);
        }

        void bind(CardInfo card) {
            // The tag is set on every bind, so a recycled view never carries the card of a row it
            // showed before.
            itemView.setTag(R.id.card_item_title, card);
            title.setText(card.getTitle());
            title.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
            content.setText(card.getDesc());
            content.setTextColor(ThemeManager.getThemeColor(R.color.card_text_1));
            // A missing image and a failing load both show the default card picture.
            Glide.with(itemView.getContext()).load(card.getImgUrl()).placeholder(R.drawable.card_img_default1)
                    .error(R.drawable.card_img_default1).into(image);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition counts the header row and can be NO_POSITION (-1) while the
                // list is being updated, so the listener must map and check it.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
