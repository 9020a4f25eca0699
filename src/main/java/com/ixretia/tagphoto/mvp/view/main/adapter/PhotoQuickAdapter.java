/*
 * Binds a grid of date header rows (item type 1) and photo cells (item type 2), and serves as
 * ScaleBox's gallery adapter by padding the front of the list with placeholder photo cells.
 * notifyMockItemInserted adds or removes placeholders at index 0 until their count matches the
 * requested offset, and it records that count in mOffsetCount. The scroll listener it registers
 * once then removes the placeholders when the list comes to rest at the very top. Each placeholder
 * wraps one shared new PhotoEntity, and convert paints any cell whose file path is empty plain
 * white.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.imnjh.imagepicker.SImagePicker;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.main.component.QuickPhotoEntity;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.scalebox.ScaleBox;
import com.xuqiqiang.scalebox.utils.Logger;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.UriUtils;

import java.util.List;

public class PhotoQuickAdapter extends BaseMultiItemQuickAdapter<QuickPhotoEntity, BaseViewHolder> implements ScaleBox.IGalleryAdapter {

    /**
     * Set on the first notifyMockItemInserted call, so the top-of-list scroll listener is
     * registered only once per adapter.
     */
    private boolean hasAttach;
    /**
     * Number of placeholder entries currently at the front of getData(). Both insert and remove
     * work on index 0, so these are always the first mOffsetCount entries.
     */
    private int mOffsetCount;

    public PhotoQuickAdapter(List<QuickPhotoEntity> data) {
        super(data);
        // View type 1 is a date header and type 2 is a photo cell. convert and the subclass
        // dispatch on these same numbers.
        addItemType(1, R.layout.photo_list_item_date);
        addItemType(2, R.layout.photo_list_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, QuickPhotoEntity item) {
        switch (holder.getItemViewType()) {
            case 1:
                holder.setText(R.id.tv_date, item.getDate());
                break;
            case 2:
                // This cast assumes the RecyclerView uses a GridLayoutManager; any other manager
                // throws ClassCastException here.
                GridLayoutManager layoutManager = (GridLayoutManager)
                        getRecyclerView().getLayoutManager();
                // Each cell is decoded as a square one column wide. For example, a screen 1080 px
                // wide with 4 spans gives 270 x 270.
                int imageSize = (int) ((float) ScreenUtils.getWidth()
                        / layoutManager.getSpanCount());
                PhotoEntity photoEntity = item.getPhotoEntity();
                if (TextUtils.isEmpty(photoEntity.getFilePath())) {
                    ((ImageView) holder.getView(R.id.iv_photo))
                            .setImageDrawable(new ColorDrawable(Color.WHITE));
                } else {
                    // The last argument is 5% of the screen width for locked photos while
                    // Utils.hasUnlock is false, and 0 otherwise. For example, 1080 px gives 54.
                    SImagePicker.getPickerConfig().getImageLoader()
                            .bindImage(((ImageView) holder.getView(R.id.iv_photo)),
                                    UriUtils.toUri(photoEntity.getDisplayFilePath()),
                                    imageSize, imageSize,
                                    photoEntity.isLock() && !Utils.hasUnlock ?
                                            (int) (ScreenUtils.getWidth() * 0.05f) : 0);
                }
                break;
        }
    }

    @Override
    public void notifyMockItemInserted(int offsetCount) {
        if (!hasAttach) {
            hasAttach = true;
            getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Idle and unable to scroll further up means the list has settled at its top,
                    // so the placeholders are no longer needed.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && !getRecyclerView().canScrollVertically(-1)) {
                        Logger.d("_test_s_ 到达顶部");
                        // 移动到顶部, 减去mock item
                        if (mOffsetCount > 0) {
                            // Removing index 0 mOffsetCount times drops exactly the placeholders,
                            // because they were inserted at the front.
                            List<QuickPhotoEntity> list = getData();
                            for (int i = 0; i < mOffsetCount; i++)
                                list.remove(0);
                            notifyItemRangeRemoved(0,
                                    mOffsetCount);
                            mOffsetCount = 0;
                        }
                    }
                }
            });
        }
        // Only the difference is applied. For example, going from 2 to 5 inserts 3 entries at the
        // front, and going from 2 to 1 removes 1.
        if (mOffsetCount != offsetCount) {
            List<QuickPhotoEntity> list = getData();
            PhotoEntity photoEntity = new PhotoEntity();
            // 添加占位元素
            if (mOffsetCount < offsetCount) {
                for (int i = mOffsetCount; i < offsetCount; i++)
                    list.add(0, new QuickPhotoEntity(photoEntity));
            } else {
                for (int i = mOffsetCount; i > offsetCount; i--)
                    list.remove(0);
            }
            mOffsetCount = offsetCount;
            // A full refresh is used because every existing position shifts by the change in
            // count.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getOffsetCount() {
        return mOffsetCount;
    }

    @Override
    public void resetOffsetCount() {
        // Only zeroes the counter and leaves the list and views untouched, so a later
        // notifyMockItemInserted counts from zero.
        mOffsetCount = 0;
    }
}
