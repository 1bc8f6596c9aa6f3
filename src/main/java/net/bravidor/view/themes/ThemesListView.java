/*
 * Shows themes as a grid inside a vertical scroll list, where each scroll item is one row of
 * themes. A spacer panel may come before the rows, and one always follows them. layoutThemes runs
 * on each size change and derives the column count, the half gap between themes and the list of
 * rows. drawItem and indexAt reuse computeThemeBounds to place themes and to hit-test them. A
 * press stores the pressed row and the theme index under the touch, and that theme gets a
 * selection overlay; only a cancel clears it.
 */
package net.bravidor.view.themes;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

import net.bravidor.engine.ActivityEvents$ActivityListener;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.engine.ScrollWindow;
import net.bravidor.engine.ScrollWindow$Item;
import net.bravidor.engine.ScrollWindow$ItemView;

public final class ThemesListView extends ScrollWindow implements ActivityEvents$ActivityListener
{
    /**
     * Themes per row, set from the width in layoutThemes; drawing and hit testing rely on it.
     */
    private int columns;
    /**
     * Half of the horizontal gap between neighbouring themes, also used as vertical margin above
     * and below each row.
     */
    private int spacing;
    /**
     * 1 when a leading spacer panel sits at scroll position 0, otherwise 0. It is subtracted from
     * a scroll position to get the row number.
     */
    private int panelOffset;
    /**
     * Index into themes of the pressed theme, or -1 for none.
     */
    private int selectedIndex;
    /**
     * Scroll position of the pressed row, kept so that row can be redrawn when the press ends.
     */
    private int pressPosition;
    private ArrayList<ThemesListView$ThemeItem> themes = new ArrayList<>();

    // Places the theme with the given index inside its row, columns spread evenly across the width
    private void computeThemeBounds(int width, int height, int themeIndex, Rect result)
    {
        int themeWidth         = getThemeWidth();
        int themeHeight        = getThemeHeight();
        int themeContentWidth  = getThemeContentWidth();
        // Example: width 500, content width 100, padding 10 (theme width 120) and 4 columns give a
        // gap of round(102 / 5.0) = 20. baseX is then (500 - 460) / 2 = 20, so theme 0 spans
        // 10..130 and theme 1 spans 130..250.
        int columnSpace        = Math.round((width + 2 - themeContentWidth * columns) / (columns + 1.0f));
        int baseX              = (width - (columnSpace * (columns - 1) + themeContentWidth * columns)) / 2;
        // The index minus (index / columns) * columns is the column within the row. Subtracting
        // half the padding puts the content box, not the padded box, on the grid.
        result.left            = Math.round(baseX + (columnSpace + themeContentWidth) * (themeIndex - (themeIndex / columns) * columns) - (themeWidth - themeContentWidth) / 2);
        result.right           = result.left + themeWidth;
        // The box is centred vertically in the height argument, so top does not depend on the
        // index.
        result.top             = Math.round((height - themeHeight) / 2.0f);
        result.bottom          = result.top + themeHeight;
    }

    private void layoutThemes(int width, int height, boolean forceScrollToEnd)
    {
        // A zero width leaves the existing items untouched.
        if(width != 0)
        {
            columns = width / getThemeWidth();

            ArrayList<ScrollWindow$Item> scrollItems = new ArrayList<>();

            // Half of the gap between two neighbouring themes
            Rect rect1 = new Rect();
            computeThemeBounds(width, height, 0, rect1);
            Rect rect2 = new Rect();
            computeThemeBounds(width, height, 1, rect2);
            // In the 500-pixel example the two boxes touch, so spacing is 0.
            spacing = (rect2.left - rect1.right) / 2;

            // A leading panel is added only if the first theme is further from the edge than the spacing
            if(rect1.left <= spacing)
            {
                panelOffset = 0;
            }
            else
            {
                panelOffset = 1;
                // Adding extra space before first row
                int spaceFromTop = rect1.left - spacing;
                scrollItems.add(new ScrollWindow$Item(ThemesListView$ItemType.PANEL, spaceFromTop));
            }

            int rowHeight = getThemeHeight() + spacing * 2;
            // Ceiling division: 9 themes in 4 columns make 3 rows, and no themes make none.
            int rowCount  = (themes.size() + columns - 1) / columns;

            // Adding theme rows
            for(int i = 0; i < rowCount; i++)
            {
                scrollItems.add(new ScrollWindow$Item(ThemesListView$ItemType.THEME, rowHeight, null, true, -1));
            }

            int panelHeight = 0;
            for(ScrollWindow$Item item : scrollItems)
            {
                panelHeight += item.getHeight();
            }

            // Adding extra space at the end (taking the statusbar height into account)
            int topHeight    = (panelOffset == 1 ? scrollItems.get(0).getHeight() : 0) + ResourcesManager.getImageHeight(2130838246).intValue();
            int freeSpace    = Math.max(0, height - (panelHeight + topHeight));
            // With height 800, image height 50 and items totalling 600, 750 is at least 600, so
            // the bottom panel is 200. Otherwise freeSpace is necessarily 0 and the panel is just
            // topHeight.
            int bottomOffset = height - ResourcesManager.getImageHeight(2130838246).intValue() >= panelHeight ? height - panelHeight : topHeight + freeSpace;

            scrollItems.add(new ScrollWindow$Item(ThemesListView$ItemType.PANEL, bottomOffset));
            // Scrolls to the end when forced or when the list held no items before.
            setItems(scrollItems, forceScrollToEnd || getItemsCount() == 0, false);
        }
    }

