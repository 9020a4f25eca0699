/*
 * Swaps in a light item layout for recommended tags and gives them a fixed, fully opaque ARGB
 * default text colour.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;

import java.util.List;

public class PhotoTagRecommendLightAdapter extends PhotoTagRecommendAdapter {

    public PhotoTagRecommendLightAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }
    @Override
    protected int getViewHolderLayoutId() {
        return R.layout.photo_tag_item_light;
    }

    @Override
    protected int defaultTextColor() {
        return 0xff4f5758;
    }

}
