/*
 * A PhotoTagAdapter that only swaps the row layout for photo_tag_item_guess through
 * getViewHolderLayoutId, inheriting all other binding and click behaviour.
 */
package com.ixretia.tagphoto.mvp.view.camera.adapter;

import android.content.Context;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagAdapter;

import java.util.List;

public class CameraTagGuessAdapter extends PhotoTagAdapter {
    public CameraTagGuessAdapter(Context mContext, List<TagEntity> mList) {
        super(mContext, mList);
    }

    @Override
    protected int getViewHolderLayoutId() {
        return R.layout.photo_tag_item_guess;
    }
}
