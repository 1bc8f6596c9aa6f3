/*
 * Stacks a contact list, a scroll bar and a T9 dialpad in one frame, and drives them from
 * DataManager and Settings notifications. Each update type received in update is mapped to some
 * mix of reloading or refreshing the list and clearing, refreshing, rebuilding or showing the
 * dialpad. Visibility changes cascade to the children, and an animated hide passes through
 * INVISIBLE until onAnimationEnd settles it to GONE. The owner must call registerListeners(true)
 * to start receiving notifications and registerListeners(false) to stop.
 */
package net.bravidor.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Observable;
import java.util.Observer;

import net.bravidor.R;
import net.bravidor.data.DataManager;
import net.bravidor.data.Settings;
import net.bravidor.data.Settings.Flag;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.Screen;
import net.bravidor.engine.ScrollWindowScrollerSimple;
import net.bravidor.view.phonepad.LayoutPhonepadT9;
import net.bravidor.view.phonepad.PhonepadHeader;
import net.bravidor.view.phonepad.PhonepadListView;

public class LayoutPhonepad extends FrameLayout implements Observer, ActivityListener {
    private PhonepadListView listView;
    private LayoutPhonepadT9 t9Layout;
    private ScrollWindowScrollerSimple scrollBar;

    /**
     * Children are added list first and dialpad last, so the frame draws the dialpad over the list
     * where they overlap.
     */
    public LayoutPhonepad(Context context) {
        super(context);
        listView = new PhonepadListView(context);
        this.addView(listView);
        scrollBar = new ScrollWindowScrollerSimple(context, R.drawable.scroll_slider);
        this.addView(scrollBar);
        t9Layout = new LayoutPhonepadT9(context);
        this.addView(t9Layout);
        listView.setScrollBar(scrollBar);
    }

    /**
     * Clearing the filter before refreshing makes the dialpad redraw with no typed digits rather
     * than the previous input.
     */
    private void refreshT9Dialpad() {
        clearT9Filter();
        refreshT9();
    }

    /**
     * The list always fills the frame, so the dialpad overlaps it. On a wide screen the dialpad
     * takes the right half, from width >> 1 (800 wide gives 400), and starts shadow-height above
     * the top edge. Otherwise it is pinned to the bottom with height t9h, the panel height plus
     * the dialpad's own height, so height 1000 and t9h 400 give a dialpad spanning 600 to 1000.
     */
    private void layoutChildren(int width, int height) {
        int t9h = LayoutPanel.getPanelHeight(false, false) + t9Layout.getLayoutHeight();
        if (Screen.isWideScreen()) {
            listView.layout(0, 0, width, height);
            t9Layout.layout(width >> 1, -PhonepadHeader.getShadowHeight(), width, height);
        } else {
            listView.layout(0, 0, width, height);
            t9Layout.layout(0, height - t9h, width, height);
        }
    }

    private void clearT9Filter() {
        t9Layout.clearFilter();
    }

    private void refreshT9() {
        t9Layout.refresh();
    }

    /**
     * Returns before touching the dialpad while the frame is INVISIBLE or GONE, so a hidden
     * phonepad never changes the dialpad's state.
     */
    private void updateT9Visibility(boolean auto) {
        boolean visibility = (getVisibility() == View.VISIBLE);
        if (!visibility) return;
        // The dialpad follows auto.
        t9Layout.setVisible(auto);
    }

    private void hideT9() {
        t9Layout.hide();
    }

    private void setListFiltered(boolean refresh) {
        listView.reloadData(refresh);
    }

    private void resetList(boolean animate) {
        listView.onListChanged();
    }

    @Override
    public void onAppEvent(AppEvent ev) {
    }

    @Override
    public void onCacheInvalidate(boolean thisCall) {
        destroyDrawingCache();
    }

    /**
     * Does nothing when the current visibility already matches b. Animation is dropped when
     * DataManager reports animations disabled. The SHORTCUTS_INVERSE flag picks between the
     * phonepad and contacts animation pairs. An animated hide sets INVISIBLE so the out animation
     * stays drawn, and onAnimationEnd later turns it into GONE.
     */
    public void setVisibleAnimated(boolean b, boolean animate) {
        if ((getVisibility() == View.VISIBLE) != b) {
            animate = animate && !DataManager.isAnimationsDisabled();
            if (b) {
                setVisibility(View.VISIBLE);
                if (animate)
                    startAnimation(ActivityEvents.loadAnimation(Settings.isFlagEnabled(Flag.SHORTCUTS_INVERSE) ? R.anim.phonepad_in : R.anim.contacts_in));
            } else {
                setVisibility(animate ? View.INVISIBLE : View.GONE);
                if (animate)
                    startAnimation(ActivityEvents.loadAnimation(Settings.isFlagEnabled(Flag.SHORTCUTS_INVERSE) ? R.anim.phonepad_out : R.anim.contacts_out));
            }
        }
    }

