/*
 * Tracks a single expanded row in a RecyclerView whose holders expose a view to show or hide. The
 * adapter calls select from every bind so recycled holders show the right state, and a click
 * handler calls toggle; both keep the selected position and the holder now showing it in step.
 */
package net.bravidor.widget.selection;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Single selection in a RecyclerView: at most one row shows its selectable part (for example the
 * recordings under a call record), and tapping another row moves the selection there.
 */
public class SelectionSupport {

    /**
     * A row with a part that is shown only while the row is selected.
     */
    public interface Selectable {
        View getSelectableView();
    }

    /**
     * Keeps the adapter position of the selected row, -1 for none. Adapters shift selectedPosition
     * themselves when rows above it are removed.
     */
    public static class SelectionTracker<VH extends RecyclerView.ViewHolder & Selectable> {
        public int selectedPosition = -1;
        /**
         * The holder bound to the selected position, or null; toggle hides its view directly
         * because toggling triggers no rebind.
         */
        private VH selectedHolder;

        /**
         * Called on every bind: the row shows its selectable part only if it is at the selected
         * position.
         */
        public void select(VH holder, int position) {
            boolean selected = position == selectedPosition;
            if (selected) {
                selectedHolder = holder;
            } else if (selectedHolder == holder) {
                selectedHolder = null;
            }
            holder.getSelectableView().setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * Selects the row, or clears the selection when the row is the selected one. The row
         * selected before is collapsed.
         */
        public void toggle(VH holder) {
            int position = holder.getAdapterPosition();
            if (position == selectedPosition) {
                selectedPosition = -1;
                selectedHolder = null;
                holder.getSelectableView().setVisibility(View.GONE);
            } else {
                if (selectedHolder != null && selectedHolder != holder) {
                    selectedHolder.getSelectableView().setVisibility(View.GONE);
                }
                selectedPosition = position;
                selectedHolder = holder;
                holder.getSelectableView().setVisibility(View.VISIBLE);
            }
        }
    }
}
