/*
 * Paints the bubble-shaped frame of the contacts selection popup and its uppercase title. It also
 * tells the enclosing layout how far to inset content inside that frame. The padding getters
 * subtract the shared shadow dimension from the sizes of the top, middle and bottom drawables.
 * onDraw uses the same drawables, so the inset list lines up with the painted border. setData
 * switches the title between search-field selection and account selection.
 */
package net.bravidor.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.R;
import net.bravidor.data.DataContacts$Mode;
import net.bravidor.data.Settings$Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents$ActivityListener;
import net.bravidor.engine.ActivityEvents$ActivityListener$AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class ContactsPopupCoverView extends View implements ActivityEvents$ActivityListener {
    /**
     * Defaults to SELECT_SEARCH, so the search title shows until setData passes another mode.
     */
    private DataContacts$Mode mode = DataContacts$Mode.SELECT_SEARCH;

    public ContactsPopupCoverView(Context context) {
        super(context);
        ActivityEvents.addActivityListener(this);
        setDrawingCacheEnabled(true);
    }

    @Override
    public void onAppEvent(ActivityEvents$ActivityListener$AppEvent event) {
    }

    @Override
    public void onEngineStateChanged(boolean isValid) {
        // Drawing cache is enabled in the constructor, so dropping it here makes the next draw
        // rebuild from onDraw with the current resources.
        destroyDrawingCache();
    }

    public int getContentPaddingBottom() {
        return ResourcesManager.getDrawableHeight(R.drawable.bottom_bubbles_flipped).intValue()
                - ResourcesManager.getDimension(R.dimen.default_shadow);
    }

    public int getContentPaddingLeftRight() {
        // The side inset is one third of the middle strip's width, less the shadow: a 90-pixel
        // strip with a 6-pixel shadow gives 30 - 6 = 24.
        return (ResourcesManager.getDrawableWidth(R.drawable.mid_bubbles).intValue() / 3)
                - ResourcesManager.getDimension(R.dimen.default_shadow);
    }

    public int getContentPaddingTop() {
        return ResourcesManager.getDrawableHeight(R.drawable.top_bubbles).intValue()
                - ResourcesManager.getDimension(R.dimen.default_shadow);
    }

    @Override
    protected void onAttachedToWindow() {
        ActivityEvents.addActivityListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ActivityEvents.removeActivityListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int rPadding = ResourcesManager.getDrawableWidth(R.drawable.mid_bubbles).intValue();
        // Each side edge is one third of the middle drawable. The right edge passes rPadding -
        // bSize (60 for a 90-pixel image) where the left edge passes 0.
        final int bSize = ResourcesManager.getDrawableWidth(R.drawable.mid_bubbles).intValue() / 3;
        final int tSize = ResourcesManager.getDrawableHeight(R.drawable.top_bubbles);
        final int bBottomPadding = ResourcesManager.getDrawableHeight(R.drawable.bottom_bubbles_flipped);

        // Background
        DisplayUtils.drawResourceHorizontal(canvas, R.drawable.top_bubbles, 0, 0, 0, getWidth());
        DisplayUtils.drawResourceHorizontal(canvas, R.drawable.bottom_bubbles_flipped, 2, 0, getHeight(), getWidth());
        // Side strips span the height left between the top and bottom strips: 400 - 50 - 60 = 290
        // for a 400-pixel view with a 50-pixel top and a 60-pixel bottom.
        DisplayUtils.drawResourcePart(canvas, R.drawable.mid_bubbles, 0, tSize, bSize,
                getHeight() - tSize - bBottomPadding, 0, 0, bSize, 0);
        DisplayUtils.drawResourcePart(canvas, R.drawable.mid_bubbles, getWidth() - bSize, tSize, bSize,
                getHeight() - tSize - bBottomPadding, rPadding - bSize, 0, bSize, 0);

        // Text
        String text = ActivityEvents.getStringResource(mode == DataContacts$Mode.SELECT_SEARCH ? R.string.menu_select_search
                : R.string.menu_select_accounts).toUpperCase();
        int ubPadding = getContentPaddingLeftRight();
        DisplayUtils.drawText(canvas, text, ubPadding + DisplayUtils.margin, getContentPaddingBottom() - getContentPaddingLeftRight(),
                getWidth() - getContentPaddingLeftRight() - DisplayUtils.margin, tSize, 12, Settings$Font.SEPARATOR, 2131558495);
    }

    public void setData(DataContacts$Mode mode) {
        // Redraws only when the mode actually changes.
        if (this.mode != mode) {
            this.mode = mode;
            invalidate();
        }
    }
}
