/*
 * Draws flat divider bars over a RecyclerView's children with one shared Paint. onDrawOver picks
 * the drawing pass by orientation: a vertical list gets horizontal bars under each child, and any
 * other orientation gets vertical bars right of each child. Set size and color before the list
 * draws. Size starts at zero, so until setSize is called each bar is zero pixels thick.
 */
package net.bravidor.module.assistant.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    private int size;
    private int color;


    /**
     * Compared only with LinearLayoutManager.VERTICAL in onDrawOver, so any other value takes the
     * vertical-bar path.
     */
    private int orientation;

    public DividerItemDecoration() {
        this(LinearLayoutManager.VERTICAL);
    }

    public DividerItemDecoration(int orientation) {
        this.orientation = orientation;
        this.paint = new Paint();
    }


    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }


    /**
     * Each bar spans the parent's full padded height and starts just past the child's right
     * margin, so the gap shows between side-by-side items.
     */
    protected void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            // Example: a child with right 200, rightMargin 4 and size 2 gets a bar covering x from
            // 204 to 206.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + size;
            c.drawRect(left, top, right, bottom, paint);
        }
    }


    public void setSize(int val) {
        this.size = val;
    }

    /**
     * Each bar spans the parent's padded width and sits under the child's bottom margin.
     */
    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            // Example: a child with bottom 100, bottomMargin 4 and size 2 gets a bar covering y
            // from 104 to 106, from paddingLeft to width minus paddingRight.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + size;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Drawing in onDrawOver rather than onDraw puts the bars above the item views, so they stay
     * visible where items overlap.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }
}
