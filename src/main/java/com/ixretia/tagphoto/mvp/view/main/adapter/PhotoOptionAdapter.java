/*
 * Reuses PhotoEditAdapter's binding and only swaps its hooks. It uses the photo_option_item
 * layout, keeps the text white whether the item is on or off, and gives each item a rounded chip
 * background coloured by its on state.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoEditAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.xuqiqiang.uikit.utils.DisplayUtils;

import java.util.List;

/**
 * A row of text chips on a dark panel (e.g. the auto-delete days): the chosen item (on) is green,
 * the others translucent black.
 */
public class PhotoOptionAdapter extends PhotoEditAdapter {

    public PhotoOptionAdapter(Context context, List<PhotoEditItem> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_option_item;
    }

    @Override
    protected int getTextColor(boolean on) {
        return 0xFFFFFFFF;
    }

    @Override
    protected Drawable getBackground(boolean on) {
        // A new chip is built on every bind. The base adapter only sets a background when this
        // returns non-null, so each item gets its own drawable.
        return chip(on ? 0xFF00A169 : 0x66000000);
    }

    /**
     * PhotoOptionLightAdapter reuses this helper and passes only its own colours.
     */
    protected Drawable chip(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The 16dp radius is converted to pixels through mContext, so the rounding looks the same
        // on every screen density.
        drawable.setCornerRadius(DisplayUtils.dip2px(mContext, 16));
        return drawable;
    }
}
