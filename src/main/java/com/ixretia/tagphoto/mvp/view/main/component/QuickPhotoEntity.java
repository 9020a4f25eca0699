package com.ixretia.tagphoto.mvp.view.main.component;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;

import java.util.Objects;

/**
 * One entry of a photo grid: a date header (item type 1) or a photo cell (item type 2). A cell
 * equals another cell, or a bare PhotoEntity, that holds the same photo, so the entries of one
 * photo in different grids find each other with indexOf.
 */
public class QuickPhotoEntity implements MultiItemEntity {
    private static final int TYPE_DATE = 1;
    private static final int TYPE_PHOTO = 2;

    private final PhotoEntity mPhotoEntity;
    private final String mDate;

    public QuickPhotoEntity(PhotoEntity photoEntity) {
        mPhotoEntity = photoEntity;
        mDate = null;
    }

    public QuickPhotoEntity(String date) {
        mPhotoEntity = null;
        mDate = date;
    }

    @Override
    public int getItemType() {
        return mPhotoEntity != null ? TYPE_PHOTO : TYPE_DATE;
    }

    /**
     * Null for a date header.
     */
    public PhotoEntity getPhotoEntity() {
        return mPhotoEntity;
    }

    /**
     * Null for a photo cell.
     */
    public String getDate() {
        return mDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof QuickPhotoEntity) {
            QuickPhotoEntity other = (QuickPhotoEntity) o;
            if (mPhotoEntity == null) {
                return other.mPhotoEntity == null && TextUtils.equals(mDate, other.mDate);
            }
            return mPhotoEntity.equals(other.mPhotoEntity);
        }
        return o instanceof PhotoEntity && mPhotoEntity != null && mPhotoEntity.equals(o);
    }

    @Override
    public int hashCode() {
        return mPhotoEntity != null ? Objects.hashCode(mPhotoEntity.getFilePath()) : Objects.hashCode(mDate);
    }
}
