// Stand-in for the com.xuqiqiang.scalebox pinch-zoom gallery (not served by any registry): the box that holds a GalleryBoxAdapter's grids and switches between them with a pinch.
package com.xuqiqiang.scalebox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the current level's grid. Pinching in moves to the level with more columns, spreading to
 * the one with fewer: while the fingers move, the two grids crossfade and scale about the photo
 * under the fingers (the other grid is scrolled so the same photo sits there); on release the
 * gesture completes past halfway and springs back otherwise.
 */
public class ScaleBox extends FrameLayout {
    private static final int ANIM_DURATION = 250;
    /**
     * The largest change of finger distance one level needs.
     */
    private static final float MAX_STEP = 1.8f;
    private static final long POPUP_HIDE_DELAY = 1000;

    private final int mTouchSlop;
    private final TextView mPopupDate;
    private final Runnable mHidePopup;
    private GalleryBoxAdapter<?, ?> mAdapter;
    private OnScaleEventListener mOnScaleEventListener;
    /**
     * The touch stream belongs to a pinch from its start until every finger is up.
     */
    private boolean isTakenOver;
    /**
     * Two fingers are down and a pinch starts once their distance changes by the touch slop.
     */
    private boolean isArmed;
    private boolean isScaling;
    private boolean isSettling;
    private int mGestureId;
    private float mStartSpan;
    private float mAnchorX;
    private float mAnchorY;
    private int mTargetLevel = -1;
    private float mProgress;

    public ScaleBox(Context context) {
        this(context, null);
    }

