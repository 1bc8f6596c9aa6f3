/*
 * Hosts the popup for choosing search fields or accounts: a list, its scroll bar and a painted
 * frame stacked in one FrameLayout. updateMode reads the contacts mode from DataManager and pushes
 * it to the frame title and the list type. onLayout insets the list by the frame's padding. While
 * attached it listens for app events, and an edit box capture returns the mode to NORMAL.
 * Visibility changes can fade, and after an animation the view becomes GONE unless it is VISIBLE.
 */
package net.bravidor.view.contacts;

import android.content.Context;
import android.widget.FrameLayout;

import net.bravidor.R;
import net.bravidor.data.DataContacts$Mode;
import net.bravidor.data.DataManager;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents$ActivityListener;
import net.bravidor.engine.ActivityEvents$ActivityListener$AppEvent;
import net.bravidor.engine.ScrollWindowScrollerSimple;

public class ContactsPopupLayout extends FrameLayout implements ActivityEvents$ActivityListener {
    public ContactsPopupLayout(Context context) {
        super(context);
        // Children are added in drawing order, so the frame added last paints over the list and
        // scroll bar. The scroll bar is handed to the list only after all three exist.
        listView = new ContactsPopupListView(context);
        addView(listView);
        scrollBar = new ScrollWindowScrollerSimple(context, R.drawable.ic_scrobble_line);
        addView(scrollBar);
        coverView = new ContactsPopupCoverView(context);
        addView(coverView);
        listView.setScrollBar(scrollBar);
    }

    private void registerListener(boolean status) {
        if (status) {
            ActivityEvents.addActivityListener(this);
        } else {
            ActivityEvents.removeActivityListener(this);
        }
    }

    public void refresh() {
        listView.refreshList();
    }

    @Override
    public void onAppEvent(ActivityEvents$ActivityListener$AppEvent event) {
        switch (event) {
        case EDITBOX_CAPTURED:
            // Capturing the edit box closes the selection by setting the mode to NORMAL. All other
            // events are ignored.
            DataManager.getInstance().setContactsMode(DataContacts$Mode.NORMAL, true);
            break;
        default:
            break;
        }
    }

    @Override
    public void onEngineStateChanged(boolean isValid) {
        destroyDrawingCache();
    }

    public void setVisibilityAnimated(boolean visible, boolean animated) {
        // Does nothing when the requested state already holds. INVISIBLE and GONE both count as
        // not visible here.
        if (visible != (getVisibility() == VISIBLE)) {
            if (visible) {
                setVisibility(VISIBLE);
                if (animated) {
                    startAnimation(ActivityEvents.loadAnimation(android.R.anim.fade_in));
                }
            } else {
                // Hides with INVISIBLE, and onAnimationEnd later turns that into GONE.
                setVisibility(INVISIBLE);
                if (animated) {
                    startAnimation(ActivityEvents.loadAnimation(android.R.anim.fade_out));
                }
            }
        }
    }

    public void updateMode() {
        // The frame title changes only for the two select modes and otherwise keeps its last
        // value. The list gets SEARCH_FIELDS for SELECT_SEARCH and ACCOUNTS for every other mode,
        // NORMAL included.
        if (DataManager.getInstance().getContactsMode() == DataContacts$Mode.SELECT_SEARCH
                || DataManager.getInstance().getContactsMode() == DataContacts$Mode.SELECT_ACCOUNTS) {
            coverView.setData(DataManager.getInstance().getContactsMode());
        }
        listView.setListType(DataManager.getInstance().getContactsMode() == DataContacts$Mode.SELECT_SEARCH ? ContactsPopupListView$ListType.SEARCH_FIELDS
                : ContactsPopupListView$ListType.ACCOUNTS, true);
    }

    public void reset() {
        listView.resetList();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // Any state other than VISIBLE becomes GONE, which through setVisibility also hides every
        // child.
        setVisibility(getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        registerListener(true);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        registerListener(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int height = bottom - top;
        // The frame fills the whole view and the list sits inside its padding. A 480 by 600 view
        // with side 24, top 44 and bottom 54 places the list from (24, 44) to (456, 546).
        coverView.layout(0, 0, right - left, height);
        listView.layout(coverView.getContentPaddingLeftRight(), coverView.getContentPaddingTop(), getWidth()
                - coverView.getContentPaddingLeftRight(), height - coverView.getContentPaddingBottom());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE cascades to every child and drops the cache. VISIBLE restores only the frame and
        // the list. INVISIBLE leaves the children alone.
        if (visibility == GONE) {
            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                getChildAt(i).setVisibility(GONE);
            }
            destroyDrawingCache();
        } else if (visibility == VISIBLE) {
            coverView.setVisibility(VISIBLE);
            listView.setVisibility(VISIBLE);
        }
    }

    private ContactsPopupListView listView;
    private ContactsPopupCoverView coverView;
    private ScrollWindowScrollerSimple scrollBar;
}
