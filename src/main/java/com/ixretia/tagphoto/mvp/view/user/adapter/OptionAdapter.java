/*
 * Lists SettingOption entries as settings rows with a name, an optional icon, info text and an
 * arrow image, in a RecyclerView. The caller's array is used as is, and its length is the row
 * count. Row views may be absent from the layout, so binding skips any null view. A tap on the row
 * container is forwarded, with the row's adapter position, to the listener set through
 * setOnItemClickListener.
 */
package com.ixretia.tagphoto.mvp.view.user.adapter;

import android.content.Context;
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
import com.ixretia.tagphoto.mvp.model.entity.SettingOption;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {

    private final Context context;
    private final SettingOption[] mList;

    public OptionAdapter(Context context, SettingOption[] list) {
        this.context = context;
        this.mList = list;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private OptionAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Returns the adapter for chaining; null removes the listener.
     */
    public OptionAdapter setOnItemClickListener(OptionAdapter.OnItemClickListener listener){
        this.mOnItemClickListener = listener;
        return this;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        public TextView tvName;

        @BindView(R.id.iv_name)
        public ImageView ivName;

        @BindView(R.id.tv_info)
        public TextView tvInfo;

        @BindView(R.id.iv_arrow)
        public ImageView ivArrow;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.container)
        public void onClick() {
            // The position comes from getAdapterPosition at tap time, so it follows inserts and
            // removes; during a removal it can be -1.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(itemView, getAdapterPosition());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.option_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each view is set only if the layout holds it, since the binding lookups are optional.
        if (holder.tvName != null)
            holder.tvName.setText(mList[position].getName());
        if (holder.ivName != null) {
            // An icon value of 0 means "no icon": the image is hidden with GONE so it takes no
            // space, and a recycled row that had an icon loses it again.
            if (mList[position].getIcon() != 0) {
                holder.ivName.setImageResource(mList[position].getIcon());
                holder.ivName.setVisibility(View.VISIBLE);
            } else
                holder.ivName.setVisibility(View.GONE);
        }
        if (holder.tvInfo != null)
            holder.tvInfo.setText(mList[position].getInfo());
    }

    @Override
    public int getItemCount() {
        return mList.length;
    }

}
