/*
 * Draws one outlined square per real page and a filled square at the current page, driven by the
 * ViewPager it is attached to. setTotalPage should come before setViewPager, because the real page
 * is taken modulo the count and a zero count pins it to 0. Every pager callback first updates
 * currentPage and pageOffset and invalidates, then forwards to the outside listener. The indicator
 * can therefore be the pager's only listener.
 */
package net.bravidor.module.assistant.Flipper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small squares under a looping pager, one per real page, the current one filled. The
 * pager's positions are virtual (position % total page). It listens to the pager and passes every
 * page change on to the listener set with setOnPageChangeListener. With snap the filled square
 * jumps when a page is selected; without it, it follows the scrolling.
 */
public class SquarePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager.OnPageChangeListener listener;
    private ViewPager viewPager;
    private int totalPage;
    /**
     * Real page index, 0 to totalPage - 1; together with pageOffset it gives where the filled
     * square is drawn.
     */
    private int currentPage;
    /**
     * Fraction from 0 to 1 of the way toward the next square while dragging; selection events
     * reset it to 0.
     */
    private float pageOffset;
    private boolean snap;

    public SquarePageIndicator(Context context) {
        this(context, null);
    }

    public SquarePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        // A one-dp stroke: the display density in pixels, e.g. 3 px on a density-3 screen.
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        requestLayout();
        invalidate();
    }

    /**
     * Listens to the pager from now on; initialPage is the real page shown first.
     */
    public void setViewPager(ViewPager pager, int initialPage) {
        if (viewPager != null) {
            // Detaching from the old pager keeps it from still moving this indicator.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // Example: with 4 pages, a looping pager started at virtual position 400 shows real page
        // 0, and 401 would show page 1.
        currentPage = totalPage > 0 ? initialPage % totalPage : 0;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!snap && totalPage > 0) {
            // position is the page left of the drag and positionOffset how far it is toward the
            // next page. For example, position 9 of 4 pages at offset 0.5 puts the filled square
            // halfway between squares 1 and 2.
            currentPage = position % totalPage;
            pageOffset = positionOffset;
            invalidate();
        }
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // In snap mode the square moves only here, to the page the pager settles on.
        if (totalPage > 0) {
            currentPage = position % totalPage;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (totalPage <= 0) {
            return;
        }
        // Side and gap are both 6 dp. For example, 3 pages at density 2 give a side of 12 px and a
        // centred row of 3×12 + 2×12 = 60 px. In a 200 px wide view the squares then start at 70,
        // 94 and 118.
        float side = 6 * getResources().getDisplayMetrics().density;
        float gap = side;
        float rowWidth = totalPage * side + (totalPage - 1) * gap;
        float left = (getWidth() - rowWidth) / 2;
        float top = (getHeight() - side) / 2;
        for (int i = 0; i < totalPage; i++) {
            float x = left + i * (side + gap);
            canvas.drawRect(x, top, x + side, top + side, strokePaint);
        }
        // Drawn after the outlines so it covers the current one; during a drag the offset slides
        // it between squares.
        float x = left + (currentPage + pageOffset) * (side + gap);
        canvas.drawRect(x, top, x + side, top + side, fillPaint);
    }
}