    private void drawTheme(Canvas canvas, ThemesListView$ThemeItem item, int left, int top, int width, int height, boolean isSelected)
    {
        if(item != null)
        {
            // The content is centred inside the given box, leaving the padding around it.
            int centerX = left + width / 2;
            int centerY = top + height / 2;
            int contentHalfWidth = getThemeContentWidth() / 2;
            int contentHalfHeight = getThemeContentHeight() / 2;
            DisplayUtils.drawImageInRect(canvas, 2131624089, centerX - contentHalfWidth, centerY - contentHalfHeight, centerX + contentHalfWidth, centerY + contentHalfHeight);
            if(isSelected)
            {
                // The selection is a second image drawn over the same content rectangle.
                DisplayUtils.drawImageInRect(canvas, 2131624045, centerX - contentHalfWidth, centerY - contentHalfHeight, centerX + contentHalfWidth, centerY + contentHalfHeight);
            }
        }
    }

    private Integer indexAt(int position, int x, int y)
    {
        Integer index = null;
        ScrollWindow$Item item = getItem(position);
        if(item != null && item.getType() == ThemesListView$ItemType.THEME)
        {
            Rect leftRect = new Rect();
            computeThemeBounds(getWidth(), getHeight(), 0, leftRect);
            Rect rightRect = new Rect();
            computeThemeBounds(getWidth(), getHeight(), columns - 1, rightRect);
            // Distance between the centres of neighbouring columns. With a single column the step
            // is 1, and the clamp below then always gives column 0.
            float step = (columns > 1) ? (rightRect.centerX() - leftRect.centerX()) / (columns - 1.0f) : 1.0f;
            index = position - panelOffset;

            // Nearest column to x, clamped to the row. In the 500-pixel example the centres are 70
            // and 430 and the step is 120, so x = 150 gives round(0.67) = 1.
            int inRowIndex = Math.round(Math.max(0.0f, Math.min(columns - 1, (x - leftRect.centerX()) / step)));
            // Row number times columns plus the column within the row gives the theme index.
            index = inRowIndex + index * columns;
        }
        return index;

    }

    public int getThemeHeight()
    {
        return DisplayUtils.padding * 2 + getThemeContentHeight();
    }

    public int getThemeContentHeight()
    {
        // Content size is the image size plus one pixel.
        return 1 + ResourcesManager.getImageHeight(2130838301).intValue();
    }

    public int getThemeWidth()
    {
        return DisplayUtils.padding * 2 + getThemeContentWidth();
    }

    public int getThemeContentWidth()
    {
        return 1 + ResourcesManager.getImageWidth(2130838301).intValue();
    }

    protected ThemesListView()
    {
        super(null);
    }

    @Override
    public void onPressReleased()
    {
        // Redraws the pressed row but keeps selectedIndex, so the overlay stays after release.
        if(selectedIndex != -1)
        {
            invalidateItem(pressPosition);
        }
    }

    @Override
    public void drawBackground(Canvas canvas)
    {
    }

    @Override
    public void drawItem(Canvas canvas, ScrollWindow$ItemView itemView, int viewX, int itemPosition, int viewWidth)
    {
        ScrollWindow$Item item = getItem(itemPosition);
        // Panel items draw nothing.
        if(item != null && item.getType() != ThemesListView$ItemType.PANEL)
        {
            // Turns the scroll position into the index of the row's first theme; v is one past its
            // last.
            itemPosition = (itemPosition - panelOffset) * columns;
            int v  = itemPosition + columns;
            Rect r = new Rect();
            for(; itemPosition < v; itemPosition++)
            {
                // The column is the offset from the row's first index. The last parameter goes in
                // as the bounds height.
                computeThemeBounds(getWidth(), viewWidth, itemPosition - (v - columns), r);
                // Cells past the end of the list get null, which drawTheme skips. Selection is
                // compared against the absolute theme index.
                drawTheme(canvas, itemPosition < themes.size() ? themes.get(itemPosition) : null, r.left, viewX + r.top, r.width(), r.height(), selectedIndex == itemPosition);
            }
        }
    }

    @Override
    public boolean onLongPress(int x, int y)
    {
        return false;
    }

    @Override
    public boolean onPressed(int position, int x, int y)
    {
        boolean handled = false;
        pressPosition = position;
        // The old selection is cleared before hit testing, so a press on a panel leaves nothing
        // selected.
        selectedIndex = -1;
        Integer index = indexAt(position, x, y);
        if(index != null)
        {
            selectedIndex = index;
            handled = true;
        }
        return handled;
    }

    @Override
    public long getItemData(int i, int j, int k)
    {
        return 0L;
    }

    @Override
    public void onScroll(int i, int j)
    {
    }

    @Override
    public boolean hasPressedItem(boolean fromScroll)
    {
        return selectedIndex != -1;
    }

    @Override
    public void onPositionChanged(int i)
    {
    }

    @Override
    public void onPressCancelled()
    {
        if(selectedIndex != -1)
        {
            // Marks the pressed row for redraw and then clears the selection.
            invalidateItem(pressPosition);
            selectedIndex = -1;
        }
    }

    @Override
    public void onScrollFinished()
    {
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        // Layout is rebuilt for the new size before the superclass handles the change.
        layoutThemes(width, height, false);
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }
}
