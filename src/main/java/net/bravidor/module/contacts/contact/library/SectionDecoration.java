package net.bravidor.module.contacts.contact.library;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sticky section headers for a SectionAdapter. Each section's first row (in a grid, every item of
 * that row) gets room for its header above it, and the header of the first visible section stays
 * at the top until the next section's header pushes it up. Header views are made once per header
 * id and cached; reset drops them after the data changed, refresh after the look changed.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {
    private final SectionAdapter adapter;
    private final int spanCount;
    private final LongSparseArray<View> headers = new LongSparseArray<>();
    private RecyclerView attachedView;

    public SectionDecoration(SectionAdapter adapter) {
        this(adapter, 1);
    }

    public SectionDecoration(SectionAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    /**
     * The header for the section of the row at position, made, bound and laid out to the list's
     * width on first use.
     */
    @SuppressWarnings("unchecked")
    public View getHeaderView(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View header = headers.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            header = holder.itemView;
            adapter.onBindHeaderViewHolder(holder, position);
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, 0, header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, 0, header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // Not kept before the list has its width, so it is measured again then
            if (width > 0) {
                headers.put(headerId, header);
            }
        }
        return header;
    }

    /**
     * Drops the cached headers, so they are bound again to the new rows.
     */
    public void reset() {
        headers.clear();
    }

    /**
     * Drops the cached headers and redraws, so new headers pick up the current theme.
     */
    public void refresh() {
        headers.clear();
        if (attachedView != null) {
            attachedView.invalidateItemDecorations();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        attachedView = parent;
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount()) {
            return;
        }
        if (adapter.getHeaderId(position) >= 0 && isInFirstRow(parent, position)) {
            outRect.top = getHeaderView(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        attachedView = parent;
        int count = parent.getChildCount();
        long drawnId = Long.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount()) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            // In a grid the items of one row share the header, which is drawn once
            if (headerId < 0 || headerId == drawnId) {
                continue;
            }
            boolean sticky = drawnId == Long.MIN_VALUE;
            if (!sticky && !isSectionStart(position)) {
                continue;
            }
            View header = getHeaderView(parent, position);
            int height = header.getHeight();
            int top = child.getTop() - height;
            if (sticky) {
                top = Math.max(parent.getPaddingTop(), top);
                // The next section's header pushes the sticky one up
                for (int j = i + 1; j < count; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition == RecyclerView.NO_POSITION || nextPosition >= state.getItemCount()) {
                        continue;
                    }
                    long nextId = adapter.getHeaderId(nextPosition);
                    if (nextId != headerId && isSectionStart(nextPosition)) {
                        if (nextId >= 0) {
                            int nextTop = next.getTop() - getHeaderView(parent, nextPosition).getHeight();
                            top = Math.min(top, nextTop - height);
                        }
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
            drawnId = headerId;
        }
    }

    private boolean isSectionStart(int position) {
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    /**
     * True for the section's first item and, in a grid, for the items beside it in the same row.
     */
    private boolean isInFirstRow(RecyclerView parent, int position) {
        if (isSectionStart(position)) {
            return true;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (spanCount <= 1 || !(manager instanceof GridLayoutManager)) {
            return false;
        }
        int start = position;
        long headerId = adapter.getHeaderId(position);
        while (start > 0 && adapter.getHeaderId(start - 1) == headerId) {
            start--;
        }
        GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) manager).getSpanSizeLookup();
        return lookup.getSpanGroupIndex(start, spanCount) == lookup.getSpanGroupIndex(position, spanCount);
    }
}
