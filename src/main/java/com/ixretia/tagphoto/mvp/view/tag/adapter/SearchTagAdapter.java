/*
 * Shows search results through BaseQuickAdapter, one search_tag_item row per SearchTag, with the
 * tag name and its photo count.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.SearchTag;

import java.util.List;

public class SearchTagAdapter extends BaseQuickAdapter<SearchTag, BaseViewHolder> {

    public SearchTagAdapter(List<SearchTag> data) {
        super(R.layout.search_tag_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchTag item) {
        helper.setText(R.id.tv_name, item.getName());
        // The count is followed by the suffix 张, so a count of 5 shows as "5张".
        helper.setText(R.id.tv_count, item.getPhotoCount() + "张");
    }
}
