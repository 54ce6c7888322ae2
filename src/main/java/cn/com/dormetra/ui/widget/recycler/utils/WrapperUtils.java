/*
 * Supplies span-size helpers for adapters shown in grid layouts. applySpanSizeCallback first
 * forwards the attach event to the given adapter. If the RecyclerView uses a GridLayoutManager, it
 * then replaces that manager's span-size lookup with one that asks the callback for each position.
 * The callback also gets the lookup that was installed before, so it can fall back to it.
 * setFullSpan handles staggered grids, where a row is widened through the item's layout params
 * instead of a lookup.
 */
package cn.com.dormetra.ui.widget.recycler.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class WrapperUtils {
    /**
     * Implementations can return layoutManager.getSpanCount() for positions that must fill a row
     * and delegate other positions to oldLookup.getSpanSize(position).
     */
    public interface SpanSizeCallback {
        int getSpanSize(GridLayoutManager layoutManager, final GridLayoutManager.SpanSizeLookup oldLookup, int position);
    }

    public static void applySpanSizeCallback(RecyclerView.Adapter adapter, RecyclerView recyclerView, final SpanSizeCallback callback) {
        // This runs before the lookup is read, so any lookup the adapter installs while attaching
        // becomes oldLookup and stays reachable from the callback.
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            // This is read once and captured by the new lookup. Later calls to setSpanSizeLookup
            // on this manager are not seen by the callback.
            final GridLayoutManager.SpanSizeLookup oldLookup = gridManager.getSpanSizeLookup();
            GridLayoutManager.SpanSizeLookup newLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.getSpanSize(gridManager, oldLookup, position);
                }
            };
            gridManager.setSpanSizeLookup(newLookup);
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }


    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Only staggered-grid params have a full-span flag. Null params, or params for any other
        // layout manager, leave the item unchanged.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            sglp.setFullSpan(true);
        }
    }


}
