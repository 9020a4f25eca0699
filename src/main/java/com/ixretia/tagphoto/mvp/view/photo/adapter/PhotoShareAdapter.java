/*
 * Fills a grid of shared photos and videos. Each cell loads the entry's display file into a square
 * image sized to one grid column, through the image picker's configured loader, and shows a type
 * marker only for videos.
 */
package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.imnjh.imagepicker.SImagePicker;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.UriUtils;

import java.util.List;

public class PhotoShareAdapter extends BaseQuickAdapter<PhotoEntity, BaseViewHolder> {

    public PhotoShareAdapter(List<PhotoEntity> data) {
        super(R.layout.photo_list_item_share, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoEntity item) {
        GridLayoutManager layoutManager = (GridLayoutManager) getRecyclerView().getLayoutManager();
        // The cell side is the screen width divided by the span count and truncated, so 1080 px
        // over 3 spans gives 360. The cast on the line above requires the list to use a
        // GridLayoutManager.
        int wh = (int) ((float) ScreenUtils.getWidth() / layoutManager.getSpanCount());
        SImagePicker.getPickerConfig().getImageLoader()
                .bindImage((ImageView) helper.getView(R.id.iv_photo),
                        UriUtils.toUri(item.getDisplayFilePath()), wh, wh);
        // iv_type is shown only for a video.
        helper.getView(R.id.iv_type).setVisibility(item.getType() == PhotoEntity.TYPE_VIDEO ? View.VISIBLE : View.GONE);
    }
}
