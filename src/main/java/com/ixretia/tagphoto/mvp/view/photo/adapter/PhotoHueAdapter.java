/*
 * Lists hue adjustment items, each an icon with a caption, and keeps one selected index that
 * callers can read. A tap on an item's container stores its position and rebinds every row, so
 * only that row shows the selected icon and colored caption. It then reports the item and its
 * index to the listener if one is set.
 */
package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoHueItem;
import com.cyletec.librxutils.OnItemClickListener;

import java.util.List;

public class PhotoHueAdapter extends RecyclerView.Adapter<PhotoHueAdapter.ViewHolder> {

    private final Context context;
    private final List<PhotoHueItem> mList;
    private OnItemClickListener<PhotoHueItem> mListener;
    /**
     * Starts at 0, so the first item is highlighted before any tap and getSelectIndex returns 0
     * until then.
     */
    private int mSelectIndex;

    public PhotoHueAdapter(Context context, List<PhotoHueItem> list) {
        this.context = context;
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener<PhotoHueItem> listener) {
        this.mListener = listener;
    }


    @Override
    public PhotoHueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.photo_edit_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHueAdapter.ViewHolder holder, int position) {
        // The icon and the caption color switch on the same comparison with mSelectIndex, so a row
        // is either fully highlighted or fully plain.
        holder.ivImage.setImageResource(mSelectIndex == position ? mList.get(position).getIconSelect() : mList.get(position).getIcon());
        holder.tvText.setText(mList.get(position).getText());
        holder.tvText.setTextColor(mSelectIndex == position ? 0xff0cac74 : Color.WHITE);
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_image)
        ImageView ivImage;
        @BindView(R.id.tv_text)
        TextView tvText;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.container)
        void onClick() {
            mSelectIndex = getLayoutPosition();
            // Rebinding all rows is what clears the highlight from the previously chosen row.
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemClick(mList.get(mSelectIndex), mSelectIndex);
            }
        }
    }
}
