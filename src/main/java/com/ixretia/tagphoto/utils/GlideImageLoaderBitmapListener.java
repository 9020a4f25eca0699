/*
 * Bridges an ImageUtils bitmap load back to GlideImageLoader: the constructor captures the view,
 * image list, position, viewer callback and path of one load request, and onLoad passes them with
 * the arrived bitmap to loader.onBitmapLoaded.
 */
package com.ixretia.tagphoto.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cyletec.imageviewer.ImageUtils;

import indi.liyi.viewer.ImageLoader;

import java.util.List;

public final class GlideImageLoaderBitmapListener implements ImageUtils.LoadBitmapListener {
    public final GlideImageLoader loader;
    public final ImageView view;
    public final List images;
    public final int position;
    public final ImageLoader.LoadCallback callback;
    public final String path;

    public GlideImageLoaderBitmapListener(GlideImageLoader loader, ImageView view, List images,
                                          int position, ImageLoader.LoadCallback callback, String path) {
        this.loader = loader;
        this.view = view;
        this.images = images;
        this.position = position;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public final void onLoad(Bitmap bitmap) {
        // The bitmap is handed over without any check, so a null result reaches onBitmapLoaded as
        // is.
        this.loader.onBitmapLoaded(this.view, this.images, this.position, this.callback, this.path, bitmap);
    }
}
