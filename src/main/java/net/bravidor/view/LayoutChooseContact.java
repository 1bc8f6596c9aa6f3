/*
 * Full-screen contact picker that stacks a contact list, an alphabet scroller, a plain scroll bar,
 * a search bar, a popup layer and a bottom panel in one FrameLayout. It observes ActivityEvents,
 * DataManager and Settings: it registers in the constructor and on attach, and unregisters on
 * detach. update maps each update type to reloads, refreshes or invalidations of the list and
 * popup. Multi-selection mode shows the panel and reserves its height at the bottom during layout.
 * Visibility changes cascade to the children, and onDraw paints either the shared main background
 * or a flat color.
 */
package net.bravidor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Observable;
import java.util.Observer;

import net.bravidor.R;
import net.bravidor.data.DataContacts;
import net.bravidor.data.DataManager;
import net.bravidor.data.Settings;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.engine.ScrollWindowScrollerABC;
import net.bravidor.engine.ScrollWindowScrollerSimple;
import net.bravidor.engine.SkinManager;
import net.bravidor.view.contacts.ContactsListView;
import net.bravidor.view.contacts.ContactsPopupLayout;
import net.bravidor.view.contacts.ContactsSearchLayout;

public class LayoutChooseContact extends FrameLayout implements Observer,
        ActivityEvents.ActivityListener {
    /**
     * Toggled by setMutiSelection. It decides the panel's visibility, the selection mode passed to
     * the list and the bottom padding in onLayout.
     */
    private boolean multiSelection = false;
    private ScrollWindowScrollerABC scroller;
    private ContactsListView contactsList;
    private ScrollWindowScrollerSimple scrollBar;
    private ContactsSearchLayout searchLayout;
    private ContactsPopupLayout popupLayout;
    private LayoutPanel panel;

    public LayoutChooseContact(Context context) {
        super(context);

        setWillNotCacheDrawing(true);
        // A ViewGroup skips onDraw unless this is turned off, and onDraw paints the background
        // here.
        setWillNotDraw(false);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        scroller = new ScrollWindowScrollerABC(
                context,
                2130838071,
                2130838099,
                2130838074,
                2130838100,
                2131558501,
                2131558513,
                2131558525,
                Settings.Font.SCROLLER_ABC);
        // The list is given the ABC scroller so the two work together. Children are added back to
        // front, so each later one is drawn over the earlier ones and the panel ends up on top.
        contactsList = new ContactsListView(context, scroller, null);

        addView(contactsList);
        addView(scroller);

        scrollBar = new ScrollWindowScrollerSimple(context,
                2130838101);
        addView(scrollBar);

        searchLayout = new ContactsSearchLayout(context,
                DataManager.AState.CHOOSE_CONTACT);
        addView(searchLayout);

        popupLayout = new ContactsPopupLayout(context);
        addView(popupLayout);

        panel = new LayoutPanel(context, DataManager.AState.CHOOSE_CONTACTS);
        addView(panel);

        // Must follow the panel's creation, because registerListeners forwards to the panel.
        registerListeners(true);

        // Starts hidden because multiSelection starts false.
        panel.setVisibility(View.GONE);
    }

    /**
     * When the list reports its own ABC scroller, the plain bar is detached and the ABC scroller
     * shown. Otherwise the list drives the plain bar, and the ABC scroller turns INVISIBLE, which
     * still keeps its space.
     */
    private void updateScrollBar() {
        boolean hideScrollBar = contactsList.hasAbcScroller();

        contactsList.setScrollBar(hideScrollBar ? null : scrollBar);
        scroller.setVisibility(hideScrollBar ? VISIBLE : INVISIBLE);
    }

    private void refreshViews(boolean updateContacts, boolean updatePopups) {
        if (updateContacts) {
            contactsList.refresh();
        }
        if (updatePopups) {
            popupLayout.update();
        }
    }

    private void resetSearch() {
        searchLayout.reset();
    }

    private void registerListeners(boolean register) {
        if (register) {
            ActivityEvents.addListener(this);
            DataManager.register(this);
            Settings.register(this);
            ActivityEvents.attachView(this);
        } else {
            ActivityEvents.removeListener(this);
            DataManager.unregister(this);
            Settings.unregister(this);
        }

        panel.registerListeners(register);
    }

    private void invalidateContacts(boolean updateContacts, boolean updatePopups) {
        if (updateContacts) {
            contactsList.invalidateItems();
        }
        if (updatePopups) {
            popupLayout.invalidatePopup();
        }
    }

    private void clearSearch() {
        searchLayout.clear();
    }

    /**
     * Acts only while this view is visible, and fast activation forces an instant change. The
     * phone pad popup is shown in SELECT_SEARCH or SELECT_ACCOUNTS mode and hidden in any other,
     * such as NORMAL.
     */
    private void updatePopup(boolean qwertyActivationAnimated) {
        if (getVisibility() == VISIBLE) {
            Boolean fastActivation = DataManager.isFastActivation();
            qwertyActivationAnimated = fastActivation ? false
                    : qwertyActivationAnimated;
            DataContacts.Mode mode = DataManager.getContacts().getMode();
            boolean showPhonePad = (mode == DataContacts.Mode.SELECT_SEARCH || mode == DataContacts.Mode.SELECT_ACCOUNTS);
            popupLayout.setVisibilityAnimated(showPhonePad,
                    qwertyActivationAnimated);
        }
    }

    private void hidePopup() {
        popupLayout.hide();
    }

    /**
     * Passes the full list with its index letters, their positions and the current selection, plus
     * the multi-selection flag. updateScrollBar runs afterwards so it reads the list state left by
     * setData.
     */
    private void reloadContacts(boolean invalidateData) {
        DataContacts data = DataManager.getContacts();
        contactsList.setData(invalidateData, DataContacts.ViewType.CONTACTS, null,
                null, multiSelection, data.getList(true), data.getIndexLetters(), data.getIndexPositions(), data.getSelection());
        updateScrollBar();
    }

    @Override
    public void onAppEvent(ActivityEvents.ActivityListener.AppEvent event) {
        // Events reach every listener, so only those for the activity that is this view's context
        // are handled, and of them only search requests.
        Context ctx = ActivityEvents.getActivity();
        if (ctx == getContext()) {
            switch (event) {
                case ON_SEARCH_REQUESTED:
                    searchLayout.startSearch();
                    break;
            }
        }
    }

    @Override
    public void onCacheInvalidated(boolean dirty) {
        destroyDrawingCache();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        // After an animation the view is left either VISIBLE or GONE. An INVISIBLE state becomes
        // GONE, and the overridden setVisibility cascades it to the children.
        setVisibility(getVisibility() == VISIBLE ? VISIBLE : GONE);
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
    protected void onDraw(Canvas canvas) {
        // The favorites state and any skin wallpaper use the main layout's background. Otherwise
        // the whole view is filled with the details background color.
        if (DataManager.getState() == DataManager.State.FAVORITES || SkinManager.hasWallpaper()) {
            LayoutMain.drawBackground(canvas, this, 0, null);
        } else {
            DisplayUtils.fillRect(canvas,
                    ResourcesManager.getColor(R.color.details_background), 0, 0,
                    getWidth(), getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        // The list, scroller and popup start at the top bar height with true, while the search bar
        // is laid out with the height for false, so the two values can differ.
        final int top = ContactsSearchLayout.getTopBarHeight(true);
        int bottomPadding;

        contactsList.layout(0, top, width, height);
        scroller.layout(width - scroller.getScrollerWidth(), top, width, height);
        ResourcesManager.getDrawableSize(2130838058);
        // The popup and the scroller leave room for the panel in multi-selection mode
        bottomPadding = multiSelection ? LayoutPanel.calcHeight(false, false) : 0;
        // The scroller keeps no top indent and a bottom indent equal to the panel height, or zero
        // outside multi-selection.
        scroller.setIndents(0, bottomPadding);

        searchLayout.layout(0, 0, width,
                ContactsSearchLayout.getTopBarHeight(false));
        popupLayout.layout(0, top, width, height - bottomPadding);

        // The panel is laid out at the bottom at its own height even while GONE, so showing it
        // later needs no new layout.
        panel.layout(0, height - panel.getPanelHeight(), width, height);

    }

    /**
     * Does nothing when the flag is unchanged. Otherwise it shows or hides the panel and reloads
     * the list with the new selection mode.
     */
    public void setMutiSelection(boolean sel) {
        if (multiSelection != sel) {
            multiSelection = sel;
            panel.setVisibility((multiSelection ? VISIBLE : GONE));
            reloadContacts(true);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE hides every child. VISIBLE restores only the search bar, list and panel by mode,
        // and leaves the popup to updatePopup and the ABC scroller to updateScrollBar. updatePopup
        // runs after super.setVisibility because it checks that this view is already VISIBLE.
        if (visibility == GONE) {
            int index;
            for (index = 0; index < getChildCount(); index++) {
                getChildAt(index).setVisibility(GONE);
            }
        } else if (visibility == VISIBLE) {
            updatePopup(false);
            searchLayout.setVisibility(VISIBLE);
            contactsList.setVisibility(VISIBLE);
            panel.setVisibility((multiSelection ? VISIBLE : GONE));
            updateScrollBar();
        }
    }

    @Override
    public void update(Observable sender, Object data) {
        // DataManager updates are ignored while the activity state is MAIN.
        if (sender instanceof DataManager
                && DataManager.getActivityState() != DataManager.AState.MAIN) {
            switch ((DataManager.UpdateType) data) {
                case STATE_ACTIVITY:
                    // Multi-selection follows the CHOOSE_CONTACTS state, and the search bar and
                    // panel are told the new state before the list is.
                    setMutiSelection(DataManager.getActivityState() == DataManager.AState.CHOOSE_CONTACTS);
                    searchLayout.setActivityState(DataManager.getActivityState());
                    panel.setActivityState(DataManager.getActivityState());
                    // A false result from the list ends the handling here and skips the reload
                    // below.
                    if (!contactsList.applyActivityState(DataManager.getActivityState()))
                        return;
                    // full reload as on initialization
                case INITIALIZE:
                    updatePopup(false);
                    reloadContacts(true);
                    resetSearch();
                    clearSearch();
                    break;
                case CONTACTS_DEFAULTS:
                    refreshViews(true, false);
                    break;
                case CONTACTS_MODE_CHANGED:
                    // The update argument is the popup's animation flag. In any mode but NORMAL,
                    // the popup is then hidden and its contents refreshed.
                    updatePopup((Boolean) DataManager.getUpdateArg());
                    if (DataManager.getContacts().getMode() != DataContacts.Mode.NORMAL) {
                        hidePopup();
                        refreshViews(false, true);
                    }
                    break;
                case CONTACTS_SELECTION_CHANGED:
                    // A selection change only repaints list items, without reloading data.
                    invalidateContacts(true, false);
                    break;
                case CONTACTS_QWERTYFILTER_CHANGED:
                    // A new qwerty filter clears the search text and refreshes the list without
                    // reloading its data.
                    clearSearch();
                    refreshViews(true, false);
                    break;
                case CONTACTS_LIST_QWERTY_FILTERED:
                    // A filtered list reloads the data without invalidation and asks for a new
                    // layout, since the scroller choice may change.
                    reloadContacts(false);
                    clearSearch();
                    requestLayout();
                    break;
                case CONTACTS_INVALIDATE:
                    invalidateContacts(true, false);
                    break;
                case SKIN_UPDATED:
                    // A new skin can change sizes, so layout is redone and the search bar reset.
                    requestLayout();
                    resetSearch();
                    break;
            }
        } else if (sender instanceof Settings) {
            // Flag changes repaint the list items, contact settings also repaint the popup, and a
            // language change resets the search bar.
            switch ((Settings.UpdateType) data) {
                case FLAGS:
                    invalidateContacts(true, false);
                    break;
                case CONTACTS:
                    invalidateContacts(true, true);
                    break;
                case LANGUAGE:
                    resetSearch();
                    break;
            }
        }
    }

}
