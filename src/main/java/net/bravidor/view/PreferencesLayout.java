/*
 * Assembles one preferences screen: a header on top, with a settings list, an empty-state view and
 * a scroll bar below it, all drawn over a skin or solid background. For the BLACK_LIST type, the
 * blacklist's item count decides whether the list or the empty view is visible. That choice is
 * re-evaluated when the layout is built, on refresh and whenever the layout becomes VISIBLE.
 * DataManager and Settings notifications trigger refreshes while the layout is attached, and taps
 * that start in the header's right-hand area are forwarded to an IOnRightHeaderClick.
 */
package net.bravidor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Observable;
import java.util.Observer;

import net.bravidor.EmptyView;
import net.bravidor.R;
import net.bravidor.data.DataManager;
import net.bravidor.data.Settings;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.engine.ScrollWindowScrollerSimple;
import net.bravidor.engine.SkinManager;

public class PreferencesLayout extends FrameLayout implements Observer, ActivityListener {

    PreferencesHeaderView headerView;
    private PreferencesListView listView;
    PreferencesLayout.Type type;
    private ScrollWindowScrollerSimple scrollBar;
    private EmptyView emptyView;
    /**
     * Optional callback; while it is null, right-area taps on the header are ignored.
     */
    PreferencesLayout.IOnRightHeaderClick rightHeaderClickListener;
    public PreferencesLayout(Context context, PreferencesLayout.Type source) {
        super(context);
        type = source;
        // Clearing the will-not-draw flag makes the framework call the overridden draw, which
        // paints the background, instead of only dispatching to children.
        setWillNotDraw(false);
        registerListeners(true);
        listView = new PreferencesListView(context, source);
        addView(listView);
        scrollBar = new ScrollWindowScrollerSimple(context, R.drawable.scroll_slider);
        addView(scrollBar);
        headerView = new PreferencesHeaderView(context, source);
        addView(headerView);
        emptyView = new EmptyView(context, R.drawable.black_list_null, R.string.black_list_empty);
        addView(emptyView);
        listView.setScrollBar(scrollBar);
        // The header's click fires after its touch handling has settled rightPressed, so the
        // callback runs only for taps that began in the right area without dragging past the slop.
        headerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (headerView.isRightPressed() && rightHeaderClickListener != null)
                    rightHeaderClickListener.onRightHeaderClick();
            }
        });
        // For BLACK_LIST, an empty blacklist shows the empty view in place of the list. Other
        // types always hide the empty view.
        if (type == PreferencesLayout.Type.BLACK_LIST) {
            if (DataManager.getBlackList().getItems().size() > 0) {
                emptyView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        } else emptyView.setVisibility(View.INVISIBLE);
    }

    private void refreshListView() {
        listView.updateItems();
    }

    private void reloadList() {
        listView.reloadItems();
    }

    private void registerListeners(boolean toRegister) {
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
    public void onAppEvent(AppEvent ev) {
    }

    @Override
    public void onCacheInvalidate(boolean thisCall) {
        destroyDrawingCache();
    }

    /**
     * Re-applies the BLACK_LIST empty-state rule, refreshes the list with updateBg, redraws the
     * header and requests a new layout so size or skin changes are picked up.
     */
    public void refresh(boolean updateBg) {
        if (type == PreferencesLayout.Type.BLACK_LIST) {
            if (DataManager.getBlackList().getItems().size() > 0) {
                emptyView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        } else emptyView.setVisibility(View.INVISIBLE);
        listView.refresh(updateBg);
        headerView.invalidate();
        requestLayout();
    }
    @Override
    public void draw(Canvas canvas) {
        // The background is painted before super.draw so the children appear on top of it. With a
        // skin the shared main background is used; otherwise the area is filled with the plain
        // background color.
        if (SkinManager.hasSkin()) LayoutMain.drawMainBackground(canvas, this, 0, null);
        else
            DisplayUtils.fillRect(canvas, ResourcesManager.getColor(R.color.background), 0, 0, getWidth(), getHeight());
        super.draw(canvas);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        setVisibility(getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        registerListeners(true);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        registerListeners(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int w = right - left, h = bottom - top;
        // Content starts at the header height minus its shadow, so the shadow overlaps the top of
        // the list: a 60 px header with an 8 px shadow places the list and empty view from y 52.
        final int top_pos = headerView.getLayoutHeight() - headerView.getShadowHeight();
        listView.layout(0, top_pos, w, h);
        emptyView.layout(0,top_pos,w,h);
        headerView.layout(0, 0, w, headerView.getLayoutHeight());
    }

    public void setOnRightHeaderClick(PreferencesLayout.IOnRightHeaderClick listener) {
        this.rightHeaderClickListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            for (int i = 0, cnt = getChildCount(); i < cnt; i++)
                getChildAt(i).setVisibility(View.GONE);
        } else if (visibility == View.VISIBLE) {
            // The header and scroll bar are always shown again. The list and empty view follow the
            // BLACK_LIST empty-state rule.
            headerView.setVisibility(View.VISIBLE);
            scrollBar.setVisibility(View.VISIBLE);
            if (type == PreferencesLayout.Type.BLACK_LIST) {
                if (DataManager.getBlackList().getItems().size() > 0) {
                    emptyView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                }
            } else {
                emptyView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
            // Hands the scroll bar to the list again each time the layout becomes visible.
            listView.setScrollBar(scrollBar);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof DataManager) {
            // This local type shadows the field of the same name, which is why the blacklist case
            // reads this.type.
            final DataManager.UpdateType type = (DataManager.UpdateType) data;
            switch (type) {
                case INITIALIZE:
                    refresh(true);
                    break;
                case BLACK_LIST_ADD:
                case BLACK_LIST_REMOVE:
                    // Blacklist changes only matter to the BLACK_LIST screen, and refresh
                    // re-checks which of the list or the empty view to show.
                    if (this.type == PreferencesLayout.Type.BLACK_LIST) refresh(true);
                    break;
                case CONTACTS_DEFAULTS:
                    refreshListView();
                    break;
                case SKIN_UPDATED:
                   refresh(false);
                    break;
            }
        } else if (observable instanceof Settings) {
            final Settings.UpdateType type = (Settings.UpdateType) data;
            switch (type) {
                // A flag change reloads the list items. Every other settings update does a full
                // refresh without updating the list background.
                case FLAGS:
                    reloadList();
                    break;
                default:
                    refresh(false);
                    break;
            }
        }
    }

    /**
     * Called by the header click listener when a tap began in the header's right-hand area.
     */
    public interface IOnRightHeaderClick {
        void onRightHeaderClick();
    }

    /**
     * Picks the header title and is passed to the list. BLACK_LIST additionally gets the right
     * header icon and the empty-state handling.
     */
    public enum Type {
        APPLICATION, CONTACTS, FAVORITES, GENERAL,
        PHONE,
        BACKUP,
        PLUGIN_DUAL_SIM, PLUGIN_DUAL_SIM_CONTACTS, PLUGIN_DUAL_SIM_MASKS, PLUGIN_SHORTCUTS,
        THEME,
        BLACK_LIST,
        PHONE_FORMATS
    }
}
