/*
 * Animates a pulse by reading the time since construction on every frame. Each onDraw ends with
 * invalidate, so it redraws continuously once the bounds exist. setBtnDrawable must be called
 * before the first draw with a non-zero canvas, because the button's intrinsic size sets the
 * centred bounds that are cached in bounds. Setting a new button clears that cache.
 */
package net.bravidor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;

/**
 * Draws two fading wave rings expanding around a centered button drawable.
 */
public class WavePulseView extends View {

    private Drawable waveDrawable;
    private Drawable buttonDrawable;
    private long startTime = 0;
    Rect bounds = null;

    public WavePulseView(Context context) {
        super(context);
        this.waveDrawable = ThemeManager.getThemeDrawable(R.drawable.circle_wave);
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds == null && canvas.getWidth() > 0 && canvas.getHeight() > 0) {
            int w = buttonDrawable.getIntrinsicWidth();
            int h = buttonDrawable.getIntrinsicHeight();
            bounds = new Rect((canvas.getWidth() - w) / 2, (canvas.getHeight() - h) / 2,
                    (w + canvas.getWidth()) / 2, (h + canvas.getHeight()) / 2);
        }
        if (bounds != null) {
            // Phase in a 2000 ms cycle. At 500 ms, p = 0.25 and alpha = 191. On a 400px canvas
            // with a 100px button, the ring grows by m = 150 * 0.25 = 37px on each side.
            float p = (System.currentTimeMillis() - this.startTime) % 2000 / 2000f;
            int m = (int) (((canvas.getWidth() - buttonDrawable.getIntrinsicWidth()) / 2) * p);
            waveDrawable.setAlpha((int) ((1f - p) * 255f));
            waveDrawable.setBounds(bounds.left - m, bounds.top - m, bounds.right + m, bounds.bottom + m);
            waveDrawable.draw(canvas);

            // Offset by 1000 ms, half the cycle, so one ring is born as the other is halfway out.
            float p2 = (System.currentTimeMillis() - this.startTime + 1000) % 2000 / 2000f;
            m = (int) (((canvas.getWidth() - buttonDrawable.getIntrinsicWidth()) / 2) * p2);
            waveDrawable.setAlpha((int) ((1f - p2) * 255f));
            waveDrawable.setBounds(bounds.left - m, bounds.top - m, bounds.right + m, bounds.bottom + m);
            waveDrawable.draw(canvas);

            // The button is drawn last, so it stays on top of both rings.
            buttonDrawable.setBounds(bounds);
            buttonDrawable.draw(canvas);

            invalidate();
        }
    }

    public void setBtnDrawable(Drawable buttonDrawable) {
        this.buttonDrawable = buttonDrawable;
        bounds = null;
    }
}
