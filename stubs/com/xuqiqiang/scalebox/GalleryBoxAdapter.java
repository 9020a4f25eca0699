// Stand-in for the com.xuqiqiang.scalebox pinch-zoom gallery (not served by any registry): one grid and one entry list per zoom level, built from a flat photo list.
package com.xuqiqiang.scalebox;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Level i shows mPhotoList in a grid of initSpanCounts()[i] columns. Its list mPhotoLists[i] holds
 * a wrapper per photo and, when dates are shown, a header wrapper before each run of photos whose
 * getDate(i) differs from the previous one. The grid adapters may put placeholder cells at the
 * front of their list (ScaleBox.IGalleryAdapter.getOffsetCount()).
 * <p>
 * A "cell" below is any entry that is not a date header, placeholders included, counted from the
 * start of the level's list.
 */
public abstract class GalleryBoxAdapter<T extends GalleryBoxAdapter.IPhotoEntity, Q> {
    protected final Context mContext;
    protected final List<T> mPhotoList;
    protected final RecyclerView[] rvPhotos;
    protected final List<Q>[] mPhotoLists;
    private final Set<Q>[] mHeaders;
    private int[] mSpanCounts;
    private int mLevel;
    private boolean isShowDate = true;
    private boolean isShowPopupDate;

    @SuppressWarnings("unchecked")
    public GalleryBoxAdapter(Context context, List<T> photoList) {
        mContext = context;
        mPhotoList = photoList;
        onInitSpan(initSpanCounts());
        int count = mSpanCounts.length;
        rvPhotos = new RecyclerView[count];
        mPhotoLists = new List[count];
        mHeaders = new Set[count];
        // The second level (e.g. 3 columns) is shown first.
        mLevel = Math.min(1, count - 1);
        for (int i = 0; i < count; i++) {
            mPhotoLists[i] = new ArrayList<>();
            mHeaders[i] = Collections.newSetFromMap(new IdentityHashMap<>());
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new GridLayoutManager(context, mSpanCounts[i]));
            recyclerView.setAdapter(initPhotoAdapter(mPhotoLists[i], mSpanCounts[i]));
            rvPhotos[i] = recyclerView;
        }
    }

    /**
     * Column counts, one per level, from the fewest to the most columns.
     */
    protected abstract int[] initSpanCounts();

    /**
     * Receives initSpanCounts() while the adapter is built; an override must call super.
     */
    protected void onInitSpan(int[] counts) {
        mSpanCounts = counts;
    }

    /**
     * The grid adapter of one level; list is that level's entry list and spanCount its columns.
     */
    protected abstract RecyclerView.Adapter initPhotoAdapter(List<Q> list, int spanCount);

    protected abstract Q toPhotoWrapper(T photo);

    /**
     * A date header entry.
     */
    protected abstract Q toPhotoWrapper(String date);

    /**
     * Called while a pinch starts, to load photo mPhotoList[position] into holder at the cell
     * size of level, so the grid being zoomed to shows it sharp at once.
     */
    protected abstract void loadImage(RecyclerView.ViewHolder holder, int level, int position);

    public int getLevel() {
        return mLevel;
    }

    public RecyclerView getCurrentRecyclerView() {
        return rvPhotos[mLevel];
    }

    public void setRVBackgroundColor(int color) {
        for (RecyclerView recyclerView : rvPhotos) {
            recyclerView.setBackgroundColor(color);
        }
    }

    /**
     * Takes effect when the lists are next rebuilt (notifyDataSetChanged(true)).
     */
    public void setShowDate(boolean showDate) {
        isShowDate = showDate;
    }

    /**
     * Shows a floating date label while the grid scrolls.
     */
    public void setShowPopupDate(boolean showPopupDate) {
        isShowPopupDate = showPopupDate;
    }

    /**
     * The adapter position in level's list of photo mPhotoList[position], or -1.
     */
    public int toPreviewIndex(int level, int position) {
        if (position < 0) {
            return -1;
        }
        return cellToListIndex(level, position + getOffsetCount(level));
    }

    /**
     * The view of cell index in the current level, or null when it is not laid out.
     */
    public View getPhotoPreviewView(int index) {
        int position = cellToListIndex(mLevel, index);
        if (position < 0) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = rvPhotos[mLevel].getLayoutManager();
        return layoutManager == null ? null : layoutManager.findViewByPosition(position);
    }

    public void notifyDataSetChanged() {
        notifyDataSetChanged(false);
    }

    /**
     * With updatePhotoList every level's list is rebuilt from mPhotoList; the grids are refreshed
     * either way.
     */
    public void notifyDataSetChanged(boolean updatePhotoList) {
        for (int level = 0; level < rvPhotos.length; level++) {
            RecyclerView.Adapter adapter = rvPhotos[level].getAdapter();
            if (updatePhotoList) {
                List<Q> list = mPhotoLists[level];
                list.clear();
                mHeaders[level].clear();
                // The placeholders went with the old entries.
                if (adapter instanceof ScaleBox.IGalleryAdapter) {
                    ((ScaleBox.IGalleryAdapter) adapter).resetOffsetCount();
                }
                String lastDate = null;
                for (T photo : mPhotoList) {
                    String date = isShowDate ? photo.getDate(level) : null;
                    if (date != null && !date.equals(lastDate)) {
                        Q header = toPhotoWrapper(date);
                        mHeaders[level].add(header);
                        list.add(header);
                    }
                    lastDate = date;
                    list.add(toPhotoWrapper(photo));
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    int[] getSpanCounts() {
        return mSpanCounts;
    }

    void setLevel(int level) {
        mLevel = level;
    }

    boolean isShowPopupDate() {
        return isShowPopupDate;
    }

    boolean hasHeaders(int level) {
        return !mHeaders[level].isEmpty();
    }

    int getOffsetCount(int level) {
        RecyclerView.Adapter adapter = rvPhotos[level].getAdapter();
        return adapter instanceof ScaleBox.IGalleryAdapter
                ? ((ScaleBox.IGalleryAdapter) adapter).getOffsetCount() : 0;
    }

    /**
     * The photo (mPhotoList index) shown at or after adapter position listPosition of level,
     * skipping headers and placeholders; -1 when there is none.
     */
    int photoIndexAt(int level, int listPosition) {
        if (listPosition < 0) {
            return -1;
        }
        List<Q> list = mPhotoLists[level];
        int offset = getOffsetCount(level);
        int cell = 0;
        for (int i = 0; i < list.size(); i++) {
            if (mHeaders[level].contains(list.get(i))) {
                continue;
            }
            if (i >= listPosition && cell >= offset) {
                int index = cell - offset;
                return index < mPhotoList.size() ? index : -1;
            }
            cell++;
        }
        return -1;
    }

    /**
     * The text of the floating date for the entry at listPosition: the photo's date of this level,
     * or of the nearest higher level that has one.
     */
    String getPopupDate(int level, int listPosition) {
        int index = photoIndexAt(level, listPosition);
        if (index < 0) {
            return null;
        }
        T photo = mPhotoList.get(index);
        for (int type = level; type < mSpanCounts.length; type++) {
            String date = photo.getDate(type);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    private int cellToListIndex(int level, int cell) {
        if (cell < 0) {
            return -1;
        }
        List<Q> list = mPhotoLists[level];
        int count = -1;
        for (int i = 0; i < list.size(); i++) {
            if (!mHeaders[level].contains(list.get(i)) && ++count == cell) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A photo the gallery can show. type is a level index; a null date means that level has no
     * date header for it.
     */
    public interface IPhotoEntity {
        String getDate(int type);
    }
}