    public void registerListeners(boolean toRegister) {
        if (toRegister) {
            ActivityEvents.addListener(this);
            DataManager.addObserver(this);
            Settings.addObserver(this);
        } else {
            ActivityEvents.removeListener(this);
            DataManager.removeObserver(this);
            Settings.removeObserver(this);
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // VISIBLE stays VISIBLE, and anything else, such as INVISIBLE after an animated hide,
        // becomes GONE, which through setVisibility also hides every child.
        setVisibility(getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each layout pass also calls updateT9Visibility(false), which sets the dialpad not
        // visible whenever the frame itself is VISIBLE.
        layoutChildren(right - left, bottom - top);
        updateT9Visibility(false);
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE cascades to every child. VISIBLE reshows only the list and passes false to
        // updateT9Visibility. INVISIBLE leaves the children as they are.
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            for (int i = 0, cnt = getChildCount(); i < cnt; i++)
                getChildAt(i).setVisibility(View.GONE);
        } else if (visibility == View.VISIBLE) {
            // Refresh t9-dialpad
            listView.setVisibility(View.VISIBLE);
            updateT9Visibility(false);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be the UpdateType enum of whichever observable sent it, or the cast fails.
        // Several cases take their argument from DataManager.getBooleanValue() at the moment of
        // the notification. Types with no case are ignored.
        if (observable instanceof DataManager) {
            final DataManager.UpdateType type = (DataManager.UpdateType) data;
            switch (type) {
                case INITIALIZE:
                    hideT9();
                    refreshT9();
                    setListFiltered(true);
                    updateT9Visibility(false);
                    break;
                case CONTACTS_INVALIDATE:
                    listView.refreshList();
                    break;
                case BLACK_LIST_ADD:
                case BLACK_LIST_REMOVE:
                    listView.refreshList();
                    break;
                case PHONEPAD_SELECTION_MODE:
                    setListFiltered(false);
                    break;
                case PHONEPAD_SELECTION_CHANGED:
                    listView.refreshList();
                    break;
                case PHONEPAD_DEFAULTS:
                    resetList(true);
                    break;
                case PHONEPAD_LIST_FILTERED:
                    // The Boolean is unboxed for setListFiltered, so a null value from DataManager
                    // would throw here.
                    setListFiltered((Boolean) DataManager.getBooleanValue());
                    break;
                case PHONEPAD_T9FILTER_CHANGED:
                    refreshT9Dialpad();
                    updateT9Visibility((Boolean) DataManager.getBooleanValue());
                    break;
                case PHONEPAD_T9DIALPAD_VISIBILITY:
                    updateT9Visibility((Boolean) DataManager.getBooleanValue());
                    break;
                case PHONEPAD_SPEED_DIAL_CHANGED:
                    setListFiltered(true);
                    refreshT9Dialpad();
                    break;
                case PHONEPAD_CURSOR:
                    refreshT9();
                    break;
                case PHONEPAD_VIEW_CHANGED:
                    setListFiltered(true);
                    refreshT9Dialpad();
                    updateT9Visibility((Boolean) DataManager.getBooleanValue());
                    break;
                // After a skin change the frame relayouts, the dialpad rebuilds its layout, the
                // list reloads, and the static bitmap cache shared by PhonepadListView is cleared
                // so items are redrawn with the new skin.
                case SKIN_UPDATED:
                    requestLayout();
                    t9Layout.refreshLayout();
                    setListFiltered(true);
                    PhonepadListView.clearBitmapCache();
                    break;
            }
        } else if (observable instanceof Settings) {
            final Settings.UpdateType type = (Settings.UpdateType) data;
            switch (type) {
                // A flag change hides the dialpad, clears and refreshes it, and then rebuilds its
                // layout.
                case FLAGS:
                    hideT9();
                    refreshT9Dialpad();
                    t9Layout.refreshLayout();
                    break;
                case FONTS:
                    t9Layout.refreshLayout();
                    break;
                case PHONEPAD:
                    hideT9();
                    requestLayout();
                    t9Layout.refreshLayout();
                    break;
                case CONTACTS:
                    setListFiltered(false);
                    break;
                case LANGUAGE:
                    setListFiltered(false);
                    break;
            }
        }
    }
}
