/*
 * Adds a leading add/edit button row to the light tag list and shifts every real tag down one
 * position. The button's icon is tinted so it matches a light background. The row and index logic
 * are the same as in the dark viewer adapter.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.xuqiqiang.uikit.utils.DisplayUtils;

import java.util.List;

public class PhotoViewerTagLightAdapter extends PhotoTagLightAdapter {

    public PhotoViewerTagLightAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ViewHolder vh = (ViewHolder) holder;
            vh.tvName.setText(getItemCount() > 1 ? "修改标签" : "添加标签");
            // The light icon is tinted with the same ARGB value that the light recommend adapter
            // uses as its default text colour, so the icon and the text look alike.
            final Drawable drawable = DisplayUtils.getDrawable(mContext, R.mipmap.photo_tag_edit_light);
            drawable.setTint(0xff4f5758);
            vh.tvName.setCompoundDrawables(drawable, null, null, null);
            vh.tvName.setCompoundDrawablePadding((int) DisplayUtils.dip2px(mContext, 2));
            vh.itemView.setTag(-1);
        } else {
            // The parent binds tag index position - 1. The button's icon is then removed, because
            // this holder may earlier have shown the button row.
            super.onBindViewHolder(holder, position - 1);
            ((ViewHolder) holder).tvName.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the parent's count, so position 0 never reaches the parent's data.
        return super.getItemCount() + 1;
    }
}
