/*
 * Draws one of the top bar's icon buttons. The type given at construction picks a normal and a
 * highlighted drawable, and the highlighted one shows while the view is pressed or selected. The
 * width comes from the normal drawable, so the parent can size the button before it is drawn.
 */
package net.bravidor.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents$ActivityListener;
import net.bravidor.engine.ActivityEvents$ActivityListener$AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class ContactsSearchLayoutButton extends View implements ActivityEvents$ActivityListener {
    public ContactsSearchLayoutButton(Context context, ContactsSearchLayoutButton$Type buttonType) {
        super(context);
        type = buttonType;
        ActivityEvents.addActivityListener(this);
        // Not cached, so a change of press state repaints through onDraw with the other icon.
        setWillNotCacheDrawing(true);
    }

    @Override
    public void onAppEvent(ActivityEvents$ActivityListener$AppEvent event) {
    }

    @Override
    public void onEngineStateChanged(boolean isValid) {
        destroyDrawingCache();
    }

    @Override
    protected void drawableStateChanged() {
        // Called when pressed or selected state changes, and the redraw swaps the icon.
        invalidate();
        super.drawableStateChanged();
    }

    public int getButtonWidth() {
        // Measured from the normal drawable even while the button is pressed.
        return ResourcesManager.getDrawableWidth(getIconResource(false)).intValue();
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
        int buttonIconResource = getIconResource(isPressed() || isSelected());
        // The icon is drawn at x 0, centred vertically at half the height. The value 8 is passed
        // to DisplayUtils as is.
        DisplayUtils.drawResource(canvas, buttonIconResource, 8, 0, getHeight() >> 1);
    }

    private int getIconResource(boolean pressed) {
        // Returned as 0 for a type outside the three cases below.
        int buttonIconResource = 0;
        switch (type) {
        case CLEAR:
            buttonIconResource = pressed ? R.drawable.btn_topbar_clear_highlight : R.drawable.btn_topbar_clear;
            break;
        case FILTER:
            buttonIconResource = pressed ? R.drawable.btn_topbar_filter_highlight : R.drawable.btn_topbar_filter;
            break;
        case ACCOUNTS:
            buttonIconResource = pressed ? R.drawable.btn_topbar_options_highlight : R.drawable.btn_topbar_options;
            break;
        }
        return buttonIconResource;
    }

    private ContactsSearchLayoutButton$Type type;
}
