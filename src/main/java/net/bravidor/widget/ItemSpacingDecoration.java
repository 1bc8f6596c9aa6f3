/*
 * Adds a fixed gap above every list item except the first and, once the list is drawn, has the
 * parent divider decoration paint over it. The orientation given to the constructor picks which
 * inherited drawing routine runs.
 */
package net.bravidor.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.bravidor.module.assistant.ui.DividerItemDecoration;

public class ItemSpacingDecoration extends DividerItemDecoration {

    private int spacing;
    private int orientation;

    public ItemSpacingDecoration(int spacing, int orientation) {
        super();
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildPosition(view);
        // Adapter position 0 gets no top offset, so a gap appears only between items, whatever the
        // orientation.
        if (position != 0) {
            outRect.top = this.spacing;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
