/*
 * Fills its whole area with one scaled image and listens for activity events only while attached
 * to a window. The listener is added in onAttachedToWindow and removed in onDetachedFromWindow, so
 * the two calls stay paired. App events are ignored; a change in visibility only discards the
 * drawing cache.
 */
package net.bravidor.view.phonepad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents$ActivityListener;
import net.bravidor.engine.ActivityEvents$ActivityListener$AppEvent;
import net.bravidor.engine.DisplayUtils;

public class PhonepadT9PanelView extends View implements ActivityEvents$ActivityListener
{
    public PhonepadT9PanelView(Context context)
    {
        super(context);
    }

    public PhonepadT9PanelView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    @Override
    public void onAppEvent(ActivityEvents$ActivityListener$AppEvent appevent)
    {
    }

    @Override
    public void onActivityVisibilityChanged(boolean flag)
    {
        // Drops any cached drawing whenever the activity is shown or hidden, so the next draw is
        // rebuilt.
        destroyDrawingCache();
    }

    @Override
    protected void onAttachedToWindow()
    {
        ActivityEvents.addListener((ActivityEvents$ActivityListener) this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        ActivityEvents.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Stretches the image over the view's current size, starting at the top-left corner.
        DisplayUtils.drawImageScaled(canvas, 2130838285, 0, 0.0F, 0.0F, getWidth(), getHeight());
    }
}
