/*
 * Draws a grid of SIM icon styles, four per row, and lets the user pick one by touch. The picked
 * style is held in selectedColor and read back through getColor. onDraw and onTouchEvent work out
 * the same cell geometry from the current view size, so the cell that is drawn is also the cell
 * that is hit. The pressed state only changes the alpha of the highlight's fill. setColor
 * preselects a style and redraws.
 */
package net.bravidor.module.setting.dualsim;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.DrawUtils;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.DualSimSettings.SimIconStyle;
import net.bravidor.engine.ResourceCache;
import net.bravidor.engine.theme.ThemeManager;

public class RadioSIMSelectorView extends View {

    /**
     * Order here fixes grid position: index i sits in row i / 4 and column i % 4, so eight styles
     * give two rows.
     */
    public static final SimIconStyle colors[] = new SimIconStyle[]{
            SimIconStyle.RED, SimIconStyle.ORANGE, SimIconStyle.YELLOW,
            SimIconStyle.GREEN, SimIconStyle.CYAN, SimIconStyle.BLUE,
            SimIconStyle.PINK, SimIconStyle.GRAYSCALE
    };
    SimIconStyle selectedColor;

    public RadioSIMSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = SimIconStyle.RED;

        // Minimum size is four icon widths across and one icon height per row; (colors.length + 3)
        // / 4 rounds the row count up, to 2 for eight styles.
        setMinimumWidth(ResourceCache.getWidth(R.drawable.swipe_action_call_blue) * 4);

        setMinimumHeight(ResourceCache.getHeight(R.drawable.swipe_action_call_blue) * (colors.length + 3) / 4);
    }

    public SimIconStyle getColor() {
        return selectedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int nDrawWidth = getWidth() / 8;
        // nDrawWidth and nDrawHeight are half a cell, so a cell spans twice each. In a 400x200
        // view, index 5 gets x = 100 and y = 100, a 100x100 cell, and its centre (150,150) is
        // passed to drawBitmapAt.
        final int nDrawHeight = getHeight() / 2 / ((colors.length + 3) / 4);
        int nRow, x, y;
        for (int i = 0; i < colors.length; i++) {
            nRow = i / 4;
            x = (i - nRow * 4) * getWidth() / 4;
            y = nRow * nDrawHeight * 2;

            if (selectedColor == colors[i]) {
                int col = ThemeManager.isDarkTheme() ? 0xFF0099CC : 0xFF33B5E5;
                // ANDing keeps col's RGB and takes col2's alpha, so the fill is the frame colour
                // at alpha 0xB0 while pressed and 0x40 otherwise.
                int col2 = isPressed() ? 0xb0ffffff : 0x40ffffff;
                DrawUtils.drawFrame(canvas, col, (col & col2), x, y, x + nDrawWidth * 2, y + nDrawHeight * 2);
            }
            DrawUtils.drawBitmapAt(canvas, DualSimSettings.getStyleIcon(colors[i]), 12, x + nDrawWidth, y + nDrawHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, but height is always the suggested minimum, whatever
        // heightMeasureSpec allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getSuggestedMinimumHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // There is no break, so down and up fall through into the hit test below and the
                // selection follows the finger on down, move and up.
                setPressed(event.getAction() == MotionEvent.ACTION_DOWN ? true : false);
                invalidate();
            case MotionEvent.ACTION_MOVE: {
                final int nDrawWidth = getWidth() / 8;
                final int nDrawHeight = getHeight() / 2 / ((colors.length + 3) / 4);
                int nRow, x, y;
                for (int i = 0; i < colors.length; i++) {
                    nRow = i / 4;
                    x = (i - nRow * 4) * getWidth() / 4;
                    y = nRow * nDrawHeight * 2;
                    // Strict comparisons mean a touch exactly on a cell edge selects nothing.
                    if (event.getX() > x && event.getX() < x + nDrawWidth * 2 &&
                            event.getY() > y && event.getY() < y + nDrawHeight * 2) {
                        selectedColor = colors[i];
                        invalidate();
                    }
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    public void setColor(SimIconStyle color) {
        selectedColor = color;
        invalidate();
    }
}
