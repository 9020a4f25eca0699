// Stand-in for the com.xuqiqiang.view.touch drag helper (not served by any registry): long-press drag of RecyclerView items to reorder them or drop them on a delete area.
package com.xuqiqiang.view.touch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A long press on an enabled item lifts a copy of it under the finger and shows the adapter's
 * delete view. Moving over another enabled item moves the dragged item there in the data list
 * (with setResort(true)); releasing over the delete view asks the adapter to delete it, and on
 * success removes it from the data list. Positions in the data list are those of
 * Adapter.getItemPosition and of recyclerView.getAdapter().
 */
public class RecyclerTouchHelper {
    private final RecyclerView mRecyclerView;
    private final int mTouchSlop;
    private Adapter mAdapter;
    private boolean isResort;

    private Activity mActivity;
    private RecyclerView.ViewHolder mPressHolder;
    private RecyclerView.ViewHolder mDragHolder;
    private final Runnable mLongPress = this::startDrag;
    private float mDownRawX;
    private float mDownRawY;
    private float mLastRawX;
    private float mLastRawY;
    private ImageView mFloatView;
    private float mFloatStartX;
    private float mFloatStartY;
    private View mDeleteView;
    private int mDeleteVisibility;
    private boolean isOverDelete;
    private boolean isMoved;

    public RecyclerTouchHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mTouchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Whether dragging over other items reorders the list.
     */
    public void setResort(boolean resort) {
        isResort = resort;
    }

