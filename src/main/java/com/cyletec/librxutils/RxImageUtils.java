/*
 * Static image helpers. The loadImage overloads fill in defaults (no placeholder, no center crop,
 * no circle) and hand an ImageConfigImpl to the app component's image loader. loadLocalBitmap
 * decodes a file off the main thread, shrinking it to fit the given bounds, and passes the result,
 * or null on failure, to the listener on the main thread.
 */
package com.cyletec.librxutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.jess.arms.http.imageloader.glide.ImageConfigImpl;
import com.jess.arms.integration.lifecycle.Lifecycleable;
import com.jess.arms.utils.ArmsUtils;
import com.xuqiqiang.uikit.utils.BitmapUtils;

public final class RxImageUtils {
    private static final String TAG = "RxImageUtils";

    private RxImageUtils() {
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, 0, false, false);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder, false, false);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, boolean isCenterCrop) {
        loadImage(context, url, imageView, placeholder, isCenterCrop, false);
    }

    /**
     * A null context skips the load; an OutOfMemoryError thrown while starting it is only logged.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, boolean isCenterCrop, boolean isCircle) {
        if (context != null) {
            try {
                ArmsUtils.obtainAppComponentFromContext(context).imageLoader().loadImage(context, ImageConfigImpl.builder().url(url).placeholder(placeholder).isCenterCrop(isCenterCrop).isCircle(isCircle).imageView(imageView).build());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadLocalBitmap(Context context, String path, int maxWidth, int maxHeight, LoadBitmapListener loadBitmapListener) {
        long startTime = System.currentTimeMillis();
        // The decode is bound to the caller's lifecycle only when the context implements
        // Lifecycleable; otherwise it runs to the end.
        Lifecycleable lifecycleable = null;
        if (context instanceof Lifecycleable) {
            lifecycleable = (Lifecycleable) context;
        }
        Log.d(TAG, "_test99_ loadLocalBitmap:" + maxWidth + "," + maxHeight + "," + path);
        // A null progress message means no dialog; this overload runs the block on an io thread
        // and delivers the result on the main thread.
        RxUtils.observable(() -> {
            float ratio = 1.0F;
            BitmapFactory.Options options = new BitmapFactory.Options();
            int targetWidth = 0;
            // Bounds apply only when both are positive; otherwise the file is decoded at full size
            // and targetWidth stays 0, so no rescaling follows.
            if (maxWidth > 0 && maxHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                targetWidth = options.outWidth;
                int outHeight = options.outHeight;
                if (targetWidth > maxWidth || outHeight > maxHeight) {
                    float outWidth = targetWidth;
                    // Example: a 3000x2000 image with bounds 1000x1000 gives ratio max(3.0, 2.0) =
                    // 3.0 and targetWidth 1000.
                    ratio = Math.max(outWidth / maxWidth, (float) outHeight / maxHeight);
                    targetWidth = (int) (outWidth / ratio);
                }
                // The cast truncates, so 2.5 becomes 2; BitmapFactory also rounds a sample size
                // down to a power of two, so 3 decodes at half size, a 1500-pixel width that the
                // width check below scales to 1000.
                options.inSampleSize = (int) ratio;
                options.inJustDecodeBounds = false;
                Log.d(TAG, "_test99_ loadLocalBitmap ratio:" + ratio + "," + targetWidth + "," + outHeight);
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
                Log.d(TAG, "_test99_ loadLocalBitmap decodeFile ratio:" + ratio + "," + bitmap.getWidth() + "," + bitmap.getHeight());
                if (bitmap != null && targetWidth > 0 && bitmap.getWidth() > targetWidth) {
                    bitmap = BitmapUtils.getNewBitmapByWidth(bitmap, targetWidth);
                }
            } catch (Exception | OutOfMemoryError e) {
                // Failures are only logged: the bitmap returned is whatever was assigned last,
                // null if decoding failed, unscaled if scaling failed.
                e.printStackTrace();
            }
            return bitmap;
        }, lifecycleable, null).subscribe(new HandleSubscriber<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                if (loadBitmapListener != null) {
                    // A recycled bitmap is reported as null, so the listener is never handed one
                    // it cannot draw.
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmap = null;
                    }
                    loadBitmapListener.onLoad(bitmap);
                }
                Log.d(TAG, "_test99_ loadLocalBitmap time1:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onError(Throwable e) {
                if (loadBitmapListener != null) {
                    loadBitmapListener.onLoad(null);
                }
            }
        });
    }

    public interface LoadBitmapListener {
        void onLoad(Bitmap bitmap);
    }

    private static final int MAX_BITMAP_SIZE = 1536;
}
