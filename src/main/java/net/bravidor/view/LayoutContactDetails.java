/*
 * Details screen for a contact or a call, built from a cover header, a small avatar, a details
 * list with its scroll bar and a full-screen avatar preview on top. Its data comes from
 * DataManager.getDetails(). update rebinds the cover and avatar and shows the information or
 * history page in the list. Avatar clicks open the preview, a dialog or adding the caller to
 * contacts, and a click on the preview returns to normal mode, all ignored while the input lock is
 * held. Listeners are registered only through the public registerListeners, and visibility changes
 * cascade to the children.
 */
package net.bravidor.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Observable;
import java.util.Observer;

import net.bravidor.ContactFullAvatarView;
import net.bravidor.R;
import net.bravidor.XPhoneActivity;
import net.bravidor.data.DataManager;
import net.bravidor.data.Settings;
import net.bravidor.engine.Call;
import net.bravidor.engine.Contact;
import net.bravidor.engine.ContactsHelper;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.engine.ScrollWindowScrollerSimple;
import net.bravidor.view.details.DetailsAvatarView;
import net.bravidor.view.details.DetailsCoverView;
import net.bravidor.view.details.DetailsListView;

public class LayoutContactDetails extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener, Observer, ActivityEvents.ActivityListener {
    private DetailsListView listView;
    private ScrollWindowScrollerSimple scrollBar;
    private DetailsCoverView coverView;
    private ContactFullAvatarView fullAvatarView;
    private DetailsAvatarView avatarView;

    public LayoutContactDetails(Context context) {
        super(context);

        setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
        setWillNotCacheDrawing(true);

        listView = new DetailsListView(context);
        addView(listView);

        avatarView = new DetailsAvatarView(context);
        addView(avatarView);
        avatarView.setOnClickListener(this);
        avatarView.setOnLongClickListener(this);

        scrollBar = new ScrollWindowScrollerSimple(context, 2130838101);
        addView(scrollBar);

        coverView = new DetailsCoverView(context);
        addView(coverView);

        // The list drives the scroll bar, which is a sibling view laid out by this layout.
        listView.setScrollBar(scrollBar);

        // Added last so the preview is drawn over every other child.
        fullAvatarView = new ContactFullAvatarView(context);
        addView(fullAvatarView);
        fullAvatarView.setOnClickListener(this);
    }

    /**
     * The title is the display name when the contact has a non-empty name in the current format.
     * Otherwise it is "unknown" for a private number with no contact, and "no name" in every other
     * case, such as a contact with an empty name. call is dereferenced only when contact is null,
     * and then the outer check guarantees it is set. With neither, the cover is bound with nulls
     * and empty texts.
     */
    private void updateCover() {
        Contact contact = DataManager.getDetails().getContact();
        Call call = DataManager.getDetails().getCall();

        String title = "", subtitle = "";
        if (contact != null || call != null) { //Контакт или звонок
            //Определяемся с заголовком
            title = ((contact != null && !TextUtils.isEmpty(contact.getName(Settings.getNameFormat())))
                    ? contact.getDisplayName()
                    : ActivityEvents.getString(
                    (contact == null && call.isPrivateNumber()) ? R.string.unknown : R.string.no_name));
            // Without a contact the subtitle is the call's number formatted by its type, and with
            // one it is the contact's subtitle in the current name format.
            subtitle = (contact == null
                    ? (call != null ? ContactsHelper.formatNumber(call.getNumber(), call.getNumberType()) : "")
                    : contact.getSubtitle(Settings.getNameFormat(), true));
        }
        coverView.bind(DataManager.getDetails().getContact(), DataManager.getDetails().getCall(), title, subtitle);
    }

    /**
     * Rebinding the avatar also syncs the preview, without animation.
     */
    private void updateAvatar() {
        avatarView.bind(DataManager.getDetails().getContact(), DataManager.getDetails().getCall());
        updateFullAvatar(false);
    }

    //Открытие большого аватара или его закрытие
    private void updateFullAvatar(boolean animated) {
        // Only PREVIEW_AVATAR shows the preview, after giving it the current contact. Every other
        // mode hides it.
        DataManager.DetailsMode mode = DataManager.getDetailsMode();
        if (mode == DataManager.DetailsMode.PREVIEW_AVATAR) {
            fullAvatarView.setContact(DataManager.getDetails().getContact());
            fullAvatarView.show(true, animated);
        } else {
            fullAvatarView.show(false, animated);
        }
    }

    private boolean isDetailsState() {
        return (DataManager.getState() == DataManager.State.DETAILS);
    }

    /**
     * Does nothing outside the DETAILS state. A page other than information or history leaves the
     * list as it is, and reloadData is passed on to the list.
     */
    private void updateDetailsList(boolean reloadData) {
        if (DataManager.getState() == DataManager.State.DETAILS) {
            Contact contact = DataManager.getDetails().getContact();
            Call call = DataManager.getDetails().getCall();
            DataManager.Details.Page page = DataManager.getDetails().getPage();

            if (page == DataManager.Details.Page.INFORMATION) {
                listView.showInformation(DataManager.getDetails().getEntries(), contact,
                        reloadData);
            } else if (page == DataManager.Details.Page.HISTORY) {
                listView.showHistory(DataManager.getDetails().getEntries(), contact, DataManager.getDetails().getCalls(), call,
                        reloadData);
            }
        }
    }

    @Override
    public void onAppEvent(ActivityEvents.ActivityListener.AppEvent event) {
    }

