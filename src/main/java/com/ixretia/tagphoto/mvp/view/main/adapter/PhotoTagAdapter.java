/*
 * Shows a list of tag names, drawing each tag found in the optional selection list at 30% alpha.
 * Each bind stores the item position as the item view's tag, and the holder's click and long-click
 * handlers read it back to report the position to the listeners. Subclasses change the layout
 * through getViewHolderLayoutId, the selected look through onViewSelect, or the binding itself.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;
import com.xuqiqiang.uikit.view.listener.OnItemLongClickListener;

import java.util.List;

public class PhotoTagAdapter extends RecyclerView.Adapter {
    protected Context mContext;
    protected List<TagEntity> mList;
    /**
     * May be null, meaning nothing is drawn as selected. The list is held by reference, so changes
     * to it show on the next bind. Membership uses contains, which relies on TagEntity equality.
     */
    private List<TagEntity> mSelectList;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public PhotoTagAdapter(Context context, List<TagEntity> list) {
        mContext = context;
        mList = list;
    }

    public void setSelectList(List<TagEntity> selectList) {
        mSelectList = selectList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(getViewHolderLayoutId(), parent, false);
        // The view type is ignored, so every row uses the single layout from
        // getViewHolderLayoutId.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvName.setText(mList.get(position).getName());
        onViewSelect(viewHolder.tvName,
                mSelectList != null && mSelectList.contains(mList.get(position)));
        // The tag is set on every bind so that a recycled holder reports its current position when
        // clicked.
        viewHolder.itemView.setTag(position);
    }

    /**
     * Selected tags fade to 0.3 alpha and others are fully opaque. Subclasses can override this
     * for a different look.
     */
    protected void onViewSelect(TextView view, boolean selected) {
        view.setAlpha(selected ? 0.3f : 1.0f);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Any replacement layout must contain tv_name and fl_container, because the view binding
     * requires both.
     */
    protected int getViewHolderLayoutId() {
        return R.layout.photo_tag_item;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        public TextView tvName;

        protected ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.fl_container)
        void onClick() {
            if (mOnItemClickListener != null) {
                // The unboxing cast relies on onBindViewHolder having set the tag to an Integer.
                mOnItemClickListener.onItemClick(itemView, (int) itemView.getTag());
            }
        }

        @OnLongClick(R.id.fl_container)
        boolean onLongClick() {
            if (mOnItemLongClickListener != null) {
                return mOnItemLongClickListener.onItemClick(
                        itemView, (int) itemView.getTag());
            }
            // Without a listener the long press is not consumed.
            return false;
        }
    }
}
