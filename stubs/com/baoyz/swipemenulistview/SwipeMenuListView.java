/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
 * serves. Not the library's code: a small working swipe-menu list with only the members this app
 * calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows can be swiped sideways to show that row's menu. Each row gets its own menu
 * from the SwipeMenuCreator when the list creates the row. A row opens when it is let go more than
 * half way, and one row is open at a time: a touch anywhere but on the open menu closes it. Taps on
 * the row itself still reach the list's item click listener; taps on a menu item reach the
 * OnMenuItemClickListener, and the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    /** Swipe to the left: the menu sits at the right end of the row. -1 swipes to the right. */
    private static final int DIRECTION_LEFT = 1;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int startOffset;
    private int touchState = TOUCH_NONE;
    // The touch that closed an open menu is used up by that.
    private boolean closingTouch = false;
    private MenuRow touchRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    /**
     * 1 (the default) opens a menu by swiping to the left, -1 by swiping to the right.
     */
    public void setSwipeDirection(int direction) {
        swipeDirection = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        closeOpenRow();
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                if (closingTouch) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkSwipeStart(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (closingTouch) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                closingTouch = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            checkSwipeStart(ev);
        }
        if (touchState == TOUCH_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                touchRow.setOffset(startOffset + (int) (ev.getX() - downX));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchRow.settle();
                openRow = touchRow.isOpen() ? touchRow : null;
                touchRow = null;
                touchState = TOUCH_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        closingTouch = false;
        touchRow = rowAt((int) downX, (int) downY);
        if (openRow != null && !(touchRow == openRow && openRow.isOnMenu((int) downX))) {
            closeOpenRow();
            closingTouch = true;
            touchRow = null;
        }
        startOffset = touchRow != null ? touchRow.offset : 0;
    }

    /**
     * Starts a swipe once the finger has moved further sideways than the touch slop, and further
     * sideways than up or down. A move that goes up or down first leaves the list to scroll.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        if (touchState != TOUCH_NONE || touchRow == null) {
            return false;
        }
        final float dx = Math.abs(ev.getX() - downX);
        final float dy = Math.abs(ev.getY() - downY);
        if (dy > touchSlop && dy >= dx) {
            touchState = TOUCH_SCROLL;
            return false;
        }
        if (dx > touchSlop && dx > dy && touchRow.hasMenu()) {
            touchState = TOUCH_SWIPE;
            // The list forgets the press, so the swipe is no item click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    private MenuRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.setOffset(0);
            openRow = null;
        }
    }

    private void onMenuItemClick(MenuRow row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the list
         * @param index    the item's index in the order the items were added to the menu
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Hands out the wrapped adapter's rows, each inside a MenuRow with its menu. Everything else,
     * data change observers too, goes to the wrapped adapter.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                row.setContent(adapter.getView(position, row.content, parent));
            } else {
                View content = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu);
                row.setContent(content);
            }
            // A row that now shows another item starts closed.
            if (row.position != position) {
                if (openRow == row) {
                    openRow = null;
                }
                row.setOffset(0);
            }
            row.position = position;
            return row;
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * One row: the adapter's view, shifted sideways by offset, and the menu laid out right beside
     * it, outside the row until the row is swiped.
     */
    private class MenuRow extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        int offset = 0;
        int position = -1;

        MenuRow(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                // Each item shows only its icon in this stub; the library's menu also shows the
                // item's title and background.
                ImageView itemView = new ImageView(context);
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setImageDrawable(item.getIcon());
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuRow.this, index);
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, 0);
        }

        boolean hasMenu() {
            return menuView.getMeasuredWidth() > 0;
        }

        boolean isOpen() {
            return offset != 0;
        }

        /**
         * Whether x, in the list's coordinates, falls on the menu.
         */
        boolean isOnMenu(int x) {
            int rowX = x - getLeft();
            return rowX >= menuView.getLeft() && rowX < menuView.getRight();
        }

        /**
         * Moves the row, limited to between closed and fully open.
         */
        void setOffset(int value) {
            // The row moves at once, with no animation, unlike the library, which scrolls an
            // opening or closing row smoothly to its place.
            final int menuWidth = menuView.getMeasuredWidth();
            if (swipeDirection == DIRECTION_LEFT) {
                offset = Math.max(-menuWidth, Math.min(0, value));
            } else {
                offset = Math.max(0, Math.min(menuWidth, value));
            }
            placeChildren();
            invalidate();
        }

        /**
         * Opens fully when let go more than half way, else closes.
         */
        void settle() {
            final int menuWidth = menuView.getMeasuredWidth();
            // Only the distance decides in this stub; the library also opens a row that is flung
            // quickly, however short the swipe.
            if (Math.abs(offset) > menuWidth / 2) {
                setOffset(swipeDirection == DIRECTION_LEFT ? -menuWidth : menuWidth);
            } else {
                setOffset(0);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (content != null) {
                int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                LayoutParams lp = content.getLayoutParams();
                int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                        lp != null ? lp.height : LayoutParams.WRAP_CONTENT);
                content.measure(contentWidthSpec, contentHeightSpec);
                width = content.getMeasuredWidth();
                height = content.getMeasuredHeight();
            }
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            placeChildren();
        }

        private void placeChildren() {
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            final int menuWidth = menuView.getMeasuredWidth();
            if (content != null) {
                content.layout(offset, 0, offset + width, height);
            }
            if (swipeDirection == DIRECTION_LEFT) {
                menuView.layout(width + offset, 0, width + offset + menuWidth, height);
            } else {
                menuView.layout(offset - menuWidth, 0, offset, height);
            }
        }
    }
}