    @Override
    public void onCacheInvalidated(boolean dirty) {
        destroyDrawingCache();
    }

    /**
     * Calls setVisibility only when the state differs, so the child cascade does not run for an
     * unchanged state.
     */
    public void updateVisibility(boolean details, boolean animated) {
        boolean isVisible = (getVisibility() == VISIBLE);
        if (isVisible != details) {
            if (details) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    public void registerListeners(boolean register) {
        if (register) {
            ActivityEvents.addListener(this);
            DataManager.register(this);
        } else {
            ActivityEvents.removeListener(this);
            DataManager.unregister(this);
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        // After an animation the view is left either VISIBLE or GONE, with the child cascade
        // applied.
        setVisibility(getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        // With a contact, a local photo opens the animated preview through the details mode, and
        // no local photo shows dialog 6. With only a call, its number goes to adding a contact.
        // The dialog path requires the context to be an XPhoneActivity.
        if (!DataManager.getInputLock().isLocked()) {
            if (view instanceof DetailsAvatarView) {
                Contact contact = DataManager.getDetails().getContact();
                Call call = DataManager.getDetails().getCall();

                if (contact != null) {
                    if (contact.hasLocalPhoto()) {
                        DataManager.setDetailsMode(
                                DataManager.DetailsMode.PREVIEW_AVATAR,
                                true);
                    } else {
                        ((XPhoneActivity) getContext()).showDialog(6);
                    }
                } else if (contact == null && call != null) {
                    DataManager.addToContacts(
                            getContext(),
                            call.getNumber(), false);
                }
            } else if (view instanceof ContactFullAvatarView) {
                // A click on the preview returns to NORMAL mode, animated. The preview closes
                // through the mode-change update.
                DataManager.setDetailsMode(
                        DataManager.DetailsMode.NORMAL,
                        true);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        final int aSize = ResourcesManager.getDrawableSize(R.drawable.ic_no_avatar_gray);
        // Centers the avatar in the cover's avatar area. For example, an area of 120 and a
        // drawable size of 80 give an offset of 20 on both axes.
        final int offset = (coverView.getAvatarAreaSize() - aSize) / 2;
        avatarView.layout(offset, offset, offset + aSize, aSize + offset);
        // The list starts at the cover height for true, while the cover is laid out with the
        // height for false, so the two can differ.
        listView.layout(0, DetailsCoverView.getCoverHeight(true), width, height);
        coverView.layout(0, 0, width, DetailsCoverView.getCoverHeight(false));
        // The scroll bar leaves room at the bottom for the panel's height.
        scrollBar.setIndents(0, LayoutPanel.calcHeight(false, false), 0);

        fullAvatarView.layout(0, 0, width, height);
    }

    @Override
    public boolean onLongClick(View view) {
        //Длинный тап по аватару
        boolean handled = false;
        // Consumes any long press on the avatar while input is unlocked, even without a contact.
        // With a contact, it opens dialog 7 when there is a network photo and dialog 6 otherwise.
        if (!DataManager.getInputLock().isLocked()
                && view instanceof DetailsAvatarView) {
            Contact contact = DataManager.getDetails().getContact();
            if (contact != null) {
                ((XPhoneActivity) getContext()).showDialog(
                        contact.hasNetworkPhoto() ? 7 : 6);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE shows every child except the scroll bar, which keeps its current state, and the
        // preview, which is shown only in PREVIEW_AVATAR mode.
        if (visibility == GONE) {
            int index;
            for (index = 0; index < getChildCount(); index++) {
                getChildAt(index).setVisibility(GONE);
            }
        } else if (visibility == VISIBLE) {
            int index;
            for (index = 0; index < getChildCount(); index++) {
                View child = getChildAt(index);
                if (child != scrollBar && (child != fullAvatarView
                        || DataManager.getDetailsMode() == DataManager.DetailsMode.PREVIEW_AVATAR)) {
                    child.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public void update(Observable sender, Object data) {
        if (sender instanceof DataManager) {
            switch ((DataManager.UpdateType) data) {
                case INITIALIZE:
                    // In the details state the list is reloaded and the cover and avatar rebound.
                    // The list is then updated once more without reload, which outside that state
                    // does nothing.
                    if (isDetailsState()) {
                        updateDetailsList(true);
                        updateCover();
                        updateAvatar();
                    }
                    updateDetailsList(false);
                    break;
                case PHONEPAD_SELECTION_MODE:
                    updateDetailsList(false);
                    break;
                case DETAILS_INFO:
                    if (isDetailsState()) {
                        // The update argument says whether to reload the list. The case then falls
                        // through into CONTACTS_INVALIDATE, so the cover and avatar are rebound in
                        // any state.
                        updateDetailsList((Boolean) DataManager.getUpdateArg());
                        updateCover();
                        updateAvatar();
                    }
                    //Продолжаем обновление обложки и аватара
                case CONTACTS_INVALIDATE:
                    updateCover();
                    updateAvatar();
                    break;
                case DETAILS_PAGE_CHANGED:
                    updateDetailsList(true);
                    break;
                case DETAILS_MODE_CHANGED:
                    // The update argument is the animation flag for opening or closing the
                    // preview.
                    updateFullAvatar((Boolean) DataManager.getUpdateArg());
                    break;
                case PHONEPAD_SELECTION_CHANGED:
                    // A phone pad selection change only refreshes the list's selection, without
                    // rebinding anything else.
                    listView.updateSelection();
                    break;
            }
        }
    }
}
