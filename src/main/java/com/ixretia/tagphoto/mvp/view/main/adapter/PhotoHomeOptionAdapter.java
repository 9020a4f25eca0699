package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;

import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoEditAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;

import java.util.List;

/**
 * The option bar of the photo lists, on a white background: PhotoEditAdapter with a dark text.
 */
public class PhotoHomeOptionAdapter extends PhotoEditAdapter {

    public PhotoHomeOptionAdapter(Context context, List<PhotoEditItem> list) {
        super(context, list);
    }

    @Override
    protected int getTextColor(boolean on) {
        return on ? 0xFF00A169 : 0xFF2B3232;
    }
}
