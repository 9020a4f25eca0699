package com.cyletec.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.FutureTarget;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a bitmap (a file path, or any address Glide takes) off the main thread and hands it over
 * on the main thread. The bitmap is the caller's own mutable copy, so it may be changed in place.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static void loadBitmap(Context context, String path, LoadBitmapListener listener) {
        loadBitmap(context, path, 0, 0, listener);
    }

    /**
     * A width and height above 0 downsample the image so that it still covers width x height
     * (it is never scaled up); otherwise it is decoded at full size. A failure delivers null.
     */
    public static void loadBitmap(Context context, String path, int width, int height,
                                  LoadBitmapListener listener) {
        if (TextUtils.isEmpty(path)) {
            listener.onLoad(null);
            return;
        }
        Context app = context.getApplicationContext();
        Single.fromCallable(() -> decode(app, path, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onLoad, e -> listener.onLoad(null));
    }

    private static Bitmap decode(Context context, String path, int width, int height)
            throws Exception {
        RequestManager manager = Glide.with(context);
        RequestBuilder<Bitmap> request = manager.asBitmap().load(path)
                .downsample(DownsampleStrategy.AT_LEAST).disallowHardwareConfig();
        FutureTarget<Bitmap> target = width > 0 && height > 0
                ? request.submit(width, height) : request.submit();
        try {
            // Glide keeps and reuses its own bitmap once the target is cleared.
            return target.get().copy(Bitmap.Config.ARGB_8888, true);
        } finally {
            manager.clear(target);
        }
    }

    public interface LoadBitmapListener {
        /**
         * Called on the main thread; bitmap is null when the image could not be loaded.
         */
        void onLoad(Bitmap bitmap);
    }
}
