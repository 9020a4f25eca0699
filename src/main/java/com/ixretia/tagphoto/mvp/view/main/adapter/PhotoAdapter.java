package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.imnjh.imagepicker.SImagePicker;
import com.imnjh.imagepicker.widget.CheckBox;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.UriUtils;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid over a list of PhotoEntity (cells from photo_list_item). A tap opens the photo, or
 * toggles it in select mode; a long press starts select mode when hasSelectMode() allows it.
 * Positions given to the listeners are indices into the list, also when the RecyclerView wraps
 * this adapter (e.g. behind a refresh header).
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<PhotoEntity> mList;
    private final List<PhotoEntity> mSelectedList = new ArrayList<>();
    private boolean isSelectMode;
    private boolean isShowDeleteTime;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnPhotoSelectListener mOnPhotoSelectListener;

    public PhotoAdapter(Context context, List<PhotoEntity> list) {
        mContext = context;
        mList = list;
        // When the list has been read again, the selection keeps only the photos still in it.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (mSelectedList.retainAll(mList) && mOnPhotoSelectListener != null) {
                    mOnPhotoSelectListener.onSelect(mSelectedList.isEmpty(), mSelectedList);
                }
            }
        });
    }

    /**
     * The list this adapter is shown in; select-mode changes then redraw only its visible cells.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * The view passed on is the cell's iv_photo.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        mOnPhotoSelectListener = listener;
    }

    /**
     * Shows the days left before each photo is deleted for good over its cell.
     */
    public void setShowDeleteTime(boolean showDeleteTime) {
        isShowDeleteTime = showDeleteTime;
    }

    /**
     * False turns off the long press that starts select mode.
     */
    protected boolean hasSelectMode() {
        return true;
    }

    /**
     * The live selection, in the order the photos were picked.
     */
    public List<PhotoEntity> getSelectedList() {
        return mSelectedList;
    }

    public void setSelectMode(boolean selectMode) {
        setSelectMode(selectMode, -1);
    }

    /**
     * Every switch clears the selection. position is the cell that started select mode, or -1.
     */
    private void setSelectMode(boolean selectMode, int position) {
        isSelectMode = selectMode;
        mSelectedList.clear();
        if (mOnPhotoSelectListener != null) {
            mOnPhotoSelectListener.onSwitchMode(selectMode, position);
        }
        refreshSelectState();
    }

    /**
     * Selects every photo, or none; either way select mode stays on.
     */
    public void setSelectAll(boolean selectAll) {
        isSelectMode = true;
        mSelectedList.clear();
        if (selectAll) {
            mSelectedList.addAll(mList);
        }
        refreshSelectState();
        if (mOnPhotoSelectListener != null) {
            mOnPhotoSelectListener.onSelect(mSelectedList.isEmpty(), mSelectedList);
        }
    }

    /**
     * Leaves select mode if it is on; returns whether back was used for that.
     */
    public boolean onBackPressed() {
        if (isSelectMode) {
            setSelectMode(false);
            return true;
        }
        return false;
    }

    private void refreshSelectState() {
        if (mRecyclerView == null) {
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder =
                    mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).showSelectState();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder && position < mList.size()) {
            ((ViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivPhoto;
        final CheckBox checkBox;
        final ImageView ivType;
        final ImageView ivState;
        final View maskTime;
        final TextView tvTime;
        /**
         * The photo this cell shows. Its index is looked up when needed, so it stays right after
         * the list was reordered under the cell.
         */
        private PhotoEntity mPhoto;

        ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            checkBox = itemView.findViewById(R.id.checkbox);
            ivType = itemView.findViewById(R.id.iv_type);
            ivState = itemView.findViewById(R.id.iv_state);
            maskTime = itemView.findViewById(R.id.mask_time);
            tvTime = itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(v -> {
                int position = getPhotoPosition();
                if (position < 0) {
                    return;
                }
                if (isSelectMode) {
                    onSelect();
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(ivPhoto, position);
                }
            });
            itemView.setOnLongClickListener(v -> {
                int position = getPhotoPosition();
                if (position < 0 || !hasSelectMode()) {
                    return false;
                }
                if (isSelectMode) {
                    onSelect();
                } else {
                    // The listener picks the pressed photo once the mode has switched.
                    setSelectMode(true, position);
                }
                return true;
            });
        }

        private int getPhotoPosition() {
            return mPhoto == null ? -1 : mList.indexOf(mPhoto);
        }

        void bind(int position) {
            PhotoEntity photo = mList.get(position);
            mPhoto = photo;
            int spanCount = 3;
            if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) mRecyclerView.getLayoutManager()).getSpanCount();
            }
            int imageSize = ScreenUtils.getWidth() / spanCount;
            // Locked photos stay blurred until the user has unlocked once.
            SImagePicker.getPickerConfig().getImageLoader().bindImage(ivPhoto,
                    UriUtils.toUri(photo.getDisplayFilePath()), imageSize, imageSize,
                    photo.isLock() && !Utils.hasUnlock ? (int) (ScreenUtils.getWidth() * 0.05f) : 0);
            if (photo.isScreenshot() || photo.getType() != PhotoEntity.TYPE_IMAGE) {
                ivType.setVisibility(View.VISIBLE);
                ivType.setImageResource(photo.isScreenshot() ? R.mipmap.home_photo_type_shot
                        : photo.getType() == PhotoEntity.TYPE_VIDEO ? R.mipmap.home_photo_type_video
                        : R.mipmap.home_photo_type_set);
            } else {
                ivType.setVisibility(View.GONE);
            }
            if (photo.isLock()) {
                ivState.setVisibility(View.VISIBLE);
                ivState.setImageResource(R.mipmap.home_photo_state_lock);
            } else {
                ivState.setVisibility(View.GONE);
            }
            if (isShowDeleteTime) {
                maskTime.setVisibility(View.VISIBLE);
                tvTime.setText(photo.getDeleteDay() + "天");
            } else {
                maskTime.setVisibility(View.GONE);
            }
            showSelectState();
        }

        void showSelectState() {
            if (mPhoto == null) {
                return;
            }
            boolean selected = isSelectMode && mSelectedList.contains(mPhoto);
            checkBox.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(selected, false);
            if (selected) {
                ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                ivPhoto.clearColorFilter();
            }
        }

        /**
         * Adds this cell's photo to the selection, or takes it out, and tells the listener.
         */
        public void onSelect() {
            if (getPhotoPosition() < 0) {
                return;
            }
            boolean selected = !mSelectedList.remove(mPhoto);
            if (selected) {
                mSelectedList.add(mPhoto);
            }
            checkBox.setChecked(selected, true);
            if (selected) {
                ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                ivPhoto.clearColorFilter();
            }
            if (mOnPhotoSelectListener != null) {
                mOnPhotoSelectListener.onSelect(mSelectedList.isEmpty(), mSelectedList);
            }
        }
    }

    public interface OnPhotoSelectListener {
        void onSwitchMode(boolean selectMode, int position);

        void onSelect(boolean selectEmpty, List<PhotoEntity> selectList);
    }
}
