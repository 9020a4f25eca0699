package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;

import java.util.List;

/**
 * PhotoOptionAdapter for a white panel: grey chips with a dark text, the chosen one green.
 */
public class PhotoOptionLightAdapter extends PhotoOptionAdapter {

    public PhotoOptionLightAdapter(Context context, List<PhotoEditItem> list) {
        super(context, list);
    }

    @Override
    protected int getTextColor(boolean on) {
        return on ? 0xFFFFFFFF : 0xFF2B3232;
    }

    @Override
    protected Drawable getBackground(boolean on) {
        return chip(on ? 0xFF00A169 : 0xFFF3F5F4);
    }
}
