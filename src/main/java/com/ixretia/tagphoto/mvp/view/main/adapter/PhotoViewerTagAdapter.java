/*
 * Shows a photo's tags with an extra leading button row. Position 0 is always that button, and
 * every later position is bound by the parent adapter one slot earlier. getItemCount adds the row
 * to the parent's count to match that shift.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.xuqiqiang.uikit.utils.DisplayUtils;

import java.util.List;

public class PhotoViewerTagAdapter extends PhotoTagAdapter {

    public PhotoViewerTagAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ViewHolder vh = (ViewHolder) holder;
            // The label counts real tags: any count above 1 means at least one tag exists, so the
            // edit text is shown; otherwise the add text is shown.
            vh.tvName.setText(getItemCount() > 1 ? "修改标签" : "添加标签");
            vh.tvName.setCompoundDrawables(DisplayUtils.getDrawable(mContext,R.mipmap.photo_tag_edit), null, null, null);
            vh.tvName.setCompoundDrawablePadding((int) DisplayUtils.dip2px(mContext, 2));
            vh.itemView.setTag(-1);
        } else {
            // Holders are reused across rows, so the edit icon set on the button row must be
            // cleared after the parent binds tag position - 1.
            super.onBindViewHolder(holder, position - 1);
            ((ViewHolder) holder).tvName.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * With no tags this returns 1, so only the add button is shown.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }
}
