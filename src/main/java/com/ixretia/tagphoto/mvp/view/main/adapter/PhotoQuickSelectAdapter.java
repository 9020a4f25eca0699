/*
 * Adds multi-selection and status badges to the photo grid. A tap toggles a photo while select
 * mode is on and otherwise goes to the external OnItemClickListener. A long press on the cell
 * enters select mode, or toggles the photo if the mode is already on, unless
 * setHasSelectMode(false) disabled it. The selected list and the mode flag are static, so every
 * instance of this adapter shares them. Visible cells are updated directly through
 * getViewByPosition, while convert restores the checkbox and gray tint whenever a cell is rebound.
 * OnPhotoSelectListener hears about each mode switch and each selection change.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.imnjh.imagepicker.widget.CheckBox;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.main.component.QuickPhotoEntity;
import com.orhanobut.logger.Logger;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoQuickSelectAdapter extends PhotoQuickAdapter {

    /**
     * Static and therefore shared across all instances. Membership is tested with contains, so it
     * depends on PhotoEntity equality.
     */
    private static final List<PhotoEntity> mSelectedList = new ArrayList<>();
    /**
     * Static like the list, so entering select mode in one instance affects how every instance
     * binds and handles taps.
     */
    private static boolean isSelectMode;
    private OnPhotoSelectListener mOnPhotoSelectListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The column count, which also decides how many badges a cell shows in convert.
     */
    private final int mSpanSize;
    /**
     * When false, long presses are not consumed and never start select mode.
     */
    private boolean hasSelectMode = true;
    /**
     * When true, convert shows the mask with the delete day count on every photo cell.
     */
    private boolean isShowDeleteTime;

    public PhotoQuickSelectAdapter(List<QuickPhotoEntity> data, int spanCount) {
        super(data);
        mSpanSize = spanCount;
        // With more than 3 columns, a header spans the whole row. For example, with 5 spans a
        // header returns 5 and a photo returns 1. The lookup reads the constructor's list, so it
        // relies on that list being the one getData() returns.
        if (spanCount > 3) {
            setGridSpanSizeLookup((gridLayoutManager, viewType, position) -> {
                if (data.get(position).getItemType() != 1)
                    return 1;
                else
                    return spanCount;
            });
        }
        addChildClickViewIds(R.id.bt_photo_cell);
        // This registers through the base library's listener. The public setOnItemClickListener
        // below takes a different listener type and only stores it for this lambda.
        super.setOnItemClickListener((adapter, view, position) -> {
            if (isSelectMode) {
                onSelect(position);
            } else if (mOnItemClickListener != null) {
                // Passes the bound iv_photo view of that position, which is null if the cell is
                // not currently laid out.
                mOnItemClickListener.onItemClick(
                        getViewByPosition(position, R.id.iv_photo), position);
            }
        });
        addChildLongClickViewIds(R.id.bt_photo_cell);
        super.setOnItemChildLongClickListener((adapter, view, position) -> {
            if (!hasSelectMode) {
                return false;
            }
            if (!isSelectMode) {
                // setSelectMode clears the selection, so the long-pressed photo is not selected
                // here. Its position only goes to onSwitchMode.
                setSelectMode(true, position);
            } else {
                onSelect(position);
            }
            return true;
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, QuickPhotoEntity item) {
        // The parent binds the image first, and the selection overlay is applied on top of it.
        super.convert(holder, item);
        switch (holder.getItemViewType()) {
            case 2:
                PhotoEntity photoEntity = item.getPhotoEntity();
                CheckBox checkBox = holder.getView(R.id.checkbox);
                // Selected photos get a gray multiply tint. Rebinds call setChecked with false as
                // the second argument, while onSelect passes true.
                if (mSelectedList.contains(photoEntity)) {
                    checkBox.setChecked(true, false);
                    ((SimpleDraweeView) holder.getView(R.id.iv_photo))
                            .setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    checkBox.setChecked(false, false);
                    ((SimpleDraweeView) holder.getView(R.id.iv_photo)).clearColorFilter();
                }
                ImageView type = holder.getView(R.id.iv_type);
                ImageView state = holder.getView(R.id.iv_state);
                // Badge density depends on column count. At 9 or more columns no badges show. From
                // 5 to 8 columns only the type badge shows. Below 5 columns a locked photo shows
                // only the lock state; otherwise the type badge shows, and the state badge shows a
                // pending delete ahead of a description.
                if (mSpanSize >= 9) {
                    type.setVisibility(View.GONE);
                    state.setVisibility(View.GONE);
                } else if (mSpanSize >= 5) {
                    state.setVisibility(View.GONE);
                    if (photoEntity.isScreenshot() || photoEntity.getType() != PhotoEntity.TYPE_IMAGE) {
                        type.setVisibility(View.VISIBLE);
                        // The screenshot check wins first, then video, and any other non-image
                        // type gets the set icon.
                        type.setImageResource(photoEntity.isScreenshot() ?
                                R.mipmap.home_photo_type_shot :
                                photoEntity.getType() == PhotoEntity.TYPE_VIDEO ?
                                        R.mipmap.home_photo_type_video :
                                        R.mipmap.home_photo_type_set);
                    } else {
                        type.setVisibility(View.GONE);
                    }
                } else {
                    if (photoEntity.isLock()) {
                        type.setVisibility(View.GONE);
                        state.setVisibility(View.VISIBLE);
                        state.setImageResource(R.mipmap.home_photo_state_lock);
                    } else {
                        if (photoEntity.isScreenshot() || photoEntity.getType() != PhotoEntity.TYPE_IMAGE) {
                            type.setVisibility(View.VISIBLE);
                            type.setImageResource(photoEntity.isScreenshot() ?
                                    R.mipmap.home_photo_type_shot :
                                    photoEntity.getType() == PhotoEntity.TYPE_VIDEO ?
                                            R.mipmap.home_photo_type_video :
                                            R.mipmap.home_photo_type_set);
                        } else {
                            type.setVisibility(View.GONE);
                        }
                        if (photoEntity.getDeleteTime() > 0
                                || !TextUtils.isEmpty(photoEntity.getDesc())) {
                            state.setVisibility(View.VISIBLE);
                            state.setImageResource(photoEntity.getDeleteTime() > 0 ?
                                    R.mipmap.home_photo_state_delete :
                                    R.mipmap.home_photo_state_desc);
                        } else {
                            state.setVisibility(View.GONE);
                        }
                    }
                }

                // The checkbox is shown only while select mode is on.
                checkBox.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);

                if (isShowDeleteTime) {
                    holder.getView(R.id.mask_time).setVisibility(View.VISIBLE);
                    TextView timeView = holder.getView(R.id.tv_time);
                    // Shows getDeleteDay() followed by the day unit character.
                    timeView.setText(photoEntity.getDeleteDay() + "天");
                }
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        mOnPhotoSelectListener = listener;
    }

    public void setShowDeleteTime(boolean showDeleteTime) {
        isShowDeleteTime = showDeleteTime;
    }

    /**
     * Returns the live static list rather than a copy, so callers see every later change.
     */
    public List<PhotoEntity> getSelectedList() {
        return mSelectedList;
    }

    public void setHasSelectMode(boolean hasSelectMode) {
        this.hasSelectMode = hasSelectMode;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setSelectMode(boolean isSelect) {
        setSelectMode(isSelect, -1);
    }

    /**
     * The selection is cleared on both entering and leaving the mode, and the listener is notified
     * before the views change. Only the visible range is updated here; off-screen cells pick up
     * the state from convert when they are rebound.
     */
    public void setSelectMode(boolean isSelect, int position) {
        isSelectMode = isSelect;
        mSelectedList.clear();
        if (mOnPhotoSelectListener != null) {
            mOnPhotoSelectListener.onSwitchMode(isSelect, position);
        }
        GridLayoutManager layoutManager =
                (GridLayoutManager) getRecyclerView().getLayoutManager();
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        for (int i = firstIndex; i <= lastIndex; i++) {
            CheckBox checkBox = (CheckBox) getViewByPosition(i, R.id.checkbox);
            if (checkBox != null) {
                if (isSelect) {
                    checkBox.setChecked(false, false);
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    // Only checked cells carry the gray tint, so only those need it cleared.
                    if (checkBox.isChecked()) {
                        SimpleDraweeView ivPhoto = (SimpleDraweeView) getViewByPosition(i, R.id.iv_photo);
                        if (ivPhoto != null) {
                            ivPhoto.clearColorFilter();
                        }
                    }
                    checkBox.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setSelectAll(boolean isSelectAll) {
        // Forces select mode on even when deselecting all. Entries whose getPhotoEntity() returns
        // null, and the placeholder cells (no file), are skipped.
        isSelectMode = true;
        mSelectedList.clear();
        if (isSelectAll) {
            for (QuickPhotoEntity item : getData()) {
                PhotoEntity photo = item.getPhotoEntity();
                if (photo != null && !TextUtils.isEmpty(photo.getFilePath()))
                    mSelectedList.add(photo);
            }
        }
        if (mOnPhotoSelectListener != null) {
            // The listener gets deselected=false and pos -1 whether everything was selected or
            // cleared.
            mOnPhotoSelectListener.onSelect(false, mSelectedList, -1);
        }
        GridLayoutManager layoutManager =
                (GridLayoutManager) getRecyclerView().getLayoutManager();
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        // Only visible cells are redrawn here. Cells outside that range are restored from
        // mSelectedList by convert.
        for (int i = firstIndex; i <= lastIndex; i++) {
            CheckBox checkBox = (CheckBox) getViewByPosition(i, R.id.checkbox);
            if (checkBox != null) {
                if (isSelectAll) {
                    if (!checkBox.isChecked()) {
                        SimpleDraweeView ivPhoto = (SimpleDraweeView) getViewByPosition(i, R.id.iv_photo);
                        if (ivPhoto != null) {
                            ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    checkBox.setChecked(true, false);
                } else {
                    if (checkBox.isChecked()) {
                        SimpleDraweeView ivPhoto = (SimpleDraweeView) getViewByPosition(i, R.id.iv_photo);
                        if (ivPhoto != null) {
                            ivPhoto.clearColorFilter();
                        }
                    }
                    checkBox.setChecked(false, false);
                }
                checkBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * pos must be a valid index into getData(). This toggles the entry's membership and updates
     * its visible views, if bound, before notifying the listener. A date header and a placeholder
     * cell (no file) hold no photo and are ignored, as in setSelectAll.
     */
    public void onSelect(int pos) {
        List<QuickPhotoEntity> itemList = getData();
        PhotoEntity photoEntity = itemList.get(pos).getPhotoEntity();
        if (photoEntity == null || TextUtils.isEmpty(photoEntity.getFilePath())) {
            return;
        }
        // Toggles membership by equality. A photo that was selected gets removed, and the listener
        // is then called with deselected=true.
        if (mSelectedList.contains(photoEntity)) {
            mSelectedList.remove(photoEntity);
            CheckBox checkBox = (CheckBox) getViewByPosition(pos, R.id.checkbox);
            if (checkBox != null) {
                checkBox.setChecked(false, true);
            }
            SimpleDraweeView ivPhoto = (SimpleDraweeView) getViewByPosition(pos, R.id.iv_photo);
            if (ivPhoto != null) {
                ivPhoto.clearColorFilter();
            }
            if (mOnPhotoSelectListener != null) {
                mOnPhotoSelectListener.onSelect(true, mSelectedList, pos);
            }
        } else {
            mSelectedList.add(photoEntity);
            CheckBox checkBox = (CheckBox) getViewByPosition(pos, R.id.checkbox);
            if (checkBox != null) {
                checkBox.setChecked(true, true);
            }
            Logger.d("_test_p_ onSelect");
            SimpleDraweeView ivPhoto = (SimpleDraweeView) getViewByPosition(pos, R.id.iv_photo);
            if (ivPhoto != null) {
                ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (mOnPhotoSelectListener != null) {
                mOnPhotoSelectListener.onSelect(false, mSelectedList, pos);
            }
        }
    }

    /**
     * Redraws one cell's checkbox and tint from the current selection without changing the
     * selection or calling the listener. A negative position is ignored.
     */
    public void onSelectSilent(int pos) {
        if (pos < 0) {
            return;
        }
        List<QuickPhotoEntity> itemList = getData();
        // A header holds no photo, so this may be null. contains(null) then fails and the cell is
        // drawn unselected.
        PhotoEntity photoEntity = itemList.get(pos).getPhotoEntity();
        CheckBox checkBox = (CheckBox) getViewByPosition(pos, R.id.checkbox);
        SimpleDraweeView ivPhoto = (SimpleDraweeView) getViewByPosition(pos, R.id.iv_photo);
        if (!mSelectedList.contains(photoEntity)) {
            if (checkBox != null) {
                checkBox.setChecked(false, false);
            }
            if (ivPhoto != null) {
                ivPhoto.clearColorFilter();
            }
        } else {
            if (checkBox != null) {
                checkBox.setChecked(true, false);
            }
            if (ivPhoto != null) {
                ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Returns true when the back press was consumed by leaving select mode, and false when there
     * was nothing to leave.
     */
    public boolean onBackPressed() {
        if (isSelectMode) {
            setSelectMode(false);
            return true;
        }
        return false;
    }

    /**
     * onSwitchMode receives clickPos -1 when the mode is set without a long press. onSelect
     * receives the live shared list; deselected is true only when a photo was removed, and pos is
     * -1 for select-all.
     */
    public interface OnPhotoSelectListener {
        void onSwitchMode(boolean isSelectMode, int clickPos);

        void onSelect(boolean deselected, List<PhotoEntity> selectEntities, int pos);
    }
}
