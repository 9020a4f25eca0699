/*
 * Tag management list built on PhotoTagAdapter, with a delete mode held in showDelete. Each row
 * shows "name (count)" and shows its delete icon only while the mode is on. A long press on a row
 * turns the mode on and reports the change through OnStateListener. In the shown code only
 * setShowDelete can turn the mode off again.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnLongClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagAdapter;

import java.util.List;

public class TagManageAdapter extends PhotoTagAdapter {
    private boolean showDelete;
    private OnStateListener mOnStateListener;

    public TagManageAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }

    public void setShowDelete(boolean show) {
        showDelete = show;
        // Redraws the whole list because the visibility of every row's delete icon depends on this
        // flag.
        notifyDataSetChanged();
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        mOnStateListener = onStateListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(getViewHolderLayoutId(), parent, false);
        // Creates this class's own holder type, because onBindViewHolder casts every holder to it.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The parent binds first, then this method sets the name text, so this text replaces
        // whatever the parent put in tvName.
        super.onBindViewHolder(holder, position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // For example, a tag named Cat with 12 photos shows as "Cat (12)".
        viewHolder.tvName.setText(mList.get(position).getName() + " (" + mList.get(position).getPhotoCount() + ")");
        viewHolder.ivDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getViewHolderLayoutId() {
        return R.layout.photo_tag_item_manage;
    }

    /**
     * Inner non-static class, so it can read showDelete and call setShowDelete on the adapter.
     */
    public class ViewHolder extends PhotoTagAdapter.ViewHolder {
        @BindView(R.id.iv_delete)
        public ImageView ivDelete;

        ViewHolder(View view) {
            super(view);
        }

        @OnLongClick(R.id.fl_container)
        boolean onLongClick() {
            // Acts only when delete mode is off, so further long presses do not notify the
            // listener again.
            if (!showDelete) {
                setShowDelete(true);
                if (mOnStateListener != null)
                    mOnStateListener.onStateChanged(showDelete);
            }
            // Always returns true, so the long press is consumed even when nothing changes.
            return true;
        }
    }

    public interface OnStateListener {
        void onStateChanged(boolean showDelete);
    }
}