    /**
     * Feed every touch of the screen here first. Returns true while a drag owns the touch; the
     * screen should then not pass the event on.
     */
    public <A extends Activity & TouchListener> boolean dispatchTouchEvent(A activity, MotionEvent ev) {
        if (mAdapter == null) {
            return false;
        }
        mActivity = activity;
        mLastRawX = ev.getRawX();
        mLastRawY = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelPress();
                mDownRawX = mLastRawX;
                mDownRawY = mLastRawY;
                View child = findChildUnder(mLastRawX, mLastRawY);
                RecyclerView.ViewHolder holder = child == null ? null : mRecyclerView.getChildViewHolder(child);
                if (holder != null && mAdapter.isEnabled(holder)) {
                    mPressHolder = holder;
                    mRecyclerView.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDragHolder != null) {
                    onDragMove();
                    return true;
                }
                if (mPressHolder != null && Math.hypot(mLastRawX - mDownRawX, mLastRawY - mDownRawY) > mTouchSlop) {
                    cancelPress();
                }
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                cancelPress();
                return mDragHolder != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelPress();
                if (mDragHolder != null) {
                    endDrag();
                    return true;
                }
                return false;
            default:
                return mDragHolder != null;
        }
    }

    private void cancelPress() {
        mRecyclerView.removeCallbacks(mLongPress);
        mPressHolder = null;
    }

    private View findChildUnder(float rawX, float rawY) {
        int[] location = new int[2];
        mRecyclerView.getLocationOnScreen(location);
        return mRecyclerView.findChildViewUnder(rawX - location[0], rawY - location[1]);
    }

    private void startDrag() {
        RecyclerView.ViewHolder holder = mPressHolder;
        mPressHolder = null;
        View itemView = holder == null ? null : holder.itemView;
        if (mActivity == null || itemView == null || itemView.getWidth() <= 0 || itemView.getHeight() <= 0
                || itemView.getParent() != mRecyclerView) {
            return;
        }
        mDragHolder = holder;
        isMoved = false;
        isOverDelete = false;
        // The views below lose the touch that has become a drag.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        mActivity.getWindow().superDispatchTouchEvent(cancel);
        cancel.recycle();

        Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(bitmap));
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        mFloatView = new ImageView(mActivity);
        mFloatView.setImageBitmap(bitmap);
        int[] decorLocation = new int[2];
        int[] itemLocation = new int[2];
        decorView.getLocationOnScreen(decorLocation);
        itemView.getLocationOnScreen(itemLocation);
        mFloatStartX = itemLocation[0] - decorLocation[0];
        mFloatStartY = itemLocation[1] - decorLocation[1];
        mFloatView.setTranslationX(mFloatStartX);
        mFloatView.setTranslationY(mFloatStartY);
        mFloatView.setScaleX(1.1f);
        mFloatView.setScaleY(1.1f);
        mFloatView.setAlpha(0.9f);
        decorView.addView(mFloatView, new FrameLayout.LayoutParams(itemView.getWidth(), itemView.getHeight()));
        itemView.setAlpha(0f);

        mDeleteView = mAdapter.getDeleteView();
        if (mDeleteView != null) {
            mDeleteVisibility = mDeleteView.getVisibility();
            mDeleteView.setVisibility(View.VISIBLE);
        }
    }

    private void onDragMove() {
        mFloatView.setTranslationX(mFloatStartX + mLastRawX - mDownRawX);
        mFloatView.setTranslationY(mFloatStartY + mLastRawY - mDownRawY);
        isOverDelete = false;
        if (mDeleteView != null && mDeleteView.isShown()) {
            int[] location = new int[2];
            mDeleteView.getLocationOnScreen(location);
            isOverDelete = new Rect(location[0], location[1], location[0] + mDeleteView.getWidth(),
                    location[1] + mDeleteView.getHeight()).contains((int) mLastRawX, (int) mLastRawY);
            mDeleteView.setSelected(isOverDelete);
        }
        mFloatView.setAlpha(isOverDelete ? 0.5f : 0.9f);
        if (!isResort || isOverDelete || mRecyclerView.isAnimating()) {
            return;
        }
        View child = findChildUnder(mLastRawX, mLastRawY);
        RecyclerView.ViewHolder target = child == null ? null : mRecyclerView.getChildViewHolder(child);
        if (target == null || target == mDragHolder || !mAdapter.isEnabled(target)) {
            return;
        }
        int from = mAdapter.getItemPosition(mDragHolder);
        int to = mAdapter.getItemPosition(target);
        List list = mAdapter.getDataList();
        if (from < 0 || to < 0 || from == to || list == null || from >= list.size() || to >= list.size()) {
            return;
        }
        moveItem(list, from, to);
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyItemMoved(from, to);
        }
        isMoved = true;
    }

    @SuppressWarnings("unchecked")
    private static void moveItem(List list, int from, int to) {
        list.add(to, list.remove(from));
    }

    private void endDrag() {
        RecyclerView.ViewHolder holder = mDragHolder;
        mDragHolder = null;
        ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        mFloatView = null;
        holder.itemView.setAlpha(1f);
        if (mDeleteView != null) {
            mDeleteView.setSelected(false);
            mDeleteView.setVisibility(mDeleteVisibility);
            mDeleteView = null;
        }
        if (isMoved) {
            // Before a delete request the holder must stay bound to its item, so the rebind waits
            // for the removal.
            if (!isOverDelete) {
                notifyChanged();
            }
            mAdapter.onResort();
        }
        if (isOverDelete) {
            mAdapter.onRequestDelete(holder, new OnDeleteCallback() {
                private boolean isDone;

                @Override
                public void onDelete(boolean success) {
                    if (isDone) {
                        return;
                    }
                    isDone = true;
                    if (!success) {
                        return;
                    }
                    int position = mAdapter.getItemPosition(holder);
                    List list = mAdapter.getDataList();
                    if (list != null && position >= 0 && position < list.size()) {
                        list.remove(position);
                        notifyChanged();
                    }
                    mAdapter.onDeleted(holder);
                }
            });
        }
    }

    private void notifyChanged() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Connects the helper to the list shown by the RecyclerView.
     */
    public abstract static class Adapter {
        /**
         * The live list the RecyclerView's adapter shows; the helper reorders and removes in it.
         */
        public abstract List getDataList();

        /**
         * The drop area for deleting; shown while an item is dragged.
         */
        public abstract View getDeleteView();

        /**
         * Asks whether the dragged item may be deleted; the answer goes to callback.
         */
        public abstract void onRequestDelete(RecyclerView.ViewHolder holder, OnDeleteCallback callback);

        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        /**
         * The holder's index in getDataList().
         */
        public int getItemPosition(RecyclerView.ViewHolder holder) {
            return holder.getAdapterPosition();
        }

        /**
         * A drag has changed the order of getDataList().
         */
        public void onResort() {
        }

        /**
         * The holder's item has been removed from getDataList().
         */
        public void onDeleted(RecyclerView.ViewHolder holder) {
        }
    }

    public interface OnDeleteCallback {
        void onDelete(boolean success);
    }
}
