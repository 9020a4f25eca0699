// Stand-in for the FlowLayoutManager library (com.library.flowlayout, not served by any registry): lays items out left to right and wraps them onto new rows.
package com.library.flowlayout;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items keep their measured size; a row ends when the next item would pass the right padding.
 * Rows are top-aligned and as tall as their tallest item; the content scrolls vertically.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Item bounds (margins and decorations included) in content coordinates.
     */
    private final List<Rect> mItemRects = new ArrayList<>();
    private int mScrollOffset;
    private int mContentHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        mItemRects.clear();
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            mScrollOffset = 0;
            mContentHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        View[] views = new View[itemCount];
        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            if (x + width > right && x > left) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            mItemRects.add(new Rect(x, y, x + width, y + height));
            x += width;
            rowHeight = Math.max(rowHeight, height);
            views[i] = view;
        }
        mContentHeight = y + rowHeight - getPaddingTop();
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, getMaxScrollOffset()));
        for (int i = 0; i < itemCount; i++) {
            if (isVisible(mItemRects.get(i))) {
                addView(views[i]);
                layoutItem(views[i], mItemRects.get(i));
            } else {
                recycler.recycleView(views[i]);
            }
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int offset = Math.max(0, Math.min(mScrollOffset + dy, getMaxScrollOffset()));
        int consumed = offset - mScrollOffset;
        mScrollOffset = offset;
        detachAndScrapAttachedViews(recycler);
        int count = Math.min(mItemRects.size(), state.getItemCount());
        for (int i = 0; i < count; i++) {
            Rect rect = mItemRects.get(i);
            if (isVisible(rect)) {
                View view = recycler.getViewForPosition(i);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                layoutItem(view, rect);
            }
        }
        // Items that scrolled out go back to the pool.
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVerticalSpace();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return Math.max(mContentHeight, getVerticalSpace());
    }

    private void layoutItem(View view, Rect rect) {
        layoutDecoratedWithMargins(view, rect.left, rect.top - mScrollOffset,
                rect.right, rect.bottom - mScrollOffset);
    }

    /**
     * With an unbounded height (inside a scroll view) every item is laid out.
     */
    private boolean isVisible(Rect rect) {
        if (getHeightMode() == View.MeasureSpec.UNSPECIFIED) {
            return true;
        }
        int top = getPaddingTop() + mScrollOffset;
        int bottom = top + getVerticalSpace();
        return rect.bottom > top && rect.top < bottom;
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getMaxScrollOffset() {
        return Math.max(0, mContentHeight - getVerticalSpace());
    }
}
