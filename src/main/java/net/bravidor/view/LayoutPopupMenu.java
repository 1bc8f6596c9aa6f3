/*
 * Shows a full-area dimmed overlay holding a popup menu of items, centered horizontally and raised
 * above the bottom panel. The overlay is filled with a translucent color and consumes touches, so
 * input does not reach the views below. DataManager notifications about favorites groups, modes
 * and contacts view changes repopulate the items, but only while a select mode is active.
 * Visibility works as in the phonepad frame: an animated hide goes through INVISIBLE, and
 * onAnimationEnd turns it into GONE.
 */
package net.bravidor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Observable;
import java.util.Observer;

import net.bravidor.data.DataContacts;
import net.bravidor.data.DataFavorites;
import net.bravidor.data.DataManager;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.view.favorites.PopupMenuItemsLayout;

public class LayoutPopupMenu extends FrameLayout implements Observer, ActivityListener {
    private PopupMenuItemsLayout itemsLayout;

    public LayoutPopupMenu(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default, so this is needed for the translucent fill in
        // onDraw to be painted. The overlay starts hidden.
        setWillNotDraw(false);
        setWillNotCacheDrawing(true);
        setVisibility(View.INVISIBLE);
        itemsLayout = new PopupMenuItemsLayout(getContext());
        // Full width with wrapped height; onLayout then places the items using their measured
        // size.
        addView(itemsLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Populates only when favorites are shown in SELECT mode or contacts are shown in SELECT_VIEW
     * mode. In every other state the items are left as they were.
     */
    private void updateSelectMode() {
        if ((DataManager.getState() == DataManager.State.FAVORITES && DataManager.getFavorites().getMode() == DataFavorites.Mode.SELECT) ||
                (DataManager.getState() == DataManager.State.CONTACTS && DataManager.getContacts().getMode() == DataContacts.Mode.SELECT_VIEW)) {
            itemsLayout.populate();
        }

    }

    @Override
    public void onAppEvent(AppEvent ev) {
    }

    @Override
    public void onCacheInvalidate(boolean thisCall) {
        destroyDrawingCache();
    }

    /**
     * Does nothing when the current visibility already matches b. It uses the platform fade
     * animations, and an animated hide stays INVISIBLE until onAnimationEnd sets GONE.
     */
    public void setVisibleAnimated(boolean b, boolean animate) {
        if ((getVisibility() == View.VISIBLE) != b) {
            if (b) {
                setVisibility(View.VISIBLE);
                if (animate)
                    startAnimation(ActivityEvents.loadAnimation(android.R.anim.fade_in));
            } else {
                setVisibility(animate ? View.INVISIBLE : View.GONE);
                if (animate)
                    startAnimation(ActivityEvents.loadAnimation(android.R.anim.fade_out));
            }
        }
    }

    public void registerListeners(boolean toRegister) {
        if (toRegister) {
            ActivityEvents.addListener(this);
            DataManager.addObserver(this);
        } else {
            ActivityEvents.removeListener(this);
            DataManager.removeObserver(this);
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        setVisibility(getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the red, green and blue of the looked-up color but forces alpha to 156 of 255, so
        // the content below shows through dimmed.
        int c = ResourcesManager.getColor(2131624046);
        DisplayUtils.fillRect(canvas, Color.argb(156, Color.red(c), Color.green(c), Color.blue(c)), 0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int w = right - left, h = bottom - top;
        // ox centers the items horizontally: w 720 with a measured width of 600 gives ox 60,
        // spanning 60 to 660. oh is the bottom panel height, which depends on whether favorites
        // are shown, and the items' bottom edge sits oh above the frame bottom.
        final int ox = (w - itemsLayout.getMeasuredWidth()) / 2, oh = LayoutPanel.getPanelHeight(true, DataManager.getState() == DataManager.State.FAVORITES);
        itemsLayout.layout(ox, h - itemsLayout.getMeasuredHeight() - oh, w - ox, h - oh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that reach the overlay itself are always consumed, so taps outside the menu
        // items do not fall through to the views beneath.
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
                getChildAt(i).setVisibility(View.GONE);
            }
        } else if (visibility == View.VISIBLE) {
            itemsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof DataManager) {
            final DataManager.UpdateType type = (DataManager.UpdateType) data;
            switch (type) {
                // Every listed change may switch the select mode or the shown state, so each one
                // re-runs the select-mode check.
                case INITIALIZE:
                case FAVORITES_GROUP_CURRENT:
                case FAVORITES_MODE_CHANGED:
                case FAVORITES_GROUP_REFRESH:
                case FAVORITES_GROUPS_ORDER:
                case CONTACTS_VIEW_TYPE_CHANGED:
                case CONTACTS_MODE_CHANGED:
                    updateSelectMode();
                    break;
            }
        }
    }

}
