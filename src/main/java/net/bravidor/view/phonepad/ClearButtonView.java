/*
 * Draws one fixed-size image that switches to a second drawable while pressed, and sizes itself to
 * the unpressed drawable whatever the parent asks.
 */
package net.bravidor.view.phonepad;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

class ClearButtonView extends View {

    public ClearButtonView (Context context) {
        super (context);
        setWillNotCacheDrawing (true);
        setMinimumWidth (ResourcesManager.getDrawableWidth(2130838265));
        setMinimumHeight (ResourcesManager.getDrawableHeight(2130838265));
    }

    @Override
    protected void drawableStateChanged () {
        // Repaint on every state change so onDraw picks the image for the new pressed state.
        invalidate ();
        super.drawableStateChanged ();
    }

    @Override
    protected void onDraw (Canvas canvas) {
        DisplayUtils.drawResource (canvas,isPressed ()?2130838269:2130838265,12,getWidth ()>>1,getHeight ()>>1);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored; the size is always the minimum set in the constructor.
        setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight ());
    }
}