    public ScaleBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mPopupDate = new TextView(context);
        mPopupDate.setTextColor(Color.WHITE);
        mPopupDate.setTextSize(13);
        mPopupDate.setPadding((int) (12 * density), (int) (4 * density),
                (int) (12 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(12 * density);
        mPopupDate.setBackground(background);
        mPopupDate.setVisibility(View.GONE);
        mHidePopup = () -> mPopupDate.setVisibility(View.GONE);
    }

    public void setOnScaleEventListener(OnScaleEventListener listener) {
        mOnScaleEventListener = listener;
    }

    public void setAdapter(GalleryBoxAdapter<?, ?> adapter) {
        removeAllViews();
        mAdapter = adapter;
        RecyclerView[] rvPhotos = adapter.rvPhotos;
        for (int level = 0; level < rvPhotos.length; level++) {
            RecyclerView recyclerView = rvPhotos[level];
            addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            boolean current = level == adapter.getLevel();
            recyclerView.setAlpha(current ? 1f : 0f);
            recyclerView.setVisibility(current ? View.VISIBLE : View.GONE);
            recyclerView.addOnScrollListener(new PopupDateListener(level));
        }
        LayoutParams popupParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        popupParams.topMargin = (int) (16 * getResources().getDisplayMetrics().density);
        addView(mPopupDate, popupParams);
        adapter.notifyDataSetChanged(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAdapter == null) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isTakenOver = false;
            isArmed = false;
        }
        boolean wasTakenOver = isTakenOver;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!isScaling && !isSettling && mAdapter.rvPhotos.length > 1) {
                    mStartSpan = getSpan(ev);
                    isArmed = mStartSpan > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isArmed && !isScaling && ev.getPointerCount() >= 2
                        && Math.abs(getSpan(ev) - mStartSpan) > mTouchSlop) {
                    beginScale((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
                }
                if (isScaling && ev.getPointerCount() >= 2) {
                    onScaleChanged(getSpan(ev));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getPointerCount() <= 2) {
                    isArmed = false;
                    if (isScaling) {
                        endScale();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isArmed = false;
                if (isScaling) {
                    endScale();
                }
                break;
            default:
                break;
        }
        if (!isTakenOver) {
            return super.dispatchTouchEvent(ev);
        }
        if (!wasTakenOver) {
            // The grids lose the gesture they started.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isTakenOver = false;
        }
        return true;
    }

    /**
     * Distance between the first two fingers.
     */
    private static float getSpan(MotionEvent ev) {
        if (ev.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private void beginScale(float focusX, float focusY) {
        isScaling = true;
        isTakenOver = true;
        mGestureId++;
        mTargetLevel = -1;
        mProgress = 0;
        removeCallbacks(mHidePopup);
        mPopupDate.setVisibility(View.GONE);
        if (mOnScaleEventListener != null) {
            mOnScaleEventListener.onBeforeEvent();
        }
        int level = mAdapter.getLevel();
        RecyclerView current = mAdapter.rvPhotos[level];
        View child = current.findChildViewUnder(focusX, focusY);
        int photoIndex = child == null ? -1
                : mAdapter.photoIndexAt(level, current.getChildAdapterPosition(child));
        View anchor = photoIndex < 0 ? null : current.getLayoutManager()
                .findViewByPosition(mAdapter.toPreviewIndex(level, photoIndex));
        if (anchor != null) {
            mAnchorX = anchor.getLeft() + anchor.getWidth() / 2f;
            mAnchorY = anchor.getTop() + anchor.getHeight() / 2f;
        } else {
            mAnchorX = focusX;
            mAnchorY = focusY;
        }
        current.setPivotX(mAnchorX);
        current.setPivotY(mAnchorY);
        for (int target = level - 1; target <= level + 1; target += 2) {
            if (target >= 0 && target < mAdapter.rvPhotos.length) {
                prepareLevel(target, photoIndex, focusY);
            }
        }
    }

    /**
     * Shows the grid of level transparent and scrolls it so that photo photoIndex (or, without
     * one, the same share of the content) lies under the anchor.
     */
    private void prepareLevel(int level, int photoIndex, float focusY) {
        RecyclerView rv = mAdapter.rvPhotos[level];
        int spanCount = mAdapter.getSpanCounts()[level];
        rv.animate().cancel();
        rv.setAlpha(0f);
        rv.setScaleX(1f);
        rv.setScaleY(1f);
        rv.setTranslationX(0f);
        rv.setTranslationY(0f);
        rv.setPivotX(mAnchorX);
        rv.setPivotY(mAnchorY);
        rv.setVisibility(View.VISIBLE);
        if (photoIndex < 0) {
            RecyclerView current = mAdapter.getCurrentRecyclerView();
            int range = current.computeVerticalScrollRange();
            if (range > 0) {
                float ratio = (current.computeVerticalScrollOffset() + focusY) / range;
                rv.post(() -> rv.scrollBy(0, (int) (ratio * rv.computeVerticalScrollRange()
                        - focusY - rv.computeVerticalScrollOffset())));
            }
            return;
        }
        // Without date rows, placeholders at the front put the photo in the column under the
        // anchor.
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter instanceof IGalleryAdapter) {
            int offset = 0;
            if (!mAdapter.hasHeaders(level) && getWidth() > 0) {
                int column = Math.min(spanCount - 1, Math.max(0, (int) (mAnchorX / getWidth() * spanCount)));
                offset = ((column - photoIndex % spanCount) % spanCount + spanCount) % spanCount;
            }
            if (offset != ((IGalleryAdapter) adapter).getOffsetCount()) {
                ((IGalleryAdapter) adapter).notifyMockItemInserted(offset);
            }
        }
        int position = mAdapter.toPreviewIndex(level, photoIndex);
        if (position < 0 || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        float cellSize = (float) getWidth() / spanCount;
        ((LinearLayoutManager) rv.getLayoutManager())
                .scrollToPositionWithOffset(position, (int) (mAnchorY - cellSize / 2));
        int gestureId = mGestureId;
        // Runs after the scroll has been laid out.
        rv.post(() -> {
            if (gestureId != mGestureId || !isScaling) {
                return;
            }
            View view = rv.getLayoutManager().findViewByPosition(position);
            if (view == null) {
                return;
            }
            float x = view.getLeft() + view.getWidth() / 2f;
            float y = view.getTop() + view.getHeight() / 2f;
            rv.setPivotX(x);
            rv.setPivotY(y);
            rv.setTranslationX(mAnchorX - x);
            rv.setTranslationY(mAnchorY - y);
            mAdapter.loadImage(rv.getChildViewHolder(view), level, photoIndex);
        });
    }

    private void onScaleChanged(float span) {
        int level = mAdapter.getLevel();
        float scale = span / mStartSpan;
        int target = scale < 1 ? level + 1 : scale > 1 ? level - 1 : mTargetLevel;
        if (target < 0 || target >= mAdapter.rvPhotos.length) {
            target = -1;
        }
        if (target != mTargetLevel && mTargetLevel >= 0) {
            mAdapter.rvPhotos[mTargetLevel].setAlpha(0f);
        }
        mTargetLevel = target;
        if (target < 0) {
            applyProgress(level, -1, 0);
            return;
        }
        // k is the scale at which the current grid's cells are as big as the target's.
        float k = (float) mAdapter.getSpanCounts()[level] / mAdapter.getSpanCounts()[target];
        float step = Math.max(1 / MAX_STEP, Math.min(MAX_STEP, k));
        mProgress = (float) Math.max(0, Math.min(1, Math.log(scale) / Math.log(step)));
        applyProgress(level, target, mProgress);
    }

    private void applyProgress(int level, int target, float progress) {
        RecyclerView current = mAdapter.rvPhotos[level];
        if (target < 0) {
            current.setScaleX(1f);
            current.setScaleY(1f);
            current.setAlpha(1f);
            return;
        }
        float k = (float) mAdapter.getSpanCounts()[level] / mAdapter.getSpanCounts()[target];
        float currentScale = (float) Math.pow(k, progress);
        current.setScaleX(currentScale);
        current.setScaleY(currentScale);
        current.setAlpha(1 - progress);
        RecyclerView next = mAdapter.rvPhotos[target];
        next.setScaleX(currentScale / k);
        next.setScaleY(currentScale / k);
        next.setAlpha(progress);
    }

    private void endScale() {
        isScaling = false;
        isSettling = true;
        int level = mAdapter.getLevel();
        int target = mTargetLevel;
        boolean commit = target >= 0 && mProgress > 0.5f;
        int shown = commit ? target : level;
        RecyclerView shownView = mAdapter.rvPhotos[shown];
        shownView.animate().scaleX(1f).scaleY(1f).alpha(1f).translationX(0f).translationY(0f)
                .setDuration(ANIM_DURATION).withEndAction(() -> finishScale(shown)).start();
        if (target >= 0) {
            RecyclerView hidden = mAdapter.rvPhotos[commit ? level : target];
            float k = (float) mAdapter.getSpanCounts()[level] / mAdapter.getSpanCounts()[target];
            float hiddenScale = commit ? k : 1 / k;
            hidden.animate().scaleX(hiddenScale).scaleY(hiddenScale).alpha(0f)
                    .setDuration(ANIM_DURATION).start();
        }
    }

    private void finishScale(int level) {
        mAdapter.setLevel(level);
        RecyclerView[] rvPhotos = mAdapter.rvPhotos;
        for (int i = 0; i < rvPhotos.length; i++) {
            if (i == level) {
                continue;
            }
            rvPhotos[i].animate().cancel();
            rvPhotos[i].setVisibility(View.GONE);
            rvPhotos[i].setAlpha(0f);
            rvPhotos[i].setScaleX(1f);
            rvPhotos[i].setScaleY(1f);
            rvPhotos[i].setTranslationX(0f);
            rvPhotos[i].setTranslationY(0f);
        }
        mTargetLevel = -1;
        isSettling = false;
        if (mOnScaleEventListener != null) {
            mOnScaleEventListener.onAfterEvent();
        }
    }

    /**
     * Shows the date of the first visible photo while the current grid scrolls.
     */
    private class PopupDateListener extends RecyclerView.OnScrollListener {
        private final int mLevel;

        PopupDateListener(int level) {
            mLevel = level;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy == 0 || isScaling || isSettling || mAdapter == null
                    || mLevel != mAdapter.getLevel() || !mAdapter.isShowPopupDate()
                    || !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                return;
            }
            int first = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            String date = mAdapter.getPopupDate(mLevel, first);
            if (date == null) {
                return;
            }
            mPopupDate.setText(date);
            mPopupDate.setVisibility(View.VISIBLE);
            removeCallbacks(mHidePopup);
            postDelayed(mHidePopup, POPUP_HIDE_DELAY);
        }
    }

    /**
     * Implemented by a level's grid adapter that can put placeholder cells at the front of its
     * list, so that a photo falls in a chosen column.
     */
    public interface IGalleryAdapter {
        /**
         * Makes the list start with exactly offsetCount placeholders.
         */
        void notifyMockItemInserted(int offsetCount);

        int getOffsetCount();

        /**
         * Called after the list was rebuilt without placeholders.
         */
        void resetOffsetCount();
    }

    public interface OnScaleEventListener {
        /**
         * A pinch starts.
         */
        void onBeforeEvent();

        /**
         * The pinch is over and the grids have settled.
         */
        void onAfterEvent();
    }
}
