/*
 * Shows one photo list as a stack of four grids with 1, 3, 5 and 9 columns inside a PhotoBox, one
 * of them visible at rest, and lets a pinch move between them. notifyDataSetChanged(true) rebuilds
 * each grid's own list from the shared mPhotoList, adding a title at each new day in the 5-column
 * grid and at each new month in the 9-column grid. mTitleLists records where those titles sit, so
 * a position can be converted from one grid to another. ScaleListener handles the PhotoBox
 * callbacks: onScaleStart lines the touched photo up across grids, onScale and onScaleLevels
 * cross-fade and scale an adjacent pair, and onScaleEnd snaps to the nearer level with animations.
 * Selection lives in each grid's PhotoQuickSelectAdapter; the listeners set in initPhotoAdapter
 * copy changes to the other grids.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoQuickSelectAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.orhanobut.logger.Logger;
import com.cyletec.imageviewer.ImageUtils;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.SingleTaskHandler;
import com.xuqiqiang.uikit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotoListHelper implements PhotoOptionHelper.PhotoList {
    /**
     * Duration in milliseconds of every property animation here and of the delay before setLevel
     * hands over to setVisibility.
     */
    private static final int ANIM_DURING = 300;
    private static final float MAX_SPACING = 160f;
    private final Context mContext;
    private final PhotoBox mPhotoBox;
    /**
     * Shared list from the caller; its order defines the photo index that the public methods and
     * OnPhotoListener use.
     */
    private final List<PhotoEntity> mPhotoList;
    /**
     * One grid per entry of mSpanCounts, all added to mPhotoBox at full size on top of each other;
     * grid i shows mSpanCounts[i] columns.
     */
    private RecyclerView[] rvPhotos;
    /**
     * For each grid, the list handed to its adapter in initPhotoAdapter;
     * notifyDataSetChanged(true) clears and refills this same list, and in grids 2 and 3 it mixes
     * date titles in with the photos.
     */
    private final List<QuickPhotoEntity>[] mPhotoLists;
    // Per level: positions (1-based photo index) before which a date title is inserted
    private final List<Integer>[] mTitleLists;
    /**
     * Column count per grid index; the 1-based level n shows rvPhotos[n - 1], so level 2 is the
     * 3-column grid.
     */
    private final int[] mSpanCounts = new int[]{1, 3, 5, 9};
    private OnPhotoListener mOnPhotoListener;
    /**
     * Holds the delayed tasks posted by setLevel and setVisibility; onScaleStart removes them so a
     * late hide cannot blank the grids it has just made visible.
     */
    private final SingleTaskHandler mHandler = new SingleTaskHandler(Looper.getMainLooper());

    private int mDefaultLevel = 2;
    /**
     * 1-based, so the current grid is rvPhotos[level - 1]. During onScaleEnd it briefly holds the
     * level being left, which setLevel reads before overwriting it.
     */
    private int level = mDefaultLevel;

    public PhotoListHelper(PhotoBox photoBox, List<PhotoEntity> photoList) {
        mPhotoBox = photoBox;
        mPhotoList = photoList;
        mContext = photoBox.getContext();
        rvPhotos = new RecyclerView[mSpanCounts.length];
        mPhotoLists = new List[rvPhotos.length];
        mTitleLists = new List[rvPhotos.length];
        // With a single grid there is no level 2, so the current level falls back to 1.
        if (rvPhotos.length == 1) {
            level = 1;
        }
        for (int i = 0; i < rvPhotos.length; i++) {
            rvPhotos[i] = new RecyclerView(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Gap between cells: 4dp for grids 0 and 1, and 4dp * 3 / columns for denser grids,
            // e.g. 2.4dp for 5 columns, which the constructor's 5/3 scale below shows as 4dp.
            float space = DisplayUtils.dip2px(mContext, 4);
            if (i > 1) {
                space *= 3f / mSpanCounts[i];
            }
            if (i > 0) {
                // The negative right margin makes the grid one gap wider than the box, the same
                // amount passed to SpaceItemDecoration below.
                layoutParams.setMargins(0, 0, (int) -space, 0);
            }
            mPhotoBox.addView(rvPhotos[i], layoutParams);

            // Only the default level's grid starts visible; the others stay transparent and
            // INVISIBLE until onScaleStart shows them.
            if (i != mDefaultLevel - 1 && rvPhotos.length >= mDefaultLevel) {
                rvPhotos[i].setAlpha(0f);
                rvPhotos[i].setVisibility(View.INVISIBLE);
            }
            rvPhotos[i].setLayoutManager(new GridLayoutManager(mContext, mSpanCounts[i],
                    GridLayoutManager.VERTICAL, false));
            mPhotoLists[i] = new ArrayList<>();
            mTitleLists[i] = new ArrayList<>();
            rvPhotos[i].setAdapter(initPhotoAdapter(mPhotoLists[i], mSpanCounts[i]));
            rvPhotos[i].addItemDecoration(new SpaceItemDecoration(i == 0 ? 0 : (int) space, (int) space));

            // Zoom pivots at the top centre until onScaleStart moves the pivot onto the touched
            // photo.
            rvPhotos[i].setPivotX(ScreenUtils.getWidth() / 2f);
            rvPhotos[i].setPivotY(0);
            // Denser grids start enlarged by their column ratio to the previous grid, 5/3 for grid
            // 2 and 9/5 for grid 3, so their cells match the previous grid's cell size; this
            // equals setScale's state at radio 0.
            if (i > 1) {
                rvPhotos[i].setScaleX((float) mSpanCounts[i] / mSpanCounts[i - 1]);
                rvPhotos[i].setScaleY((float) mSpanCounts[i] / mSpanCounts[i - 1]);
            }
        }
    }

    public void initTouch(@Nullable NestedScrollView svContainer) {
        mPhotoBox.setOnScaleListener(new ScaleListener(svContainer));
    }

    public void setOnPhotoListener(OnPhotoListener onPhotoListener) {
        mOnPhotoListener = onPhotoListener;
    }

    /**
     * Converts an index in mPhotoList to the matching position in the current grid's list by
     * looking up the photo, because that list may contain date titles; at level 1 the index is
     * used as is.
     */
    public int toPreviewIndex(int index) {
        int previewIndex = index;
        if (level > 1) {
            previewIndex = mPhotoLists[level - 1].indexOf(mPhotoList.get(index));
        }
        return previewIndex;
    }

    /**
     * Returns null when that position is not laid out, as findViewByPosition does.
     */
    public View getPhotoPreviewView(int index) {
        return rvPhotos[level - 1].getLayoutManager().findViewByPosition(toPreviewIndex(index));
    }

    /**
     * Same position lookup, but returns the iv_photo child of that item's holder.
     */
    public View getPhotoPreviewPhoto(int index) {
        return ((BaseQuickAdapter) rvPhotos[level - 1].getAdapter()).getViewByPosition(toPreviewIndex(index), R.id.iv_photo);
    }

    public void notifyDataSetChanged() {
        notifyDataSetChanged(false);
    }

    /**
     * With updatePhotoList true, rebuilds every grid's list and title positions from mPhotoList;
     * either way every grid's adapter is refreshed.
     */
    public void notifyDataSetChanged(boolean updatePhotoList) {
        // The loop variable shadows the level field and here means a grid index.
        for (int level = 0; level < rvPhotos.length; level++) {
            if (updatePhotoList) {
                mPhotoLists[level].clear();
                mTitleLists[level].clear();
                String datePre = "";
                for (int index = 0; index < mPhotoList.size(); index++) {
                    // Grid 2 gets a title whenever the formatted day changes and grid 3 whenever
                    // the formatted month changes; grids 0 and 1 hold photos only.
                    if (level == 2) {
                        String date = TimeUtils.formatTime(mPhotoList.get(index).getCreateTime(), "MM月dd日");
                        if (!TextUtils.equals(date, datePre)) {
                            mPhotoLists[level].add(new QuickPhotoEntity(date));
                            // Stores the 1-based number of the photo the title precedes. Example:
                            // photos on days A, A, B give [title A, p0, p1, title B, p2] and
                            // mTitleLists [1, 3]; title k sits at position stored - 1 + k, here 0
                            // and 3.
                            mTitleLists[level].add(index + 1);
                            datePre = date;
                        }
                    } else if (level == 3) {
                        String date = TimeUtils.formatTime(mPhotoList.get(index).getCreateTime(), "yyyy年MM月");
                        if (!TextUtils.equals(date, datePre)) {
                            mPhotoLists[level].add(new QuickPhotoEntity(date));
                            mTitleLists[level].add(index + 1);
                            datePre = date;
                        }
                    }
                    mPhotoLists[level].add(new QuickPhotoEntity(mPhotoList.get(index)));
                }
            }
            rvPhotos[level].getAdapter().notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(int index) {
        // Each grid is told the photo's position in its own list, which may count date titles.
        for (int level = 0; level < rvPhotos.length; level++) {
            rvPhotos[level].getAdapter().notifyItemChanged(mPhotoLists[level].indexOf(mPhotoList.get(index)));
        }
    }

    /**
     * The caller has already taken photoEntity out of mPhotoList. Every level's list is rebuilt
     * from it, so a day or month left without photos loses its title and mTitleLists stays right.
     */
    public void remove(PhotoEntity photoEntity) {
        notifyDataSetChanged(true);
    }

    /**
     * Selection queries and changes from here on go only to the current grid's adapter.
     */
    public List<PhotoEntity> getSelectedList() {
        return ((PhotoQuickSelectAdapter) rvPhotos[level - 1].getAdapter()).getSelectedList();
    }

    public void setSelectAll(boolean isSelectAll) {
        ((PhotoQuickSelectAdapter) rvPhotos[level - 1].getAdapter()).setSelectAll(isSelectAll);
    }

    public void clearSelectList() {
        setSelectAll(false);
    }

    public boolean isSelectMode() {
        return ((PhotoQuickSelectAdapter) rvPhotos[level - 1].getAdapter()).isSelectMode();
    }

    public void setSelectMode(boolean isSelectMode) {
        ((PhotoQuickSelectAdapter) rvPhotos[level - 1].getAdapter()).setSelectMode(isSelectMode);
    }

    /**
     * Applied to every grid's adapter, unlike the methods around it.
     */
    public void setHasSelectMode(boolean hasSelectMode) {
        for (RecyclerView rvPhoto : rvPhotos) {
            ((PhotoQuickSelectAdapter) rvPhoto.getAdapter()).setHasSelectMode(hasSelectMode);
        }
    }

    public boolean onBackPressed() {
        return ((PhotoQuickSelectAdapter) rvPhotos[level - 1].getAdapter()).onBackPressed();
    }

    /**
     * Receives the pinch callbacks from PhotoBox; setScale relies on startRadio and startRawY,
     * which onScaleStart records when a scroll container is given.
     */
    private class ScaleListener implements PhotoBox.OnScaleListener {
        private @Nullable
        NestedScrollView svContainer;
        /**
         * Touch height as a fraction of the current grid's height at gesture start; used only with
         * svContainer.
         */
        private float startRadio;
        /**
         * Touch position within the scroll container's visible area: y plus box top minus scroll
         * offset.
         */
        private float startRawY;
        /**
         * Scroll targets that keep startRadio of the sparser (from) and denser (to) grid of the
         * current pair under the finger; setLevel scrolls to one of them at the end.
         */
        private float fromScrollY;
        private float toScrollY;

        public ScaleListener(@Nullable NestedScrollView svContainer) {
            this.svContainer = svContainer;
        }

        /**
         * A positive scale blends the current grid toward the next denser one, only from levels 1
         * and 2; otherwise, above level 1, it blends toward the sparser one as setScale(scale + 1,
         * level - 1), so scale -0.3 leaves the current grid at alpha 0.7 and the sparser at 0.3.
         */
        @Override
        public void onScale(float scale, float velocityY) {
            Logger.d("radio:" + scale);
            if (scale > 0) {
                if (level < 3) {
                    setScale(scale, level);
                }
            } else {
                if (level > 1) {
                    setScale((scale + 1), level - 1);
                }
            }
        }

        /**
         * Re-expresses the ratio from mDefaultLevel by adding level - 2, clamps it to [-1.5, 2.2]
         * with four grids, then reduces it to a fraction within one adjacent pair. The slack past
         * -1 and 2 lets an end grid overshoot: -1.3 stays -0.3 on grids 0 and 1, and setScale
         * gives grid 0 scale 1.2.
         */
        @Override
        public void onScaleLevels(float radio, float velocityX, float velocityY) {
            int cnt = rvPhotos.length - mDefaultLevel;
            int start = 1 - mDefaultLevel;
            radio = radio - (mDefaultLevel - level);
            radio = Math.max(Math.min(radio, cnt + 0.2f), start - 0.5f);
            final float clampedRadio = radio;

            // Makes transparent each grid outside the pair the ratio falls in: with four grids,
            // grid 0 above 0, grid 1 above 1, grid 3 below 1 and grid 2 below 0.
            for (int i = 0; i < rvPhotos.length - 2; i++) {
                if (radio > i + start + 1 && rvPhotos[i].getAlpha() > 0) {
                    rvPhotos[i].setAlpha(0f);
                }
                if (radio < cnt - 1 - i && rvPhotos[rvPhotos.length - 1 - i].getAlpha() > 0) {
                    rvPhotos[rvPhotos.length - 1 - i].setAlpha(0f);
                }
            }

            // Shift the ratio into [0, 1] relative to the pair of levels it falls between
            int offset = 0;
            // Each step moves one pair while a grid exists on that side, e.g. 1.7 becomes 0.7 with
            // offset -1 and is applied to grids 2 and 3, while -0.4 becomes 0.6 with offset 1 on
            // grids 0 and 1.
            if (mDefaultLevel <= rvPhotos.length - 1) {
                while (radio < 0 || radio > 1) {
                    if (radio < 0) {
                        if (mDefaultLevel - offset - 1 < 1 || mDefaultLevel - offset - 1 >= rvPhotos.length) {
                            break;
                        }
                        offset++;
                    } else {
                        if (mDefaultLevel - offset + 1 < 1 || mDefaultLevel - offset + 1 >= rvPhotos.length) {
                            break;
                        }
                        offset--;
                    }
                    radio = clampedRadio + offset;
                }
            } else {
                // Reached only when the default level lies past the last grid; the ratio is
                // shifted onto the last pair.
                offset = mDefaultLevel - (rvPhotos.length - 1);
                radio = radio + offset;
            }

            setScale(radio, mDefaultLevel - offset);
        }

        /**
         * Cross-fades grid level - 1 (alpha 1 - radio) into grid level (alpha radio) and scales
         * both so their cells keep the same on-screen width at every ratio: for 1 and 3 columns at
         * radio 0.5, grid 0 scales to 1/3 * 0.5 + 0.5 = 0.667, and grid 1 to 2 times a third, also
         * 0.667.
         */
        private void setScale(float radio, int level) {
            if (level > 0) {
                rvPhotos[level - 1].setAlpha(Math.max(Math.min(1 - radio, 1), 0));
                rvPhotos[level].setAlpha(Math.max(Math.min(radio, 1), 0));

                rvPhotos[level - 1].setScaleX(radio * mSpanCounts[level - 1] / mSpanCounts[level] + (1 - radio));
                rvPhotos[level - 1].setScaleY(radio * mSpanCounts[level - 1] / mSpanCounts[level] + (1 - radio));
                rvPhotos[level].setScaleX((1 - radio) * mSpanCounts[level] / mSpanCounts[level - 1] + radio);
                rvPhotos[level].setScaleY((1 - radio) * mSpanCounts[level] / mSpanCounts[level - 1] + radio);
            } else if (level == 0) {
                // Level 0 comes only from onScale at level 1: the single-column grid grows as 2 -
                // radio, e.g. 1.4 at radio 0.6.
                rvPhotos[level].setScaleX(radio + (2 * (1 - radio)));
                rvPhotos[level].setScaleY(radio + (2 * (1 - radio)));
            }
            // Moves the container scroll from fromScrollY to toScrollY in step with radio.
            // Example: startRadio 0.5, grid heights 2000 and 1200, box top 100 and startRawY 400
            // give 700 and 300, so radio 0.25 scrolls to 600.
            if (svContainer != null) {
                fromScrollY = startRadio * rvPhotos[level - 1].getHeight() + mPhotoBox.getTop() - startRawY;
                toScrollY = startRadio * rvPhotos[level].getHeight() + mPhotoBox.getTop() - startRawY;
                Logger.d("setUi5 startRadio:" + startRadio);
                Logger.d("setUi5 fromScrollY:" + fromScrollY);
                Logger.d("setUi5 toScrollY:" + toScrollY);
                int scrollY = (int) (fromScrollY * (1 - radio) + toScrollY * radio);
                svContainer.scrollTo(0, scrollY);
            }
        }

        /**
         * Loads the photo at the cell size of grid level, screen width / columns, e.g. 1080 / 5 =
         * 216 px for grid 2; a null holder fails the instanceof check and is skipped.
         */
        private void loadView(final RecyclerView.ViewHolder viewHolder, final int level, final String photoPath) {
            if (!((viewHolder) instanceof BaseViewHolder)) {
                return;
            }
            final int size = (int) ((float) ScreenUtils.getWidth() / mSpanCounts[level]);
            ImageUtils.loadBitmap(mContext, photoPath, size, size, bitmap -> {
                if (bitmap != null) {
                    ((ImageView) ((BaseViewHolder) viewHolder).getView(R.id.iv_photo)).setImageBitmap(bitmap);
                }
            });
        }

        /**
         * Without a scroll container, finds the photo under the touch, sets every grid's pivot on
         * it and scrolls, translates and reloads each other grid so the same photo lies under the
         * same point; with one, records startRadio and startRawY. The finally block runs on every
         * path, early returns and exceptions included, showing all grids and then running
         * callBack.
         */
        @Override
        public void onScaleStart(float x, float y, Runnable callBack) {
            try {
                if (PhotoListHelper.this.level < 1) {
                    return;
                }
                RecyclerView rv = rvPhotos[level - 1];
                Logger.d("onScale touchY:" + y + ",getHeight:" + rv.getHeight() + ",computeVerticalScrollRange:" + rv.computeVerticalScrollRange()
                        + ",computeVerticalScrollExtent:" + rv.computeVerticalScrollExtent() + ",computeVerticalScrollOffset:" + rv.computeVerticalScrollOffset());
                View view;
                if (svContainer == null) {
                    view = rv.findChildViewUnder(x, y);
                    if (view == null) {
                        // Nothing under the touch: each other grid is scrolled so that the same
                        // fraction of its content, (offset + y) / range, sits at the touch height.
                        float offset = rv.computeVerticalScrollOffset();
                        float offsetRatio = (offset + y) / rv.computeVerticalScrollRange();
                        for (int level = 0; level < rvPhotos.length; level++) {
                            if (level == PhotoListHelper.this.level - 1) {
                                continue;
                            }
                            RecyclerView levelRv = rvPhotos[level];
                            levelRv.scrollBy(0, (int) (offsetRatio * levelRv.computeVerticalScrollRange() - y - levelRv.computeVerticalScrollOffset()));
                        }
                        return;
                    }
                    int position = rv.getChildLayoutPosition(view);
                    Logger.d("onScale getChildLayoutPosition:" + position);
                    // A title was touched: use the first photo after it
                    if (mPhotoLists[level - 1].get(position).getItemType() == 1) {
                        int photoPosition = position;
                        while (photoPosition < mPhotoLists[level - 1].size() && mPhotoLists[level - 1].get(photoPosition).getItemType() != 2) {
                            photoPosition++;
                        }
                        if (photoPosition >= mPhotoLists[level - 1].size()) {
                            return;
                        }
                        // The photo may be off screen; then the title's view stays the anchor
                        // while position moves on to the photo.
                        View nextView = rv.getLayoutManager().findViewByPosition(photoPosition);
                        if (nextView != null) {
                            view = nextView;
                        }
                        position = photoPosition;
                    }
                    String photoPath = mPhotoLists[level - 1].get(position).getPhotoEntity().getDisplayFilePath();
                    loadView(rv.getChildViewHolder(view), level - 1, photoPath);

                    int titleIndex = 0;
                    // Counts the titles before position to get the photo's index in mPhotoList.
                    // With mTitleLists [1, 3] and position 4, both 1 + 0 and 3 + 1 are at most 4,
                    // so realPosition is 2.
                    while (titleIndex < mTitleLists[level - 1].size() && mTitleLists[level - 1].get(titleIndex) + titleIndex <= position) {
                        titleIndex++;
                    }
                    int realPosition = position - titleIndex;
                    Logger.d("onScale getChildLayoutPosition realPosition:" + realPosition);

                    float px = view.getLeft() + view.getTranslationX() + view.getWidth() / 2f;
                    float py = view.getTop() + view.getTranslationY() + view.getHeight() / 2f;
                    // Align the same photo in every other level under the touched one
                    for (int level = 0; level < rvPhotos.length; level++) {
                        RecyclerView levelRv = rvPhotos[level];
                        // The pivot moves on the current grid too, so zooming stays centred on the
                        // touched photo.
                        levelRv.setPivotX(px);
                        levelRv.setPivotY(py);
                        if (level == PhotoListHelper.this.level - 1) {
                            continue;
                        }
                        GridLayoutManager layoutManager = (GridLayoutManager) levelRv.getLayoutManager();
                        int firstPosition = layoutManager.findFirstVisibleItemPosition();
                        int endPosition = layoutManager.findLastVisibleItemPosition();
                        Logger.d("onScale getChildLayoutPosition firstPosition:" + firstPosition + "," + endPosition);
                        titleIndex = 0;
                        // Inverse step: a title stored as s precedes photo s - 1, so realPosition
                        // 2 with [1, 3] counts both titles and gives position 4 in that grid.
                        while (titleIndex < mTitleLists[level].size() && mTitleLists[level].get(titleIndex) - 1 <= realPosition) {
                            titleIndex++;
                        }
                        final int targetPosition = realPosition + titleIndex;
                        final int targetLevel = level;
                        // Lines up targetPosition's view with the touched cell; runs later when
                        // the target was off screen.
                        Runnable run = () -> {
                            View targetView = layoutManager.findViewByPosition(targetPosition);
                            Logger.d("onScale getChildLayoutPosition2:" + (targetView.getTop() + targetView.getTranslationY()) + "," + targetView.getHeight() );
                            float targetX = targetView.getLeft() + targetView.getTranslationX() + targetView.getWidth() / 2f;
                            float targetY = targetView.getTop() + targetView.getTranslationY() + targetView.getHeight() / 2f;
                            levelRv.setPivotX(targetX);

                            // Scrolling by deltaY would put the target's centre at py. If that
                            // scroll would pass the end of the content, the grid is translated up
                            // by the part it cannot cover and pivots on the target; at the top the
                            // same happens with a downward translation.
                            float deltaY = targetY - py;
                            float moveTargetY = levelRv.computeVerticalScrollOffset() + levelRv.computeVerticalScrollExtent() + deltaY;
                            if (moveTargetY > levelRv.computeVerticalScrollRange()) {
                                levelRv.setTranslationY(levelRv.computeVerticalScrollRange() - moveTargetY);
                                levelRv.setPivotY(targetY);
                            } else {
                                moveTargetY = levelRv.computeVerticalScrollOffset() + deltaY;
                                Logger.d("onScale getChildLayoutPosition offsetY:" + moveTargetY);
                                if (moveTargetY < 0) {
                                    levelRv.setTranslationY(-moveTargetY);
                                    levelRv.setPivotY(targetY);
                                } else {
                                    levelRv.setTranslationY(0);
                                }
                            }
                            levelRv.scrollBy(0, (int) deltaY);
                            // The grids scroll only vertically, so horizontal alignment is done by
                            // translation alone.
                            levelRv.setTranslationX(px - (targetView.getLeft() + targetView.getTranslationX() + targetView.getWidth() / 2f));

                            // Loads the touched photo into the matching cell at this grid's cell
                            // size.
                            loadView(levelRv.findViewHolderForAdapterPosition(targetPosition), targetLevel, photoPath);
                        };
                        // An off-screen target has no view yet: scroll there first and run the
                        // alignment later through post.
                        if (targetPosition < firstPosition || targetPosition > endPosition) {
                            levelRv.scrollToPosition(targetPosition);
                            levelRv.post(run);
                        } else {
                            run.run();
                        }
                    }
                } else {
                    // Fraction of the grid's height at the touch; setScale turns it into the
                    // scroll targets.
                    startRadio = y / rv.getHeight();
                    Logger.d("onScale startRadio:" + startRadio);
                    startRawY = y + mPhotoBox.getTop() - svContainer.getScrollY();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Drops pending visibility tasks from the previous gesture's snap before every
                // grid is shown.
                mHandler.removeCallbacksAndMessages(null);
                View previewView = null;
                for (RecyclerView rvPhoto : rvPhotos) {
                    if (rvPhoto.getVisibility() != View.VISIBLE) {
                        rvPhoto.setVisibility(View.VISIBLE);
                        previewView = rvPhoto;
                    }
                }
                // If a grid was just made VISIBLE, callBack is posted on the last such grid and
                // runs later; otherwise it runs at once.
                if (previewView == null) {
                    callBack.run();
                } else {
                    previewView.post(callBack);
                }
            }
        }

        /**
         * Snaps to the level nearest the final ratio. It is re-expressed from mDefaultLevel as in
         * onScaleLevels, clamped to [-1, 2], then shifted into [-1, 1]; e.g. 1.6 becomes 0.6 with
         * offset -1.
         */
        @Override
        public void onScaleEnd(float radio) {
            int cnt = rvPhotos.length - mDefaultLevel;
            int start = 1 - mDefaultLevel;
            radio = radio - (mDefaultLevel - level);
            // Unlike onScaleLevels, this clamps to the exact range (-1 to 2), then normalises the ratio
            // into [-1, 1].
            radio = Math.max(Math.min(radio, cnt), start);
            final float clampedRadio = radio;
            int offset = 0;
            while (radio < -1 || radio > 1) {
                if (radio < -1) {
                    offset++;
                } else {
                    offset--;
                }
                radio = clampedRadio + offset;
            }

            // Above 0.5 the denser grid of the pair wins, otherwise the sparser; level is first
            // set to the other grid, which setLevel hides. Example: 0.6 with offset -1 sets level
            // 3 and calls setLevel(4); 0.3 with offset 0 sets level 3 and calls setLevel(2).
            if (radio > 0) {
                if (radio > 0.5f) {
                    level = mDefaultLevel - offset;
                    setLevel(mDefaultLevel - offset + 1, radio);
                } else {
                    level = mDefaultLevel - offset + 1;
                    setLevel(mDefaultLevel - offset, radio);
                }
            } else {
                // For a negative ratio the pair is the sparser level and the one above it: with
                // offset 0, -0.7 goes to level 1 and -0.2 back to level 2.
                if (Math.abs(radio) > 0.5f) {
                    level = mDefaultLevel - offset;
                    setLevel(mDefaultLevel - offset - 1, radio);
                } else {
                    level = mDefaultLevel - offset - 1;
                    setLevel(mDefaultLevel - offset, radio);
                }
            }
        }

        /**
         * Strictly between 0 and 1 in absolute value the gesture stopped between grids: the target
         * animates to full scale and opacity while the neighbour fades and scales by the column
         * ratio, e.g. 3/5 = 0.6 going from 3 to 5 columns, and setVisibility follows after
         * ANIM_DURING. At 0 or ±1 only the target's scale and translation reset.
         */
        private void setLevel(final int level, float radio) {
            if (Math.abs(radio) > 0 && Math.abs(radio) < 1) {
                showAnim(level - 1);

                if (mSpanCounts.length <= 1) {
                    return;
                }
                if (level == 1) {
                    hideAnim(1, (float) mSpanCounts[1] / mSpanCounts[level - 1]);
                } else if (level == rvPhotos.length) {
                    hideAnim(rvPhotos.length - 2,
                            (float) mSpanCounts[rvPhotos.length - 2] / mSpanCounts[level - 1]);
                } else {
                    hideAnim(PhotoListHelper.this.level - 1,
                            (float) mSpanCounts[PhotoListHelper.this.level - 1] / mSpanCounts[level - 1]);
                }

                // The container scroll ends at the target grid's value: toScrollY when moving to a
                // denser level, fromScrollY when moving to a sparser one.
                if (svContainer != null) {
                    if (level > PhotoListHelper.this.level) {
                        svContainer.smoothScrollTo(0, (int) toScrollY);
                    } else if (level < PhotoListHelper.this.level) {
                        svContainer.smoothScrollTo(0, (int) fromScrollY);
                    } else if (level == 1) {
                        svContainer.smoothScrollTo(0, (int) fromScrollY);
                    } else if (level == 3) {
                        svContainer.smoothScrollTo(0, (int) toScrollY);
                    }
                }
                mHandler.postDelayed(() -> {
                    setVisibility(level);
                }, ANIM_DURING);
            } else {
                setVisibility(level);
                ObjectAnimator.ofPropertyValuesHolder(rvPhotos[level - 1],
                        PropertyValuesHolder.ofFloat("translationX", 0f),
                        PropertyValuesHolder.ofFloat("translationY", 0f),
                        PropertyValuesHolder.ofFloat("scaleX", 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f)).setDuration(ANIM_DURING).start();
            }
            // Written last, after the branches above have read the previous value.
            PhotoListHelper.this.level = level;
        }

        /**
         * Hides every grid but the target. With a container it first scrolls up if the viewport
         * reaches below the target grid's bottom, and hides the others ANIM_DURING - 50 = 250 ms
         * later.
         */
        private void setVisibility(final int level) {
            if (svContainer != null) {
                int windowMaxY = svContainer.getScrollY() + ScreenUtils.getWindowHeight();
                if (windowMaxY > rvPhotos[level - 1].getHeight() + mPhotoBox.getTop()) {
                    svContainer.smoothScrollTo(0, rvPhotos[level - 1].getHeight() + mPhotoBox.getTop() - ScreenUtils.getWindowHeight());
                }
                mHandler.postDelayed(() -> {
                    for (int i = 0; i < rvPhotos.length; i++) {
                        rvPhotos[i].setVisibility(i == (level - 1) ? View.VISIBLE : View.INVISIBLE);
                    }
                }, ANIM_DURING - 50);
            } else {
                for (int i = 0; i < rvPhotos.length; i++) {
                    rvPhotos[i].setVisibility(i == (level - 1) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        /**
         * Brings a grid to its resting state: full scale and opacity, no translation.
         */
        private void showAnim(int level) {
            ObjectAnimator.ofPropertyValuesHolder(rvPhotos[level],
                    PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f),
                    PropertyValuesHolder.ofFloat("alpha", 1f),
                    PropertyValuesHolder.ofFloat("translationX", 0f),
                    PropertyValuesHolder.ofFloat("translationY", 0f)).setDuration(ANIM_DURING).start();
        }

        /**
         * Fades a grid out while scaling it; its translation is left as it is.
         */
        private void hideAnim(int level, float scale) {
            ObjectAnimator.ofPropertyValuesHolder(rvPhotos[level],
                    PropertyValuesHolder.ofFloat("scaleX", scale),
                    PropertyValuesHolder.ofFloat("scaleY", scale),
                    PropertyValuesHolder.ofFloat("alpha", 0f)).setDuration(ANIM_DURING).start();
        }
    }

    /**
     * Builds one grid's adapter over its own list and wires it to the others: clicks report the
     * photo's index in mPhotoList, and mode or selection changes in this grid are copied to every
     * other grid.
     */
    private PhotoQuickSelectAdapter initPhotoAdapter(final List<QuickPhotoEntity> photoList, int spanCount) {
        PhotoQuickSelectAdapter photoQuickAdapter = new PhotoQuickSelectAdapter(photoList, spanCount);
        photoQuickAdapter.setOnItemClickListener((view, position) -> {
            if (mOnPhotoListener != null) {
                // Maps the clicked position in this grid's list back to mPhotoList by looking up
                // the entity.
                mOnPhotoListener.onShowDetail(mPhotoList.indexOf(photoList.get(position)), view);
            }
        });
        final PhotoQuickSelectAdapter finalPhotoQuickAdapter = photoQuickAdapter;
        photoQuickAdapter.setOnPhotoSelectListener(new PhotoQuickSelectAdapter.OnPhotoSelectListener() {
            @Override
            public void onSwitchMode(boolean isSelectMode, int position) {
                if (mOnPhotoListener != null) {
                    mOnPhotoListener.onSwitchMode(isSelectMode, position);
                }
                // The other grids redraw to show the new mode.
                for (RecyclerView rvPhoto : rvPhotos) {
                    if (rvPhoto.getAdapter() != finalPhotoQuickAdapter) {
                        rvPhoto.getAdapter().notifyDataSetChanged();
                    }
                }
                // Entering select mode from an item selects that item 200 ms later on the main
                // handler.
                if (isSelectMode && position >= 0) {
                    Utils.mMainHandler.postDelayed(() -> finalPhotoQuickAdapter.onSelect(position), 200);
                }
            }

            @Override
            public void onSelect(boolean deselected, List<PhotoEntity> selected, int position) {
                if (mOnPhotoListener != null) {
                    mOnPhotoListener.onSelect(deselected, selected, position);
                }
                // A single position is mirrored by finding the same entity in each other grid's
                // data and selecting it there with onSelectSilent; without a position the other
                // grids are redrawn.
                if (position >= 0) {
                    QuickPhotoEntity clickEntity = photoList.get(position);
                    for (RecyclerView rvPhoto : rvPhotos) {
                        if (rvPhoto.getAdapter() != finalPhotoQuickAdapter) {
                            int index = ((PhotoQuickSelectAdapter) rvPhoto.getAdapter()).getData().indexOf(clickEntity);
                            ((PhotoQuickSelectAdapter) rvPhoto.getAdapter()).onSelectSilent(index);
                        }
                    }
                } else {
                    for (RecyclerView rvPhoto : rvPhotos) {
                        if (rvPhoto.getAdapter() != finalPhotoQuickAdapter) {
                            rvPhoto.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        return photoQuickAdapter;
    }

    /**
     * Adds a callback for showing one photo, with its index in mPhotoList and the clicked view, to
     * the selection callbacks.
     */
    public interface OnPhotoListener extends PhotoQuickSelectAdapter.OnPhotoSelectListener {
        void onShowDetail(int index, final View view);
    }
}
