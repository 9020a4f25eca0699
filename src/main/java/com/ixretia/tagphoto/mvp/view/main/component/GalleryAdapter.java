/*
 * Drives a zoomable photo gallery with grid levels whose column counts are 1, 3, 5 and 9. Each
 * level has a selection adapter over its own wrappers of the shared mPhotoList. The public
 * selection calls act on the current level's adapter, except setHasSelectMode, which reaches every
 * level. Clicks, mode switches and selections in one level are passed to mOnPhotoListener and
 * mirrored in the other levels. Thumbnails are sized from the level's column count, so onInitSpan
 * must store the counts before loadImage runs.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoQuickSelectAdapter;
import com.cyletec.imageviewer.ImageUtils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.scalebox.GalleryBoxAdapter;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.Utils;

import java.util.List;

public class GalleryAdapter extends GalleryBoxAdapter<PhotoEntity, QuickPhotoEntity>
        implements PhotoOptionHelper.PhotoList {
    private OnPhotoListener mOnPhotoListener;
    /**
     * Column counts per level, captured in onInitSpan. loadImage divides the screen width by them,
     * so this is null until onInitSpan is called.
     */
    private int[] mSpanCounts;

    public GalleryAdapter(Context context, List<PhotoEntity> list) {
        super(context, list);
        setRVBackgroundColor(Color.WHITE);
    }

    @Override
    protected int[] initSpanCounts() {
        // The array index is the level that loadImage uses to read mSpanCounts.
        return new int[]{1, 3, 5, 9};
    }

    public void setOnPhotoListener(OnPhotoListener onPhotoListener) {
        mOnPhotoListener = onPhotoListener;
    }

    /**
     * Every level holds its own copy of the photos. The caller has already taken photoEntity out
     * of mPhotoList, so each list is rebuilt from it, and a day or month left without photos loses
     * its date row.
     */
    public void remove(PhotoEntity photoEntity) {
        notifyDataSetChanged(true);
    }

    public View getPhotoPreviewPhoto(int position) {
        BaseQuickAdapter adapter = (BaseQuickAdapter) rvPhotos[getLevel()].getAdapter();
        // The position is converted for the current level with toPreviewIndex before the lookup,
        // because each level's adapter has its own positions.
        return adapter.getViewByPosition(toPreviewIndex(getLevel(), position), R.id.iv_photo);
    }

    public List<PhotoEntity> getSelectedList() {
        return ((PhotoQuickSelectAdapter) rvPhotos[getLevel()].getAdapter())
                .getSelectedList();
    }

    public void setSelectAll(boolean selected) {
        ((PhotoQuickSelectAdapter) rvPhotos[getLevel()].getAdapter())
                .setSelectAll(selected);
    }

    public void clearSelectList() {
        setSelectAll(false);
    }

    public boolean isSelectMode() {
        return ((PhotoQuickSelectAdapter) rvPhotos[getLevel()].getAdapter())
                .isSelectMode();
    }

    public void setSelectMode(boolean selectMode) {
        ((PhotoQuickSelectAdapter) rvPhotos[getLevel()].getAdapter())
                .setSelectMode(selectMode);
    }

    /**
     * This is the only selection call that reaches every level, so the setting holds whichever
     * level is shown.
     */
    public void setHasSelectMode(boolean hasSelectMode) {
        for (RecyclerView rvPhoto : rvPhotos) {
            ((PhotoQuickSelectAdapter) rvPhoto.getAdapter()).setHasSelectMode(hasSelectMode);
        }
    }

    public boolean onBackPressed() {
        return ((PhotoQuickSelectAdapter) rvPhotos[getLevel()].getAdapter())
                .onBackPressed();
    }

    @Override
    protected void onInitSpan(int[] counts) {
        // The counts are stored before the base class continues, so loadImage can size thumbnails.
        mSpanCounts = counts;
        super.onInitSpan(counts);
    }

    @Override
    protected RecyclerView.Adapter initPhotoAdapter(List<QuickPhotoEntity> list, int level) {
        // The listeners below capture this level's list and adapter, so every position they
        // receive refers to this level's list.
        PhotoQuickSelectAdapter adapter = new PhotoQuickSelectAdapter(list, level);
        adapter.setOnItemClickListener((view, position) -> {
            if (mOnPhotoListener != null) {
                // indexOf calls the wrapper's equals against each PhotoEntity and gives -1 if none
                // matches.
                mOnPhotoListener.onShowDetail(mPhotoList.indexOf(list.get(position)), view);
            }
        });
        adapter.setOnPhotoSelectListener(new PhotoQuickSelectAdapter.OnPhotoSelectListener() {
            @Override
            public void onSwitchMode(boolean selectMode, int clickPos) {
                if (mOnPhotoListener != null) {
                    mOnPhotoListener.onSwitchMode(selectMode, clickPos);
                }
                // The other levels are redrawn so they show the new mode; the level that switched
                // is skipped.
                for (RecyclerView recyclerView : rvPhotos) {
                    if (recyclerView.getAdapter() != adapter) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
                // A negative position skips the initial selection. Otherwise it runs 200 ms later on
                // the main handler.
                if (selectMode && clickPos >= 0) {
                    Utils.mMainHandler.postDelayed(() -> adapter.onSelect(clickPos), 200);
                }
            }

            @Override
            public void onSelect(boolean deselected, List<PhotoEntity> selectedList, int position) {
                if (mOnPhotoListener != null) {
                    mOnPhotoListener.onSelect(deselected, selectedList, position);
                }
                // A negative position gives no single item to mirror, so the other levels are
                // fully redrawn instead.
                if (position < 0) {
                    for (RecyclerView recyclerView : rvPhotos) {
                        if (recyclerView.getAdapter() != adapter) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                } else {
                    QuickPhotoEntity quickPhotoEntity = list.get(position);
                    for (RecyclerView recyclerView : rvPhotos) {
                        if (recyclerView.getAdapter() != adapter) {
                            PhotoQuickSelectAdapter otherAdapter = (PhotoQuickSelectAdapter) recyclerView.getAdapter();
                            // Each level holds its own wrappers, so the same photo is found again
                            // through QuickPhotoEntity equality; a level without it receives -1.
                            otherAdapter.onSelectSilent(otherAdapter.getData().indexOf(quickPhotoEntity));
                        }
                    }
                }
            }
        });
        return adapter;
    }

    @Override
    protected void loadImage(RecyclerView.ViewHolder holder, int level, int pos) {
        // pos indexes mPhotoList directly, while the holder belongs to the given level's grid.
        if (!(holder instanceof BaseViewHolder)) return;
        ImageView imageView = ((BaseViewHolder) holder).getView(R.id.iv_photo);
        // A Boolean under tag_image_loaded stops a new decode. The callback checks the flag again
        // because it can arrive after the flag was set.
        if (imageView.getTag(R.id.tag_image_loaded) instanceof Boolean) return;
        String path = mPhotoList.get(pos).getDisplayFilePath();
        // Example: on a 1080-pixel-wide screen at level 2 (5 columns), the bitmap is requested at
        // 216 by 216.
        int size = (int) ((float) ScreenUtils.getWidth() / mSpanCounts[level]);
        ImageUtils.loadBitmap(mContext, path, size, size, (bitmap) -> {
            if (imageView.getTag(R.id.tag_image_loaded) instanceof Boolean) return;
            if (bitmap != null) {
                // The decoded width and height are kept in the view's plain tag.
                imageView.setTag(new int[]{bitmap.getWidth(), bitmap.getHeight()});
                // An immutable ARGB_8888 copy is built through RxUtils.observable, and onNext
                // shows that copy rather than the loaded bitmap.
                RxUtils.observable(() -> bitmap.copy(Bitmap.Config.ARGB_8888, false), null, null)
                        .subscribe(new HandleSubscriber<Bitmap>() {
                            @Override
                            public void onNext(Bitmap value) {
                                imageView.setImageBitmap(value);
                            }
                        });
            }
        });
    }

    @Override
    protected QuickPhotoEntity toPhotoWrapper(PhotoEntity photo) {
        return new QuickPhotoEntity(photo);
    }

    @Override
    protected QuickPhotoEntity toPhotoWrapper(String path) {
        return new QuickPhotoEntity(path);
    }

    /**
     * Adds the detail request to the selection callbacks, so one listener gets mode switches,
     * selections, and clicks with their mPhotoList index and clicked view.
     */
    public interface OnPhotoListener extends PhotoQuickSelectAdapter.OnPhotoSelectListener {
        void onShowDetail(int position, View target);
    }

}
