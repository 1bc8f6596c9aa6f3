/*
 * Lays the icons out in rows of three. Each cell is 64 dp tall and a third of the view's width
 * wide. The icon pairs and their loaded drawables are kept in two lists at the same index.
 * setIcons loads the drawables, resets the selection and asks for a new layout, and onMeasure
 * sizes the view to the number of rows. onDraw frames the selected cell and centres each drawable
 * in its cell, while onTouchEvent maps a touch point back to an index. getDataIcon hands the
 * selected pair to the caller.
 */
package net.bravidor.module.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.bravidor.engine.DrawUtils;
import net.bravidor.engine.ScreenUtils;
import net.bravidor.engine.theme.ThemeManager;

/**
 * Icon picker for a launcher shortcut, drawn as a grid of three cells per row, one cell per icon;
 * a touch selects the cell under it. Each icon is a package name (null for this app) and a
 * drawable id in that package, the form AppUtils.createShortcut takes. The first icon starts
 * selected.
 */
public class RadioShortcutsView extends View {

    private static final int COLUMNS = 3;

    /**
     * icons[i] and drawables[i] describe the same cell; setIcons keeps both lists the same length.
     */
    private ArrayList<Pair<String, Integer>> icons = new ArrayList<>();
    private ArrayList<Drawable> drawables = new ArrayList<>();
    private int selected;
    private final int cellSize;

    public RadioShortcutsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellSize = ScreenUtils.dpToPx(context, 64);
    }

    /**
     * Icons of other packages are read from those packages; one that cannot be read leaves its
     * cell empty.
     */
    public void setIcons(ArrayList<Pair<String, Integer>> icons) {
        this.icons = icons;
        drawables.clear();
        for (Pair<String, Integer> icon : icons) {
            Drawable d = null;
            try {
                Resources res = TextUtils.isEmpty(icon.first) ? getResources()
                        : getContext().getPackageManager().getResourcesForApplication(icon.first);
                d = res.getDrawable(icon.second);
            } catch (Exception e) {
            }
            // null is added too, so an icon that failed to load keeps the later drawables aligned
            // with their icons.
            drawables.add(d);
        }
        // The number of rows may change with the new list, so the height is measured again.
        selected = 0;
        requestLayout();
        invalidate();
    }

    /**
     * The selected icon, or null when there are none.
     */
    public Pair<String, Integer> getDataIcon() {
        return selected < icons.size() ? icons.get(selected) : null;
    }

    private int getRows() {
        // Rounds up: 7 icons give (7 + 2) / 3 = 3 rows; no icons give 0 rows and a height of 0.
        return (icons.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(cellSize * COLUMNS, widthMeasureSpec), cellSize * getRows());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int cellWidth = getWidth() / COLUMNS;
        // An inset of an eighth on each side leaves a square three quarters of the cell's height,
        // so 64 dp cells hold 48 dp icons, centred across the cell's width.
        final int inset = cellSize / 8;
        for (int i = 0; i < drawables.size(); i++) {
            int x = (i % COLUMNS) * cellWidth;
            int y = (i / COLUMNS) * cellSize;
            if (i == selected) {
                // Same frame as RadioSIMSelectorView: the accent colour, brighter while pressed.
                int col = ThemeManager.isDarkTheme() ? 0xFF0099CC : 0xFF33B5E5;
                int col2 = isPressed() ? 0xb0ffffff : 0x40ffffff;
                // The AND keeps the accent's RGB and takes the alpha of col2: 0xFF33B5E5 &
                // 0x40ffffff is 0x4033B5E5, and it becomes 0xB033B5E5 while pressed.
                DrawUtils.drawFrame(canvas, col, (col & col2), x, y, x + cellWidth, y + cellSize);
            }
            Drawable d = drawables.get(i);
            if (d != null) {
                int size = cellSize - inset * 2;
                int left = x + (cellWidth - size) / 2;
                d.setBounds(left, y + inset, left + size, y + inset + size);
                d.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
                invalidate();
            // DOWN and UP fall through, so a tap selects as well as a drag.
            case MotionEvent.ACTION_MOVE: {
                // Example: on a view 300 px wide, x = 250 gives 750 / 300 = column 2. Math.max
                // stops a width of 0 before layout from dividing by zero.
                int column = (int) (event.getX() * COLUMNS / Math.max(1, getWidth()));
                int row = (int) (event.getY() / cellSize);
                int index = row * COLUMNS + column;
                // The cast truncates toward zero, so without the sign tests a point just left of
                // or above the view would land in cell 0. The index test ignores the empty cells
                // of a last row that is only partly filled.
                if (event.getX() >= 0 && event.getY() >= 0 && column < COLUMNS && index < icons.size()) {
                    selected = index;
                    invalidate();
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                break;
        }
        // The method returns true for every event, so the view keeps receiving the MOVE and UP
        // events of a gesture it started.
        return true;
    }
}
