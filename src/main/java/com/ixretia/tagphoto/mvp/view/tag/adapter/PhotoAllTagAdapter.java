/*
 * Adds a title row in front of the tag rows of the parent tag adapter. getItemCount adds one row,
 * and getItemViewType gives position 0 the title type. onCreateViewHolder inflates the title
 * layout for that type and passes other types to the parent. onBindViewHolder skips position 0 and
 * passes position minus one to the parent, so row 1 shows list entry 0.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagLightAdapter;

import java.util.List;

public class PhotoAllTagAdapter extends PhotoTagLightAdapter {
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_NORMAL = 0;
    /**
     * Read only when a title holder is created, so changing it later does not touch a title view
     * that already exists.
     */
    private boolean isTitleInvisible;

    public PhotoAllTagAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }

    public boolean contains(TagEntity tagEntity) {
        // Membership is decided by the list's contains, so it uses TagEntity equality.
        return mList.contains(tagEntity);
    }

    public void setTitleInvisible(boolean invisible) {
        isTitleInvisible = invisible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.photo_tag_item_title, parent, false);
            if (isTitleInvisible) {
                // INVISIBLE hides the title but keeps its space in the layout, unlike GONE.
                view.setVisibility(View.INVISIBLE);
            }
            // Empty anonymous holder, because onBindViewHolder never binds anything to the title.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the title row; tag items are shifted by one
        if (position == 0) {
            return;
        }
        super.onBindViewHolder(holder, position - 1);
    }

    @Override
    protected void onViewSelect(TextView textView, boolean select) {
        // Selection is shown only by switching the text between two fixed ARGB colors.
        textView.setTextColor(select ? 0xffcbcecf : 0xff4f5758);
    }

    @Override
    public int getItemCount() {
        // The extra row is the title, so three tags give four rows.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position > 0 ? TYPE_NORMAL : TYPE_TITLE;
    }
}
