package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;

import java.util.List;

/**
 * Option bar on a dark background: each PhotoEditItem is an icon over a white text. An item that
 * is on gets a green text, a VIP item a badge after its text, and a disabled one is faded and
 * ignores clicks. Subclasses change the look through the protected hooks.
 */
public class PhotoEditAdapter extends RecyclerView.Adapter<PhotoEditAdapter.ViewHolder> {

    protected final Context mContext;
    protected final List<PhotoEditItem> mList;
    private OnItemClickListener mOnItemClickListener;

    public PhotoEditAdapter(Context context, List<PhotoEditItem> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The item layout: a container with an optional iv_image and a tv_text.
     */
    protected int getLayoutId() {
        return R.layout.photo_edit_item;
    }

    protected int getTextColor(boolean on) {
        return on ? 0xFF0CAC74 : Color.WHITE;
    }

    /**
     * Background of the item, or null to keep the layout's.
     */
    protected Drawable getBackground(boolean on) {
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        // In a grid each item fills its cell, so icons sit in the middle of their column.
        if (parent instanceof RecyclerView
                && ((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PhotoEditItem item = mList.get(position);
        if (holder.ivImage != null) {
            if (item.getIcon() != 0) {
                holder.ivImage.setImageResource(item.getIcon());
                holder.ivImage.setVisibility(View.VISIBLE);
            } else {
                holder.ivImage.setVisibility(View.GONE);
            }
        }
        if (item.getText() == null) {
            holder.tvText.setVisibility(View.GONE);
        } else {
            holder.tvText.setVisibility(View.VISIBLE);
            holder.tvText.setText(item.getText());
            holder.tvText.setTextColor(getTextColor(item.isOn()));
            holder.tvText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    item.isVip() ? R.mipmap.img_huiyuan_badge_s : 0, 0);
        }
        Drawable background = getBackground(item.isOn());
        if (background != null) {
            holder.itemView.setBackground(background);
        }
        holder.itemView.setAlpha(item.isDisabled() ? 0.3f : 1f);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvText;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvText = itemView.findViewById(R.id.tv_text);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || mList.get(position).isDisabled()) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(itemView, position);
                }
            });
        }
    }
}
