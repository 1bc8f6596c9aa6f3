/*
 * A view that draws a cached sale bitmap, centred on its width, and is only as tall as its
 * suggested minimum height.
 */
package net.bravidor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.DrawUtils;
import net.bravidor.engine.ResourceCache;

public class SaleBadgeView extends View {

    public SaleBadgeView(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        // Redraws on every drawable-state change, such as pressed or focused, before the base
        // class handles the new state.
        invalidate();
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap unreadTipBitmap = ResourceCache.getBitmap(R.drawable.sale);
        DrawUtils.drawBitmapAt(canvas, unreadTipBitmap, 4, getWidth() / 2.0f, 0);
    }

    public void setSale(int sale) {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec, but the height ignores the height spec and always
        // uses the suggested minimum height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getSuggestedMinimumHeight());
    }
}
