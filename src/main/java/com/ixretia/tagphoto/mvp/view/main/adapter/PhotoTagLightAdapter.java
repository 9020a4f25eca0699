/*
 * Displays the same tag list as PhotoTagAdapter, with the photo_tag_item_light layout as the only
 * difference.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;

import java.util.List;

public class PhotoTagLightAdapter extends PhotoTagAdapter {

    public PhotoTagLightAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }

    @Override
    protected int getViewHolderLayoutId() {
        return R.layout.photo_tag_item_light;
    }
}
