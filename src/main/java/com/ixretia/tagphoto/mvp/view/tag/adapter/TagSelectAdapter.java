/*
 * PhotoTagAdapter that uses the select item layout. TagSelectAdvancedAdapter uses it for grouped
 * tags, and TagSelectWithInputAdapter extends it.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import android.content.Context;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagAdapter;

import java.util.List;

public class TagSelectAdapter extends PhotoTagAdapter {

    public TagSelectAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }

    @Override
    protected int getViewHolderLayoutId() {
        return R.layout.photo_tag_item_select;
    }
}
