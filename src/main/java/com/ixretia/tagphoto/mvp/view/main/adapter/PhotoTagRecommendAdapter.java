/*
 * A tag list that always has at least one row. When the list is null or empty, it binds a single
 * gray placeholder row with a fixed message, and real rows go through the parent's binding with a
 * reset text color.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.mvp.model.entity.TagEntity;

import java.util.List;

public class PhotoTagRecommendAdapter extends PhotoTagAdapter {

    public PhotoTagRecommendAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        // The placeholder row still sets the tag, so its click handlers can unbox a position.
        if (mList == null || position >= mList.size()) {
            viewHolder.tvName.setText("暂无推荐");
            viewHolder.tvName.setTextColor(0xFFCBCECF);
            viewHolder.itemView.setTag(position);
            return;
        }
        // The color is reset before the parent binds because a holder recycled from the
        // placeholder would otherwise keep the gray text.
        viewHolder.tvName.setTextColor(defaultTextColor());
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // This reports one row for a null or empty list, which the placeholder branch above then
        // fills. It also avoids calling size() on null in the parent.
        return mList != null && !mList.isEmpty() ? super.getItemCount() : 1;
    }

    protected int defaultTextColor() {
        return 0xB2FFFFFF;
    }
}
