/*
 * Static helpers for plain and XRecyclerView lists: one tells whether a list has reached its end,
 * and the other fetches a view holder by position. For XRecyclerView, both allow for one extra
 * leading position taken by its header.
 */
package com.cyletec.librecyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class RecyclerViewUtils {

    /**
     * This returns true straight away when the list cannot scroll down any further. Otherwise it
     * needs every item, plus the header, to be laid out and the last one to be visible.
     */
    public static boolean isScrollToBottom(RecyclerView recyclerView) {
        if (!recyclerView.canScrollVertically(1)) {
            return true;
        }
        // The layout manager must be a LinearLayoutManager, because the cast fails on any other
        // type.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int headers = 0;
        if (recyclerView instanceof XRecyclerView) { //如果是xRecyclerView，,则index= item 个数+1
            headers = 1;
        }
        // Example: an XRecyclerView with 10 items needs at least 11 children laid out and a last
        // visible position of 10 or more.
        return visibleItemCount >= totalItemCount + headers && lastVisibleItemPosition >= totalItemCount - 1 + headers;
    }

    /**
     * This returns null for a null list, a missing or empty adapter, or a position out of range.
     * For an XRecyclerView, a position equal to the item count is still accepted because of the
     * header offset.
     */
    public static RecyclerView.ViewHolder getViewHolder(RecyclerView recyclerView, int pos) {
        if (recyclerView == null
                || recyclerView.getAdapter() == null
                || recyclerView.getAdapter().getItemCount() == 0) {
            return null;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (pos < 0) {
            return null;
        } else if (recyclerView instanceof XRecyclerView) {
            if (pos > itemCount) {
                return null;
            }
        } else if (pos > itemCount - 1) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos);
        if (viewHolder == null) {
            // If no holder is bound at that position, a recycled holder of view type 0 is taken
            // from the pool and put straight back. The caller gets that pooled holder, which stays
            // in the pool, or null if the pool has none.
            RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
            viewHolder = pool.getRecycledView(0);
            if (viewHolder != null) {
                try {
                    pool.putRecycledView(viewHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return viewHolder;
    }
}
