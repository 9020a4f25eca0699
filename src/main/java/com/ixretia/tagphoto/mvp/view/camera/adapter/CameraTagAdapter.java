/*
 * Shows a list of TagEntity names as RecyclerView rows and reports taps on them. onBindViewHolder
 * writes each name and stores the row's position as the item view's tag. The holder's click
 * handler, wired by ButterKnife.bind, reads that tag back and passes it to the listener. The
 * listener is called only when one is set and clickable is true.
 */
package com.ixretia.tagphoto.mvp.view.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;

import java.util.List;

public class CameraTagAdapter extends RecyclerView.Adapter {
    protected Context mContext;
    /**
     * Held by reference, so changes made by the caller show up only after the adapter is notified.
     */
    protected List<TagEntity> mList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts as true. setClickable(false) mutes taps without removing the listener.
     */
    private boolean clickable = true;

    public CameraTagAdapter(Context context, List<TagEntity> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_tag_item_camera, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ViewHolder, so this guard simply leaves any other
        // holder untouched.
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvName.setText(mList.get(position).getName());
        // The tag is rewritten on every bind, so a recycled row carries its new position. For
        // example, a row rebound at position 3 reports 3, not its earlier position.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        public TextView tvName;

        protected ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.fl_container)
        void onClick() {
            if (mOnItemClickListener != null && clickable) {
                // The tag is an Integer set in onBindViewHolder before the row can be tapped, so
                // the cast and unboxing succeed.
                mOnItemClickListener.onItemClick(itemView, (Integer) itemView.getTag());
            }
        }
    }
}
