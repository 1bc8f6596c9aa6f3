/*
 * Base BaseAdapter for card lists that holds a list of items and one row layout. getView inflates
 * rows on demand, reuses recycled rows through a ViewHolder kept in the row's tag, and then hands
 * each row to the subclass's bindView. ViewHolder caches child views by id so that later binds of
 * a recycled row skip findViewById, and it offers text, text-colour and image helpers. getCount
 * stays zero until setItems is called, so no rows show before then.
 */
package net.bravidor.module.assistant.card;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;

public abstract class CardAdapter2<T> extends BaseAdapter {

    /**
     * Null until the first setItems call. getCount, getItem and setItems all check for null before
     * use.
     */
    protected List<T> items = null;
    protected int layoutResId;

    public CardAdapter2(int layoutResId) {
        this.layoutResId = layoutResId;
    }


    /**
     * The first call keeps the given list object itself and does not notify. Later calls append to
     * that same object, so they also grow the caller's first list, and then ask the view to
     * refresh. For example, setItems(A) with 3 entries followed by setItems(B) with 2 gives a
     * count of 5, and A itself now holds 5.
     */
    public void setItems(List<T> items) {
        if (this.items != null) {
            this.items.addAll(items);
            this.notifyDataSetChanged();
        } else {
            this.items = items;
        }

    }

    protected abstract void bindView(ViewHolder holder, int position);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 根据位置获取数据
     *
     * @param position - 数据位置
     */
    @Override
    public T getItem(int position) {
        // A position at or past the size returns null instead of throwing. Subclasses rely on this
        // null to skip binding.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    /**
     * 根据位置获取ID
     *
     * @param position - 数据位置
     */
   @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with their items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardAdapter2<T>.ViewHolder holder;
        // A null convertView means no recycled row is available. A new row is inflated without
        // attaching it to the parent, which attaches it itself, and the new holder is stored in
        // the tag. A recycled row already carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so bindView has to set every view state it
        // relies on.
        this.bindView(holder, position);
        return convertView;
    }

    protected class ViewHolder {
        private View rootView;
        /**
         * A null lookup result is stored too, but it reads as a miss, so an id that is absent is
         * searched for again on each call.
         */
        private SparseArray<View> views;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.views = new SparseArray();
        }

        /**
         * Returns the child with this id, cast to whatever type the caller expects. The cast is
         * unchecked, so a wrong type shows up as a ClassCastException where the caller assigns the
         * result.
         */
        public <T extends View> T findView(int paramInt) {
            View localView = (View) this.views.get(paramInt);
            if (localView == null) {
                try {
                    localView = this.rootView.findViewById(paramInt);
                    this.views.put(paramInt, localView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            return (T) localView;
        }


        /**
         * Along with the colour, applies a shadow of radius 1 offset by (1,1) in the theme's
         * text_shadow_color. A theme shadow colour of 0 skips the shadow step.
         */
        public void setTextColor(int paramInt, int color) {
            TextView textView = (TextView)this.findView(paramInt);
            if (textView != null) {
                textView.setTextColor(color);
                int shadowColor = ThemeManager.getThemeColor(R.color.text_shadow_color);
                if(shadowColor != 0){
                    textView.setShadowLayer(1,1,1,shadowColor);
                }

            }
        }

        /**
         * Does nothing when the id is not found in the row.
         */
        public void setText(int paramInt, String paramString) {
            TextView textView = (TextView)this.findView(paramInt);
            if (textView != null) {
                textView.setText(paramString);
            }
        }




        /**
         * The view is used without a null check, so the id has to exist in the row layout.
         */
        public void setImageResource2(int paramInt1, int resId) {
            ImageView imageView = (ImageView)this.findView(paramInt1);
            imageView.setImageResource(resId);
        }


    }
}
