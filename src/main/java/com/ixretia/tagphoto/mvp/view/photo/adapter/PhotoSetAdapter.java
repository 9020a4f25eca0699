/*
 * Extends the shared photo list with one extra trailing cell that asks to add a photo. The item
 * count is the parent's count plus one, and the last position gets its own view type and layout. A
 * tap on that cell calls the add-photo listener; every other position is created by the parent
 * adapter.
 */
package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoAdapter;

import java.util.List;

public class PhotoSetAdapter extends PhotoAdapter {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_ADD = 1;

    private final Context mContext;
    private OnAddPhotoListener mListener;

    public PhotoSetAdapter(Context context, List<PhotoEntity> list) {
        super(context, list);
        this.mContext = context;
    }

    public void setOnAddPhotoListener(OnAddPhotoListener listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.photo_list_item_add, parent, false);
            return new ViewHolder(view);
        }
        // Only TYPE_ADD is built here; TYPE_NORMAL cells are left to the parent.
        return super.onCreateViewHolder(parent, viewType);
    }

    // The last item is the "add photo" cell.
    @Override
    public int getItemViewType(int position) {
        // With three photos the count is 4, so positions 0 to 2 are TYPE_NORMAL and position 3 is
        // TYPE_ADD; an empty list yields only the add cell.
        return position < getItemCount() - 1 ? TYPE_NORMAL : TYPE_ADD;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    protected boolean hasSelectMode() {
        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.fl_container)
        void onClick() {
            // Without a listener, a tap on the add cell does nothing.
            if (mListener != null) {
                mListener.onAddPhoto();
            }
        }
    }

    public interface OnAddPhotoListener {
        void onAddPhoto();
    }
}
